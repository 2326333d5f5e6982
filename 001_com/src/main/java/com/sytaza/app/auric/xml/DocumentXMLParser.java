package com.sytaza.app.auric.xml;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.xml.StyleSheet;

import java.util.Hashtable;

/**
 * Reads documents from the typed data format: each object under the root is one document (see
 * DocumentXMLGenerator).
 */
public class DocumentXMLParser {

	public static DocumentData[] getDocumentDataArray(String xml, StyleSheet styleSheet, boolean useLinkDelta, Hashtable xslVariables) throws Exception {
		RavaRavaDataData root = (RavaRavaDataData) RavaDataXMLParser.getRavaData(xml, styleSheet, xslVariables);
		return DocumentData.getDocumentDatas(root);
	}

	/**
	 * Sets the values of the first document in the text into dd (a new one when dd is null).
	 * Without updateLinks the links of dd stay as they are. Returns null when the text holds no
	 * document.
	 */
	public static DocumentData getDocumentData(String xml, DocumentData dd, boolean updateLinks) throws Exception {
		RavaRavaDataData root = (RavaRavaDataData) RavaDataXMLParser.getRavaData(xml, null);
		RavaRavaDataData doc = null;
		for (int i = 0; i < root.size() && doc == null; i++) {
			RavaData rd = root.get(i);
			if (rd instanceof RavaRavaDataData && !rd.getName().equalsIgnoreCase("links")) doc = (RavaRavaDataData) rd;
		}
		if (doc == null) return null;
		if (!updateLinks) doc.remove("links");
		if (dd == null) dd = new DocumentData();
		dd.setRavaData(doc);
		return dd;
	}
}
