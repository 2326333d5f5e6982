package com.sytaza.app.framework.server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.stream.Stream;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.util.filesystem.RavaFileGroup;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/** Test helper: a copy of the example server (server/ without its data) for a test to start. */
public class ExampleServer
{
	/** copies server/ (server.ini, sql/, xml/; not data/) into dir and returns the copy's server.ini */
	public static File copy(File dir) throws IOException
	{
		return copy(dir, 0, 0);
	}

	/** as copy(dir); a port above 0 replaces the ini's "# HTTP_PORT=..." / "# LAN_PORT=..." line by HTTP_PORT=port / LAN_PORT=port */
	public static File copy(File dir, int httpPort, int lanPort) throws IOException
	{
		Path from = new File("server").toPath();
		Path data = from.resolve("data");
		try (Stream<Path> s = Files.walk(from))
		{
			for (Path p : (Iterable<Path>)s::iterator)
			{
				if (p.startsWith(data)) continue;
				Path t = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(t);
				else Files.copy(p, t);
			}
		}
		File ini = new File(dir, "server.ini");
		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
		if (httpPort > 0) text = text.replaceFirst("(?m)^#\\s*HTTP_PORT=.*$", "HTTP_PORT=" + httpPort);
		if (lanPort > 0) text = text.replaceFirst("(?m)^#\\s*LAN_PORT=.*$", "LAN_PORT=" + lanPort);
		Files.write(ini.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return ini;
	}

	/** a port free on this machine now */
	public static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** starts a copy in dir in-process, its file route on a free port, and logs admin in as the Loader does */
	public static Application adminClient(File dir) throws Exception
	{
		int port = freePort();
		String url = "file://" + copy(dir, port, 0).getAbsolutePath();
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("auricserver", url);
		params.put("server", url);
		params.put("fileserver", "http://localhost:" + port + "/fileserver/");
		return new Application(new CommandLineLogin("admin", "admin", url), new UiFunctions(null, null, params), null);
	}

	/** a new document described by the file's name, with the file (holding its name), made as the client's New does; its key */
	public static int newDocument(Application app, File f) throws Exception
	{
		Files.write(f.toPath(), f.getName().getBytes(StandardCharsets.UTF_8));
		DocumentData in = new DocumentData();
		in.description = f.getName();
		in.files = new RavaFileGroup();
		in.files.addByName(f.getAbsolutePath());
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 2;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(app).doOperation(app.session, new DocumentData[] { in }, opArgs)[0].docKey;
	}

	/** a test class's rule: admin logged in on its own copy (adminClient), user.home in the class's temporary folder and set back after it */
	public static class AdminClient extends ExternalResource
	{
		public final TemporaryFolder tmp = new TemporaryFolder();
		public File server;
		public Application app;
		private String home;

		protected void before() throws Throwable
		{
			tmp.create();
			home = System.getProperty("user.home");
			System.setProperty("user.home", tmp.newFolder("home").getPath());
			server = tmp.newFolder("server");
			app = adminClient(server);
		}

		protected void after()
		{
			System.setProperty("user.home", home);
			tmp.delete();
		}

		/** newDocument with a new file of this name in the temporary folder */
		public int newDocument(String name) throws Exception
		{
			return ExampleServer.newDocument(app, tmp.newFile(name));
		}
	}
}
