package com.sytaza.app.dms.layers.layer5.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.Server;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.autologin.SessionStorageHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * Against the in-process example server, a session stored on this machine logs the
 * client in through LoginDialog2 without the login frame, as the same user.
 */
public class StoredSessionLoginTest
{
	/**
	 * JUnit builds a new instance for each test, so this captures user.home before storedLogin
	 * replaces it.
	 */
	private String home = System.getProperty("user.home");

	@After
	public void restore()
	{
		System.setProperty("user.home", home);
	}

	@Test
	public void storedSessionLogsInWithoutTheFrame() throws Exception
	{
		File ini = ExampleServer.copy(Files.createTempDirectory("srv").toFile());
		storedLogin("file://" + ini);
	}

	/** the same through a server's socket port (lan://host:port) */
	@Test(timeout = 60000)
	public void storedSessionLogsInOverLan() throws Exception
	{
		int lan = ExampleServer.freePort();
		Server server = Server.getInstance(ExampleServer.copy(Files.createTempDirectory("srv").toFile(), 0, lan).getPath());
		try
		{
			storedLogin("lan://localhost:" + lan);
		}
		finally
		{
			// Stops the server even when the login fails, which frees the LAN port.
			server.stop();
		}
	}

	private void storedLogin(String url) throws Exception
	{
		// A new empty home for each run, set before the session is stored and read back.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Hashtable ht = new Hashtable();
		ht.put("server", url);
		ht.put("auricserver", url);
		UiFunctions uif = new UiFunctions(null, null, ht);
		LocalLayer5 layer = new LocalLayer5(url, uif);

		SessionParameters sp = new SessionParameters();
		sp.loginName = "admin";
		sp.pw = "admin".toCharArray();
		sp.clientType = SessionParameters.CLIENT_JAVA;
		SessionHandle first = LocalLayer5.layer4.openNewSession(sp);
		String cookie = LocalLayer5.layer4.generateOrReuseCookiePassword(first);
		// Stores the serialized handle, the login, the cookie and the server address.
		SessionStorageHandler.writeFullSessionInfoToLocalStorage(first.getSerialized(), "admin", cookie, null, null, false, url, "pair-1");

		SessionHandle sh = new LoginDialog2(uif).getSessionHandle(layer, null);

		assertNotNull(sh);
		// The login name is read through the server's session information for the new handle.
		assertEquals("admin", LocalLayer5.layer4.getSessionInformation(sh).user.userLogin);
	}
}
