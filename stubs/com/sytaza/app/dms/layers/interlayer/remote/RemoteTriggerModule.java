/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interfaces.rmi.TriggerModule;
import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteTriggerModule implements TriggerModule
{
	private final LocalLayer2 ll2;

	public RemoteTriggerModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "TriggerModule";
	}

	/** Whether the trigger applies to the document (TriggerStack asks before running it on each document). */
	public static boolean forDocument(ActionTrigger at, DocumentData dd, LocalLayer2 ll2, SessionHandle sh, OperationArguments opArgs)
	{
		return true;
	}
}
