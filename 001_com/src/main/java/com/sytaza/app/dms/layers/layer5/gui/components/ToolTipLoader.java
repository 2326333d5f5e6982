/*
 * Produces tooltip text for documents and users. Document tooltips come from the
 * "object_tooltip_loader" cache, keyed by the Integer document key. load converts the document
 * with that key from the database to XML with the current stylesheet, through layer 4's document
 * module, and returns the result as a string. User tooltips list selected UserInfo fields taken
 * from the "user_info" cache.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.cache.CacheProvider;
import com.sytaza.util.language.Messages;

import java.util.Vector;

/**
 * Object tool tip loader.
 */

public class ToolTipLoader implements CacheProvider {

	private Application app;
	/**
	 * When this is null, load returns null for every key.
	 */
	private String stylesheet = "table_tool_tip";

	public ToolTipLoader(Application app) {
		this.app = app;
	}

	/**
	 * Clears the object tooltip cache so that entries rendered with the previous stylesheet are
	 * not returned again.
	 */
	public void setStyle(String style) {
		stylesheet = style;
		app.cache.clear("object_tooltip_loader");
	}

	public String getObjectToolTip(int docKey) throws Exception {
		Integer cacheName = new Integer(docKey);
		return (String) app.cache.get("object_tooltip_loader", cacheName);
	}

	/**
	 * cacheName must be an Integer document key. A null conversion result gives null rather than
	 * the string "null".
	 */
	public Object load(Object cacheName) throws Exception {
		if (stylesheet == null) {
			return null;
		}

		int docKey = ((Integer) cacheName).intValue();
		ConversionSource cs = ConversionSource.getDataBaseInstance(docKey);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.XML);
		cp.setStyleSheetName(stylesheet);

		ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(app.session, cs, cp);
		Object o = cd.getData();

		if (o == null) {
			return null;
		}

		return o.toString();
	}

	public String getUserToolTip(Integer userKey) throws Exception {
		// USER_TOOLTIP_FIELDS is a comma list matched after trimming and lower-casing; for
		// example, "Login, EMAIL" keeps only the login and email lines. A null or empty value
		// shows all five fields.
		String s = app.uif.getParameter("USER_TOOLTIP_FIELDS", null);
		Vector v = null;
		if (s != null && s.length() > 0) {
			String[] sa = s.split(",");
			v = new Vector();
			for (int x = 0; x < sa.length; x++) {
				v.add(sa[x].trim().toLowerCase());
			}
		}

		UserInfo ui = (UserInfo) app.cache.get("user_info", userKey);
		String ret = "";

		if (ui != null) {
			if (v == null || v.contains("login")) { ret += (Messages.get("SeaTip_LabelLogin") + ": " + ui.userLogin + "\n"); }
			if (v == null || v.contains("fullname")) { ret += (Messages.get("SeaTip_LabelFullname") + ": " + ui.userFullname + "\n"); }
			if (v == null || v.contains("initials")) { ret += (Messages.get("SeaTip_LabelInitials") + ": " + ui.userInitials + "\n"); }
			if (v == null || v.contains("email")) { ret += (Messages.get("SeaTip_LabelEmail") + ": " + ui.userEmail + "\n"); }
			if (v == null || v.contains("description")) { ret += (Messages.get("SeaTip_LabelDescription") + ": " + ui.userDescription); }
		}

		// Drops one trailing newline, so "Login: a\n" becomes "Login: a". When the description
		// line is included it has no newline to drop, and a missing UserInfo yields an empty
		// string.
		if (ret != null && ret.endsWith("\n")) {
			return ret.substring(0, ret.length()-1);
		}

		return ret;
	}
}
