package com.sytaza.app.dms.layers.layer5.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.logic.LocalAdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.UserAdmin;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** C1: the admin tool's controller against the in-process example server: commit, rollback, duplicate name. */
public class AdminCommitTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static String url;

	@BeforeClass
	public static void copyServer() throws Exception
	{
		url = "file://" + ExampleServer.copy(new File(tmp.getRoot(), "server"));
	}

	static Application login() throws Exception
	{
		return new Application(new LoginHandler()
		{
			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip) throws com.sytaza.app.dms.layers.interlayer.SessionException
			{
				SessionParameters sp = new SessionParameters();
				sp.loginName = "admin";
				sp.pw = "admin".toCharArray();
				sp.userRoute = new String[] { ip };
				try
				{
					return LocalLayer5.layer4.openNewSession(sp);
				}
				catch (java.rmi.RemoteException e)
				{
					throw new com.sytaza.app.dms.layers.interlayer.SessionException("" + e);
				}
			}
			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip, boolean ntlogin) throws com.sytaza.app.dms.layers.interlayer.SessionException
			{
				return ntlogin ? null : getSessionHandle(layer, ip);
			}
			public MessagesController getMessages()
			{
				return null;
			}
			public String getURL()
			{
				return url;
			}
		});
	}

	@Test
	public void userCommittedIsSeenAgainRollbackAndDuplicateAreRefused() throws Exception
	{
		Application app = login();
		LocalAdminController ctl = new LocalAdminController(app, false);
		UserAdmin ua = ctl.getUserAdmin();
		int key = ua.createUser(this, "jdoe", "JD");
		assertTrue(key != 0);
		ua.setFullName(this, key, "John \"J\" O'Doe"); // quotes as the server's SQL settings escape them
		assertTrue(ctl.commit(false));
		// a second user of the same login name is refused
		assertEquals(0, ua.createUser(this, "JDOE", "J2"));
		assertEquals(UserAdmin.USER_EXISTS, ua.getLastError());
		// an uncommitted change is dropped by rollback
		int k2 = ua.getKey("jdoe");
		ua.setFullName(this, k2, "Changed");
		ctl.rollback();
		ctl.close();

		LocalAdminController again = new LocalAdminController(app, true);
		UserAdmin ub = again.getUserAdmin();
		int k3 = ub.getKey("jdoe");
		assertTrue(k3 > 0);
		assertEquals("John \"J\" O'Doe", ub.getFullName(k3));
		assertFalse(again.commit(false));
		again.close();
	}
}
