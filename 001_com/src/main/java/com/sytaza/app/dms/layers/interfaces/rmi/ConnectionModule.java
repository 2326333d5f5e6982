package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.sessions.SessionHandle;

/**
 * Hands database connections out to a session and takes them back.
 */
public interface ConnectionModule
{
	public void releaseConnection(SessionHandle sh, DBConnection conn) throws Exception;
}
