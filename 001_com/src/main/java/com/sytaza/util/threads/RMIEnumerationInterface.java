/*
 * Remote enumeration contract that extends Stoppable with element access; the five negative
 * function identifiers fill the range from FUNCID_MIN (-204) to FUNCID_MAX (-200).
 */
package com.sytaza.util.threads;

import java.rmi.RemoteException;

public interface RMIEnumerationInterface extends Stoppable {

    public final static int HAS_MORE_ELEMENTS=-200;
    public final static int NEXT_ELEMENT=-201;
    public final static int STOP=-202;
    public final static int GET_SIZE=-203;
    public final static int GET_MANY=-204;

    public final static int FUNCID_MAX=-200;
    public final static int FUNCID_MIN=-204;

    public boolean hasMoreElements() throws RemoteException;

    public Object nextElement() throws RemoteException;

    public void stop()  throws RemoteException;

    public int getSize()  throws RemoteException;

}
