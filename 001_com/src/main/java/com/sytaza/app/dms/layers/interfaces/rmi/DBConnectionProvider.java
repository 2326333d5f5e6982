/*
 * Remote interface with a single no-argument, no-result call, createConnection.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DBConnectionProvider extends Remote {

    public void createConnection() throws RemoteException;

}
