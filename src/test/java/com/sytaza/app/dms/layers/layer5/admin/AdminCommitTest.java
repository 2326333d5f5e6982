package com.sytaza.app.dms.layers.layer5.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.gui.AdminFrame;
import com.sytaza.app.dms.layers.layer5.admin.gui.SelfTestPanel;
import com.sytaza.app.dms.layers.layer5.admin.logic.LocalAdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.PermissionAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.RevisionAdmin2;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeDataBasketAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.UserAdmin;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineMessagesFactory;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.ExampleServer.Gui;
import com.sytaza.app.framework.server.Server;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaRadioButtonMenuItem;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The admin tool against the in-process example server: commit, rollback, duplicate name. */
public class AdminCommitTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static String url;

	@BeforeClass
	public static void copyServer() throws Exception
	{
		url = "file://" + ExampleServer.copy(new File(tmp.getRoot(), "server"));
	}

	static Application login() throws Exception
	{
		return new Application(new LoginHandler()
		{
			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip) throws com.sytaza.app.dms.layers.interlayer.SessionException
			{
				SessionParameters sp = new SessionParameters();
				sp.loginName = "admin";
				sp.pw = "admin".toCharArray();
				sp.userRoute = new String[] { ip };
				try
				{
					return LocalLayer5.layer4.openNewSession(sp);
				}
				catch (java.rmi.RemoteException e)
				{
					throw new com.sytaza.app.dms.layers.interlayer.SessionException("" + e);
				}
			}
			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip, boolean ntlogin) throws com.sytaza.app.dms.layers.interlayer.SessionException
			{
				return ntlogin ? null : getSessionHandle(layer, ip);
			}
			public MessagesController getMessages()
			{
				return null;
			}
			public String getURL()
			{
				return url;
			}
		});
	}

	@Test
	public void userCommittedIsSeenAgainRollbackAndDuplicateAreRefused() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, false);
		UserAdmin ua = ctl.getUserAdmin();
		int key = ua.createUser(this, "jdoe", "JD");
		assertTrue(key != 0);
		ua.setFullName(this, key, "John \"J\" O'Doe"); // quotes as the server's SQL settings escape them
		assertTrue(ctl.commit(false));
		// a second user of the same login name is refused
		assertEquals(0, ua.createUser(this, "JDOE", "J2"));
		assertEquals(UserAdmin.USER_EXISTS, ua.getLastError());
		// an uncommitted change is dropped by rollback
		int k2 = ua.getKey("jdoe");
		ua.setFullName(this, k2, "Changed");
		ctl.rollback();
		ctl.close();

		LocalAdminController again = new LocalAdminController(app, true);
		UserAdmin ub = again.getUserAdmin();
		int k3 = ub.getKey("jdoe");
		assertTrue(k3 > 0);
		assertEquals("John \"J\" O'Doe", ub.getFullName(k3));
		assertFalse(again.commit(false));
		again.close();
	}

	/** a data made in the tool is given to type Documents and put in its basket 2 (as the data baskets tab drags it) */
	@Test
	public void dataMadeInToolGoesInTypeBasket() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, false);
		assertTrue(ctl.getDataAdmin().createData(this, "Weight", "Weight"));
		assertTrue(ctl.commit(false));
		int key = ctl.getDataAdmin().getDataKey("Weight");
		assertTrue(ctl.getTypeDataAdmin().addDataToType(this, "Documents", "Weight"));
		TypeDataBasketAdmin ba = ctl.getTypeDataBasketAdmin();
		ba.updateUnusedMissingCustomData("Documents");
		ba.moveData("Documents", ba.getDatumByDataKey("Documents", 0, key), 0, 2, 0);
		assertTrue(ctl.commit(false));
		ctl.close();

		LocalAdminController again = new LocalAdminController(app, true);
		assertNotNull(again.getTypeDataBasketAdmin().getDatumByDataKey("Documents", 2, key));
		again.close();
	}

	/** a trigger sequence set on approval of type Documents (Triggers tab: status Draft, event Approve, after) is kept */
	@Test
	public void triggerSetOnApproval() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, false);
		assertTrue(ctl.getTriggerSequenceAdmin().createTriggerSequence(this, "OnApproval"));
		assertTrue(ctl.commit(false));
		assertTrue(ctl.getTypeTriggerAdmin().addTrigger(this, "Documents", "Draft", "Approve", 2, "OnApproval", 1));
		assertTrue(ctl.commit(false));
		ctl.close();

		LocalAdminController again = new LocalAdminController(app, true);
		assertEquals("OnApproval", again.getTypeTriggerAdmin().getTriggerList("Documents", "Draft", "Approve", 2)[1].getName());
		assertEquals(6, again.getEventKey("Approve"));
		again.close();
	}

	/** the XML export of the client configuration (Database dump, client configuration ticked) goes through admin/default_export */
	@Test
	public void clientConfigurationExportedAsXml() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, true);
		RavaRavaDataData dump = new RavaRavaDataData("SolrivexConfiguration");
		dump.add(ctl.getClientAdmin().dumpClients());
		String xml = ctl.getXML(dump, "admin/default_export").toString();
		ctl.close();
		assertTrue(xml, xml.contains("Default") && xml.contains("xdg-open"));
	}

	/** in the admin tool, a type's revisioning edited (R2 added to Documents) and rolled back shows and keeps R1 alone */
	@Test
	public void revisioningEditRolledBack() throws Exception
	{
		File dir = tmp.newFolder("rollback");
		File ini = ExampleServer.copy(dir);
		Server.getInstance(ini.getPath());
		try (Connection db = ExampleServer.db(dir))
		{
			for (int k = 301; k <= 302; k++)
				ExampleServer.sql(db, "INSERT INTO RevDef2 (RevKey, Name, FirstBlank, AllowExternal, IncType, NextRevKey) VALUES (?, ?, 0, 0, 1, -1)", k, "R" + (k - 300));
			ExampleServer.sql(db, "INSERT INTO TypeRev (TypeKey, RevKey, Priority) VALUES (1, ?, 1)", 301);
		}
		// as Admin's main opens the tool: the login dialog's texts; "open in edit mode" answered with its default, yes
		AdminFrame frame = openAdmin(ini, "AdmMenu_DocumentTypes");
		Gui.click(Gui.await(AbstractButton.class, "AdmTyp_TabRevisioning"));
		JTree tree = Gui.find(frame, JTree.class, null);
		clickType(tree, "Documents");
		// R2 picked in the available list and moved over
		Gui.click(all(frame, JList.class).get(0), 5, 5);
		Gui.click(Gui.find(frame, AbstractButton.class, "->"));
		assertEquals("R1 R2", items(all(frame, JList.class).get(1)));
		// Rollback, and Yes to "changes will be lost"
		answerYes();
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Rollback"));
		assertEquals("R1", items(all(frame, JList.class).get(1)));
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Commit"));
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		try (Connection db = ExampleServer.db(dir))
		{
			assertEquals(1L, ((Number)ExampleServer.value(db, "SELECT COUNT(*) FROM TypeRev WHERE TypeKey = ?", 1)).longValue());
		}
	}

	/** rules that PermissionReader (run from its main) commits survive the next admin commit that changes groups */
	@Test
	public void permissionReaderRulesKeptAfterGroupCommit() throws Exception
	{
		Application app = login();
		// the login PermissionReader's login dialog uses: the session stored on this machine
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder().getPath());
		com.sytaza.autologin.SessionStorageHandler.writeFullSessionInfoToLocalStorage(app.session.getSerialized(), "admin",
			LocalLayer5.layer4.generateOrReuseCookiePassword(app.session), null, null, false, url, "pair-perm");
		File rules = tmp.newFile("rules.txt");
		Files.write(rules.toPath(), "grant { type = \"Documents\"; group = \"Users\"; };\n".getBytes("UTF-8"));
		// the user answers Yes to "Open in edit mode"
		answerYes();
		SecurityManager sm = System.getSecurityManager();
		final int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit " + status); }
		});
		try
		{
			PermissionReader.main(new String[] { url, rules.getPath() });
		}
		catch (SecurityException e)
		{
		}
		finally
		{
			System.setSecurityManager(sm);
			System.setProperty("user.home", home);
		}
		assertEquals(0, exit[0]);
		// PermissionReader's process has ended: its session (holding the admin module) with it
		LocalLayer5.layer4.endSession(app.session, null, false, false, true, null);
		LocalAdminController ctl = new LocalAdminController(app, false);
		assertTrue(((Number)ctl.executeQuery("SELECT COUNT(*) FROM AutoPermDef")[0].getCol(0)).intValue() > 0);
		assertTrue(ctl.getGroupAdmin().createGroup(this, "Reviewers"));
		// the Commit button: with the check that rebuilds the permissions from their stored text
		assertTrue(ctl.commit(true));
		ctl.close();
		LocalAdminController again = new LocalAdminController(app, true);
		assertTrue(again.executeQuery("SELECT AutoPermKey FROM AutoPermDef").length > 0);
		again.close();
	}

	/** the admin tool opened on the ini, as Admin's main opens it, with the entry of the given menu text picked in its first menu */
	private static AdminFrame openAdmin(File ini, String menuText) throws Exception
	{
		Messages.initMessages(LoginDialog2.class.getResource("/lang/"));
		AdminFrame frame = new AdminFrame(new AdminApplication(new CommandLineLogin("admin", "admin", "file://" + ini), new MessagesController(null, new CommandLineMessagesFactory(null, null))));
		JMenu menu = frame.getJMenuBar().getMenu(0);
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) instanceof RavaRadioButtonMenuItem && menuText.equals(((RavaRadioButtonMenuItem)menu.getItem(i)).getOriginalText()))
				SwingUtilities.invokeAndWait(menu.getItem(i)::doClick);
		return frame;
	}

	/** the permissions card's editor, once shown, with a rule typed into it */
	private static JTextArea typeRule(AdminFrame frame) throws Exception
	{
		JTextArea editor = null;
		for (int i = 0; i < 600 && editor == null; i++, Thread.sleep(100))
			editor = Gui.find(frame, JTextArea.class, null);
		final JTextArea rules = editor;
		SwingUtilities.invokeAndWait(() ->
		{
			rules.requestFocusInWindow();
			for (char ch : "grant { type = \"Documents\"; group = \"Users\"; };".toCharArray())
				rules.replaceSelection("" + ch);
		});
		return rules;
	}

	/**
	 * the user answers Yes to the next dialog shown (within a minute), once the dialog waits for the answer: a click
	 * before that hides it before its loop is set (its show then waits for ever) or comes before its shown event, on
	 * which a JOptionPane clears its answer
	 */
	private static void answerYes()
	{
		new Thread(() -> {
			try
			{
				JButton yes = Gui.await(JButton.class, "Yes");
				for (int i = 0; i < 6000 && !asking(); i++)
					Thread.sleep(10);
				Gui.click(yes);
			}
			catch (Exception e) { e.printStackTrace(); }
		}).start();
	}

	/** whether a thread waits in a modal dialog's loop (Dialog.show, in its loop's enter) */
	private static boolean asking()
	{
		for (StackTraceElement[] s : Thread.getAllStackTraces().values())
			for (int i = 1; i < s.length; i++)
				if ("java.awt.WaitDispatchSupport".equals(s[i - 1].getClassName()) && "enter".equals(s[i - 1].getMethodName())
					&& "java.awt.Dialog".equals(s[i].getClassName()) && "show".equals(s[i].getMethodName()))
					return true;
		return false;
	}

	/** the showing components of class k under c */
	private static <T extends Component> List<T> all(Container c, Class<T> k)
	{
		List<T> l = new ArrayList<T>();
		for (Component x : c.getComponents())
		{
			if (k.isInstance(x) && x.isShowing()) l.add(k.cast(x));
			if (x instanceof Container) l.addAll(all((Container)x, k));
		}
		return l;
	}

	/** the entries a list shows, one space between */
	private static String items(JList<?> list)
	{
		String s = "";
		for (int i = 0; i < list.getModel().getSize(); i++)
			s += " " + list.getModel().getElementAt(i);
		return s.trim();
	}

	/** in the admin tool, Close with a change not committed asks first; the question closed by its close box (no answer) keeps the tool and the change */
	@Test
	public void closeQuestionDismissedKeepsChanges() throws Exception
	{
		File dir = tmp.newFolder("close");
		File ini = ExampleServer.copy(dir);
		AdminFrame frame = openAdmin(ini, "AdmMenu_FormatsAndClasses");
		// a new object class added
		Gui.click(Gui.await(AbstractButton.class, "AdmBtn_Add"));
		// Close; the question "changes will be lost" is closed by its close box
		new Thread(() -> {
			try
			{
				Window w = SwingUtilities.getWindowAncestor(Gui.await(JButton.class, "Yes"));
				SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
			}
			catch (Exception e) { e.printStackTrace(); }
		}).start();
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		assertTrue(frame.isShowing());
		assertTrue(AdminFrame.isRunning());
		// Close again, Yes: the tool closes
		answerYes();
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		assertFalse(AdminFrame.isRunning());
	}

	/** in the admin tool, Restricted ticked on an existing data (and nothing else changed) is kept by Commit */
	@Test
	public void dataRestrictedInToolIsKept() throws Exception
	{
		File dir = tmp.newFolder("restricted");
		File ini = ExampleServer.copy(dir);
		Server.getInstance(ini.getPath());
		try (Connection db = ExampleServer.db(dir))
		{
			ExampleServer.sql(db, "INSERT INTO DataDef (DataKey, DataLabel, DataType, DataFormat, DataValues, DataDefault, TBName, Visible, Searchable, Required, Restricted, ViewGroups, EditGroups, IsPrimary, Multiselect, Sorted) VALUES (?, ?, 'String', '', '', '', ?, 1, 1, 0, 0, '', '', 0, 0, 0)", 401, "Cost", "Cost");
		}
		AdminFrame frame = openAdmin(ini, "AdmMenu_DatasAndIdentifiers");
		AbstractButton restricted = null;
		for (int i = 0; i < 600 && restricted == null; i++, Thread.sleep(100))
			restricted = Gui.find(frame, AbstractButton.class, Messages.get("AdmDat_CbRestricted"));
		assertNotNull(restricted);
		// Cost picked in the list of datas, Restricted ticked
		for (JList<?> list : all(frame, JList.class))
			for (int i = 0; i < list.getModel().getSize(); i++)
				if ("Cost".equals("" + list.getModel().getElementAt(i)))
					Gui.click(list, 5, list.getCellBounds(i, i).y + 2);
		assertTrue(restricted.isEnabled());
		Gui.click(restricted);
		assertTrue(restricted.isSelected());
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Commit"));
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		try (Connection db = ExampleServer.db(dir))
		{
			assertEquals(1L, ((Number)ExampleServer.value(db, "SELECT Restricted FROM DataDef WHERE DataKey = ?", 401)).longValue());
		}
	}

	/** in the admin tool's document types, a type with a subtype renamed (the name typed anew) still shows its subtype */
	@Test
	public void typeRenamedKeepsItsSubtypes() throws Exception
	{
		File dir = tmp.newFolder("rename");
		AdminFrame frame = openAdmin(ExampleServer.copy(dir), "AdmMenu_DocumentTypes");
		JTree types = null;
		for (int i = 0; i < 600 && types == null; i++, Thread.sleep(100))
			types = Gui.find(frame, JTree.class, null);
		// Documents clicked in the tree, a subtype added under it, Documents clicked again
		clickType(types, "Documents");
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Add"));
		clickType(types, "Documents");
		// the type's name typed anew: Papers
		JTextField name = null;
		for (JTextField f : all(frame, JTextField.class))
			if ("Documents".equals(f.getText()))
				name = f;
		assertNotNull(name);
		final JTextField field = name;
		SwingUtilities.invokeAndWait(() ->
		{
			field.requestFocusInWindow();
			field.selectAll();
			for (char ch : "Papers".toCharArray())
				field.replaceSelection("" + ch);
		});
		assertTrue(row(types, "Papers") > 0);
		assertEquals(1, types.getModel().getChildCount(types.getPathForRow(row(types, "Papers")).getLastPathComponent()));
		// Close, Yes: the changes dropped
		answerYes();
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		assertFalse(AdminFrame.isRunning());
	}

	/** in the admin tool's self test (HTTP_PORT 8080), Run self test: the page, the button and the last run are changed on the event thread only */
	@Test
	public void selfTestChangesItsPanelOnTheEventThread() throws Exception
	{
		File ini = ExampleServer.copy(tmp.newFolder("selftest"), 8080, 0);
		AdminFrame frame = openAdmin(ini, "AdmMenu_SelfTest");
		AbstractButton run = Gui.await(AbstractButton.class, "Run self test");
		Gui.quiet();
		Container panel = SwingUtilities.getAncestorOfClass(SelfTestPanel.class, run);
		final List<String> offThread = new ArrayList<String>();
		RepaintManager painter = RepaintManager.currentManager(frame);
		RepaintManager.setCurrentManager(new RepaintManager()
		{
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
			{
				if (!SwingUtilities.isEventDispatchThread() && SwingUtilities.isDescendingFrom(c, panel))
					offThread.add(c.getClass().getName());
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try
		{
			Gui.click(run);
			for (int i = 0; i < 300 && !run.isEnabled(); i++, Thread.sleep(100));
			SwingUtilities.invokeAndWait(() -> {});
		}
		finally
		{
			RepaintManager.setCurrentManager(painter);
		}
		assertTrue(Gui.find(panel, JTextPane.class, null).getText().contains("checks failed"));
		assertEquals("[]", offThread.toString());
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		Server.getInstance(ini.getPath()).stop();
	}

	/** in the admin tool's permissions, a rule previewed and exported to a file that cannot be written (its folder is a file): the user is told */
	@Test
	public void permissionsExportNotWrittenIsReported() throws Exception
	{
		AdminFrame frame = openAdmin(ExampleServer.copy(tmp.newFolder("export")), "AdmMenu_Permissions");
		final JTextArea rules = typeRule(frame);
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Preview"));
		// Export (its file dialog waits for the answer), the file name typed, Save
		final AbstractButton export = Gui.await(AbstractButton.class, "AdmBtn_Export");
		new Thread(() -> {
			try { Gui.click(export); } catch (Exception e) { e.printStackTrace(); }
		}).start();
		final JFileChooser chooser = Gui.await(JFileChooser.class, null);
		final String name = new File(tmp.newFile("notafolder"), "permissions.csv").getPath();
		SwingUtilities.invokeAndWait(() ->
		{
			JTextField field = Gui.find(chooser, JTextField.class, null);
			field.requestFocusInWindow();
			for (char ch : name.toCharArray())
				field.replaceSelection("" + ch);
		});
		Gui.click(Gui.find(chooser, AbstractButton.class, "Save"));
		JOptionPane error = Gui.await(JOptionPane.class, null);
		assertTrue("" + error.getMessage(), ("" + error.getMessage()).contains(Messages.get("AdmPrm_MsgFailedToWriteFile")));
		Gui.click(Gui.find(error, AbstractButton.class, "OK"));
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		assertFalse(AdminFrame.isRunning());
	}

	/** in the admin tool's users, user duplicated twice (right click, Duplicate), then copied to the clipboard and pasted: the copy's login name is taken the second and third time, so no copy is made then and Commit stores no group member without a user */
	@Test
	public void userDuplicatedTwiceMakesNoMemberWithoutUser() throws Exception
	{
		File dir = tmp.newFolder("duplicate");
		AdminFrame frame = openAdmin(ExampleServer.copy(dir), "AdmMenu_UsersAndGroups");
		for (String pick : new String[] { "Duplicate", "Duplicate", "Copy to clipboard", "Paste from clipboard" })
		{
			// "user" clicked in the list of users, then the entry picked from its right-click menu
			JList<?> users = null;
			int row = -1;
			for (int i = 0; i < 600 && users == null; i++, Thread.sleep(100))
				for (JList<?> list : all(frame, JList.class))
					for (int r = 0; r < list.getModel().getSize(); r++)
						if ("user".equals("" + list.getModel().getElementAt(r)))
						{
							users = list;
							row = r;
						}
			final JList<?> list = users;
			final int y = users.getCellBounds(row, row).y + 2;
			Gui.click(list, 5, y);
			SwingUtilities.invokeAndWait(() ->
			{
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 5, y, 1, true, MouseEvent.BUTTON3));
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, y, 1, true, MouseEvent.BUTTON3));
			});
			Gui.click(Gui.await(AbstractButton.class, pick));
		}
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Commit"));
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		try (Connection db = ExampleServer.db(dir))
		{
			assertEquals(1L, ((Number)ExampleServer.value(db, "SELECT COUNT(*) FROM UserDef WHERE LoginName = ?", "Copy of user")).longValue());
			assertEquals(0L, ((Number)ExampleServer.value(db, "SELECT COUNT(*) FROM GrpUser WHERE UserKey NOT IN (SELECT UserKey FROM UserDef)")).longValue());
		}
	}

	/** the row of the tree whose node is the named type (-1: none) */
	private static int row(JTree tree, String type)
	{
		for (int i = 0; i < tree.getRowCount(); i++)
			if (type.equals("" + tree.getPathForRow(i).getLastPathComponent()))
				return i;
		return -1;
	}

	/** the user clicks the named type in the tree */
	private static void clickType(JTree tree, String type) throws Exception
	{
		Gui.click(tree, tree.getRowBounds(row(tree, type)).x + 2, tree.getRowBounds(row(tree, type)).y + 2);
	}

	/** the XML export of the client configuration with a client added in the tool that has no applications, formats or datas yet */
	@Test
	public void clientConfigurationWithNewClientExportedAsXml() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, false);
		assertTrue(ctl.getClientAdmin().createClient(this, "", "Office"));
		RavaRavaDataData dump = new RavaRavaDataData("SolrivexConfiguration");
		dump.add(ctl.getClientAdmin().dumpClients());
		String xml = ctl.getXML(dump, "admin/default_export").toString();
		ctl.rollback();
		ctl.close();
		assertTrue(xml, xml.contains("Office") && xml.contains("xdg-open"));
	}

	/** stored statuses deleted in the admin tool (Documents set to inherit its statuses), then rolled back, are still stored after the next commit */
	@Test
	public void statusesDeletedAndRolledBackKeptByCommit() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, false);
		assertTrue(ctl.getStatusAdmin().deleteStatuses(this, "Documents"));
		ctl.rollback();
		assertEquals(1, ctl.getStatusAdmin().getIndexOf("Documents", "Approved"));
		assertTrue(ctl.commit(false));
		ctl.close();

		LocalAdminController again = new LocalAdminController(app, true);
		assertEquals(1, again.getStatusAdmin().getIndexOf("Documents", "Approved"));
		again.close();
	}

	/** a stored revision series pointed at a series made in the same session keeps that link once committed */
	@Test
	public void revisionSeriesPointedAtNewSeriesKeepsLink() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, false);
		RevisionAdmin2 ra = ctl.getRevisionAdmin2();
		// as the Revisions panel adds a series and the user types its name
		assertTrue(ra.createRevision(this, "<RevDef_0>"));
		assertTrue(ra.renameRevision(this, "<RevDef_0>", "Letters"));
		assertTrue(ctl.commit(false));
		assertTrue(ra.createRevision(this, "<RevDef_1>"));
		assertTrue(ra.renameRevision(this, "<RevDef_1>", "Numbers"));
		assertTrue(ra.setNextRevision(this, "Letters", "Numbers"));
		assertTrue(ctl.commit(false));
		ctl.close();

		LocalAdminController again = new LocalAdminController(app, true);
		RevisionAdmin2 rb = again.getRevisionAdmin2();
		assertTrue(rb.getRevKey("Numbers") > 0);
		assertEquals(rb.getRevKey("Numbers"), rb.getNextRevisionKey("Letters"));
		again.close();
	}

	/** a grant with an expires entry, committed as PermissionReader commits it, stores its expiry date */
	@Test
	public void permissionExpiryDateStored() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, false);
		PermissionAdmin pa = ctl.getPermissionAdmin();
		String expires = DateFormat.getInstance().format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
		String rules = "grant { type = \"Documents\"; group = \"Users\"; expires = \"" + expires + "\"; };\n";
		assertTrue(pa.readPermissions(new StringReader(rules)));
		assertTrue(pa.parsePermissions());
		pa.savePermissions(rules);
		pa.setChecked(true);
		assertTrue(ctl.commit(true));
		ctl.close();

		LocalAdminController again = new LocalAdminController(app, true);
		DataObject[] rows = again.executeQuery("SELECT ExpDate FROM AutoPermDef");
		again.close();
		assertTrue(rows.length > 0);
		for (DataObject row : rows)
			assertNotNull(row.getCol(0));
	}

	/** in the admin tool's permissions, a rule typed and then rolled back (Yes to dropping the edit) is not stored by the next Commit */
	@Test
	public void permissionsRolledBackNotCommitted() throws Exception
	{
		File dir = tmp.newFolder("permissions");
		AdminFrame frame = openAdmin(ExampleServer.copy(dir), "AdmMenu_Permissions");
		final JTextArea rules = typeRule(frame);
		answerYes();
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Rollback"));
		assertEquals("", rules.getText());
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Commit"));
		Gui.click(Gui.find(frame, AbstractButton.class, "AdmBtn_Close"));
		try (Connection db = ExampleServer.db(dir))
		{
			assertEquals(0L, ((Number)ExampleServer.value(db, "SELECT COUNT(*) FROM Env WHERE Var = ?", "Permissions")).longValue());
		}
	}
}
