/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.TriggerException;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.sessions.SessionHandle;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.PreTriggerModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;

public class RemotePreTriggerModule implements PreTriggerModule
{
	private final LocalLayer2 ll2;

	public RemotePreTriggerModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public boolean needPreTriggerLaunch(SessionHandle session , int classKey , int action , String revtag) throws RemoteException
	{
		// called as (event, typeKey, statusName): whether the type has pre-triggers for the event at that status
		try
		{
			return BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT COUNT(*) FROM TypeTrig tt WHERE tt.TypeKey=? AND tt.EventKey=? AND tt.PreTrigger=1"
				+ " AND (tt.StatusLevel IS NULL OR tt.StatusLevel<0 OR tt.StatusLevel=(SELECT MIN(StatLevel) FROM StatDef WHERE TypeKey=tt.TypeKey AND StatName=?))", action, classKey, revtag), 0) > 0;
		}
		catch (Exception e)
		{
			throw new RemoteException("needPreTriggerLaunch", e);
		}
	}

	public void preTriggerGo(SessionHandle session , int classKey , DocumentData oldData , DocumentData newData , TriggerResult transaction) throws RemoteException, DocumentDataException, TriggerException
	{
		throw new UnsupportedOperationException("preTriggerGo");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "PreTriggerModule";
	}

}
