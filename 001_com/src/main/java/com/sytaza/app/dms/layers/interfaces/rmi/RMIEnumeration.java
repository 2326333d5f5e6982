package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Handler for remote enumerations. This is like a normal enumeration except that
 * it exists on the server. You can give this enumeration to a number of clients
 * and the throughput controllers will use this one enumeration to loop over all
 * elements and push them out to the clients.
 *
 * */
public interface RMIEnumeration extends Remote, RMIEnumerationInterface
{
 /**
	* @return true if there is more elements left
	* */
 public boolean hasMoreElements () throws RemoteException;

 /**
	* @return the next element if there is any left. Null if the enumeration
	* has ended.
	* */
 public Object nextElement () throws RemoteException;

 /**
	* Stops the enumeration. This prevents you from constructing more than one enumeration
	* when it is not needed. It is called from the client side when the client is done
	* with the enumeration.
	* */
 public void stop () throws RemoteException;

 /**
	* @return the size of the objects in the enumeration. This might either be the size of
	* the vector specified in the constructor or something much larger. Depending on type
	* of ResultVector that was used.
	* */
 public int getSize () throws RemoteException;
}
