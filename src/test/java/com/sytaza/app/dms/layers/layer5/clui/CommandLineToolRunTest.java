package com.sytaza.app.dms.layers.layer5.clui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.framework.server.ExampleServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * "new" on the example server in-process (file://ini): the documents of the list are created (the
 * ok file names each by its id), and
 * a second run of the same list reports the existing ids in the error file and exits with 1 (not
 * with the number of failed documents). Also: a server trigger run by the server started alone, wrong
 * types and classes refused, a refused document leaving nothing, custom values kept on check-in and deleted with the document, a
 * missing list named in the error file, an XML list cut short failing.
 */
public class CommandLineToolRunTest {

	@Test
	public void newCreatesDocumentsOnceOnly() throws Exception {
		Path dir = Files.createTempDirectory("clui");
		int port = ExampleServer.freePort();
		Path ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0).toPath();
		String list = dir.resolve("list.txt").toString();
		Files.write(Paths.get(list), ("DocID|DocDescr|TypeDescr|WorkFile\nCLUITEST-1|First|Documents|" + dir.resolve("a.txt")
				+ "\nCLUITEST-2|Second|Documents|" + dir.resolve("b.txt") + "\n").getBytes("UTF-8"));
		String[] args = { "new", "file://" + ini, list, dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString(),
				"fileserverhttp://localhost:" + port + "/fileserver" };
		InputStream in = System.in;
		try {
			Files.write(dir.resolve("a.txt"), "one".getBytes("UTF-8"));
			Files.write(dir.resolve("b.txt"), "two".getBytes("UTF-8"));
			System.setIn(new ByteArrayInputStream("admin\nadmin\n".getBytes()));
			assertEquals(0, CommandLineTool.tool(args));
			assertTrue(new String(Files.readAllBytes(dir.resolve("ok.txt"))).contains("# Doc 'CLUITEST-1' (line 2):\n#    OK!"));
			Files.write(dir.resolve("a.txt"), "one".getBytes("UTF-8"));
			Files.write(dir.resolve("b.txt"), "two".getBytes("UTF-8"));
			System.setIn(new ByteArrayInputStream("admin\nadmin\n".getBytes()));
			assertEquals(1, CommandLineTool.tool(args));
			assertTrue(new String(Files.readAllBytes(dir.resolve("err.txt"))).contains("43027"));
		} finally {
			System.setIn(in);
			ClientTrigger.staticFileServer = null;
		}
	}

	/** an import list that is not there: the error file names the missing file */
	@Test
	public void missingListReportedInErrorFile() throws Exception {
		Path dir = Files.createTempDirectory("clui");
		int port = ExampleServer.freePort();
		Path ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0).toPath();
		InputStream in = System.in;
		try {
			System.setIn(new ByteArrayInputStream("admin\nadmin\n".getBytes()));
			assertEquals(1, CommandLineTool.tool(new String[] { "import", "file://" + ini, dir.resolve("missing.txt").toString(),
					dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString(), "fileserverhttp://localhost:" + port + "/fileserver" }));
		} finally {
			System.setIn(in);
			ClientTrigger.staticFileServer = null;
		}
		String err = new String(Files.readAllBytes(dir.resolve("err.txt")));
		assertTrue(err, err.contains("missing.txt"));
	}

	/** an XML list cut short, read through a local style sheet: the import fails instead of importing nothing with success */
	@Test
	public void brokenXmlListFails() throws Exception {
		Path dir = Files.createTempDirectory("clui");
		int port = ExampleServer.freePort();
		Path ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0).toPath();
		Path xsl = dir.resolve("copy.xsl");
		Files.write(xsl, ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"@*|node()\">"
				+ "<xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
		assertEquals(1, run(dir, "import", "file://" + ini, "<data><name>documents</name><object><name>Row1</name><string><name>DocID</name><value>XML-1</value></string>\n",
				port, "xml" + xsl));
	}

	/** runs the tool as its main does, admin logging in through standard input; the exit code */
	private static int run(Path dir, String tool, String server, String list, int port, String... options) throws Exception {
		Files.write(dir.resolve("list.txt"), list.getBytes("UTF-8"));
		// the options (webimport's plugin, page and browser by position), then the file route
		String[] args = new String[6 + options.length];
		String[] fixed = { tool, server, dir.resolve("list.txt").toString(), dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString() };
		System.arraycopy(fixed, 0, args, 0, 5);
		System.arraycopy(options, 0, args, 5, options.length);
		args[5 + options.length] = "fileserverhttp://localhost:" + port + "/fileserver";
		InputStream in = System.in;
		try {
			System.setIn(new ByteArrayInputStream("admin\nadmin\n".getBytes()));
			return CommandLineTool.tool(args);
		} finally {
			System.setIn(in);
			ClientTrigger.staticFileServer = null;
		}
	}

	/** the example server's database made in the copy (its schema) with these statements after it */
	private static void database(Path server, String... sql) throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:h2:" + server.resolve("data/auric") + ";NON_KEYWORDS=KEY", "sa", "")) {
			db.prepareStatement("RUNSCRIPT FROM '" + server.resolve("sql/schema.sql") + "'").execute();
			for (String q : sql)
				db.prepareStatement(q).executeUpdate();
		}
	}

	private static int count(Path server, String q, Object... v) throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:h2:" + server.resolve("data/auric") + ";NON_KEYWORDS=KEY", "sa", "");
				PreparedStatement ps = db.prepareStatement(q)) {
			for (int i = 0; i < v.length; i++)
				ps.setObject(i + 1, v[i]);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** approval over lan:// of a server started alone: its server trigger (Baseliner) runs in the server and stores the baseline */
	@Test(timeout = 120000)
	public void serverTriggerRunsInServerStartedAlone() throws Exception {
		Path dir = Files.createTempDirectory("clui");
		int port = ExampleServer.freePort(), lan = ExampleServer.freePort();
		Path server = ExampleServer.copy(dir.resolve("server").toFile(), port, lan).getParentFile().toPath();
		database(server, "INSERT INTO DataDef (DataKey, DataLabel, DataType, TBName) VALUES (901, 'BASEITEMCODE', 'TEXT', 'BASEITEMCODE')",
				"INSERT INTO DataDef (DataKey, DataLabel, DataType, TBName) VALUES (902, 'BASEITEMREVISION', 'TEXT', 'BASEITEMREVISION')",
				"INSERT INTO PluginDef (PluginKey, PluginName, PluginDescr, PluginType, PluginCommand, EditMetaData, CanCancel, MultipleDocs, NeedFiles, InSendTo) VALUES (901, 'Baseliner', 'Baseliner', 'Plugin', 'com.sytaza.app.dms.plugins.misc.Baseliner', 0, 1, 1, 0, 0)",
				"INSERT INTO TrigSeqDef (SeqKey, SeqName, SeqDescr) VALUES (901, 'Baseline', 'on approval')",
				"INSERT INTO TrigSeqPlugin (SeqKey, PluginKey, ServerTrigger, TriggerOrder) VALUES (901, 901, 1, 1)",
				"INSERT INTO TypeTrig (TypeKey, StatusLevel, EventKey, PreTrigger, SeqKey, SeqOrder, State) VALUES (1, 0, 6, 0, 901, 1, 2)");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"),
				"com.sytaza.app.framework.server.Server", server.resolve("server.ini").toString()).redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
		try {
			for (boolean up = false; !up; Thread.sleep(200)) {
				try (Socket s = new Socket("localhost", lan)) {
					up = true;
				} catch (java.io.IOException e) {
				}
			}
			Files.write(dir.resolve("item.txt"), "item".getBytes("UTF-8"));
			Files.write(dir.resolve("base.txt"), "base".getBytes("UTF-8"));
			assertEquals(0, run(dir, "new", "lan://localhost:" + lan, "DocID|DocDescr|TypeDescr|WorkFile|Custom_BASEITEMCODE|Custom_BASEITEMREVISION\nITEM1|item|Documents|"
					+ dir.resolve("item.txt") + "||\nBASE1|baseline|Documents|" + dir.resolve("base.txt") + "|ITEM1|A\n", port));
			assertEquals(0, run(dir, "import", "lan://localhost:" + lan, "DocID|DocRev\nBASE1|A\n", port, "approve"));
		} finally {
			p.destroy();
			p.waitFor();
		}
		assertEquals(1, count(server, "SELECT COUNT(*) FROM Baseline b JOIN Document d ON d.DocKey=b.DocKeyBaseline WHERE d.DocID='BASE1' AND d.DocStat=1"));
	}

	/**
	 * a type or class the server does not have, or a class the type does not allow, is refused with its error code, and nothing
	 * is stored, nor of a document whose custom value does not fit: its corrected row then imports, and its delete takes the value along
	 */
	@Test
	public void wrongTypeAndClassRefused() throws Exception {
		Path dir = Files.createTempDirectory("clui");
		int port = ExampleServer.freePort();
		Path ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0).toPath();
		database(ini.getParent(), "INSERT INTO DataDef (DataKey, DataLabel, DataType, TBName) VALUES (904, 'Weight', 'DECIMAL', 'Weight')");
		Files.write(dir.resolve("a.txt"), "one".getBytes("UTF-8"));
		Files.write(dir.resolve("b.txt"), "two".getBytes("UTF-8"));
		assertEquals(1, run(dir, "new", "file://" + ini, "DocID|DocDescr|TypeDescr|ClassName|WorkFile|Custom_Weight\nWRONG-1|a|NoSuchType|Document|" + dir.resolve("a.txt")
				+ "|\nWRONG-2|b|Documents|NoSuchClass|" + dir.resolve("b.txt") + "|\nWRONG-3|c|Documents|Folder|" + dir.resolve("b.txt")
				+ "|\nWRONG-4|d|Documents|Document|" + dir.resolve("a.txt") + "|heavy\n", port));
		String err = new String(Files.readAllBytes(dir.resolve("err.txt")));
		assertTrue(err, err.contains("43041") && err.contains("43084"));
		assertEquals(0, count(ini.getParent(), "SELECT COUNT(*) FROM Document WHERE DocID LIKE 'WRONG-%'"));
		Files.write(dir.resolve("a.txt"), "one".getBytes("UTF-8"));
		assertEquals(0, run(dir, "new", "file://" + ini, "DocID|DocDescr|WorkFile|Custom_Weight\nWRONG-4|d|" + dir.resolve("a.txt") + "|9\n", port));
		assertEquals(1, count(ini.getParent(), "SELECT COUNT(*) FROM DocCustomDecimal"));
		assertEquals(0, run(dir, "delete", "file://" + ini, "DocID|DocRev\nWRONG-4|A\n", port));
		assertEquals(0, count(ini.getParent(), "SELECT COUNT(*) FROM DocCustomDecimal"));
	}

	/** the tool's main in a process of its own (a destination_ checkout sets the file base of the whole process), admin logging in */
	private static int main(Path dir, String list, String... args) throws Exception {
		return start(dir, list, args).waitFor();
	}

	private static Process start(Path dir, String list, String... args) throws Exception {
		Files.write(dir.resolve("list.txt"), list.getBytes("UTF-8"));
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + dir,
				"-cp", System.getProperty("java.class.path"), CommandLineTool.class.getName()));
		cmd.addAll(java.util.Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("tool.log").toFile()).start();
		p.getOutputStream().write("admin\nadmin\n".getBytes());
		p.getOutputStream().close();
		return p;
	}

	/** checkout to destination_<path>: the lock records that path as the work file */
	@Test(timeout = 120000)
	public void checkoutRecordsDestinationAsJobfile() throws Exception {
		Path dir = Files.createTempDirectory("clui");
		int port = ExampleServer.freePort();
		Path ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0).toPath();
		String[] files = { dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString(), "fileserverhttp://localhost:" + port + "/fileserver" };
		Files.write(dir.resolve("a.txt"), "one".getBytes("UTF-8"));
		assertEquals(0, main(dir, "DocID|DocDescr|TypeDescr|WorkFile\nJOB-1|a|Documents|" + dir.resolve("a.txt") + "\n",
				"new", "file://" + ini, dir.resolve("list.txt").toString(), files[0], files[1], files[2]));
		Path out = dir.resolve("out/sub/x.txt");
		assertEquals(0, main(dir, "DocID|DocRev\nJOB-1|A\n", "checkout", "file://" + ini, dir.resolve("list.txt").toString(), files[0], files[1], files[2], "destination_" + out));
		assertTrue(Files.exists(out));
		assertEquals(1, count(ini.getParent(), "SELECT COUNT(*) FROM DocLock l JOIN Document d ON d.DocKey=l.DocKey WHERE d.DocID='JOB-1' AND l.Jobfile=?", out.toString()));
	}

	/** webimport of an entry whose DocID exists (checked out): the page's submit checks its file in as a new revision */
	@Test(timeout = 120000)
	public void webimportUpdatesExistingDocument() throws Exception {
		Path dir = Files.createTempDirectory("clui");
		int port = ExampleServer.freePort();
		Path ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0).toPath();
		Files.write(dir.resolve("a.txt"), "one".getBytes("UTF-8"));
		String[] files = { dir.resolve("list.txt").toString(), dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString() };
		String fileserver = "fileserverhttp://localhost:" + port + "/fileserver";
		assertEquals(0, main(dir, "DocID|DocDescr|TypeDescr|WorkFile\nWEB-1|first|Documents|" + dir.resolve("a.txt") + "\n", "new", "file://" + ini, files[0], files[1], files[2], fileserver));
		assertEquals(0, main(dir, "DocID|DocRev\nWEB-1|A\n", "checkout", "file://" + ini, files[0], files[1], files[2], fileserver));
		Path url = dir.resolve("url.txt"), browser = dir.resolve("browser.sh");
		Files.write(browser, ("#!/bin/sh\necho \"$1\" > " + url + ".part && mv " + url + ".part " + url + "\n").getBytes("UTF-8"));
		browser.toFile().setExecutable(true);
		Files.write(dir.resolve("b.txt"), "two".getBytes("UTF-8"));
		Process p = start(dir, "DocID;DocRev;DocDescr;TypeDescr;WorkFile\nWEB-1;A;updated;Documents;" + dir.resolve("b.txt") + "\n", "webimport", "file://" + ini,
				files[0], files[1], files[2], "ShowUrl", "http://localhost:" + port + "/auric/search", browser.toString(), fileserver);
		for (int i = 0; i < 300 && !Files.exists(url); i++)
			Thread.sleep(100);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection)new java.net.URL(new String(Files.readAllBytes(url), "UTF-8").trim()).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.getOutputStream().write("include=0".getBytes("UTF-8"));
		String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("checkin succeeded"));
		assertEquals(0, p.waitFor());
		assertEquals(1, count(ini.getParent(), "SELECT COUNT(*) FROM Document WHERE DocID='WEB-1' AND DocRev='B' AND DocDescr='updated' AND LastRev=1"));
	}

	/** import update checkin: the list's custom value is stored with the new revision */
	@Test
	public void customValueKeptOnCheckIn() throws Exception {
		Path dir = Files.createTempDirectory("clui");
		int port = ExampleServer.freePort();
		Path ini = ExampleServer.copy(dir.resolve("server").toFile(), port, 0).toPath();
		database(ini.getParent(), "INSERT INTO DataDef (DataKey, DataLabel, DataType, TBName) VALUES (903, 'MATERIAL', 'TEXT', 'MATERIAL')");
		String[] files = { dir.resolve("list.txt").toString(), dir.resolve("err.txt").toString(), dir.resolve("ok.txt").toString(), "fileserverhttp://localhost:" + port + "/fileserver" };
		Files.write(dir.resolve("a.txt"), "one".getBytes("UTF-8"));
		assertEquals(0, main(dir, "DocID|DocDescr|TypeDescr|WorkFile|Custom_MATERIAL\nMAT-1|a|Documents|" + dir.resolve("a.txt") + "|steel\n",
				"new", "file://" + ini, files[0], files[1], files[2], files[3]));
		Files.write(dir.resolve("a.txt"), "two".getBytes("UTF-8"));
		assertEquals(0, main(dir, "DocID|DocRev|WorkFile|Custom_MATERIAL\nMAT-1|A|" + dir.resolve("a.txt") + "|copper\n",
				"import", "file://" + ini, files[0], files[1], files[2], files[3], "update", "checkin"));
		assertEquals(1, count(ini.getParent(), "SELECT COUNT(*) FROM DocCustomString c JOIN Document d ON d.DocKey=c.DocKey WHERE d.DocID='MAT-1' AND d.DocRev='B' AND c.StringValue='copper'"));
	}
}
