package com.sytaza.util.threads;

import java.rmi.RemoteException;

public interface RMIEnumerationInterface extends Stoppable {

    /**
     * Function ids are negative and must stay within FUNCID_MIN..FUNCID_MAX, here -204..-200; a
     * new id means moving one bound.
     */
    public final static int HAS_MORE_ELEMENTS=(int)(-200);
    public final static int NEXT_ELEMENT=(int)(-201);
    public final static int STOP=(int)(-202);
    public final static int GET_SIZE=(int)(-203);
    public final static int GET_MANY=(int)(-204);

    public final static int FUNCID_MAX=(int)(-200);
    public final static int FUNCID_MIN=(int)(-204);

    public boolean hasMoreElements() throws RemoteException;

    public Object nextElement() throws RemoteException;

    public void stop()  throws RemoteException;

    public int getSize()  throws RemoteException;

}
