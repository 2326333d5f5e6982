/*
 * Runs external commands. exec and execWithResult build a MyProcess, which starts the command
 * through Runtime.exec. They register it in the static processes table as a listener and then
 * block in exitValue until the child exits. Only after that is remaining stdout and stderr read
 * into buffers, or stdout written to a given stream, and both streams closed. removed destroys the
 * child if the table drops the entry while the timeout flag is still set. execNoWait starts a
 * child and drains its output on background threads without waiting for it.
 */
package com.sytaza.util.threads;

import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaHashtableListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ExecTools {

  /**
   * Holds each waited-on process under the id returned by putListener; exitValue removes the entry
   * once the child has exited.
   */
  private static RavaHashtable processes = new RavaHashtable("ExecList",60*60,1L);
  static {
    processes.debugIfNotEmpty = true;
  }

  private static class MyProcess implements RavaHashtableListener {
    private Process proc;
    private InputStream procOut;
    private InputStream procErr;
    private StringBuffer sbOut = new StringBuffer();
    private StringBuffer sbErr = new StringBuffer();
    private String command;
    private String[] args;
    private String myID;
    /**
     * Stays true until waitFor has returned, so removed only destroys a child that has not been
     * waited out.
     */
    private boolean timeout = true;
    private boolean debug = true;
    private OutputStream output;

    public MyProcess(String command, String[] args, Map envp, boolean debug, OutputStream output) throws Exception {
      this.command = command;
      this.args = args;
      this.output = output;
      this.debug = debug;
      // Transform envp to String[]
      String[] envpsa = null;
      if (envp != null) {
        envpsa = new String[envp.size()];
        Iterator iter = envp.keySet().iterator();
        int count = 0;
        while (iter.hasNext()) {
          Object o = iter.next();
          // Each map entry becomes key=value, e.g. PATH mapped to /bin gives "PATH=/bin"; with a
          // non-null envp, Runtime.exec gives the child only these variables.
          String s = o+"="+envp.get(o);
          if (debug) System.out.println("[ExecTools] Adding parameter "+s);
          envpsa[count] = s;
          count++;
        }
      }

      // Create process
      if (debug) System.out.println("=== Process === start ===\n"+this);
      Runtime runtime = Runtime.getRuntime();
      String[] sa;
      if (args != null) {
        // Slot 0 is the command and the args shift up by one, with null args passed as empty
        // strings: command "ls" with args {"-l", null} gives {"ls", "-l", ""}.
        sa = new String[args.length+1];
        for (int i = 0; i < args.length; i++) {
          if (args[i] == null) sa[i+1] = "";
          else sa[i+1] = args[i];
        }

      }
      else {
        sa = new String[1];
      }
      sa[0] = command;
      // The array form passes each element as one argument, with no shell splitting of spaces.
      if (envpsa != null) proc = runtime.exec(sa, envpsa);
      else proc = runtime.exec(sa);
      try {
        // Closing the child's stdin means a program that reads input sees end of stream instead of
        // waiting for data.
        proc.getOutputStream().close();
      }
      catch (IOException ioe) {
        log("can't close process input stream");
      }
      procOut = new BufferedInputStream(proc.getInputStream(), 64*1024-1);
      procErr = new BufferedInputStream(proc.getErrorStream(), 64*1024-1);
    }

    private void end() {
      // Collects whatever output is still pending before the streams are closed below.
      poked();

      if (debug) System.out.println("=== Process === out ===\n"+sbOut);
      if (debug) System.out.println("=======================");
      if (debug) System.out.println("=== Process === err ===\n"+sbErr);
      if (debug) System.out.println("=======================");

      try {
        procOut.close();
      }
      catch (IOException e) {
        log("can't close process output stream: " + e);
      }
      try {
        procErr.close();
      }
      catch (IOException e) {
        log("can't close process error stream: " + e);
      }
    }

    public void poked() {
      try {
        while(emptyStream(procOut, sbOut, output)) ;
      }
      catch (Exception e) {
        log("can't clean process output stream: " + e);
				e.printStackTrace();
      }
      try {
        while(emptyStream(procErr, sbErr, null)) ;
      }
      catch (Exception e) {
        log("can't clean process error stream: " + e);
				e.printStackTrace();
      }
    }

    /**
     * Reads only what available reports, so the call does not block. It returns true when there
     * was data, so callers loop until a call finds nothing. With a non-null os the bytes go there
     * instead of into sb.
     */
    private static boolean emptyStream(InputStream is, StringBuffer sb, OutputStream os) throws Exception {
      int available = is.available();
      if (available > 0) {
        byte[] b = new byte[available];
        try {
          int len = is.read(b, 0, available);
          if (os != null) {
            os.write(b, 0, len);
          }
          else {
            sb.append(new String(b));
          }
        }
        catch (IOException ioe) {
          log("stream read: " + ioe);
        }
        return true;
      }
      return false;
    }

    /**
     * Listener callback from the processes table for this entry.
     */
    public void removed() {
      if (timeout) {
        log("Process timeout!");
        if (proc != null) {
          proc.destroy();
        }
      }
    }

    public int exitValue() throws Exception {
      try {
        // Blocks until the child ends. timeout is cleared before the entry is removed below, so
        // any removed call for this entry leaves the process alone.
        proc.waitFor();
				timeout = false;
        int i = proc.exitValue();
        end();
        proc = null;
        if (myID != null) processes.remove(myID);
        return i;
      }
      catch (Exception e) {
        e.printStackTrace();
				throw e;
      }
    }

    public String toString() {
      String ret = "" + command + " {";
      for (int i = 0; args != null && i < args.length; i++) {
        if (i == 0) ret += "" + args[i] + "";
        else ret += "," + args[i] + "";
      }
      ret += "}";
      return ret;
    }
  }

  public static int exec(Vector v) throws Exception {
    // Element 0 is the command and the rest become args, each turned into a string by
    // concatenation, so a null element becomes "null".
    String command = "" + v.elementAt(0);
    String[] args1 = new String[v.size()-1];
    for (int i = 0; i < args1.length; i++) {
      args1[i] = "" + v.elementAt(i+1);
    }
    return exec(command, args1, null);
  }

  public static int exec(String[] args) throws Exception {
		// args[0] is the command and the rest are copied as arguments: {"ls", "-l"} gives "ls"
		// with {"-l"}; a one-element array gives no arguments.
		String command = args[0];
		String[] args1 = new String[args.length-1];
		if(args1.length>0)System.arraycopy(args,1,args1,0,args.length-1);

    return exec(command, args1, null);
  }

  public static int exec(String command, String[] args) throws Exception {
		return exec(command, args, null);
  }

  public static void execNoWait(String command, String[] args) throws Exception {
		execNoWait(command, args, null);
  }

  public static int exec(String command, String[] args, Map envp) throws Exception {
    int ret = -1;

    MyProcess myProc = new MyProcess(command, args, envp, true, null);
    myProc.myID = processes.putListener(myProc);
    ret = myProc.exitValue();

    return ret;
  }

  /**
   * The process is neither registered nor waited on here. Its output is read and discarded in the
   * background.
   */
  public static void execNoWait(String command, String[] args, Map envp) throws Exception {
    MyProcess myProc = new MyProcess(command, args, envp, true, null);
    // Each stream gets its own reader thread, so the child is not left blocked writing to a full
    // pipe.
    drainAndClose(myProc.procOut);
    drainAndClose(myProc.procErr);
  }

  public static void drainAndClose(final InputStream is) {
    Thread t = new Thread() {
      public void run() {
        // Reads and discards 8192-byte chunks until end of stream; finally closes the stream even
        // after a read error. The daemon flag below keeps these threads from holding the JVM open.
        byte[] b = new byte[8192];
        try {
          while (is.read(b) != -1) ;
        }
        catch (IOException e) {
          log("stream read: " + e);
        }
        finally {
          try {
            is.close();
          }
          catch (IOException e) {
            log("can't close process stream: " + e);
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  public static Result execWithResult(String command, String[] args, Map envp, boolean debug) throws Exception {
		return execWithResult(command, args, envp, debug, null);
	}

	public static Result execWithResult(String command, String[] args, Map envp, boolean debug, OutputStream output) throws Exception {
    MyProcess myProc = new MyProcess(command, args, envp, debug, output);
    myProc.myID = processes.putListener(myProc);
    // When output is given, stdout goes to it, so the returned sbOut stays empty and only sbErr
    // fills.
    return new Result(myProc.exitValue(), myProc.sbOut, myProc.sbErr);
  }

  private static void log(String s) {
    System.out.println("[ExecTools] "+s);
  }

  public static class Result {
    /**
     * Exit value of the child process.
     */
    public int i;
    public StringBuffer sbOut;
    public StringBuffer sbErr;

    public Result(int i, StringBuffer sbOut, StringBuffer sbErr) {
      this.i = i;
      this.sbOut = sbOut;
      this.sbErr = sbErr;
    }
  }
}
