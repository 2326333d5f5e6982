/*
 * Declares how a client proxy sends a numbered function with its arguments, or a prepared
 * SessionVessel, to the server and gets back a result object; implementations choose the transport
 * method.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionVessel;

/**	Proxy transport implementations can support different transport methods. */
public interface ClientProxyTransport {
/**
 * Only the executeWithException overloads declare Exception, and this two-argument execute
 * declares none, so callers such as doStreamFunc check its returned value for exception objects.
 */
public Object execute(int funcnum, Object args[]);
public Object execute(int funcnum, Object args[], String no_contents) throws SessionException;
public Object executeWithException(int funcnum, Object args[]) throws Exception;
public Object executeWithException(int funcnum, Object args[], String no_contents) throws Exception;
public Object executeWithException( SessionVessel vessel ) throws Exception;
public Object executeWithException(int funcnum, Object args[], String no_contents, int timeout) throws Exception;
public Object executeWithException( SessionVessel vessel, String no_contents, int timeout ) throws Exception;
}
