package com.sytaza.app.auric.xml;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

/**
 * Turns search criteria (names in row 0, values in row 1) into a document.
 */
public class ObjectConverter {

	public static DocumentData getDocumentData(String[][] criteria, boolean removeEmptyValues) {
		RavaRavaDataData rrdd = new RavaRavaDataData("criteria");
		for (int i = 0; i < criteria[0].length; i++) {
			if (criteria[0][i] == null) continue;
			if (removeEmptyValues && (criteria[1][i] == null || criteria[1][i].length() == 0)) continue;
			// StringListFileIO passes the work file (field 11) under the name of field 39.
			String name = criteria[0][i].equals(DMSConstants.SEARCH_GUI_NAME[39]) ? DMSConstants.SEARCH_GUI_NAME[11] : criteria[0][i];
			rrdd.add(new RavaStringData(name, criteria[1][i]));
		}
		return new DocumentData(rrdd);
	}
}
