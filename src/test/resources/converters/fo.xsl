<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the typed data XML (object/string/integer with name and value) into XSL-FO. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body">
          <fo:block font-size="16pt"><xsl:value-of select="/*/string[name='title']/value"/></fo:block>
          <xsl:for-each select="/*/object">
            <fo:block><xsl:value-of select="string[name='DocID']/value"/>: <xsl:value-of select="string[name='Title']/value"/> x <xsl:value-of select="integer[name='Qty']/value"/></fo:block>
          </xsl:for-each>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
