package com.sytaza.app.dms.clientimporttool;

import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * A request the server cannot read is answered with the tool's failure XML and the connection is
 * closed, on a session of the example server in-process.
 */
public class ClientImportHandlerTest {

	@Test
	public void unreadableRequestGetsFailureReply() throws Exception {
		Path srv = Files.createTempDirectory("cit").resolve("server");
		try (Stream<Path> s = Files.walk(Paths.get("server"))) {
			for (Path p : (Iterable<Path>) s::iterator) {
				if (p.toString().contains(File.separator + "data")) continue;
				Path t = srv.resolve(Paths.get("server").relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(t);
				else Files.copy(p, t);
			}
		}
		DefaultCommandLine app = new DefaultCommandLine(new CommandLineLogin("admin", "admin", "file://" + srv.resolve("server.ini")));
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket client = new Socket("127.0.0.1", ss.getLocalPort())) {
			new ClientImportHandler(ss.accept(), app).start();
			client.getOutputStream().write("<data><object>".getBytes("UTF-8"));
			client.shutdownOutput();
			client.setSoTimeout(20000);
			InputStream in = client.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) reply.write(b);
			String xml = reply.toString("UTF-8");
			assertTrue(xml, xml.contains("operation_failure_message"));
		}
	}
}
