package com.sytaza.app.framework.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytaza.app.dms.layers.AuricModule;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The example server (server/server.ini) started from a copy in a temp dir. */
public class ServerTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String ini;

	@BeforeClass
	public static void startShared() throws Exception
	{
		ini = ExampleServer.copy(tmp.newFolder("shared")).getPath();
	}

	@AfterClass
	public static void stopShared() throws Exception
	{
		Server.getInstance(ini).stop();
	}

	private static SessionParameters login(String name, String pw)
	{
		SessionParameters sp = new SessionParameters();
		sp.loginName = name;
		sp.pw = pw.toCharArray();
		sp.userRoute = new String[] { "127.0.0.1" };
		sp.clientType = SessionParameters.CLIENT_JAVA;
		return sp;
	}

	@Test
	public void startsModulesInOrderAndStops() throws Exception
	{
		String own = ExampleServer.copy(tmp.newFolder("own")).getPath();
		Server s = Server.getInstance(own);
		assertEquals(4, s.getModules().length);
		assertTrue(s.getInterfaceModules()[0] instanceof AuricModule);
		assertTrue(Server.getInstance(own) == s);
		s.stop();
		assertEquals(0, s.getModules().length);
		assertFalse(Server.getInstance(own) == s);
		Server.getInstance(own).stop();
	}

	@Test
	public void seededAdminLogsInThroughLocalLayer5() throws Exception
	{
		new LocalLayer5("file://" + ini);
		SessionHandle sh = LocalLayer5.layer4.openNewSession(login("admin", "admin"));
		assertNotNull(sh);
		assertEquals("admin", LocalLayer5.layer4.getSessionInformation(sh).user.userLogin);
		assertTrue(LocalLayer5.layer4.verifyAdminSession(sh));
		LocalLayer5.layer4.endSession(sh, SessionParameters.CLIENT_JAVA, false);
		assertFalse(LocalLayer5.layer4.isSessionValid(sh));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		new LocalLayer5("file://" + ini);
		try
		{
			LocalLayer5.layer4.openNewSession(login("admin", "wrong"));
			fail("logged in with a wrong password");
		}
		catch (SessionException e)
		{
			// the login dialog shows any code but 3003, 3007 and 3010 as a wrong password
			assertFalse(e.hasCode(3003) || e.hasCode(3007) || e.hasCode(3010));
		}
	}
}
