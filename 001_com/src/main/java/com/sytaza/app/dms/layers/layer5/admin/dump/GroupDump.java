/*
 * Writes the groups held by the controller's group admin as text. The output is a total-count
 * comment followed by a Groups={...}; block with one numbered line per group. Each line gives the
 * group's name, its description when non-empty, and its members' login names when it has any. dump
 * walks groups by index, and dumpGroup can also write a single named group on its own.
 */
package com.sytaza.app.dms.layers.layer5.admin.dump;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.GroupAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.GroupUserAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.User;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class GroupDump {
	
	/**
	 * Uses the platform line separator, so line endings in the output follow the running system.
	 */
	private static final String NL = System.getProperty("line.separator");
	
	private AdminController controller;
	
	private GroupAdmin groupAdmin; 
	private GroupUserAdmin groupUserAdmin;
	
	public GroupDump(AdminController controller) {
		this.controller = controller;
		
		groupAdmin = controller.getGroupAdmin(); 
		groupUserAdmin = controller.getGroupUserAdmin();
	}

	public void dump(Writer out) throws IOException {
		out.write("// Total of " + groupAdmin.getNumberOfGroups() + " groups" + NL);
		out.write("Groups={" + NL);
		for (int i = 0; i < groupAdmin.getNumberOfGroups(); i++) {
			out.write("  /* " + (i+1) + ": */ ");
			dumpGroup(out, groupAdmin.getName(i));
		}
		out.write("};" + NL);
	}
	
	public void dumpGroup(Writer out, String groupName) throws IOException {
		String groupDescr = groupAdmin.getDescr(groupName);
		out.write("GroupName=\"" + groupName + "\"");
		// A null or empty description leaves out the whole GroupDescr part.
		if (ok(groupDescr))
			out.write(",GroupDescr=\"" + groupDescr + "\"");
		
		Vector groupUsers = groupUserAdmin.getGroupUsers(groupName);
		// The Users part appears only for a non-empty list, and users a and b give
		// ,Users={"a","b"}.
		if (ok(groupUsers)) {
			out.write(",Users={");
			for (int i = 0; i < groupUsers.size(); i++) {
				if (i > 0) out.write(",");
				// Each element must be a User, or the cast throws ClassCastException.
				User user = (User) groupUsers.get(i);
				out.write("\"" + user.getLoginName() + "\"");
			}
			out.write("}");
		}
		out.write(";" + NL);
	}	
	
	private boolean ok(String s) {
		return s != null && s.length() > 0;
	}
	
	private boolean ok(Vector v) {
		return v != null && v.size() > 0;
	}	
}
