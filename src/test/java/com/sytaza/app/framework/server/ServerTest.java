/*
 * Starts the example server from copies in a temporary folder. One copy is shared by the login
 * tests: it is made before the class and stopped after it. The self test and the GDPR test each
 * make and stop their own copy. Logins go either through LocalLayer5's static layer4 with
 * hand-built session parameters or through an Application with a command-line login. The GUI tests
 * find buttons by their text or message key and click them directly.
 */
package com.sytaza.app.framework.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.gui.SelfTestPanel;
import com.sytaza.app.dms.layers.layer5.admin.logic.LocalAdminController;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.gui.user.GDPRFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.gui.RavaButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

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

	/**
	 * Path of the shared copy's server.ini; stopShared passes this same path to Server.getInstance
	 * to stop that server.
	 */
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

	/**
	 * Parameters for a Java client logging in from the loopback route; the password is passed as a
	 * char array.
	 */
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
	public void seededAdminLogsInThroughLocalLayer5() throws Exception
	{
		// Constructing LocalLayer5 for the ini sets the static layer4 that the following calls
		// use.
		new LocalLayer5("file://" + ini);
		SessionHandle sh = LocalLayer5.layer4.openNewSession(login("admin", "admin"));
		assertNotNull(sh);
		assertEquals("admin", LocalLayer5.layer4.getSessionInformation(sh).user.userLogin);
		assertTrue(LocalLayer5.layer4.verifyAdminSession(sh));
		LocalLayer5.layer4.endSession(sh, SessionParameters.CLIENT_JAVA, false);
		// Once the session has ended, the same handle must no longer pass the admin check.
		assertFalse(LocalLayer5.layer4.verifyAdminSession(sh));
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

	/** the first button (depth first) below c made with the text (or message key) text */
	private static RavaButton button(Container c, String text)
	{
		// Searches each child and then its subtree before the next sibling, so the first match in
		// that order wins; returns null when nothing matches.
		for (Component k : c.getComponents())
		{
			if (k instanceof RavaButton && text.equals(((RavaButton)k).getS())) return (RavaButton)k;
			RavaButton b = k instanceof Container ? button((Container)k, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	/** the admin tool's self test loads the page at the URL SelfTestPanel names (HTTP_PORT 8080) and stores the run in Env */
	@Test
	public void selfTestRunIsStoredInEnv() throws Exception
	{
		File dir = tmp.newFolder("selftest");
		// HTTP_PORT is fixed at 8080 because the self test loads its page on that port.
		String own = ExampleServer.copy(dir, 8080, 0).getPath();
		LocalAdminController ctl = new LocalAdminController(new Application(new CommandLineLogin("admin", "admin", "file://" + own), null, null), false);
		RavaButton run = button(new SelfTestPanel(ctl, null), "Run self test");
		run.doClick();
		// The loop takes the button being enabled again as the end of the run and waits up to 30 s
		// for it.
		for (int i = 0; i < 300 && !run.isEnabled(); i++) Thread.sleep(100);
		ctl.close();
		Server.getInstance(own).stop();
		// A row comes back only if both Last_SelfTest and Last_SelfTest_ErrorCount are stored; the
		// error count must read "0".
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + dir.getPath() + "/data/auric", "sa", "");
			ResultSet r = c.createStatement().executeQuery("SELECT Val FROM Env WHERE Var='Last_SelfTest_ErrorCount' AND EXISTS (SELECT * FROM Env WHERE Var='Last_SelfTest')"))
		{
			assertTrue(r.next());
			assertEquals("0", r.getString(1));
		}
	}

	/**
	 * REQUIRED_GDPR=true: the GDPR window comes back until the user accepts on the server's page
	 * (html_url "/auric" after the web URL "http://localhost:<p>/"); with false a relogin goes through.
	 */
	@Test
	public void gdprAcceptedOnTheServersPageLetsTheUserIn() throws Exception
	{
		int http = ExampleServer.freePort();
		File ini = ExampleServer.copy(tmp.newFolder("gdpr"), http, 0);
		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
		// Only the file on disk is changed; text keeps the original for the relogin at the end.
		Files.write(ini.toPath(), text.replace("REQUIRED_GDPR=false", "REQUIRED_GDPR=true").getBytes(StandardCharsets.UTF_8));
		try
		{
			final Application app = new Application(new CommandLineLogin("admin", "admin", "file://" + ini), null, null);
			// verifyGDPR blocks until the window lets the user through, so it runs on its own
			// thread. Its exceptions are swallowed, and the outcome is judged by whether the
			// thread ends.
			Thread verify = new Thread()
			{
				public void run()
				{
					try
					{
						app.verifyGDPR();
					}
					catch (Exception e)
					{
					}
				}
			};
			verify.start();
			// In round 0 OK is clicked without accepting, and the window must come back. In round
			// 1 the acceptance is posted first, so OK must let verifyGDPR return.
			for (int round = 0; round < 2; round++)
			{
				if (round == 1)
				{
					// the browser's part: the user accepts on the page the window's link opens
					HttpURLConnection hc = (HttpURLConnection)new URL("http://localhost:" + http + "//auric").openConnection();
					hc.setDoOutput(true);
					try (OutputStream o = hc.getOutputStream())
					{
						o.write("login=admin&password=admin".getBytes(StandardCharsets.UTF_8));
					}
					assertEquals(200, hc.getResponseCode());
				}
				GDPRFrame f = null;
				// Waits up to 100 × 100 ms = 10 s for a showing GDPR window that has its OK
				// button.
				for (int i = 0; i < 100 && f == null; i++)
				{
					Thread.sleep(100);
					for (Frame w : Frame.getFrames())
					{
						if (w instanceof GDPRFrame && w.isShowing() && button(w, "GuiButton_GDPROk") != null) f = (GDPRFrame)w;
					}
				}
				assertNotNull("no GDPR window in round " + round, f);
				button(f, "GuiButton_GDPROk").doClick();
				// Gives the verifying thread a second to react before the next round looks for the
				// window again.
				Thread.sleep(1000);
			}
			verify.join(5000);
			assertFalse(verify.isAlive());
		}
		finally
		{
			Server.getInstance(ini.getPath()).stop();
			// The static flag is set back so that later tests in the JVM run without the GDPR
			// requirement.
			DMSConstants.REQUIRED_GDPR = false;
		}
		// nothing required: a relogin (Application.updateSession ends the process without GDPR_Accept) goes through
		Files.write(ini.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// A fresh login against the ini restored to its original text.
		Application app = new Application(new CommandLineLogin("admin", "admin", "file://" + ini), null, null);
		app.updateSession();
		assertEquals("admin", LocalLayer5.layer4.getSessionInformation(app.session).user.userLogin);
		Server.getInstance(ini.getPath()).stop();
	}
}
