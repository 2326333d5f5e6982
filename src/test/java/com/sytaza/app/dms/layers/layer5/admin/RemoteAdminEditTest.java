package com.sytaza.app.dms.layers.layer5.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.logic.DataAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.RemoteAdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.UserAdmin;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** C3: RemoteAdmin's controller on the example server (its ini names the admin groups) edits a user and a data field. */
public class RemoteAdminEditTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void remoteAdminCreatesUserAndData() throws Exception
	{
		final String url = "file://" + ExampleServer.copy(tmp.getRoot());
		Application app = new Application(new LoginHandler()
		{
			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip) throws SessionException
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
					throw new SessionException("" + e);
				}
			}
			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip, boolean ntlogin) throws SessionException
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
		RemoteAdminController ctl = new RemoteAdminController(app, false);
		UserAdmin ua = ctl.getUserAdmin();
		int key = ua.createUser(this, "remo", "RE");
		assertEquals(UserAdmin.NO_ERROR, ua.getLastError());
		assertTrue(ua.setFullName(this, key, "Remote Made"));
		DataAdmin da = ctl.getDataAdmin();
		assertTrue(da.createData(this, "Project", "Project"));
		assertTrue(ctl.commit(false));
		ctl.close();

		RemoteAdminController again = new RemoteAdminController(app, true);
		assertEquals("Remote Made", again.getUserAdmin().getFullName(again.getUserAdmin().getKey("remo")));
		assertTrue(again.getDataAdmin().getDataKey("Project") > 0);
		again.close();
	}
}
