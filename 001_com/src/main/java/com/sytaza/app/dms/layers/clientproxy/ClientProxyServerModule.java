package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.ServerModule;
import com.sytaza.app.dms.layers.interlayer.LogSearch;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;

import java.util.Vector;

public class ClientProxyServerModule extends ClientProxy implements ServerModule {

    public String writeLogMessages(SessionHandle sessionHandle, String action, String message, int docKey, String docID, String docRev, String docStatus) throws java.rmi.RemoteException {
        return (String) doRemoteFunc(1521, new Object[]{sessionHandle, action, message, new Integer(docKey), docID, docRev, docStatus});

    }

    public String[] getLogActions(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String[]) doRemoteFunc(1522, new Object[]{sessionHandle});

    }

    public RavaRavaDataData searchLogMessages(SessionHandle sessionHandle, int[] logUsers, String logAction,
                                              String dateFrom, String dateTo, String logDocid, String logDocrev) throws java.rmi.RemoteException {
        return (RavaRavaDataData) doRemoteFunc(1500, new Object[]{sessionHandle, logUsers, logAction, dateFrom, dateTo, logDocid, logDocrev});
    }

    public String testSearch(SessionHandle sessionHandle, LogSearch ls) throws java.rmi.RemoteException {

        return (String) doRemoteFunc(1501, new Object[]{sessionHandle, ls});
    }

    public UserInfo[] getLogUsers(SessionHandle sessionHandle, String criteria) throws java.rmi.RemoteException {
        return (UserInfo[]) doRemoteFunc(1502, new Object[]{sessionHandle, criteria});
    }

    public Integer getNumberOfLogs(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Integer) doRemoteFunc(1503, new Object[]{sessionHandle});
    }

    public String[] getAllMessages(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String[]) doRemoteFunc(1514, new Object[]{sessionHandle});
    }

    public Integer getNumberOfMessagesToday(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Integer) doRemoteFunc(1515, new Object[]{sessionHandle});
    }

    public Integer getNumberOfExceptionMessages(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Integer) doRemoteFunc(1516, new Object[]{sessionHandle});
    }

    public Integer getNumberOfExceptionMessagesToday(SessionHandle sessionHandle) throws java.rmi.RemoteException {

        return (Integer) doRemoteFunc(1517, new Object[]{sessionHandle});
    }

    public void configureLogSizeDaemon(SessionHandle sessionHandle, Boolean startDaemon,
                                       Integer maxSize, String archiveFile) throws java.rmi.RemoteException {
        doRemoteFunc(1518, new Object[]{sessionHandle, startDaemon, maxSize, archiveFile});
    }

    public String isLogSizeDaemonRunning(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String) doRemoteFunc(1519, new Object[]{sessionHandle});
    }

    public String getMaxLogSize(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String) doRemoteFunc(1520, new Object[]{sessionHandle});
    }

    public String getLogArchiveFileName(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String) doRemoteFunc(1523, new Object[]{sessionHandle});
    }

    public Vector logKeys(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(1504, new Object[]{sessionHandle});
    }

    public Vector logDates(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(1505, new Object[]{sessionHandle});
    }

    public Vector logTimes(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(1506, new Object[]{sessionHandle});
    }

    public Vector logUsers(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(1507, new Object[]{sessionHandle});
    }

    public Vector logActions(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(1508, new Object[]{sessionHandle});
    }

    public Vector logDocids(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(1509, new Object[]{sessionHandle});
    }

    public Vector logDocrevs(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(1510, new Object[]{sessionHandle});
    }

    public Vector logMessages(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(1511, new Object[]{sessionHandle});
    }

    public String getInfo(SessionHandle sh) {
        return "";
    }

    public String getInfo() {
        return "";
    }


    public void clearCache(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        doRemoteFunc(1524, new Object[]{sessionHandle});
    }
}
