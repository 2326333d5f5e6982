/*
 * Forwards format-definition lookups to the server through doRemoteFunc inherited from
 * ClientProxy. Each method sends a function id with the session and one argument, boxing ints, and
 * casts the result to a String or an int array.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.FmtDefModule;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public class ClientProxyFmtDefModule extends ClientProxy implements FmtDefModule{

	@Override
	public String getFilter(SessionHandle sessionHandle, int bestAction) throws RemoteException {
		return (String)doRemoteFunc(GET_FILTER,
                new Object[] {sessionHandle,new Integer(bestAction)} );
	}

	@Override
	public String getName(SessionHandle sessionHandle, int bestAction) throws RemoteException {
		return (String)doRemoteFunc(GET_NAME,
                new Object[] {sessionHandle,new Integer(bestAction)} );
	}

	@Override
	public String getInfo() {
		// Answered locally with null, without a remote call.
		return null;
	}

	@Override
	public int[] getFormatIds(SessionHandle sessionHandle, String fileName) throws Exception {
		
		return (int[])doRemoteFunc(GET_IDS,
                new Object[] {sessionHandle,fileName} );
		
	}
	

	

}
