package com.sytaza.app.dms.layers.layer5.control.treetable.renderers;

import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.gui.RavaDataTable;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaStringData;

import java.util.Iterator;

/**
 * Renders user ids as user names in Solrivex.
 * This class can render...
 * <ol>
 *   <li>A single user ID as a RavaStringData object.</li>
 *   <li>A single user ID as a RavaIntegerData object.</li>
 *   <li>A RavaListData containing several user IDs, rendered as a comma separated list.</li>
 * </ol>
 * Users are looked up from the application's user info cache.
 * <p>
 * The formatting is set by the parameter USER_RENDERER=initials (initials|login|fullname|email|description).
 */
public class UserRenderer extends RavaDataTableCellRenderer {
	
	private Application app;
	
	public UserRenderer(RavaDataTable rdt, Application app){
		super(true, rdt);
		this.app = app;
	}
	
	/**
	 * Returns the string to draw for the given value. For a user id, this is the rendered user.
	 */
	public String getString(Object value){
		try{
			// Null, empty and the literal text "null" in any case all render as an empty cell.
			if (value==null||value.toString().length()==0||value.toString().equalsIgnoreCase("null")){
				return "";
			}
			// Each list element is read as a user id. Ids with no cached user are skipped, and a
			// separator is added only before a found user, so ids 3, 7, 9 with 7 uncached give "A,
			// C".
			if (RavaListData.class.isAssignableFrom(value.getClass())) {
				RavaListData rld=(RavaListData)value;
				StringBuffer sb=new StringBuffer();
				Iterator names=rld.getRavaDataNames();
				boolean first=true;
				while (names.hasNext()){
					RavaData key=rld.get(""+names.next());
					// A non-numeric id throws NumberFormatException here; the outer catch then
					// renders the whole value as its plain text.
					UserInfo uinfo=(UserInfo)app.cache.get("user_info", new Integer(""+key));
					if (uinfo != null){
						if (!first) sb.append(", ");
						sb.append(getRenderedUser(uinfo));
						first=false;
					}
				}
				return sb.toString();
			} else if (RavaIntegerData.class.isAssignableFrom(value.getClass())) {
				RavaIntegerData rid = (RavaIntegerData) value;
				// Empty integer or string data gives null rather than the empty string.
				if (rid == null || rid.getValue() == null)
					return null;
	
				// An uncached id gives a null uinfo, and getRenderedUser then throws; the catch
				// falls back to the raw value text.
				UserInfo uinfo = (UserInfo) app.cache.get("user_info", rid.getValue());
				return getRenderedUser(uinfo);
	
			} else if (RavaStringData.class.isAssignableFrom(value.getClass())) {
	
				RavaStringData rid = (RavaStringData) value;
				if (rid == null || rid.getValue() == null)
					return null;
	
				UserInfo uinfo = (UserInfo) app.cache.get("user_info", new Integer(rid.getValue()));
				return getRenderedUser(uinfo);
	
			}
			return value + "";
		} catch (Exception e){
			return value + "";
		}
	}
	
	/**
	 * Formats a user info according to the USER_RENDERER parameter.
	 */
	private String getRenderedUser(UserInfo ui){
		// The parameter is read on every call, so a change applies from the next repaint. Unknown
		// values fall back to initials.
		String renderer=app.uif.getParameter("USER_RENDERER", "initials");
		if (renderer.equalsIgnoreCase("initials")){
			return ui.userInitials;
		} else if (renderer.equalsIgnoreCase("login")){
			return ui.userLogin;
		} else if (renderer.equalsIgnoreCase("fullname")){
			return ui.userFullname;
		} else if (renderer.equalsIgnoreCase("email")){
			// Email and description fall back to initials when unset. Initials, login and full
			// name are returned even when null.
			return ui.userEmail!=null?ui.userEmail:ui.userInitials;
		} else if (renderer.equalsIgnoreCase("description")){
			return ui.userDescription!=null?ui.userDescription:ui.userInitials;
		} 
		return (ui.userInitials);
	}
	
}
