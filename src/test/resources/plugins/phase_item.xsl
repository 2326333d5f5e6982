<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<!-- a new phase item of the item's type: the item's ID (ProductionView appends the operation) and the operation as its description -->
	<xsl:param name="operation_description"/>
	<xsl:template match="/">
		<documents>
			<object><name>phase</name>
				<string><name>DocID</name><value><xsl:value-of select="(//*[name='DocID']/value)[1]"/></value></string>
				<string><name>DocDescr</name><value><xsl:value-of select="$operation_description"/></value></string>
				<integer><name>TypeKey</name><value><xsl:value-of select="(//*[name='TypeKey']/value)[1]"/></value></integer>
			</object>
		</documents>
	</xsl:template>
</xsl:stylesheet>
