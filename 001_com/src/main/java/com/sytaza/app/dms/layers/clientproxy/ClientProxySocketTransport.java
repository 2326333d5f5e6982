/*
 * Carries remote calls over one TCP socket using Java object streams. The constructor opens the
 * connection, retrying until the server accepts, and then starts a SemaphorePool. The pool's
 * output callback writes each SessionVessel to the shared output stream, and its input callback
 * reads vessels back from the input stream. Every execute and executeWithException overload wraps
 * its function id and arguments in a SessionVessel and ends in the three-argument
 * executeWithException, which hands the vessel to the pool and returns the result carried by the
 * vessel it gets back. The connection has to be open before the pool is created, since both
 * callbacks read conn.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionVessel;
import com.sytaza.util.threads.SemaphorePool;
import com.sytaza.util.threads.Sleeper;
import com.sytaza.util.threads.ThreadCommand;
import com.sytaza.util.threads.ThreadPool;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Creates the transport to access the remote methods.
 */
public class ClientProxySocketTransport implements ClientProxyTransport {
    private boolean debug = true;

    private String serverName;
    private String serverPort;

    //object streams for cycling all vessels
    private Conn conn;

    ClientProxyTransport httpClientTransport;

    /**
     * A connection attempt is retried up to RETRY_COUNT times, with a wait of RETRY_WAIT
     * milliseconds after each failure.
     */
    public final static int RETRY_COUNT = 60, RETRY_WAIT = 1000;
    private SemaphorePool sp;

    private void log(String s) {
        System.out.println("[ClientProxySocketTransport] " + s);
    }

    public ClientProxySocketTransport(final String serverName, String serverPort, UiFunctions uiFunctions) throws Exception {
        this.serverName = serverName;
        this.serverPort = serverPort;

        // Debug is switched on only when uiFunctions is given and its call_debug parameter reads
        // true, and a missing parameter counts as false. The flag is static on SessionVessel, so
        // it applies to every vessel in the process.
        if (uiFunctions != null && DMSConstants.getBoolean(uiFunctions.getParameter("call_debug"), false))
            SessionVessel.debug = true;

        // Opened before the pool below, whose callbacks read conn. A connection failure ends the
        // constructor with that exception.
        conn = getNewConn();

        sp = new SemaphorePool("client socket proxy", new ThreadPool.Output() {
            public void set(ThreadCommand tc) throws Exception {
                // one call at a time, each sent whole (reset, as the server answers): else the server reads
                // an object sent before, e.g. the operation's arguments, as it was first sent
                synchronized (conn.oos) {
                    conn.oos.writeObject(tc);
                    conn.oos.flush();
                    conn.oos.reset();
                }
                log("flushed " + tc + " (" + ((SessionVessel) tc).getTime() + " ms)");

            }
        }, new ThreadPool.Input() {
            public ThreadCommand get() throws Exception {
                // Blocks until the next object arrives on the shared input stream, and anything
                // other than a SessionVessel fails the cast.
                SessionVessel sv = ((SessionVessel) conn.ois.readObject());
                log("read " + sv + " (" + sv.getTime() + " ms)");
                return sv;
            }
        }, 10);

    }

    private class Conn {
        public ObjectOutputStream oos;
        public ObjectInputStream ois;
    }

    /**
     * Each failed attempt sleeps first and then checks the counter. With RETRY_COUNT 60, the
     * failure that finds retry already at 60 is rethrown, which makes 61 attempts and at least 61
     * seconds of sleep in total.
     */
    private Conn getNewConn() throws Exception {
        Conn conn = new Conn();
        int retry = 0;
        int sleep = RETRY_WAIT;
        Socket s = null;
        log("opening output stream");
        // retry connecting until the output stream is open or the retry count is exceeded
        while (conn.oos == null) {
            try {
                s = new Socket(serverName, Integer.parseInt(serverPort));
                // Disables Nagle's algorithm, so small request objects are sent without waiting to
                // be combined with later data.
                s.setTcpNoDelay(true);
                // Creating the ObjectOutputStream writes its stream header at once. It is opened
                // before the input stream because the ObjectInputStream constructor blocks until
                // the peer's header arrives.
                conn.oos = new ObjectOutputStream(s.getOutputStream());
                if (retry > 0) log("try #" + retry + ": success");
            } catch (Exception e) {
                try {
                    log("sleeping " + sleep + " ms");
                    Sleeper.sleep(sleep);
                } catch (InterruptedException e1) {
                    // An interrupt during the sleep restores the thread's interrupt flag and ends
                    // the retries at once by rethrowing.
                    Thread.currentThread().interrupt();
                    throw e1;
                }
                log("try #" + retry + ": " + e);
                if (retry++ >= RETRY_COUNT) {
                    log("retry count exceeded");
                    throw e;
                }
            }
        }

        log("opening input stream");
        // Only the output side is retried. A failure here, or while reading the peer's header,
        // propagates straight to the caller.
        conn.ois = new ObjectInputStream(s.getInputStream());

        log("streams opened");

        return conn;
    }

    /**
     * Executes the remote function with the given id and arguments.
     *
     * @param funcId the id of the remote function
     * @param args   the arguments of the remote function
     * @return the result of the remote function, or the exception that occurred
     */
    public Object execute(int funcId, Object[] args) {
        try {
            // The vessel's first constructor argument is null here, as in every overload. A
            // failure is returned as the exception object rather than thrown, so callers must
            // check the type of the result.
            SessionVessel vessel = new SessionVessel(null, args, funcId);
            return executeWithException(vessel);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    /**
     * Although SessionException is declared, a failure is printed and a new SessionException built
     * with 20001 is returned as the value, not thrown.
     */
    public Object execute(int funcId, Object[] args, String header) throws SessionException {
        try {
            return executeWithException(funcId, args, header);
        } catch (Exception e) {
            e.printStackTrace();
            return new SessionException(20001);
        }
    }

    /**
     * Overloads without a header or timeout pass null and -1 down to the three-argument form.
     */
    public Object executeWithException(int funcId, Object[] args) throws Exception {
        return executeWithException(funcId, args, null);
    }

    public Object executeWithException(int funcId, Object[] args, String header) throws Exception {

        return executeWithException(new SessionVessel(null, args, funcId), header, -1);
    }

    public Object executeWithException(SessionVessel vessel) throws Exception {
        return executeWithException(vessel, null, -1);
    }

    public Object executeWithException(int funcId, Object[] args, String header, int timeout) throws Exception {
        return executeWithException(new SessionVessel(null, args, funcId), header, timeout);
    }

    public Object executeWithException(SessionVessel vessel, String header, int timeout) throws Exception {
        // Blocks in the pool until it hands back a ThreadCommand for this vessel, which is then
        // read as a SessionVessel for its result.
        ThreadCommand tc = sp.wait(vessel);

        SessionVessel v = (SessionVessel) tc;
        return v.getResult();

    }


}
