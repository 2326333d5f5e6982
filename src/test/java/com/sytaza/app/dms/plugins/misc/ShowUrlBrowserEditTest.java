/*
 * Runs the command-line tool's webimport on its own thread and stands in for the browser with a
 * shell script that writes the URL it is handed into a file. The test polls for that file, GETs
 * the page to see both entries listed, then POSTs a choice of only the first one. Finally it
 * checks the tool's return code and that the database holds WEBTEST-1 alone.
 */
package com.sytaza.app.dms.plugins.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.clui.CommandLineTool;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.framework.server.ExampleServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The browser edit of webimport: the tool's plugin pass runs ShowUrlPlugin (the example server's PluginDef "ShowUrl")
 * and waits until the server's search page (a plain HTTP request here) is submitted with the entries to include;
 * only those are made. (The same pass started by the client's import of a data file: ImportDatafileJobTest.)
 */
public class ShowUrlBrowserEditTest {

	@Test
	public void webimportCreatesTheMarkedEntriesOnly() throws Exception {
		Path dir = Files.createTempDirectory("webimport");
		int port = ExampleServer.freePort();
		File ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0);
		Path urlFile = dir.resolve("url.txt");
		Path browser = dir.resolve("browser.sh");
		// The script writes to a .part file and then renames it, so the polling loop never reads a
		// half-written URL.
		Files.write(browser, ("#!/bin/sh\necho \"$1\" > " + urlFile + ".part && mv " + urlFile + ".part " + urlFile + "\n").getBytes(StandardCharsets.UTF_8));
		browser.toFile().setExecutable(true);
		Files.write(dir.resolve("a.txt"), "one".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("b.txt"), "two".getBytes(StandardCharsets.UTF_8));
		String list = dir.resolve("list.txt").toString();
		// A semicolon-separated list with a header row and two entries, each with its own work
		// file.
		Files.write(Path.of(list), ("DocID;DocRev;DocDescr;TypeDescr;ClassName;WorkFile\nWEBTEST-1;A;Marked;Documents;Document;" + dir.resolve("a.txt")
				+ "\nWEBTEST-2;A;Unmarked;Documents;Document;" + dir.resolve("b.txt") + "\n").getBytes(StandardCharsets.UTF_8));
		String[] args = { "webimport", "file://" + ini, list, dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString(), "ShowUrl",
				"http://localhost:" + port + "/auric/search", browser.toString(), "fileserverhttp://localhost:" + port + "/fileserver" };
		InputStream in = System.in;
		CompletableFuture<Integer> rc = new CompletableFuture<Integer>();
		try {
			// The tool reads the login name and the password from standard input, so both lines
			// are queued before it starts.
			System.setIn(new ByteArrayInputStream("admin\nadmin\n".getBytes()));
			// The tool blocks until the page is submitted, so it runs on a thread of its own and
			// hands back its return code through the future.
			new Thread(() -> rc.complete(CommandLineTool.tool(args))).start();
			// Waits up to 300 × 100 ms = 30 s for the script to be called.
			for (int i = 0; i < 300 && !Files.exists(urlFile); i++)
				Thread.sleep(100);
			String url = new String(Files.readAllBytes(urlFile), StandardCharsets.UTF_8).trim();
			String listed = ExampleServer.http(url, null);
			assertTrue(listed.contains("WEBTEST-1") && listed.contains("WEBTEST-2"));
			// The body includes only index 0; the database check below shows that this index is
			// WEBTEST-1.
			String result = ExampleServer.http(url, "include=0");
			assertTrue(result.contains("succeeded"));
			// After the submission the tool has up to 60 s to end, and it must return 0.
			assertEquals(0, (int)rc.get(60, TimeUnit.SECONDS));
			try (Connection c = ExampleServer.db(dir.resolve("server").toFile());
					ResultSet rs = c.createStatement().executeQuery("SELECT DocID FROM Document WHERE DocID LIKE 'WEBTEST-%'")) {
				assertTrue(rs.next());
				assertEquals("WEBTEST-1", rs.getString(1));
				assertFalse(rs.next());
			}
		} finally {
			System.setIn(in);
			// The static field is cleared so that a file server from this run does not reach later
			// tests in the same JVM.
			ClientTrigger.staticFileServer = null;
		}
	}
}
