/*
 * Turns a one-way send and a separate reply stream into blocking request/response calls matched by
 * key. wait puts a command in a free slot, sends it through Output and blocks on that slot's
 * semaphore. A background thread reads replies from Input, and free hands each reply to the slot
 * with the same key and releases it. semCounter limits the callers waiting at once to max.
 */
package com.sytaza.util.threads;

public class SemaphorePool {

    private ThreadCommand[] tca;
    private Semaphore[] sema;
    private String[] keys;
    private Semaphore semCounter;
    private Semaphore sem;
    private String name;
    private int max;
    private ThreadPool.Output output;
    private ThreadPool.Input input;

    public SemaphorePool(
            String name,
            ThreadPool.Output output,
            ThreadPool.Input input,
            int max)
    {
        this.name=name;
        this.max=max;
        this.output=output;
        this.input=input;
        sem=new Semaphore("SemaphorePool");
        semCounter=new Semaphore("SemaphorePool counter",max);
        tca=new ThreadCommand[max];
        sema=new Semaphore[max];
        keys=new String[max];
        for (int i=0;i<max;i++) {
            sema[i]=new Semaphore("SemaphorePool #"+i,0);
        }
        (new MyThread("sepahore pool '"+name+"'")).start();
    }

    public ThreadCommand wait(
            ThreadCommand tc)
                throws Exception {
        // With max=2, a third caller blocks here until one of the two pending calls returns, so a
        // free slot is always found below.
        semCounter.P();
        if (tc.getKey()==null) {
            tc.setKey();
        }
        sem.P();
        int free=-1;
        for (int i=0;i<keys.length;i++) {
            if (keys[i]==null) {
                free=i;
                keys[free]=tc.getKey();
                tca[free]=tc;
                break;
            }
        }
        sem.V();
        try {
            output.set(tc);
        } catch (Exception e) {
            sem.P();
            tca[free]=null;
            keys[free]=null;
            sem.V();
            semCounter.V();
            throw e;
        }
        sema[free].P();
        tc=tca[free];
        tca[free]=null;
        keys[free]=null;
        semCounter.V();
        return tc;
    }

    private void free(
            ThreadCommand tc)
                throws Exception {
        sem.P();
        for (int i=0;i<keys.length;i++) {
            // A reply whose key matches no slot is dropped.
            if (keys[i]!=null)
            if (keys[i].equals(tc.getKey())) {
                tca[i]=tc;
                sema[i].V();
            }
        }
        sem.V();
    }

    private class MyThread extends RavaThread {

        public MyThread(String name) {
            super(name);
        }

        public void run() {
            // The loop has no exit; a failure reading or matching one reply is printed, and the
            // loop goes on.
            while (true) {
                try {
                    ThreadCommand tc=input.get();
                    free(tc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void log(String s) {
        System.out.println("[SemaphorePool] "+s);
    }

}
