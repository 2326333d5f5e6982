package com.sytaza.app.dms.clientimporttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.OkCancelPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import solrivex.util.Timer;

/**
 * The client import tool as the search client starts it (ClientImportToolEnabled): XML posted for
 * the work file of a document the user has checked out becomes a new revision or replaces the
 * document's file.
 */
public class ClientImportToolRevisionTest {

	private Application app;
	private int citPort;
	private Path work;
	private int docKey;
	private volatile String answer = "";
	private final boolean[] okDone = {false};
	private Thread clicker;

	@Before
	public void checkedOutDocument() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		int port = ExampleServer.freePort();
		citPort = ExampleServer.freePort();
		Path dir = Files.createTempDirectory("citrev");
		File ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0);
		Path wd = Files.createDirectories(dir.resolve("work"));
		Files.write(dir.resolve("server/sql/schema.sql"), ("\nINSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, 'ClientImportToolEnabled', 'true');"
				+ "\nINSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, 'ClientImportToolPort', '" + citPort + "');"
				+ "\nINSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, 'WorkDir', '" + wd + File.separator + "');\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
		String url = "file://" + ini;
		app = new Application(new CommandLineLogin("admin", "admin", url), new UiFunctions(null, null, new Hashtable<String, String>(Map.of("server", url, "fileserver", "http://localhost:" + port + "/fileserver"))), new Timer("citrev"));
		app.load("search");
		clicker = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								for (Window w : Window.getWindows())
									if (w.isShowing()) press(w, answer, okDone);
							}
						});
						Thread.sleep(300);
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		clicker.start();
		docKey = ExampleServer.newDocument(app, dir.resolve("citrev.txt").toFile());
		OperationArguments co = new OperationArguments();
		co.event = 3;
		new TriggerLauncher(app).doOperation(app.session, new DocumentData[] {new DocumentData(docKey)}, co);
		work = new File(LocalLayer5.layer4.getDocumentModule().getDocumentData(app.session, docKey, -1).workFile).toPath();
		Files.write(work, "edited".getBytes("UTF-8"));
	}

	@After
	public void close() throws Exception {
		if (clicker != null) {
			clicker.interrupt();
			clicker.join();
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// a document window the operation closed is disposed and cleaned already
				for (Window w : Window.getWindows())
					if (w.isDisplayable())
						w.dispose();
			}
		});
	}

	@Test
	public void postedWorkFileBecomesNewRevision() throws Exception {
		String xml = post("Odma_NewRev");
		assertTrue(xml, xml.contains("operation_success_message"));
		DocumentData dd = LocalLayer5.layer4.getDocumentModule().getDocumentData(app.session, "" + docKey, null, -1);
		assertEquals("B", dd.docRev);
		assertEquals("edited", new String(Files.readAllBytes(new File(dd.files.getPrimaryClientFile().getLocPath()).toPath()), "UTF-8"));
	}

	@Test
	public void postedWorkFileReplacesFile() throws Exception {
		String xml = post("Odma_Replace");
		assertTrue(xml, xml.contains("operation_success_message"));
		DocumentData dd = LocalLayer5.layer4.getDocumentModule().getDocumentData(app.session, "" + docKey, null, -1);
		assertEquals(docKey, dd.docKey);
		assertEquals("A", dd.docRev);
		assertEquals("edited", new String(Files.readAllBytes(new File(dd.files.getPrimaryClientFile().getLocPath()).toPath()), "UTF-8"));
	}

	/** Posts the work file's XML to the tool's port, answers the question with the button of that text and the windows' OK, returns the reply. */
	private String post(String button) throws Exception {
		answer = Messages.get(button);
		try (Socket client = new Socket("127.0.0.1", citPort)) {
			client.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><name>documents</name><object><name>Row1</name>"
					+ "<string><name>DocDescr</name><value>CIT revision</value></string><string><name>WorkFile</name><value>" + work + "</value></string></object></data>").getBytes("UTF-8"));
			client.shutdownOutput();
			client.setSoTimeout(60000);
			InputStream in = client.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) reply.write(b);
			return reply.toString("UTF-8");
		}
	}

	private void press(Component c, String answer, boolean[] okDone) {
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
}
