package com.sytaza.app.dms.plugins.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.TriggerStackHandle;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineMessagesFactory;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineTool;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The browser edit: a plugin pass runs ShowUrlPlugin (the example server's PluginDef "ShowUrl") under the stack's
 * BROWSER_EDIT lock; the trigger waits until the server's search page (a plain HTTP request here)
 * is submitted with the entries to include.
 */
public class ShowUrlBrowserEditTest {

	/** the page's answer to a GET, or to a POST of body */
	private static String http(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		c.setReadTimeout(60000);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream is = c.getInputStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void webimportCreatesTheMarkedEntriesOnly() throws Exception {
		Path dir = Files.createTempDirectory("webimport");
		int port = ExampleServer.freePort();
		File ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0);
		Path urlFile = dir.resolve("url.txt");
		Path browser = dir.resolve("browser.sh");
		Files.write(browser, ("#!/bin/sh\necho \"$1\" > " + urlFile + ".part && mv " + urlFile + ".part " + urlFile + "\n").getBytes(StandardCharsets.UTF_8));
		browser.toFile().setExecutable(true);
		Files.write(dir.resolve("a.txt"), "one".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("b.txt"), "two".getBytes(StandardCharsets.UTF_8));
		String list = dir.resolve("list.txt").toString();
		Files.write(Path.of(list), ("DocID;DocRev;DocDescr;TypeDescr;ClassName;WorkFile\nWEBTEST-1;A;Marked;Documents;Document;" + dir.resolve("a.txt")
				+ "\nWEBTEST-2;A;Unmarked;Documents;Document;" + dir.resolve("b.txt") + "\n").getBytes(StandardCharsets.UTF_8));
		String[] args = { "webimport", "file://" + ini, list, dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString(), "ShowUrl",
				"http://localhost:" + port + "/auric/search", browser.toString(), "fileserverhttp://localhost:" + port + "/fileserver" };
		InputStream in = System.in;
		CompletableFuture<Integer> rc = new CompletableFuture<Integer>();
		try {
			System.setIn(new ByteArrayInputStream("admin\nadmin\n".getBytes()));
			new Thread(() -> rc.complete(CommandLineTool.tool(args))).start();
			for (int i = 0; i < 300 && !Files.exists(urlFile); i++)
				Thread.sleep(100);
			String url = new String(Files.readAllBytes(urlFile), StandardCharsets.UTF_8).trim();
			String listed = http(url, null);
			assertTrue(listed.contains("WEBTEST-1") && listed.contains("WEBTEST-2"));
			String result = http(url, "include=0");
			assertTrue(result.contains("succeeded"));
			assertEquals(0, (int)rc.get(60, TimeUnit.SECONDS));
			try (Connection c = DriverManager.getConnection("jdbc:h2:" + dir.resolve("server/data/auric"), "sa", "");
					ResultSet rs = c.createStatement().executeQuery("SELECT DocID FROM Document WHERE DocID LIKE 'WEBTEST-%'")) {
				assertTrue(rs.next());
				assertEquals("WEBTEST-1", rs.getString(1));
				assertFalse(rs.next());
			}
		} finally {
			System.setIn(in);
			ClientTrigger.staticFileServer = null;
		}
	}

	@Test
	public void showUrlTriggerWaitsForThePageSubmit() throws Exception {
		Path dir = Files.createTempDirectory("showurl");
		int port = ExampleServer.freePort();
		String server = "file://" + ExampleServer.copy(dir.resolve("server").toFile(), port, 0).getAbsolutePath();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("auricserver", server);
		params.put("server", server);
		params.put("fileserver", "http://localhost:" + port + "/fileserver/");
		Application app = new Application(new CommandLineLogin("admin", "admin", server), new UiFunctions(null, null, params), null);
		int key = ExampleServer.newDocument(app, dir.resolve("shown.txt").toFile());
		String base = "http://localhost:" + port + "/auric/search" + LocalLayer5.layer4.getDocumentModule().getURL(app.session, -1);
		CompletableFuture<String> opened = new CompletableFuture<String>();
		app.messages = new MessagesController(app, new CommandLineMessagesFactory(base, "true") {
			public void showUrl(String message) {
				super.showUrl(message);
				opened.complete(base + message);
			}
		});
		// the plugin pass under BROWSER_EDIT, as the client's import of a data file starts it
		OperationArguments opArgs = new OperationArguments();
		opArgs.ignoreFileTriggers = true;
		opArgs.useOldValues = true;
		opArgs.useDefaultValues = true;
		opArgs.name = "Plugin_ShowUrl";
		opArgs.templateDocumentKey = key;
		opArgs.stackSemaphoreNamesToLock = new String[] { "BROWSER_EDIT" };
		opArgs.event = 16;
		CompletableFuture<DocumentData[]> done = new CompletableFuture<DocumentData[]>();
		new Thread(() -> {
			try {
				done.complete(new TriggerLauncher(app).doOperation(new DocumentData[] { new DocumentData(key) }, opArgs));
			} catch (Exception e) {
				done.completeExceptionally(e);
			}
		}).start();
		String url = opened.get(30, TimeUnit.SECONDS);
		assertTrue(url.contains("&search+TemplateDoc=" + key));
		assertTrue(http(url, null).contains("shown.txt"));
		Thread.sleep(300);
		assertFalse(done.isDone());
		// the submit answers when the release pass unlocks BROWSER_EDIT_RESULT
		CompletableFuture<String> page = CompletableFuture.supplyAsync(() -> {
			try {
				return http(url, "include=0");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		DocumentData[] dda = done.get(30, TimeUnit.SECONDS);
		assertTrue(dda[0].include);
		TriggerStackHandle tsh = opArgs.tsh;
		OperationArguments release = new OperationArguments();
		release.ignoreLockRequirements = true;
		release.ignoreOriginCheck = true;
		release.stackSemaphoreNamesToUnlock = new String[] { "BROWSER_EDIT_RESULT" };
		release.tsh = tsh;
		release.event = 16;
		new TriggerLauncher(app).doOperation(dda, release);
		assertTrue(page.get(30, TimeUnit.SECONDS).contains("checked"));
	}
}
