/*
 * Pairs a session handle from Layer4.openNewSession with the information read for it. Verifier
 * creates these and keeps them by id.
 */
package com.sytaza.app.auric.servlet;

import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.sessions.SessionHandle;

/**
 * A logged-in user of the server's pages.
 */
public class Session
{
	private final SessionHandle sh;
	private final SessionInfo si;

	public Session(SessionHandle sh, SessionInfo si)
	{
		this.sh = sh;
		this.si = si;
	}

	public SessionHandle getSessionHandle()
	{
		return sh;
	}

	public SessionInfo getSessionInfo()
	{
		return si;
	}
}
