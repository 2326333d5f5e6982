package com.sytaza.app.auric.servlet;

import com.sytaza.app.dms.JspTools;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;

import java.util.Hashtable;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the sessions of the server's pages: a request's session id, else a login with the
 * parameters "login" and "password" through the running server's Layer4.
 */
public class Verifier
{
	public static Verifier staticVerifier = new Verifier();
	public final Sessions vld = new Sessions();

	/** Sessions by id. */
	public static class Sessions
	{
		private final Hashtable<String, Session> sessions = new Hashtable<String, Session>();

		/** The session with this id (removed when remove is set), or null. */
		public Session get(String id, boolean remove)
		{
			if (id == null)
				return null;
			return remove ? sessions.remove(id) : sessions.get(id);
		}
	}

	public Session ensureSession(HttpServletRequest req, HttpServletResponse res, RequestParser rp) throws Exception
	{
		Session s = vld.get(rp.getSession(), false);
		if (s != null)
			return s;
		Layer4 l4 = JspTools.getLayer4();
		SessionParameters sp = new SessionParameters();
		sp.loginName = req.getParameter("login");
		String pw = req.getParameter("password");
		sp.pw = pw == null ? new char[0] : pw.toCharArray();
		sp.clientType = SessionParameters.CLIENT_HTML;
		SessionHandle sh = l4.openNewSession(sp);
		s = new Session(sh, l4.getSessionInformation(sh));
		String id = UUID.randomUUID().toString();
		vld.sessions.put(id, s);
		if (res != null)
			res.addCookie(new Cookie("session", id));
		return s;
	}
}
