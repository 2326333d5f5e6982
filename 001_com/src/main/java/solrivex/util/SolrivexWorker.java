/*
 * Runs tasks on one static background thread that takes workers off a shared queue and calls
 * realRun on each in turn. runTask queues this worker, then waits on its semaphore until realRun
 * has stored the task's result or exception and released it. The caller then gets the result back,
 * or the exception thrown in its own thread.
 */
package solrivex.util;

import com.sytaza.util.threads.Queue;
import com.sytaza.util.threads.RavaThread;
import com.sytaza.util.threads.Semaphore;

public abstract class SolrivexWorker<T> {

    private static Queue<SolrivexWorker> tasks = new Queue<SolrivexWorker>();

    static {
        new RavaThread("Solrivex Worker Factory") {
            @Override
            public void run() {
                long lastMod = -1;
                while (true) {
                    try {
                        loopStart();
                        SolrivexWorker worker = tasks.get();
                        worker.realRun();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private static void put(SolrivexWorker worker) {
        tasks.put(worker);
    }

    public abstract T task() throws Exception;

    /**
     * Created with a count of 0, so the caller's P in runTask waits until realRun calls V.
     */
    private Semaphore sem = new Semaphore("Worker result", 0);
    private T result;
    private Exception e;

    /**
     * The exception is caught and stored rather than left to escape, so V is still reached and the
     * waiting caller is released.
     */
    private void realRun() {
        try {
            result = task();
        } catch (Exception e) {
            this.e = e;
        }
        sem.V();
    }

    public T runTask() throws Exception {
        put(this);
        sem.P();
        // The task's exception is rethrown here, on the calling thread instead of the worker
        // thread.
        if (e != null)
            throw e;
        return result;
    }
}
