/*
 * Client-side stubs for type-definition lookups: a String[] path to an int key, a key back to a
 * path, and whether a key allows documents. Each packs the session handle and its arguments for
 * the inherited doRemoteFunc and casts the reply.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.TypeDefModule;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public class ClientProxyTypeDefModule extends ClientProxy implements TypeDefModule {
// TypeDefModule interface
public int getTypeKey( SessionHandle sh, String[] path ) throws RemoteException {
	// The path array is sent as a single element, not spread into the argument list.
	return ((Integer)doRemoteFunc( GET_TYPE_KEY, new Object[]{ sh,path } )).intValue();
}
public String[] getTypePath( SessionHandle sh, int key ) throws RemoteException {
	return (String[])doRemoteFunc( GET_TYPE_PATH, new Object[]{ sh,new Integer(key) } );
}
public boolean allowDocuments( SessionHandle sh, int key ) throws RemoteException {
	return ((Boolean)doRemoteFunc( ALLOW_DOCUMENTS, new Object[]{ sh,new Integer(key) } )).booleanValue();
} 
public String getInfo() {
	return "";
}
}
