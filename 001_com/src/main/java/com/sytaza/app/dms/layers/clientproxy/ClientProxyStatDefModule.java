/*
 * Client-side stubs for querying status definitions by record type. Each method packs the session
 * handle and its arguments into an Object array, boxing int values as Integer, and hands it with a
 * function constant to the inherited doRemoteFunc. It then casts the returned object to the
 * method's declared type. No state is kept here, so the calls need no particular order.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.StatDefModule;
import com.sytaza.app.dms.layers.interlayer.RecordStatDef;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public class ClientProxyStatDefModule extends ClientProxy implements StatDefModule {
// StatDefModule interface
public String[] getStats( SessionHandle sh, int type_id, int class_id ) throws RemoteException {
	// The session handle always comes first in the array, followed by the method's own parameters
	// in their declared order; every method in this class uses that layout.
	return (String[])doRemoteFunc( GET_STATS, new Object[]{ sh, new Integer(type_id), new Integer(class_id) } );
}
public int getLevel( SessionHandle sh, int type_id, String status ) throws RemoteException {
	// Methods with a primitive return unbox the reply, so a null from doRemoteFunc ends in a
	// NullPointerException, and a reply of another type ends in a ClassCastException.
	return ((Integer)doRemoteFunc( GET_LEVEL,
			new Object[]{ sh, new Integer(type_id), status } )).intValue();
}
public String getShortName( SessionHandle sh, int type_id, int level ) throws RemoteException {
	return (String)doRemoteFunc( GET_SHORT_NAME, new Object[]{ sh, new Integer(type_id), new Integer(level) } );
}
public String getLongName( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return (String)doRemoteFunc( GET_LONG_NAME, new Object[]{ sh, new Integer(type_id), status } );
}
public boolean isLoginOnly( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Boolean)doRemoteFunc( IS_LOGIN_ONLY, new Object[]{ sh, new Integer(type_id), status } )).booleanValue();
}
public boolean isNewRev( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Boolean)doRemoteFunc( IS_NEW_REV, new Object[]{ sh, new Integer(type_id), status } )).booleanValue();
}
public int getDropLevel( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Integer)doRemoteFunc( GET_DROP_LEVEL, new Object[]{ sh, new Integer(type_id), status } )).intValue();
}
public boolean isRevRelease( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Boolean)doRemoteFunc( IS_REV_RELEASE, new Object[]{ sh, new Integer(type_id), status } )).booleanValue();
}
public boolean isOrigRelease( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Boolean)doRemoteFunc( IS_ORIG_RELEASE, new Object[]{ sh, new Integer(type_id), status } )).booleanValue();
}
public RecordStatDef getStatusDef( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return (RecordStatDef)doRemoteFunc( GET_STATUS_DEF, new Object[]{ sh, new Integer(type_id), status } );
}
public RecordStatDef[] getStatusDef( SessionHandle sh, int type_id ) throws RemoteException {
	// This two-argument overload is told apart from the three-argument one by its own constant,
	// GET_STATUS_DEF_2, and it returns an array rather than a single RecordStatDef.
	return (RecordStatDef[])doRemoteFunc( GET_STATUS_DEF_2, new Object[]{ sh, new Integer(type_id) } );
}
public String getInfo() {
	// Answered locally with an empty string; no remote call is made.
	return "";
}
}
