/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.RMIEnumerationInterface;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.ModuleModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteModuleModule implements ModuleModule
{
	private final LocalLayer2 ll2;

	public RemoteModuleModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String[] getModuleNames() throws AuricException, RemoteException
	{
		throw new UnsupportedOperationException("getModuleNames");
	}

	public SessionHandle openSession(String name, char[] password, String locale, String timeOut ) throws AuricException, RemoteException
	{
		throw new UnsupportedOperationException("openSession");
	}

	public Object execute(SessionHandle sessionHandle, String moduleName, String functionName, Object[] parameter) throws Exception, AuricException, RemoteException
	{
		throw new UnsupportedOperationException("execute");
	}

	public RMIEnumerationInterface executeQuery(SessionHandle sessionHandle, String moduleName, String functionName, Object[] parameter) throws Exception, AuricException, RemoteException
	{
		throw new UnsupportedOperationException("executeQuery");
	}

	public SessionHandle endSession(SessionHandle sessionHandle, String exclusive) throws AuricException, RemoteException
	{
		throw new UnsupportedOperationException("endSession");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "ModuleModule";
	}

}
