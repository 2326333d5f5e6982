package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineMessagesFactory;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.search.TypeSearchPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job B4 as the document cards (DocFrameMediator) take it from the in-process example server:
 * the card's type tree and statuses, the check-in card's work file, the feedback card, the
 * work folder the client reads from the user properties; and B5, a server message the client's
 * long poll (MessagesController, LogModule.getNext) shows.
 */
public class DocumentCardJobsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static Application app;
	private static File work;
	private static String home = System.getProperty("user.home");

	@BeforeClass
	public static void start() throws Exception
	{
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		File server = tmp.newFolder("server");
		Path src = new File("server").toPath();
		Files.walk(src).filter(p -> !p.toString().contains("data")).forEach(p -> {
			try
			{
				Path to = server.toPath().resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		File ini = new File(server, "server.ini");
		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8).replaceAll("(?m)^# HTTP_PORT=.*$", "HTTP_PORT=" + port);
		Files.write(ini.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// the server stays up until the JVM ends: the client's message poll (B5) keeps asking it
		String url = "file://" + ini.getAbsolutePath();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("auricserver", url);
		params.put("server", url);
		params.put("fileserver", "http://localhost:" + port + "/fileserver/");
		app = new Application(new CommandLineLogin("admin", "admin", url), new UiFunctions(null, null, params), null);
		work = tmp.newFolder("work");
	}

	@AfterClass
	public static void restoreHome()
	{
		System.setProperty("user.home", home);
	}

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
		return new TriggerLauncher(app).doOperation(app.session, new DocumentData[] { in }, opArgs)[0];
	}

	private static int newDocument(String name) throws Exception
	{
		File f = new File(work, name);
		Files.write(f.toPath(), "card".getBytes(StandardCharsets.UTF_8));
		RavaFileGroup rfg = new RavaFileGroup();
		rfg.addByName(f.getAbsolutePath());
		return op(2, -1, rfg, false).docKey;
	}

	/** B4 new: the card's type tree offers the server's types and the type's statuses in order. */
	@Test
	public void newCardTypeTreeAndStatuses() throws Exception
	{
		TypeSearchPanel types = new TypeSearchPanel(null, app, 2);
		assertTrue(types.setTypePath(new String[] { "Documents" }, false, false));
		StatusDef statuses = new StatusDef(app, new TypeDef(app, new String[] { "Documents" }));
		assertEquals("Draft", statuses.getShortName());
		statuses.next();
		assertEquals("Approved", statuses.getShortName());
		assertTrue(statuses.isRevRelease());
	}

	/** B4 check in: the card (after the client's own check out of a held document) finds the checked-out work file. */
	@Test
	public void checkInCardFindsWorkFile() throws Exception
	{
		int key = newDocument("checkin.txt");
		String checkedOut = "" + op(3, key, null, false).files.getPrimaryClientFile();
		assertEquals("Already locked", op(3, key, null, true).operationSuccessMessage);
		DocumentData card = new Document(app, key, true, app.workBase).getDocumentData();
		assertEquals(new File(checkedOut), new File("" + card.files.getPrimaryClientFile()));
		assertTrue(new File(checkedOut).isFile());
	}

	/** B4 feedback: a text given on the feedback card is kept with the document. */
	@Test
	public void feedbackCardKeepsText() throws Exception
	{
		int key = newDocument("feedback.txt");
		Document doc = new Document(app, key, null);
		doc.addFeedback(null, null, "looks good");
		new TriggerLauncher(app).feedback(doc.getDocumentData());
		assertEquals("looks good", new Document(app, key, null).getFeedbackMessages()[0]);
	}

	/** B1/B4: the client's work folder (DocumentController, DocFrameMediator) comes with the user properties. */
	@Test
	public void workDirFromUserProperties() throws Exception
	{
		assertEquals(new File(System.getProperty("user.home"), "auric/work/admin"), new File(app.uif.getProperty("WorkDir")));
	}

	/** B5: a message the server queues for the session reaches the client's messages. */
	@Test
	public void serverMessageIsShown() throws Exception
	{
		final ArrayBlockingQueue<String> shown = new ArrayBlockingQueue<String>(10);
		new MessagesController(app, new CommandLineMessagesFactory(null, null)
		{
			public void showInfoMessage(String message)
			{
				shown.add(message);
			}
		});
		app.layer.layer4.getLogModule().setInfo(app.session, "server says hello", false);
		assertEquals("server says hello", shown.poll(10, TimeUnit.SECONDS));
	}
}
