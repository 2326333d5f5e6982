package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.StatDefModule;
import com.sytaza.app.dms.layers.interlayer.RecordStatDef;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

/**
 * Each method forwards its arguments to doRemoteFunc, session handle first, under a fixed function
 * number from 1600 to 1610. The server side must use the same number and argument order.
 */
public class ClientProxyStatDefModule extends ClientProxy implements StatDefModule {
// StatDefModule interface
public String[] getStats( SessionHandle sh, int type_id, int class_id ) throws RemoteException {
	// The int arguments are boxed because the call travels as an Object array.
	return (String[])doRemoteFunc( 1600, new Object[]{ sh, new Integer(type_id), new Integer(class_id) } );
}
public int getLevel( SessionHandle sh, int type_id, String status ) throws RemoteException {
	// The cast and unboxing expect an Integer back; a null result would throw NullPointerException
	// here.
	return ((Integer)doRemoteFunc( 1601,
			new Object[]{ sh, new Integer(type_id), status } )).intValue();
}
public String getShortName( SessionHandle sh, int type_id, int level ) throws RemoteException {
	return (String)doRemoteFunc( 1602, new Object[]{ sh, new Integer(type_id), new Integer(level) } );
}
public String getLongName( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return (String)doRemoteFunc( 1603, new Object[]{ sh, new Integer(type_id), status } );
}
public boolean isLoginOnly( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Boolean)doRemoteFunc( 1604, new Object[]{ sh, new Integer(type_id), status } )).booleanValue();
}
public boolean isNewRev( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Boolean)doRemoteFunc( 1605, new Object[]{ sh, new Integer(type_id), status } )).booleanValue();
}
public int getDropLevel( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Integer)doRemoteFunc( 1606, new Object[]{ sh, new Integer(type_id), status } )).intValue();
}
public boolean isRevRelease( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Boolean)doRemoteFunc( 1607, new Object[]{ sh, new Integer(type_id), status } )).booleanValue();
}
public boolean isOrigRelease( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return ((Boolean)doRemoteFunc( 1608, new Object[]{ sh, new Integer(type_id), status } )).booleanValue();
}
public RecordStatDef getStatusDef( SessionHandle sh, int type_id, String status ) throws RemoteException {
	return (RecordStatDef)doRemoteFunc( 1609, new Object[]{ sh, new Integer(type_id), status } );
}
/**
 * This overload takes no status and returns the definitions for the whole type under its own
 * function number.
 */
public RecordStatDef[] getStatusDef( SessionHandle sh, int type_id ) throws RemoteException {
	return (RecordStatDef[])doRemoteFunc( 1610, new Object[]{ sh, new Integer(type_id) } );
}
public String getInfo() {
	return "";
}
}
