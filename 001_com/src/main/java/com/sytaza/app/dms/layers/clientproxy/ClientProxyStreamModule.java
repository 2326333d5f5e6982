/*
 * Client-side stubs for stream operations that route each call through doStreamFunc instead of
 * doRemoteFunc, so callers see failures as StreamException. doStreamFunc sends the function number
 * and arguments through the inherited transport's execute and sorts the reply: null or an ordinary
 * value is returned, and an exception object is thrown.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.StreamException;
import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.sessions.SessionHandle;

import java.io.Serializable;

public class ClientProxyStreamModule extends ClientProxy implements StreamModule {
/** Runs a remote stream call; a returned exception is rethrown as a StreamException. */
protected Object doStreamFunc( int funcnum, Object args[] ) throws StreamException {
	Object rv = getTransport().execute( funcnum, args );
	if( rv == null )
		return null;
	else if( StreamException.class.isAssignableFrom(rv.getClass()) )
		throw (StreamException)rv;
	else if( Exception.class.isAssignableFrom(rv.getClass()) )
		throw new StreamException( 23015, null, (Exception)rv );
	else
		return rv;
}
// StreamModule implementation
public void stop( SessionHandle sh, StreamHandle stream ) throws StreamException {
	doStreamFunc( STOP, new Object[]{ sh, stream } );
}
public int getSize( SessionHandle sh, StreamHandle stream ) throws StreamException {
	// A null reply here fails with NullPointerException when unboxed.
	return ((Integer)doStreamFunc( GET_SIZE, new Object[]{ sh, stream } )).intValue();
}
public Serializable read( SessionHandle sh, StreamHandle stream ) throws StreamException {
	return (Serializable)doStreamFunc( READ, new Object[]{ sh, stream } );
}
public String write( SessionHandle sh, StreamHandle stream, Serializable blob ) throws StreamException {
	return (String)doStreamFunc( WRITE, new Object[]{ sh, stream, blob } );
}
public void setSize( SessionHandle sh, StreamHandle stream, int filesize ) throws StreamException {
	doStreamFunc( SET_SIZE, new Object[]{ sh, stream, new Integer( filesize ) } );
}
}
