package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineMessagesFactory;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocCoPanel;
import com.sytaza.app.dms.layers.layer5.gui.components.RelationPanel;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.layers.layer5.gui.search.TypeSearchPanel;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.ExampleServer.Gui;
import com.sytaza.app.dms.plugins.misc.JavaScriptPlugin;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.Connection;
import java.text.DateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Document work as the document cards (DocFrameMediator) take it from the in-process example server:
 * the card's type tree and statuses, the check-in card's work file, the feedback card, the
 * work folder the client reads from the user properties; and a server message the client's
 * long poll (MessagesController, LogModule.getNext) shows.
 */
// by name, so that the check outs (op) come before the first ribbon action, after which a check out asks before it overwrites a file
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DocumentCardJobsTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static DocumentData op(int event, int docKey, RavaFileGroup files, boolean ignoreLockErrors) throws Exception
	{
		DocumentData in = new DocumentData();
		in.docKey = docKey;
		in.description = "card job";
		in.files = files;
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = event;
		opArgs.ignoreLockErrors = ignoreLockErrors;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(client.app).doOperation(client.app.session, new DocumentData[] { in }, opArgs)[0];
	}

	/** New: the card's type tree offers the server's types and the type's statuses in order. */
	@Test
	public void newCardTypeTreeAndStatuses() throws Exception
	{
		TypeSearchPanel types = new TypeSearchPanel(null, client.app, 2);
		assertTrue(types.setTypePath(new String[] { "Documents" }, false, false));
		StatusDef statuses = new StatusDef(client.app, new TypeDef(client.app, new String[] { "Documents" }));
		assertEquals("Draft", statuses.getShortName());
		statuses.next();
		assertEquals("Approved", statuses.getShortName());
		assertTrue(statuses.isRevRelease());
	}

	/** Check in: the card (after the client's own check out of a held document) finds the checked-out work file. */
	@Test
	public void checkInCardFindsWorkFile() throws Exception
	{
		int key = client.newDocument("checkin.txt");
		String checkedOut = "" + op(3, key, null, false).files.getPrimaryClientFile();
		assertEquals("Already locked", op(3, key, null, true).operationSuccessMessage);
		DocumentData card = new Document(client.app, key, true, client.app.workBase).getDocumentData();
		assertEquals(new File(checkedOut), new File("" + card.files.getPrimaryClientFile()));
		assertTrue(new File(checkedOut).isFile());
	}

	/** Links: the user who checked the parent out opens its Document link card, types the child's id and adds the relation. */
	@Test(timeout = 120000)
	public void linkCardOfOwnCheckOutAddsRelation() throws Exception
	{
		int parent = client.newDocument("linkparent.txt");
		String child = new Document(client.app, client.newDocument("linkchild.txt"), null).getId();
		op(3, parent, null, false);
		MainFrame mf = mainFrame();
		Gui.selectFound(mf, "linkparent.txt");
		Gui.click(Gui.find(Gui.window(mf), AbstractButton.class, "Actions"));
		JMenuItem link = Gui.await(JMenuItem.class, "GuiAction_DocumentLink");
		SwingUtilities.invokeAndWait(link::doClick);
		AbstractButton add = Gui.await(AbstractButton.class, "GuiBtn_AddRelation");
		JTextField id = Gui.find(add.getParent(), JTextField.class, null);
		SwingUtilities.invokeAndWait(() ->
		{
			id.requestFocusInWindow();
			for (char ch : child.toCharArray())
			{
				id.dispatchEvent(new KeyEvent(id, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
				id.dispatchEvent(new KeyEvent(id, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
				id.dispatchEvent(new KeyEvent(id, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
			}
		});
		for (int i = 0; i < 300 && !add.isEnabled(); i++)
			Thread.sleep(100);
		Gui.click(add);
		JTable relations = Gui.find((Container)SwingUtilities.getAncestorOfClass(RelationPanel.class, add), JTable.class, null);
		for (int i = 0; i < 100 && relations.getRowCount() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, relations.getRowCount());
		Gui.click(Gui.await(AbstractButton.class, "DocDat_Cancel"));
	}

	/** Feedback: a text given on the feedback card is kept with the document. */
	@Test
	public void feedbackCardKeepsText() throws Exception
	{
		int key = client.newDocument("feedback.txt");
		Document doc = new Document(client.app, key, null);
		doc.addFeedback(null, null, "looks good");
		new TriggerLauncher(client.app).feedback(doc.getDocumentData());
		assertEquals("looks good", new Document(client.app, key, null).getFeedbackMessages()[0]);
	}

	/** The client's work folder (DocumentController, DocFrameMediator) comes with the user properties. */
	@Test
	public void workDirFromUserProperties() throws Exception
	{
		assertEquals(new File(System.getProperty("user.home"), "auric/work/admin"), new File(client.app.uif.getProperty("WorkDir")));
	}

	/** A message the server queues for the session reaches the client's messages. */
	@Test
	public void serverMessageIsShown() throws Exception
	{
		final ArrayBlockingQueue<String> shown = new ArrayBlockingQueue<String>(10);
		new MessagesController(client.app, new CommandLineMessagesFactory(null, null)
		{
			public void showInfoMessage(String message)
			{
				shown.add(message);
			}
		});
		client.app.layer.layer4.getLogModule().setInfo(client.app.session, "server says hello", false);
		assertEquals("server says hello", shown.poll(10, TimeUnit.SECONDS));
	}

	private static MainFrame mainFrame;

	/** the main window in a session of its own, so that its messages (and server messages) stay there */
	private static synchronized MainFrame mainFrame() throws Exception
	{
		if (mainFrame == null)
			mainFrame = Gui.mainFrame(ExampleServer.client(new File(client.server, "server.ini"), 0, "admin", "admin"));
		return mainFrame;
	}

	/** runs of the pre-trigger script under way and done, whether two ran at once, and whether the type has the pre-trigger */
	private static volatile int running, done;
	private static volatile boolean overlapped;
	private static boolean preTriggered;

	/** called by the pre-trigger script when it starts */
	public static synchronized void started()
	{
		overlapped |= ++running > 1;
	}

	/** called by the pre-trigger script when it ends */
	public static synchronized void ended()
	{
		running--;
		done++;
	}

	/**
	 * The administrator's set-up (once: type Documents runs, before new (2), a script that gives the check-out date);
	 * then the user opens New in the main window and picks the type on the card, and answers the messages until the script has run twice.
	 */
	private static Window newCardOfPreTriggeredType() throws Exception
	{
		synchronized (DocumentCardJobsTest.class)
		{
			if (!preTriggered)
				try (Connection db = ExampleServer.db(client.server))
				{
					ExampleServer.sql(db, "INSERT INTO PluginDef (PluginKey, PluginName, PluginDescr, PluginType, PluginCommand, PluginArgs, PluginParam, EditMetaData, CanCancel, MultipleDocs, NeedFiles, InSendTo) VALUES (310, 'Prefill', 'Prefill', 'Plugin', ?, NULL, ?, 1, 1, 1, 0, 0)",
						JavaScriptPlugin.class.getName(), "var t = Java.type('" + DocumentCardJobsTest.class.getName() + "'); t.started(); java.lang.Thread.sleep(1000);"
						+ " dd.lockDate = new com.sytaza.util.simple.RavaDate(2001, 2, 3); t.ended();");
					ExampleServer.sql(db, "INSERT INTO TrigSeqDef (SeqKey, SeqName, SeqDescr) VALUES (310, 'Prefill', 'fills the card')");
					ExampleServer.sql(db, "INSERT INTO TrigSeqPlugin (SeqKey, PluginKey, ServerTrigger, TriggerOrder) VALUES (310, 310, 0, 1)");
					ExampleServer.sql(db, "INSERT INTO TypeTrig (TypeKey, StatusLevel, EventKey, PreTrigger, SeqKey, SeqOrder, State) VALUES (1, 0, 2, 1, 310, 1, 0)");
					preTriggered = true;
				}
		}
		mainFrame();
		Gui.click(Gui.await(AbstractButton.class, "Actions"));
		JMenuItem item = Gui.await(JMenuItem.class, "GuiAction_New");
		SwingUtilities.invokeAndWait(item::doClick);
		Window card = SwingUtilities.getWindowAncestor(Gui.await(AbstractButton.class, "DocDat_Cancel"));
		JTree types = null;
		for (int i = 0; i < 300 && types == null; i++, Thread.sleep(100))
			types = Gui.find(card, JTree.class, null);
		int row = 0;
		while (!"Documents".equals("" + types.getPathForRow(row).getLastPathComponent()))
			row++;
		Rectangle r = types.getRowBounds(row);
		Gui.click(types, r.x + r.width / 2, r.y + r.height / 2);
		int end = done + 2;
		for (long shown = System.currentTimeMillis(); done < end || running > 0 || System.currentTimeMillis() - shown < 2000; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && Gui.find(w, AbstractButton.class, "GuiDlg_YesButton") != null)
				{
					Gui.click(Gui.find(w, AbstractButton.class, "GuiDlg_YesButton"));
					shown = System.currentTimeMillis();
				}
		return card;
	}

	/** New in a panel (DocLaunch.usePanel, the card without a frame of its own): the type given runs its pre-trigger. */
	@Test(timeout = 120000)
	public void newCardInPanelRunsPreTrigger() throws Exception
	{
		Gui.click(Gui.find(newCardOfPreTriggeredType(), AbstractButton.class, "DocDat_Cancel"));
		int before = done;
		DocLaunch dl = new DocLaunch(mainFrame().getApplication());
		dl.usePanel(true);
		DocOperation panel = dl.newDocument(new String[] { "Documents" }, null, false);
		for (int seen = -1; seen != done || running > 0; Thread.sleep(3000))
			seen = done;
		panel.getMediator().cancel();
		assertTrue(done > before);
	}

	/** New: picking the type on the card runs the type's pre-triggers one after the other. */
	@Test(timeout = 120000)
	public void newCardRunsPreTriggersOneAtATime() throws Exception
	{
		Window card = newCardOfPreTriggeredType();
		try
		{
			assertFalse(overlapped);
		}
		finally
		{
			Gui.click(Gui.find(card, AbstractButton.class, "DocDat_Cancel"));
		}
	}

	/** New: the check-out date the pre-trigger gives shows on the card's object info. */
	@Test(timeout = 120000)
	public void newCardShowsPreTriggerCheckOutDate() throws Exception
	{
		Window card = newCardOfPreTriggeredType();
		try
		{
			Gui.click(Gui.find(card, AbstractButton.class, "DocDat_ObjectInfo"));
			JLabel date = Gui.find(Gui.find(Gui.find(card, DocCoPanel.class, null), RavaDateRange.class, null), JLabel.class, null);
			assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, Messages.getLocale()).format(new RavaDate(2001, 2, 3).getDate()), date.getText());
		}
		finally
		{
			Gui.click(Gui.find(card, AbstractButton.class, "DocDat_Cancel"));
		}
	}
}
