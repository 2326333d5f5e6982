package com.sytaza.app.dms.layers.layer5.clui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.framework.server.ExampleServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * "new" on the example server in-process (file://ini): the documents of the list are created, and
 * a second run of the same list reports the existing ids in the error file and exits with 1 (not
 * with the number of failed documents).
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
			assertTrue(new String(Files.readAllBytes(dir.resolve("ok.txt"))).contains("OK!"));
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
}
