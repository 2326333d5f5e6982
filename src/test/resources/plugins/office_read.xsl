<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<!-- the OOXML properties OfficeReader read, as document fields -->
	<xsl:template match="/">
		<document>
			<string><name>Reference</name><value><xsl:value-of select="(//*[name='title']/value)[1]"/>/<xsl:value-of select="(//*[name='Project']/value)[1]"/></value></string>
		</document>
	</xsl:template>
</xsl:stylesheet>
