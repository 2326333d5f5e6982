/*
 * Writes every user from the controller's user admin as text: a line giving the count, then one
 * line per user inside a Users={ ... }; block. The constructor fetches the user admin and the
 * group-user admin from the controller once. dump turns each index position into a user key and
 * passes it to dumpUser, which writes the login name, the non-empty text fields, four flags and
 * the user's groups.
 */
package com.sytaza.app.dms.layers.layer5.admin.dump;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.GroupUserAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.UserAdmin;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Class      :  UserDump
 *
 * Description:  Dumps users
 */

public class UserDump
{
	/**
	 * The platform line separator is used, so the line endings in the output depend on the system
	 * that runs the dump.
	 */
	private static final String NL = System.getProperty("line.separator");

	private AdminController controller;
	private UserAdmin userAdmin;
	private GroupUserAdmin groupUserAdmin;

	public UserDump(AdminController controller)
	{
		this.controller = controller;
		userAdmin = controller.getUserAdmin();
		groupUserAdmin = controller.getGroupUserAdmin();
	}

	public void dump(Writer out) throws IOException
	{
		out.write("// Total of "+userAdmin.getNumberOfUsers()+ " users"+NL);
		out.write("Users={"+NL);

		for (int i=0;i<userAdmin.getNumberOfUsers();i++)
		{
			out.write("  /* "+(i + 1)+": */ ");
			dumpUser(out,userAdmin.getKey(i));
		}

		out.write("};"+NL);
	}

	public void dumpUser(Writer out,int userKey) throws IOException
	{
		String loginName = userAdmin.getLoginName(userKey);
		String fullName = userAdmin.getFullName(userKey);
		String initials = userAdmin.getInitials(userKey);
		String eMail = userAdmin.getEMail(userKey);
		String info = userAdmin.getInfo(userKey);

		boolean editor = userAdmin.getEditDocs(userKey);
		// UILocked is the negation of edit-own, so a user allowed to edit their own entry gets
		// UILocked=false.
		boolean uiLocked = !userAdmin.getEditOwn(userKey);
		boolean enabled = userAdmin.getEnabled(userKey);
		boolean bom = userAdmin.getAllowBOM(userKey);

		// The login name is always written, even when empty, and every later field starts with a
		// comma.
		out.write("LoginName=\""+loginName+"\"");
		if (ok(fullName)) out.write(",FullName=\""+fullName+"\"");
		if (ok(initials)) out.write(",Initials=\""+initials+"\"");
		if (ok(eMail)) out.write(",EMail=\""+eMail+"\"");
		if (ok(info)) out.write(",UserInfo=\""+info+"\"");
		out.write(",Editor="+editor);
		out.write(",UILocked="+uiLocked);
		out.write(",Enabled="+enabled);
		out.write(",BOM="+bom);

		Vector userGroups = groupUserAdmin.getUserGroups(userKey);
		// The Groups clause is left out when the vector is null or empty, and each element is cast
		// to String.
		if (ok(userGroups))
		{
			out.write(",Groups={");
			for (int i=0;i<userGroups.size();i++)
			{
				if (i>0) out.write(",");
				out.write("\""+(String)userGroups.elementAt(i)+"\"");
			}
			out.write("}");
		}

		out.write(";"+NL);
	}

	/**
	 * Helper method for testing string correctness
	 *
	 * @param s String to test
	 * @return OK (true) or not (false)
	 */

	private boolean ok(String s)
	{
		return (s!=null && s.length()>0);
	}

	private boolean ok(Vector v)
	{
		return (v!=null && v.size()>0);
	}

}
