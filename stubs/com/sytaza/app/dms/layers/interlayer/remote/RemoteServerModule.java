/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.LogSearch;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import java.rmi.RemoteException;
import java.util.Vector;
import com.sytaza.app.dms.layers.interfaces.rmi.ServerModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteServerModule implements ServerModule
{
	private final LocalLayer2 ll2;

	public RemoteServerModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String getInfo(SessionHandle session) throws java.rmi.RemoteException
	{
		return "ServerModule";
	}

	public String writeLogMessages(SessionHandle session, String writer, String docId, int action, String docRev, String message, String extraInfo) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("writeLogMessages");
	}

	public RavaRavaDataData searchLogMessages(SessionHandle session, int[] what, String message, String docId, String docRev, String day, String time) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("searchLogMessages");
	}

	public String testSearch(SessionHandle session, LogSearch script) throws RemoteException
	{
		throw new UnsupportedOperationException("testSearch");
	}

	public UserInfo[] getLogUsers(SessionHandle session, String selector) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getLogUsers");
	}

	public Integer getNumberOfLogs(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getNumberOfLogs");
	}

	public String[] getAllMessages(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getAllMessages");
	}

	public Integer getNumberOfMessagesToday(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getNumberOfMessagesToday");
	}

	public Integer getNumberOfExceptionMessages(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getNumberOfExceptionMessages");
	}

	public Integer getNumberOfExceptionMessagesToday(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getNumberOfExceptionMessagesToday");
	}

	public void configureLogSizeDaemon(SessionHandle session, Boolean enabled, Integer maxSize, String LogArchiveFileName) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("configureLogSizeDaemon");
	}

	public String isLogSizeDaemonRunning(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("isLogSizeDaemonRunning");
	}

	public String getMaxLogSize(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getMaxLogSize");
	}

	public String getLogArchiveFileName(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getLogArchiveFileName");
	}

	public Vector logKeys(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logKeys");
	}

	public Vector logDates(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logDates");
	}

	public Vector logTimes(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logTimes");
	}

	public Vector logUsers(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logUsers");
	}

	public Vector logActions(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logActions");
	}

	public Vector logDocids(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logDocids");
	}

	public Vector logDocrevs(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logDocrevs");
	}

	public Vector logMessages(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("logMessages");
	}

	public String[] getLogActions(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getLogActions");
	}

	public void clearCache(SessionHandle session) throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("clearCache");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		throw new UnsupportedOperationException("getInfo");
	}

}
