<?xml version="1.0"?>
<!-- The export plugin's output (PluginDef "Export"): the values of each exported document on one line, separated by | -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>
	<xsl:template match="/">
		<xsl:for-each select="//value">
			<xsl:value-of select="."/>
			<xsl:text>|</xsl:text>
		</xsl:for-each>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
