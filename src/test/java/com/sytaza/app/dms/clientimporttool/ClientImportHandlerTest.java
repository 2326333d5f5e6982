package com.sytaza.app.dms.clientimporttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.OkCancelPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.Server;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import solrivex.util.Timer;

/**
 * The client import tool's handler on a session of the example server in-process: a request the
 * server cannot read is answered with the failure XML; posted document XML opens the new-document
 * window, whose OK stores the document and answers OK.
 */
public class ClientImportHandlerTest {

	@Test
	public void unreadableRequestGetsFailureReply() throws Exception {
		DefaultCommandLine app = new DefaultCommandLine(new CommandLineLogin("admin", "admin", "file://" + ExampleServer.copy(Files.createTempDirectory("cit").resolve("server").toFile())));
		String xml = post(app, "<data><object>");
		assertTrue(xml, xml.contains("operation_failure_message"));
	}

	@Test
	public void postedXmlBecomesNewDocument() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		int port = ExampleServer.freePort();
		Path dir = Files.createTempDirectory("cit");
		String url = "file://" + ExampleServer.copy(dir.resolve("server").toFile(), port, 0);
		// the search client, as Loader starts it
		Application app = new Application(new CommandLineLogin("admin", "admin", url), new UiFunctions(null, null, new Hashtable<String, String>(Map.of("server", url, "fileserver", "http://localhost:" + port + "/fileserver"))), new Timer("cit"));
		app.load("search");
		Path work = dir.resolve("cit.txt");
		Files.write(work, "posted".getBytes("UTF-8"));
		Thread clicker = clicker(new String[] {""});
		String xml;
		try {
			xml = post(app, documentXml("CIT test document", work));
		} finally {
			close(clicker);
		}
		assertTrue(xml, xml.contains("operation_success_message"));
		RMIEnumerationInterface ei = LocalLayer5.layer4.getSearchModule().searchDocuments(app.session, new String[] {"DocDescr"}, new String[] {"CIT test document"}, "DocID");
		assertTrue(ei.hasMoreElements());
		assertEquals("A", ((DataObject) ei.nextElement()).getCol("DocRev"));
	}

	/**
	 * The user, every 300 ms until interrupted: presses the button reading answer[0] (if any), the document window's OK once,
	 * the messages' OK and "no" to deleting the work file.
	 */
	static Thread clicker(String[] answer) {
		final boolean[] okDone = {false};
		Thread t = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								for (Window w : Window.getWindows())
									if (w.isShowing()) press(w, answer[0], okDone);
							}
						});
						Thread.sleep(300);
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	private static void press(Component c, String answer, boolean[] okDone) {
		if (c instanceof AbstractButton && c.isShowing() && c.isEnabled()) {
			AbstractButton b = (AbstractButton) c;
			if (answer.length() > 0 && answer.equals(b.getText()))
				b.doClick();
			else if (!okDone[0] && "OK".equals(b.getActionCommand()) && SwingUtilities.getAncestorOfClass(OkCancelPanel.class, b) != null) {
				okDone[0] = true;
				b.doClick();
			} else if ("OK".equals(b.getText()) && SwingUtilities.getAncestorOfClass(JOptionPane.class, b) != null) {
				b.doClick();
			} else if (b instanceof RavaButton && ("GuiError_OK".equals(((RavaButton) b).getS()) || "TriDia_ButtonNo".equals(((RavaButton) b).getS())))
				b.doClick();
		}
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				press(k, answer, okDone);
	}

	/** Stops the clicker and disposes the windows left (a document window the operation closed is disposed and cleaned already). */
	static void close(Thread clicker) throws Exception {
		clicker.interrupt();
		clicker.join();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows())
					if (w.isDisplayable())
						w.dispose();
			}
		});
	}

	/** Sends the text on the connection and reads the answer until the other side closes. */
	static String reply(Socket client, String text) throws Exception {
		client.getOutputStream().write(text.getBytes("UTF-8"));
		client.shutdownOutput();
		client.setSoTimeout(60000);
		InputStream in = client.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) reply.write(b);
		return reply.toString("UTF-8");
	}

	/** The document XML posted to the client import tool: one document of type Documents, of the description and work file given. */
	private static String documentXml(String description, Path work) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><name>documents</name><object><name>Row1</name>"
				+ "<string><name>DocDescr</name><value>" + description + "</value></string><string><name>TypeDescr</name><value>Documents</value></string>"
				+ "<string><name>ClassName</name><value>Document</value></string><string><name>WorkFile</name><value>" + work + "</value></string></object></data>";
	}

	/** Hands a connection to a handler, sends the text and reads the answer until the handler closes. */
	private static String post(Application app, String text) throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket client = new Socket("127.0.0.1", ss.getLocalPort())) {
			new ClientImportHandler(ss.accept(), app).start();
			return reply(client, text);
		}
	}

	@Test
	public void leaveLockKeepsUsersFileOfSameName() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		int port = ExampleServer.freePort();
		Path dir = Files.createTempDirectory("cit");
		File ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0);
		// the work folder already holds a file of the posted file's name
		Path wd = Files.createDirectories(dir.resolve("work"));
		Path mine = Files.write(wd.resolve("cit.txt"), "mine".getBytes("UTF-8"));
		Server.getInstance(ini.getPath());
		try (Connection db = ExampleServer.db(ini.getParentFile())) {
			ExampleServer.sql(db, "INSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, ?, ?)", "WorkDir", wd + File.separator);
		}
		String url = "file://" + ini;
		Application app = new Application(new CommandLineLogin("admin", "admin", url), new UiFunctions(null, null, new Hashtable<String, String>(Map.of("server", url, "fileserver", "http://localhost:" + port + "/fileserver"))), new Timer("cit"));
		app.load("search");
		Path work = Files.write(dir.resolve("cit.txt"), "posted".getBytes("UTF-8"));
		Thread poster = new Thread() {
			public void run() {
				try {
					post(app, documentXml("CIT kept document", work));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		poster.start();
		// the user ticks "leave lock" and presses OK: the file of that name in the work folder is refused (50001)
		AbstractButton leaveLock = ExampleServer.Gui.await(AbstractButton.class, Messages.get("DocDat_LeaveLock"));
		SwingUtilities.invokeAndWait(() -> leaveLock.setSelected(true));
		String[] answer = {""};
		Thread clicker = clicker(answer);
		try {
			Thread.sleep(3000);
			// then cancels the document window
			answer[0] = Messages.get("DocDat_Cancel");
			poster.join(60000);
		} finally {
			close(clicker);
		}
		assertTrue("the user's file is kept", Files.exists(mine));
		assertEquals("mine", new String(Files.readAllBytes(mine), "UTF-8"));
	}
}
