package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineMessagesFactory;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.components.RelationPanel;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.layers.layer5.gui.search.TypeSearchPanel;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.ExampleServer.Gui;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Document work as the document cards (DocFrameMediator) take it from the in-process example server:
 * the card's type tree and statuses, the check-in card's work file, the feedback card, the
 * work folder the client reads from the user properties; and a server message the client's
 * long poll (MessagesController, LogModule.getNext) shows.
 */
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
		// the main window in a session of its own, so that its messages (and server messages) stay there
		MainFrame mf = Gui.mainFrame(ExampleServer.client(new File(client.server, "server.ini"), 0, "admin", "admin"));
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
}
