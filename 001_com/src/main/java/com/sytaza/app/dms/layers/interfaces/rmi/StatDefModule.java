/*
 * Declares remote calls that answer questions about status definitions for a level, each taking
 * the caller's SessionHandle and a level number, plus either a status name or a change type. Each
 * call has an integer function id from 1600 to 1610, and the constant names mirror the method
 * names. The two getStatusDef overloads get separate ids, GET_STATUS_DEF and GET_STATUS_DEF_2.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.RecordStatDef;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public interface StatDefModule extends SolrivexModule {
    final int GET_STATS = 1600;
    final int GET_LEVEL = 1601;
    final int GET_SHORT_NAME = 1602;
    final int GET_LONG_NAME = 1603;
    final int IS_LOGIN_ONLY = 1604;
    final int IS_NEW_REV = 1605;
    final int GET_DROP_LEVEL = 1606;
    final int IS_REV_RELEASE = 1607;
    final int IS_ORIG_RELEASE = 1608;
    final int GET_STATUS_DEF = 1609;
    final int GET_STATUS_DEF_2 = 1610;

    /**
     * FUNCID_MIN and FUNCID_MAX bound the ids declared above, 1600 to 1610 inclusive, so a new
     * call needs its constant inside or the range widened.
     */
    final int FUNCID_MIN = 1600;
    final int FUNCID_MAX = 1610;

    public String[] getStats(SessionHandle sh, int level, int changeType)
            throws RemoteException;
    public int getLevel(SessionHandle sh, int level, String statname)
            throws RemoteException;
    public String getShortName(SessionHandle sh,
            int level, int changeType) throws RemoteException;
    public String getLongName(SessionHandle sh,
            int level, String statname) throws RemoteException;
    public boolean isLoginOnly(SessionHandle sh,
            int level, String statname) throws RemoteException;
    public boolean isNewRev(SessionHandle sh,
            int level, String statname) throws RemoteException;
    public int getDropLevel(SessionHandle sh,
            int level, String statname) throws RemoteException;
    public boolean isRevRelease(SessionHandle sh,
            int level, String statname) throws RemoteException;
    public boolean isOrigRelease(SessionHandle sh,
            int level, String statname) throws RemoteException;
    public RecordStatDef getStatusDef(SessionHandle sh,
            int level, String statname) throws RemoteException;
    /**
     * Unlike every other call here, this overload also declares a plain Exception, so callers must
     * handle more than RemoteException.
     */
    public RecordStatDef[] getStatusDef(SessionHandle sh,
            int level) throws RemoteException,Exception;
}
