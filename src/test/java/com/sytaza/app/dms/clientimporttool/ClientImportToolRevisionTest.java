/*
 * Before each test, starts an example server, writes the client's configuration rows into its
 * database, loads the search client, creates a document and runs the operation of event 3 on it,
 * then overwrites the document's work file with "edited". Each test posts XML naming that work
 * file to the import tool's port, while the clicker thread presses the button whose text post puts
 * in answer, plus the windows' OK. The assertions check the stored document afterwards: either a
 * new revision or the same revision with its file replaced, both holding "edited".
 */
package com.sytaza.app.dms.clientimporttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.Server;
import com.sytaza.util.language.Messages;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;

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
	/**
	 * Shared by reference with the clicker thread; an empty text means no named button is pressed.
	 */
	private final String[] answer = {""};
	private Thread clicker;

	@Before
	public void checkedOutDocument() throws Exception {
		// When skipped here clicker is never set, which close checks.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		int port = ExampleServer.freePort();
		citPort = ExampleServer.freePort();
		Path dir = Files.createTempDirectory("citrev");
		File ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0);
		Path wd = Files.createDirectories(dir.resolve("work"));
		// the administrator's client configuration, in the database the server made at its start
		Server.getInstance(ini.getPath());
		try (Connection db = ExampleServer.db(ini.getParentFile())) {
			// All rows are for client key 1; the port is stored as text and the work folder ends
			// with a separator, for example .../work/.
			for (String[] d : new String[][] {{"ClientImportToolEnabled", "true"}, {"ClientImportToolPort", "" + citPort}, {"WorkDir", wd + File.separator}})
				ExampleServer.sql(db, "INSERT INTO ClntData (ClntKey, DataName, DataValue) VALUES (1, ?, ?)", d[0], d[1]);
		}
		String url = "file://" + ini;
		app = new Application(new CommandLineLogin("admin", "admin", url), new UiFunctions(null, null, new Hashtable<String, String>(Map.of("server", url, "fileserver", "http://localhost:" + port + "/fileserver"))), new Timer("citrev"));
		// The tests connect to citPort without starting a handler themselves, so it is this loaded
		// client that must listen there.
		app.load("search");
		// Started before the document is made, so windows shown while creating it are answered
		// with OK-type buttons.
		clicker = ClientImportHandlerTest.clicker(answer);
		docKey = ExampleServer.newDocument(app, dir.resolve("citrev.txt").toFile());
		OperationArguments co = new OperationArguments();
		co.event = 3;
		new TriggerLauncher(app).doOperation(app.session, new DocumentData[] {new DocumentData(docKey)}, co);
		work = new File(LocalLayer5.layer4.getDocumentModule().getDocumentData(app.session, docKey, -1).workFile).toPath();
		// Both tests expect this text in the stored file, showing the posted work file was taken
		// in.
		Files.write(work, "edited".getBytes("UTF-8"));
	}

	@After
	public void close() throws Exception {
		// Stops the clicker and disposes the windows left; clicker is null when setup stopped
		// before starting it.
		if (clicker != null)
			ClientImportHandlerTest.close(clicker);
	}

	@Test
	public void postedWorkFileBecomesNewRevision() throws Exception {
		String xml = post("Odma_NewRev");
		assertTrue(xml, xml.contains("operation_success_message"));
		DocumentData dd = LocalLayer5.layer4.getDocumentModule().getDocumentData(app.session, "" + docKey, null, -1);
		// The operation moves the revision from A to B.
		assertEquals("B", dd.docRev);
		assertEquals("edited", new String(Files.readAllBytes(new File(dd.files.getPrimaryClientFile().getLocPath()).toPath()), "UTF-8"));
	}

	@Test
	public void postedWorkFileReplacesFile() throws Exception {
		String xml = post("Odma_Replace");
		assertTrue(xml, xml.contains("operation_success_message"));
		DocumentData dd = LocalLayer5.layer4.getDocumentModule().getDocumentData(app.session, "" + docKey, null, -1);
		assertEquals(docKey, dd.docKey);
		// Replacing keeps the key and revision A, changing only the file's content.
		assertEquals("A", dd.docRev);
		assertEquals("edited", new String(Files.readAllBytes(new File(dd.files.getPrimaryClientFile().getLocPath()).toPath()), "UTF-8"));
	}

	/** Posts the work file's XML to the tool's port, answers the question with the button of that text and the windows' OK, returns the reply. */
	private String post(String button) throws Exception {
		// Set before connecting, so the clicker can press the question's button as soon as it
		// appears.
		answer[0] = Messages.get(button);
		try (Socket client = new Socket("127.0.0.1", citPort)) {
			// Unlike the new-document XML, this carries only a description and the work file path,
			// no type or class.
			return ClientImportHandlerTest.reply(client, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><name>documents</name><object><name>Row1</name>"
					+ "<string><name>DocDescr</name><value>CIT revision</value></string><string><name>WorkFile</name><value>" + work + "</value></string></object></data>");
		}
	}
}
