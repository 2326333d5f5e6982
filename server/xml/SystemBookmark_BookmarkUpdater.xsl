<?xml version="1.0"?>
<!-- The form of a saved bookmark's data (BookmarksMenu.saveBookmark -> UpdateFrame): the bookmark's id and description -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<data>
			<name>Bookmark</name>
			<object>
				<name>Panel 1</name>
				<string><name>DocID</name><value></value></string>
				<string><name>DocDescr</name><value></value></string>
			</object>
		</data>
	</xsl:template>
</xsl:stylesheet>
