/*
 * Grants exclusive use between begin and end, with at most one caller parked waiting. A newer
 * caller of begin wakes the parked one, which then returns false, and takes its place. end lets
 * the parked caller through with true.
 */
package com.sytaza.util.threads;

public class SingleAccess {

    private Semaphore sem1;
    private Semaphore sem2;
    private Semaphore sem3;
    private boolean ready;
    private boolean waiting;

    public SingleAccess() {
        sem1=new Semaphore("SingleAccess 1");
        sem2=new Semaphore("SingleAccess 2");
        sem3=new Semaphore("SingleAccess 3");
        ready=true;
        waiting=false;
    }

    public boolean begin() {
        sem1.P();
            if (waiting) {
                sem3.V();
            }
            sem2.P();
                waiting=true;
            sem1.V();
            sem3.P();
        waiting=false;
        if (!ready) {
            sem2.V();
            return false;
        } else {
            ready=false;
            sem2.V();
            return true;
        }
    }

    public void end() {
        ready=true;
        sem3.V();
    }

}
