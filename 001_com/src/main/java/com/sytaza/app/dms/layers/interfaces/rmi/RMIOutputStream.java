package com.sytaza.app.dms.layers.interfaces.rmi;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Handler for remote output streams. Data written to it is stored on the server.
 *
 *
 * */
public interface RMIOutputStream extends Remote
{
				/**
					* Writes a byte array to the file.
					* */
				public void write (byte[] bytes) throws RemoteException, IOException;

				/**
					* Stops writing data and closes the file.
					* */
				public void stop () throws RemoteException;
				/**
					* Init the server side to create a client to create fileserver on the given socket port.
					* */
				public void initFileserver (int targetPort) throws RemoteException;
}
