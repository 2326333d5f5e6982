package com.sytaza.app.auric.xml;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaStringData;

/**
 * Makes the data node of a search field, typed by the field's search type as the client's tables
 * render it: 2 integer, 4 boolean, 5 list, anything else text.
 */
public class RavaDataConverter {

	public static RavaData getRavaData(Layer4 layer, SessionHandle sh, String name, String value, int event, String[] typePath, SearchField sf, boolean editable) {
		int type = sf != null ? sf.getSearchType() : -1;
		if (type == 2) return new RavaIntegerData(name, value);
		if (type == 4) return new RavaBooleanData(name, value);
		if (type == 5) return new RavaListData(name, value);
		return new RavaStringData(name, value);
	}
}
