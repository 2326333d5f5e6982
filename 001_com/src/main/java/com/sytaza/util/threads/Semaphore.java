/*
 * Counting semaphore built on the monitor of sem1: P takes a permit, waiting while none are free,
 * and V returns permits and wakes all waiters. A max of 0 removes the upper cap. Calling off
 * switches it to a pass-through state where P returns at once and V does nothing, which also
 * releases threads blocked in P.
 */
package com.sytaza.util.threads;

public class Semaphore {

    private Object sem1;

    private Object sem2;

    private int free;

    private int max;

    private boolean off;

    private boolean debugLock;

    private long debugUse=0;

    private String name;

    private long id;

    private static int counter=0;

    public static boolean debug=false;

    public Semaphore(String name) {
        // Binary semaphore: one permit, capped at one.
        this(name,1,1);
    }

    public Semaphore(String name,int n) {
        // n permits at the start and n as the cap; an n of 0 gives an empty semaphore with no cap.
        this(name,n,n);
    }

    public Semaphore(String name, int maximum, int initially) {
        id=++counter;
        sem1=new Object();
        sem2=new Object();
        free=initially;
        max=maximum;
        off=false;
        this.name=name;
        solrivex.util.WeakLogList.add("Semaphore",this);
    }

    public String toString() {
        return "'"+name+"' max="+max+" free="+free+" lock="+debugLock+" off="+off+" used="+debugUse;
    }

    public boolean isFree() {
        return (free>0)||off;
    }

    public int getSize() {
        return free;
    }

    /** WARNING   this P works different! **/
/*
   @param count if fewer than count instances are free, returns at once without taking one
   @return  number of free instances before P was done, -1 if OFF
*/
    public int P(int count) {
        // Example: with free=3, P(1) takes one and returns 3; with free=0, P(1) returns 0 without
        // blocking. Only a count of 0 or less can reach the wait loop.
        int f=0;
        synchronized(sem1) {
            debugUse++;
            if (off) {
                return -1;
            }
            if (free<count) {
                return free;
            }
            while (free<=0) {
                if (off) {
                    return -1;
                }
                try {
                    debugLock=true;
                    sem1.wait();
                } catch (java.lang.InterruptedException e) {
                }
            }
            f=free;
            free--;
        }
        return f;
    }

    public boolean lockDebug=false;

    public Object load;

    public void P() {
        if (debug && !off) {
            System.out.println("Semaphore#"+id+" "+" -> P()  ("+free+")");
        }
        synchronized(sem1) {
            debugUse++;
            if (off) return;
            // An interrupt is swallowed and the loop re-checks, so the wait ends only once a
            // permit is free or off is set.
            while (free<=0) {
                if (off) return;
                try {
                    if (lockDebug)  {
                        System.out.println("[Semaphore] Going into wait");
                        Thread.dumpStack();
                    }
                    debugLock=true;
                    sem1.wait();
                } catch (java.lang.InterruptedException e) {
                    if (lockDebug) System.out.println("[Semaphore] Waking from wait");
                }
            }
            free--;
        }
        if (debug) {
            if (off) return;
            System.out.println("Semaphore#"+id+" "+" <- P()  ("+free+")");
        }
    }

    public void Pt(int seconds) {
        long looper=seconds*1000;
        // Polls every 10 ms while P(1) finds no permit; once about seconds*1000 ms have passed, it
        // prints a message and calls V, so the next poll normally takes the permit it just added.
        while (P(1)==0) {
            Sleeper.sleepNoException(10);
            looper-=10;
            if (looper<0) {
                System.out.println("TIMEOUT semaphore "+toString());
                V();
            }
        }
    }

    public void V() {
        V(1);
    }

    public void V(int howMany) {
        if (debug) {
            if (off) return;
            System.out.println("Semaphore#"+id+" "+" <- V("+howMany+")  ("+free+")");
        }
        synchronized(sem1) {
            if (off) return;
            free+=howMany;
            // Caps the count: with max=1 and free=1, V(2) leaves free at 1; with max 0 the count
            // grows without limit.
            if ((free>max)&&(max!=0)) {
                free=max;
            }
            debugLock=false;
            sem1.notifyAll();
        }
        if (debug) {
            if (off) return;
            System.out.println("Semaphore#"+id+" "+" -> V("+howMany+")  ("+free+")");
        }
    }

    public void off() {
        // The flag is set before notifyAll, so woken waiters see it on their re-check and return.
        off=true;
        synchronized(sem1) {
            sem1.notifyAll();
        }
    }

}
