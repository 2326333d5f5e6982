/*
 * Pool of worker threads; each loops, pulling a command from Input, running it through Engine and
 * passing the result to Output. All workers share the three callbacks, so Input, Engine and Output
 * must tolerate concurrent calls. Workers start in the constructor and their loop has no exit;
 * main is a runnable demo.
 */
package com.sytaza.util.threads;

public class ThreadPool {

    private int MAX_THREADS;
    private int MIN_THREADS;

    private Input input;
    private Engine engine;
    private Output output;

    private MyThread[] threads;

    private String name;

    public ThreadPool(
            String name,
            Input input,
            Engine engine,
            Output output,
            int min,
            int max)
    {
        this.name=name;
        this.input=input;
        this.engine=engine;
        this.output=output;
        MIN_THREADS=min;
        MAX_THREADS=max;
        // The array is sized for max, but only the first min slots get started threads here.
        threads=new MyThread[MAX_THREADS];
        for (int i=0;i<MIN_THREADS;i++) {
            threads[i]=new MyThread("pool '"+name+"' thread #"+i);
            threads[i].start();
        }
    }

    private class MyThread extends RavaThread {

        public MyThread(String name) {
            super(name);
        }

        public void run() {
            while (true) {
                try {
                    ThreadCommand tc=input.get();
                    tc=engine.execute(tc);
                    output.set(tc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface Input {
        public ThreadCommand get() throws Exception;
    }

    public interface Engine {
        public ThreadCommand execute(
                ThreadCommand tcf)
                    throws Exception;
    }

    public interface Output {
        public void set(
                ThreadCommand tc)
                    throws Exception;
    }

    public static void main(String[] args) throws InterruptedException {
        // The workers are daemon threads, so main waits on one of them to keep the demo running.
        ThreadPool tp = new ThreadPool(
            "testing",
            new Input() {
                int counter=0;
                Semaphore sem=new Semaphore("ThreadPool");
                public ThreadCommand get() throws Exception {
                    // The semaphore serializes the shared counter, so concurrent workers receive
                    // distinct keys 0, 1, 2 and so on.
                    sem.P();
                    ThreadCommand tc=new ThreadCommand() {
                        public String toString() {
                            return "Thread command '"+getKey()+"'";
                        }
                    };
                    tc.setKey(""+(counter++));
                    sem.V();
                    return tc;
                }
            },
            new Engine() {
                public ThreadCommand execute(ThreadCommand tc) throws Exception {
                    // Key 0 becomes -0 after three seconds, so with three workers results print in
                    // groups of three about every three seconds.
                    tc.setKey("-"+tc.getKey());
                    Sleeper.sleep(3000);
                    return tc;
                }
            },
            new Output() {
                public void set(ThreadCommand tc) throws Exception {
                    log("result: "+tc);
                }
            },
            3,
            4
        );
        tp.threads[0].join();
    }

    public static void log(String s) {
        System.out.println("[ThreadPool] "+s);
    }

}
