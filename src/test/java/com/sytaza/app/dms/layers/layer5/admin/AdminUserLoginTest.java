package com.sytaza.app.dms.layers.layer5.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.logic.LocalAdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.UserAdmin;
import com.sytaza.app.dms.layers.layer5.control.LoginHandler;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solrivex.util.BaseX;

/** A user made with the admin tool's classes logs in to the search client's Layer4 with the typed password, without the editor licence. */
public class AdminUserLoginTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static SessionHandle open(String login, String pw) throws Exception
	{
		SessionParameters sp = new SessionParameters();
		sp.loginName = login;
		sp.pw = pw.toCharArray();
		sp.userRoute = new String[] { "127.0.0.1" };
		return LocalLayer5.layer4.openNewSession(sp);
	}

	@Test
	public void userMadeInAdminToolLogsIn() throws Exception
	{
		final String url = "file://" + ExampleServer.copy(tmp.getRoot());
		// the seeded administrator logs in with the password the README names
		Application app = new Application(new LoginHandler()
		{
			public SessionHandle getSessionHandle(LocalLayer5 layer, String ip) throws SessionException
			{
				try
				{
					return open("admin", "admin");
				}
				catch (Exception e)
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
		LocalAdminController ctl = new LocalAdminController(app, false);
		UserAdmin ua = ctl.getUserAdmin();
		int key = ua.createUser(this, "anna", "AN");
		ua.setEnabled(this, key, true);
		// as UsersPanel.setPassword stores it
		assertTrue(ua.setPassword(this, key, new BaseX().encode("pässwörd".getBytes(StandardCharsets.UTF_8))));
		// the editor licence unticked, as UsersPanel.setEditDocs stores it
		assertTrue(ua.setEditDocs(this, key, false));
		assertTrue(ctl.commit(false));
		ctl.close();

		SessionHandle sh = open("anna", "pässwörd");
		assertEquals("anna", LocalLayer5.layer4.getSessionInformation(sh).user.userLogin);
		// without the editor licence: refused the client's editor parts; the seeded admin holds it
		assertFalse(LocalLayer5.layer4.isEditorSession(sh));
		assertTrue(LocalLayer5.layer4.isEditorSession(app.session));
		try
		{
			open("anna", "wrong");
			fail("a wrong password must be refused");
		}
		catch (SessionException e)
		{
		}
		// the client's own password change keeps the same stored form
		LocalLayer5.layer4.getPropertyModule().checkAndSetUserPassword(sh, "pässwörd".toCharArray(), "neu".toCharArray());
		assertEquals("anna", LocalLayer5.layer4.getSessionInformation(open("anna", "neu")).user.userLogin);
		// given the licence in the admin tool, the next session is an editor's
		ctl = new LocalAdminController(app, false);
		assertTrue(ctl.getUserAdmin().setEditDocs(this, ctl.getUserAdmin().getKey("anna"), true));
		assertTrue(ctl.commit(false));
		ctl.close();
		assertTrue(LocalLayer5.layer4.isEditorSession(open("anna", "neu")));
	}
}
