package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.util.threads.Stoppable;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * The interface an rmi inputstream handler. It always creates a socket connection
 * rather than tunnels over rmi transports.
 *
 *
 * */
public interface RMIInputStream extends Stoppable
{

				/**
					* @return the next byte[] read from the stream. returns zero length byte array if no more
					* */
				public byte[] read () throws RemoteException, IOException;
}
