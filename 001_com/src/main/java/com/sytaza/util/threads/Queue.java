/*
 * Thread-safe FIFO hand-off: a counting semaphore with no cap tracks queued items, and a binary
 * one guards the list. put appends and then signals; get blocks for an item; getIf takes one only
 * if present; the getSkipping forms drain to the newest items; clear discards what is queued.
 */
package com.sytaza.util.threads;

import java.util.ArrayList;

public class Queue<T> {
    private ArrayList<T> list = new ArrayList<T>();
    private com.sytaza.util.threads.Semaphore sem = new com.sytaza.util.threads.Semaphore("Queue",0);
    private com.sytaza.util.threads.Semaphore semL = new com.sytaza.util.threads.Semaphore("Queue lock");

    public void put(T o) {
        semL.P();
        list.add(o);
        semL.V();
        // The count is raised only after the lock is released, so a getter woken by it always
        // finds the item in the list.
        sem.V();
    }

    public T get() {
        sem.P();
        semL.P();
        T ret=list.remove(0);
        semL.V();
        return ret;
    }

    public Object getIf() {
        if (sem.P(1)>0) {
            semL.P();
            Object ret=list.remove(0);
            semL.V();
            return ret;
        } else {
            return null;
        }
    }

    private void scroll(Object[] oa) {
        for (int i=oa.length-1;i>0;i--) {
            oa[i]=oa[i-1];
        }
    }

    public void getSkipping(Object[] oa) {
        Object tmp=null;
        do {
            scroll(oa);
            oa[0]=tmp;
            if (tmp==null) {
                tmp=get();
            } else {
                tmp=getIf();
            }
        } while (tmp!=null);
    }

    /**
     * Returns the newest queued item and drops the older ones; it blocks only when the queue is
     * empty.
     */
    public Object getSkipping() {
        Object tmp=null;
        Object ret=null;
        do {
            ret=tmp;
            tmp=getIf();
        } while (tmp!=null);
        if (ret!=null) {
            return ret;
        } else {
            return get();
        }
    }

    public void clear() {
        semL.P();
        // Drop one item per count taken, so items already claimed by a getter stay for it.
        while (sem.P(1)>0) {
            list.remove(0);
        }
        semL.V();
    }

}
