<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<!-- the document's fields as the properties Office writes into its OOXML files -->
	<xsl:template match="/">
		<props>
			<string mode="core"><name>title</name><value><xsl:value-of select="(//*[name='DocID']/value)[1]"/></value></string>
			<string><name>Project</name><value><xsl:value-of select="(//*[name='DocDescr']/value)[1]"/></value></string>
		</props>
	</xsl:template>
</xsl:stylesheet>
