package com.sytaza.app.dms.layers.serverproxy;

import com.sytaza.app.framework.server.ExampleServer;
import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.layers.clientproxy.ClientProxyHttpTransport;
import com.sytaza.app.dms.layers.clientproxy.ClientProxyLayer4;
import com.sytaza.app.dms.layers.clientproxy.ClientProxySocketTransport;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.framework.server.Server;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The example server, started with LAN_PORT and HTTP_PORT, takes a login through both transports. */
public class TransportJoinTest
{
	private static void login(Layer4 l4) throws Exception
	{
		SessionParameters sp = new SessionParameters();
		sp.loginName = "admin";
		sp.pw = "admin".toCharArray();
		sp.clientType = SessionParameters.CLIENT_JAVA;
		SessionHandle sh = l4.openNewSession(sp);
		assertEquals("Administrator", l4.getSessionInformation(sh).user.userFullname);
	}

	@Test(timeout = 60000)
	public void lanAndHttp() throws Exception
	{
		File dir = Files.createTempDirectory("transport").toFile();
		File example = new File("server").getAbsoluteFile();
		int lan = ExampleServer.freePort(), http = ExampleServer.freePort();
		String ini = new String(Files.readAllBytes(new File(example, "server.ini").toPath()), StandardCharsets.UTF_8)
			.replace("${ini.dir}/data", dir.getPath()).replace("${ini.dir}", example.getPath())
			.replaceAll("(?m)^# HTTP_PORT=.*$", "HTTP_PORT=" + http).replaceAll("(?m)^# LAN_PORT=.*$", "LAN_PORT=" + lan);
		File iniFile = new File(dir, "server.ini");
		Files.write(iniFile.toPath(), ini.getBytes(StandardCharsets.UTF_8));
		Server server = Server.getInstance(iniFile.getPath());
		try
		{
			login(new ClientProxyLayer4(new ClientProxySocketTransport("localhost", "" + lan, null)));
			login(new ClientProxyLayer4(new ClientProxyHttpTransport(new URL("http://localhost:" + http + "/auric/servlet"))));
		}
		finally
		{
			server.stop();
		}
	}
}
