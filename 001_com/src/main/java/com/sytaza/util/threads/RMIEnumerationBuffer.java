/*
 * Wraps an Enumeration so it can be cut short: once stop is called, hasMoreElements reports false
 * and nextElement returns null. Failures from the wrapped enumeration become false or null instead
 * of propagating. stop and getSize are forwarded to the wrapped object when it implements
 * Stoppable.
 */
package com.sytaza.util.threads;

import java.rmi.RemoteException;
import java.util.Enumeration;

public class RMIEnumerationBuffer implements Enumeration,RMIEnumerationInterface {

    private Enumeration enume;
    private int size;
    private boolean debug=false;
    private boolean stopped;

    public RMIEnumerationBuffer(Enumeration enume) throws RemoteException {
        this.enume=enume;
        // -1 means no size is known until setSize or a successful forwarded getSize supplies one.
        size=-1;
        stopped=false;
    }

    @Override
    public boolean hasMoreElements() {
        if (stopped) {
            return false;
        }
        try {
            return enume.hasMoreElements();
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public Object nextElement() {
        if (stopped) {
            return null;
        }
        try {
            return enume.nextElement();
        } catch (Exception e) {
            System.out.println("b "+e);
            return null;
        }
    }

    @Override
    public void stop() {
        stopped=true;
        if (debug) System.out.println("[RMIEnumerationBuffer] stop requested");
        if (Stoppable.class.isAssignableFrom(enume.getClass())) {
            try {
                ((Stoppable)(enume)).stop();
                if (debug) System.out.println("[RMIEnumerationBuffer] stopped!");
            } catch (RemoteException ex) {
                if (debug) {
                    ex.printStackTrace();
                }
            }
        } else {
            if (debug) {
                System.out.println("[RMIEnumerationBuffer] unstoppable!");
            }
        }
        // Drains the remaining elements, discarding them and ignoring any failure, so the source
        // is exhausted even when it is not Stoppable.
        try {
            while (enume.hasMoreElements()) {
                enume.nextElement();
            }
        } catch (Exception e) {}
    }

    @Override
    public int getSize() {
        // Asks the wrapped Stoppable on every call; if that fails, or the source is not Stoppable,
        // the last stored value is returned.
        if (Stoppable.class.isAssignableFrom(enume.getClass())) {
            try {
                size=((Stoppable)(enume)).getSize();
                if (debug) System.out.println("[RMIEnumerationBuffer] getsize!");
            } catch (RemoteException ex) {
                if (debug) {
                    ex.printStackTrace();
                }
            }
        }
        return size;
    }

    public void setSize(int size) {
        this.size=size;
    }

}
