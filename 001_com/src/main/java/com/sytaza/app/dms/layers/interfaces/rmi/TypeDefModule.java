/*
 * Declares remote calls that turn an array of path elements into an integer type key and back, and
 * report whether a type key allows documents. The calls carry function ids 1700 to 1702, bounded
 * by FUNCID_MIN and FUNCID_MAX.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public interface TypeDefModule extends SolrivexModule {
    final int GET_TYPE_KEY = 1700;
    final int GET_TYPE_PATH = 1701;
    final int ALLOW_DOCUMENTS = 1702;

    final int FUNCID_MIN = 1700;
    final int FUNCID_MAX = 1702;

    public int getTypeKey(SessionHandle sh, String[] pathelements)
            throws RemoteException;
    public String[] getTypePath(SessionHandle sh, int typekey)
            throws RemoteException;
    public boolean allowDocuments(SessionHandle sh, int typekey)
            throws RemoteException;
}
