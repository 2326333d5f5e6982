package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.ServerModule;
import com.sytaza.app.dms.layers.interlayer.LogSearch;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;

import java.util.Vector;

public class ClientProxyServerModule extends ClientProxy implements ServerModule {

    /**
     * docKey is boxed and sent between message and docID, and the remaining document strings
     * follow in the declared order.
     */
    public String writeLogMessages(SessionHandle sessionHandle, String action, String message, int docKey, String docID, String docRev, String docStatus) throws java.rmi.RemoteException {
        return (String) doRemoteFunc(WRITE_LOG_MESSAGES, new Object[]{sessionHandle, action, message, new Integer(docKey), docID, docRev, docStatus});

    }

    public String[] getLogActions(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String[]) doRemoteFunc(GET_LOG_ACTIONS, new Object[]{sessionHandle});

    }

    /**
     * The user filter travels as an int array and the date bounds as plain strings, so no date
     * parsing happens on this side.
     */
    public RavaRavaDataData searchLogMessages(SessionHandle sessionHandle, int[] logUsers, String logAction,
                                              String dateFrom, String dateTo, String logDocid, String logDocrev) throws java.rmi.RemoteException {
        return (RavaRavaDataData) doRemoteFunc(SEARCH_LOG_MESSAGES, new Object[]{sessionHandle, logUsers, logAction, dateFrom, dateTo, logDocid, logDocrev});
    }

    /**
     * Sends the LogSearch object as given and returns the server's reply cast to String.
     */
    public String testSearch(SessionHandle sessionHandle, LogSearch ls) throws java.rmi.RemoteException {

        return (String) doRemoteFunc(TEST_SEARCH, new Object[]{sessionHandle, ls});
    }

    public UserInfo[] getLogUsers(SessionHandle sessionHandle, String criteria) throws java.rmi.RemoteException {
        return (UserInfo[]) doRemoteFunc(GET_LOG_USERS, new Object[]{sessionHandle, criteria});
    }

    /**
     * The boxed Integer reply is returned as is, so a null reply reaches the caller as null
     * instead of failing on unboxing.
     */
    public Integer getNumberOfLogs(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Integer) doRemoteFunc(GET_NUMBER_OF_LOGS, new Object[]{sessionHandle});
    }

    public String[] getAllMessages(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String[]) doRemoteFunc(GET_ALL_MESSAGES, new Object[]{sessionHandle});
    }

    public Integer getNumberOfMessagesToday(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Integer) doRemoteFunc(GET_NUMBER_OF_MESSAGES_TODAY, new Object[]{sessionHandle});
    }

    public Integer getNumberOfExceptionMessages(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Integer) doRemoteFunc(GET_NUMBER_OF_EXCEPTION_MESSAGES, new Object[]{sessionHandle});
    }

    public Integer getNumberOfExceptionMessagesToday(SessionHandle sessionHandle) throws java.rmi.RemoteException {

        return (Integer) doRemoteFunc(GET_NUMBER_OF_EXCEPTION_MESSAGES_TODAY, new Object[]{sessionHandle});
    }

    /**
     * startDaemon and maxSize are already objects, so they are sent as given, nulls included.
     */
    public void configureLogSizeDaemon(SessionHandle sessionHandle, Boolean startDaemon,
                                       Integer maxSize, String archiveFile) throws java.rmi.RemoteException {
        doRemoteFunc(CONFIGURE_LOG_SIZE_DAEMON, new Object[]{sessionHandle, startDaemon, maxSize, archiveFile});
    }

    public String isLogSizeDaemonRunning(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String) doRemoteFunc(IS_LOG_SIZE_DAEMON_RUNNING, new Object[]{sessionHandle});
    }

    public String getMaxLogSize(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String) doRemoteFunc(GET_MAX_LOG_SIZE, new Object[]{sessionHandle});
    }

    public String getLogArchiveFileName(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (String) doRemoteFunc(GET_LOG_ARCHIVE_FILE_NAME, new Object[]{sessionHandle});
    }

    /**
     * Each of these Vector methods sends only the session handle under its own function id and
     * returns the raw Vector reply without checking its element type.
     */
    public Vector logKeys(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(LOG_KEYS, new Object[]{sessionHandle});
    }

    public Vector logDates(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(LOG_DATES, new Object[]{sessionHandle});
    }

    public Vector logTimes(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(LOG_TIMES, new Object[]{sessionHandle});
    }

    public Vector logUsers(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(LOG_USERS, new Object[]{sessionHandle});
    }

    public Vector logActions(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(LOG_ACTIONS, new Object[]{sessionHandle});
    }

    public Vector logDocids(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(LOG_DOCIDS, new Object[]{sessionHandle});
    }

    public Vector logDocrevs(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(LOG_DOCREVS, new Object[]{sessionHandle});
    }

    public Vector logMessages(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        return (Vector) doRemoteFunc(LOG_MESSAGES, new Object[]{sessionHandle});
    }

    /**
     * Neither getInfo overload contacts the server: both return an empty string, and this one
     * ignores the session handle.
     */
    public String getInfo(SessionHandle sh) {
        return "";
    }

    public String getInfo() {
        return "";
    }


    /**
     * Sends CLEAR_SERVER_CACHE with the session handle and discards the reply.
     */
    public void clearCache(SessionHandle sessionHandle) throws java.rmi.RemoteException {
        doRemoteFunc(CLEAR_SERVER_CACHE, new Object[]{sessionHandle});
    }
}
