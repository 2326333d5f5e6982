/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.MessagingClient;
import com.sytaza.app.dms.layers.interlayer.MessagingMessage;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.dms.layers.interfaces.rmi.MessagingModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteMessagingModule implements MessagingModule
{
	private final LocalLayer2 ll2;

	public RemoteMessagingModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String getStatus(SessionHandle sessionHandle, MessagingClient status) throws Exception
	{
		throw new UnsupportedOperationException("getStatus");
	}

	public void setStatus(SessionHandle sessionHandle, MessagingClient messagingType, String status) throws Exception
	{
		throw new UnsupportedOperationException("setStatus");
	}

	public Object sendMessage(SessionHandle sessionHandle, MessagingClient messagingClient, MessagingMessage message) throws Exception
	{
		throw new UnsupportedOperationException("sendMessage");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "MessagingModule";
	}

}
