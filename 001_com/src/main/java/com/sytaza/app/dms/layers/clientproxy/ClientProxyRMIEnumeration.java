/*
 * Client-side enumeration over results fetched in batches. The remote form keeps the session
 * handle and enumeration key as its call arguments and refills its buffer with GET_MANY when a
 * batch runs out. When it ends, it sends STOP unless serverStopped is set. The local form starts
 * with a full buffer marked last, so it never fetches.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.threads.BufferVector;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;

public class ClientProxyRMIEnumeration extends ClientProxy implements RMIEnumerationInterface {
  
  private Object[] args;
  private BufferVector buffer;
  private int size = -1;
  private boolean serverStopped = false; // set once the last buffer was consumed, so stop() skips the remote call
  
  public ClientProxyRMIEnumeration(BufferVector buffer) {
    this.buffer = buffer;
    // With 3 elements, size is 3. After the third nextElement, the buffer is empty and last, so
    // the next call sets serverStopped, and stop() clears it with no remote call.
    this.size = buffer.size();
    buffer.setLast(true);
  }
  
  public ClientProxyRMIEnumeration(ClientProxyTransport transport, SessionHandle sessionHandle, int enumerationKey) {
    setTransport(transport);
    // The same array serves GET_MANY and STOP; size stays -1 until the first batch arrives.
    args = new Object[] {sessionHandle,new Integer(enumerationKey)};
    buffer = new BufferVector();
  }
  
  public boolean hasMoreElements() throws RemoteException {
    if (buffer==null) {
      return false;
    } else if (buffer.size()<=0) {
      if (!buffer.isLast()) {
        fillBuffer();
      } else {
        serverStopped = true;
      }
    }      
    // Reached once nothing remains. stop() drops the buffer so later calls return false without a
    // remote call, and any exception it throws is printed, not thrown.
    if (buffer==null || buffer.size()<=0) {
        try {
          stop();
        } catch (Exception e) {
          e.printStackTrace();
        }
      return false;
    }
    return true;
  }
  
  private void fillBuffer() throws RemoteException {
    // The reply is an Object array holding the total size as an Integer at index 0 and the next
    // batch at index 1, which replaces the buffer.
    Object rv = getTransport().execute(GET_MANY,args);
    if (rv==null) {
      // A null reply ends the enumeration; stop() still sends STOP because serverStopped is set
      // only afterwards.
      stop();
      serverStopped = true;
      return;
    }
    if (RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException)rv;
    } else {
      Object[] oa = (Object[])rv;
      BufferVector vec = (BufferVector)oa[1];
      buffer = vec; 
      Integer i = (Integer)oa[0];
      size = i.intValue();
    }  
  }
  
  public Object nextElement() throws RemoteException {
    if (buffer==null) {
      return null;
    } else if (buffer.size()<=0) {
      if (!buffer.isLast()) {
        fillBuffer();
      } else {
        serverStopped = true;
      }
    }  
    if (buffer==null || buffer.size()<=0) {      
      try {
        stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    } 
    // Taking from the head keeps batch order; RavaRavaDataData elements are unpacked before being
    // handed out.
    Object o = buffer.remove(0);
    if (o!=null && RavaRavaDataData.class.isAssignableFrom(o.getClass())) {
      ((RavaRavaDataData)o).unpack();
    }
    return o;
  }
  
  public void stop() throws RemoteException {
    if (buffer!=null) {
      buffer.clear();
    }
    buffer = null;
    if (!serverStopped) {
      Object rv = getTransport().execute(STOP,args);
      if (rv==null) {
        return;
      }
      if (RemoteException.class.isAssignableFrom(rv.getClass())) {
        throw (RemoteException)rv;
      }
    }
  }
  
  public int getSize() throws RemoteException {
    return size;
  }

  private static void log(String s) {
    System.out.println("[ClientProxyRMIEnumeration] "+s);
  }
}
