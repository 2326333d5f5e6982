/*
 * Drives LogTool against the example server. One test builds its own Application with an anonymous
 * LoginHandler that opens an admin session, writes three log rows and filters them by action and
 * document-id pattern. The others use the AdminClient rule's application to find the server's own
 * rows and to check that remove mode keeps one result tab. The tool is built and clicked on the
 * event thread, and close() disposes it there.
 */
package com.sytaza.app.dms.layers.layer5.gui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;

import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/**
 * Against the in-process example server, the log tool of an admin finds the log entries the
 * client wrote, by action and document id.
 */
public class LogToolTest
{
	/**
	 * Each test assigns it inside invokeAndWait; it stays null when a test fails before building
	 * the tool, which close() checks.
	 */
	private LogTool tool;

	@After
	public void close() throws Exception
	{
		if (tool != null)
			SwingUtilities.invokeAndWait(() -> tool.dispose());
	}

	@Test
	public void searchFindsTheEntriesByActionAndDocId() throws Exception
	{
		final String url = "file://" + ExampleServer.copy(Files.createTempDirectory("srv").toFile());
		Hashtable ht = new Hashtable();
		ht.put("server", url);
		ht.put("auricserver", url);
		Application app = new Application(new LoginHandler()
		{
			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip) throws SessionException
			{
				return getSessionHandle(layer, ip, false);
			}

			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip, boolean nt) throws SessionException
			{
				SessionParameters sp = new SessionParameters();
				sp.loginName = "admin";
				sp.pw = "admin".toCharArray();
				sp.clientType = SessionParameters.CLIENT_JAVA;
				try
				{
					return LocalLayer5.layer4.openNewSession(sp);
				}
				catch (Exception e)
				{
					// Any failure to open the session is reported as SessionException 3011, and
					// the original cause is not kept.
					throw new SessionException(3011);
				}
			}

			public MessagesController getMessages()
			{
				return null;
			}

			public String getURL()
			{
				return url;
			}
		}, new UiFunctions(null, null, ht), null);
		// as DocumentController.makeLogEntry writes them
		LocalLayer5.layer4.getServerModule().writeLogMessages(app.session, "View in browser", "Succeeded", 1, "D-1", "A", null);
		// D-2 carries status 2 and an error text. The third row shares D-1 but has another action,
		// so the action filter must leave it out.
		LocalLayer5.layer4.getServerModule().writeLogMessages(app.session, "View in browser", "ERROR: gone", 2, "D-2", "A", null);
		LocalLayer5.layer4.getServerModule().writeLogMessages(app.session, "Check out document", "Succeeded", 1, "D-1", "A", null);

		SwingUtilities.invokeAndWait(() -> {
			tool = new LogTool(app);
			tool.comboLogActions.setSelectedItem("View in browser");
			tool.txtLogDocId.setText("D-*");
			tool.searchBtn.doClick();
		});
		// Action View in browser with pattern D-* matches D-1 and D-2, giving two rows; the error
		// text is in column 6 of the second row.
		assertEquals(2, tool.messagesTable.getRowCount());
		assertEquals("ERROR: gone", "" + tool.messagesTable.getValueAt(1, 6));

		SwingUtilities.invokeAndWait(() -> {
			tool.txtLogDocId.setText("D-1");
			tool.searchBtn.doClick();
		});
		// Narrowing the id to D-1 leaves one row. Of the three rows written, only one has an ERROR
		// text, and the server counts 1.
		assertEquals(1, tool.messagesTable.getRowCount());
		assertEquals("1", LocalLayer5.layer4.getServerModule().getNumberOfExceptionMessages(app.session).toString());
	}

	@Rule
	public ExampleServer.AdminClient admin = new ExampleServer.AdminClient();

	/** the server's own rows: the login and a new document are found through the actions the tool offers */
	@Test
	public void searchFindsTheServersOwnEntries() throws Exception
	{
		// newDocument returns the document key, and the docID is looked up from it so the search
		// can filter on that exact id.
		int key = admin.newDocument("logged.txt");
		String docID = LocalLayer5.layer4.getDocumentModule().getDocumentData(admin.app.session, key, -1).docID;
		SwingUtilities.invokeAndWait(() -> {
			tool = new LogTool(admin.app);
			tool.comboLogActions.setSelectedItem("New document");
			tool.txtLogDocId.setText(docID);
			tool.searchBtn.doClick();
		});
		assertEquals(1, tool.messagesTable.getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			tool.comboLogActions.setSelectedItem("Login");
			tool.txtLogDocId.setText("");
			tool.searchBtn.doClick();
		});
		// Earlier logins on the same server may add Login rows, so only a lower bound is checked.
		assertTrue(tool.messagesTable.getRowCount() >= 1);
	}

	/** "remove results" chosen: a second search replaces the first one's result tab */
	@Test
	public void removeModeReplacesTheResultTab() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			tool = new LogTool(admin.app);
			tool.checkRemoveAlways.doClick();
			tool.comboLogActions.setSelectedItem("Login");
			tool.searchBtn.doClick();
			tool.searchBtn.doClick();
		});
		// search criteria, settings and one result
		assertEquals(3, tool.logWindowTabs.getTabCount());
	}
}
