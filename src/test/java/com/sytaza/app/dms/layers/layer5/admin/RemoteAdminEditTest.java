package com.sytaza.app.dms.layers.layer5.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.admin.gui.RemoteAdminFrame;
import com.sytaza.app.dms.layers.layer5.admin.logic.DataAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.RemoteAdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.UserAdmin;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineMessagesFactory;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.RemoteAdmin;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.ExampleServer.Gui;
import com.sytaza.app.framework.server.Server;
import com.sytaza.util.gui.RavaRadioButtonMenuItem;
import com.sytaza.util.language.Messages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RemoteAdmin over lan:// on the example server whose ini names the plain user's group in
 * USER_ADMIN_GROUPS and LIST_ADMIN_GROUPS (not GROUP_ADMIN_GROUPS): the user gets "Users and groups"
 * and edits a user and a data field.
 */
public class RemoteAdminEditTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void delegatedUserAdminCreatesUserAndData() throws Exception
	{
		int lan = ExampleServer.freePort();
		File ini = ExampleServer.copy(tmp.getRoot(), 0, lan);
		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
		// With (?m), ^ and $ match at line ends, so each pattern replaces only the first whole
		// line for its key, whatever its value was; GROUP_ADMIN_GROUPS is left as copied.
		text = text.replaceFirst("(?m)^USER_ADMIN_GROUPS=.*$", "USER_ADMIN_GROUPS=Users").replaceFirst("(?m)^LIST_ADMIN_GROUPS=.*$", "LIST_ADMIN_GROUPS=Users");
		// The file is written back before Server.getInstance reads it, so the server starts with
		// the delegated groups.
		Files.write(ini.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Server server = Server.getInstance(ini.getPath());
		try
		{
			// The texts must be loaded before the frame is built; the menu check compares the
			// untranslated keys from getOriginalText, so it does not depend on the language.
			Messages.initMessages(RemoteAdmin.class.getResource("/lang/"));
			// as RemoteAdmin's main starts: its texts, then the seeded plain user logged in; "open in edit mode" answered with its default, yes
			RemoteAdminApplication app = new RemoteAdminApplication(new CommandLineLogin("user", "user", "lan://localhost:" + lan), new MessagesController(null, new CommandLineMessagesFactory(null, null)));
			RemoteAdminFrame frame = new RemoteAdminFrame(app, null, null);
			boolean usersAndGroups = false;
			JMenuBar bar = frame.getJMenuBar();
			for (int m = 0; m < bar.getMenuCount(); m++)
			{
				JMenu menu = bar.getMenu(m);
				// JMenuBar.getMenu returns null for a bar component that is not a JMenu, hence the
				// null guard.
				for (int i = 0; menu != null && i < menu.getItemCount(); i++)
				{
					if (menu.getItem(i) instanceof RavaRadioButtonMenuItem && "AdmMenu_UsersAndGroups".equals(((RavaRadioButtonMenuItem)menu.getItem(i)).getOriginalText())) usersAndGroups = true;
				}
			}
			// Only the menu was needed, so the frame is closed before the controller work.
			frame.dispose();
			assertTrue(usersAndGroups);

			RemoteAdminController ctl = new RemoteAdminController(app, false);
			UserAdmin ua = ctl.getUserAdmin();
			int key = ua.createUser(this, "remo", "RE");
			// createUser returns only a key, so the error state is checked separately.
			assertEquals(UserAdmin.NO_ERROR, ua.getLastError());
			assertTrue(ua.setFullName(this, key, "Remote Made"));
			DataAdmin da = ctl.getDataAdmin();
			assertTrue(da.createData(this, "Project", "Project"));
			assertTrue(ctl.commit(false));
			ctl.close();

			// A fresh controller made after the commit shows the changes reached the server, not
			// just the first controller's memory.
			RemoteAdminController again = new RemoteAdminController(app, true);
			assertEquals("Remote Made", again.getUserAdmin().getFullName(again.getUserAdmin().getKey("remo")));
			// A positive key is taken as proof that the field exists.
			assertTrue(again.getDataAdmin().getDataKey("Project") > 0);
			again.close();
		}
		finally
		{
			server.stop();
		}
	}

	/** RemoteAdmin's Users and groups: a users file imported (Import, its name typed, Continue) and committed stores its user */
	@Test
	public void usersFileImportedAndCommitted() throws Exception
	{
		int lan = ExampleServer.freePort();
		File ini = ExampleServer.copy(tmp.getRoot(), 0, lan);
		File users = tmp.newFile("users.txt");
		// The file uses the users dump syntax that the import reads, written as ISO-8859-1.
		Files.write(users.toPath(), "Users={\n  LoginName=\"imp\",FullName=\"Imported\",Initials=\"IM\",Enabled=true;\n};\n".getBytes(StandardCharsets.ISO_8859_1));
		Server server = Server.getInstance(ini.getPath());
		try
		{
			Messages.initMessages(RemoteAdmin.class.getResource("/lang/"));
			RemoteAdminApplication app = new RemoteAdminApplication(new CommandLineLogin("admin", "admin", "lan://localhost:" + lan), new MessagesController(null, new CommandLineMessagesFactory(null, null)));
			RemoteAdminFrame frame = new RemoteAdminFrame(app, null, null);
			JMenu menu = frame.getJMenuBar().getMenu(0);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) instanceof RavaRadioButtonMenuItem && "AdmMenu_UsersAndGroups".equals(((RavaRadioButtonMenuItem)menu.getItem(i)).getOriginalText()))
					SwingUtilities.invokeAndWait(menu.getItem(i)::doClick);
			AbstractButton importButton = Gui.await(AbstractButton.class, "AdmBtn_Import");
			// invokeLater keeps the test thread free while the click opens the import dialog.
			SwingUtilities.invokeLater(importButton::doClick);
			AbstractButton cont = Gui.await(AbstractButton.class, "AdmBtn_Continue");
			// The file name field is the first text field in the window that holds Continue.
			JTextField name = Gui.find(SwingUtilities.getWindowAncestor(cont), JTextField.class, null);
			SwingUtilities.invokeAndWait(() -> name.replaceSelection(users.getPath()));
			Gui.click(cont);
			JList<?> list = Gui.find(frame, JList.class, null);
			boolean shown = false;
			// Polls up to 300 times at 100 ms, about 30 seconds, for "imp" to appear in the
			// frame's list.
			for (int i = 0; i < 300 && !shown; i++, Thread.sleep(100))
				for (int k = 0; k < list.getModel().getSize(); k++)
					shown |= "imp".equals("" + list.getModel().getElementAt(k));
			assertTrue(shown);
			Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Commit"));
			Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
			// The row is read straight from the database after Commit and Close, so the import
			// must have been stored.
			try (Connection db = ExampleServer.db(tmp.getRoot()))
			{
				assertEquals("Imported", ExampleServer.value(db, "SELECT FullName FROM UserDef WHERE LoginName = ?", "imp"));
			}
		}
		finally
		{
			server.stop();
		}
	}
}
