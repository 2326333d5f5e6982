/*
 * Decorator that forwards every ClientProxyTransport call unchanged to the wrapped transport,
 * first printing Logger.getMethods output to standard out when debug is on. The three settings are
 * static, so switching them affects every wrapper in the process at once. The wrapped transport is
 * set once, in the constructor.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.framework.server.Logger;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionVessel;

/**	This class is a wrapper class for the {@link ClientProxyTransport} interface. */
public class ClientProxyTransportDebug implements ClientProxyTransport {
public static boolean debug = false;
/**
 * Both depth and width are read on every logged call, so changing them takes effect on the next
 * call without rebuilding the wrapper.
 */
public static int depth = Integer.MAX_VALUE;
public static int width = 180;
/**
 * Package-private and not final. Nothing here checks it for null, so a null transport fails on the
 * first call with NullPointerException.
 */
ClientProxyTransport transport;

public ClientProxyTransportDebug(ClientProxyTransport transport) {
	this.transport = transport;
}
public Object executeWithException( SessionVessel vessel ) throws Exception {
	// The print comes before delegation, so the trace appears even when the wrapped call then
	// throws; every method below follows this order.
	if( debug )
		System.out.println( Logger.getMethods( depth, true, false, width ) );
	return transport.executeWithException( vessel );
}
public Object execute(int funcnum, Object[] args) {
	if( debug )
		System.out.println( Logger.getMethods( depth, true, false, width ) );
	return transport.execute( funcnum, args );
}
public Object execute(int funcnum, Object[] args, String no_contents) throws SessionException {
	if( debug )
		System.out.println( Logger.getMethods( depth, true, false, width ) );
	return transport.execute( funcnum, args, no_contents );
}
public Object executeWithException(int funcnum, Object[] args) throws Exception {
	if( debug )
		System.out.println( Logger.getMethods( depth, true, false, width ) );
	return transport.executeWithException( funcnum, args );
}
public Object executeWithException(int funcnum, Object[] args, String no_contents) throws Exception {
	if( debug )
		System.out.println( Logger.getMethods( depth, true, false, width ) );
	return transport.executeWithException( funcnum, args, no_contents );
}
public Object executeWithException(int funcnum, Object[] args, String no_contents, int timeout) throws Exception {
	if( debug )
		System.out.println( Logger.getMethods( depth, true, false, width ) );
	return transport.executeWithException( funcnum, args, no_contents, timeout );
}
public Object executeWithException( SessionVessel vessel, String no_contents, int timeout )
throws Exception {
	if( debug )
		System.out.println( Logger.getMethods( depth, true, false, width ) );
	return transport.executeWithException( vessel, no_contents, timeout );
}
}
