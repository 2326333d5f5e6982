package com.sytaza.util.threads;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface allows Enumeration-like objects to be stopped
 */
public interface Stoppable extends Remote {

	/**
	 * Remote, so every call can fail with RemoteException.
	 */
	public void stop() throws RemoteException;

    /**
     * RMIEnumerationBuffer passes this value on from its own getSize.
     */
    public int getSize() throws RemoteException;

}
