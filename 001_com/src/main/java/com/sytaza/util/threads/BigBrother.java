/*
 * Runs timeouts for Watched objects. Each BigBrother registers in a table owned by one static
 * Father thread. That thread wakes every stepSizeInMillis and checks every registered watcher
 * against one timestamp; a watcher past its timeout calls timeToDie on its target once and stops
 * watching. Watchers that have quit, or that stopped and are older than ten times their timeout,
 * are dropped after the pass. ensureThread replaces a Father that has ended or has not looped for
 * a minute, and hands the same table to the new one.
 */
package com.sytaza.util.threads;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BigBrother {

  private Watched watched;
  private boolean watching;
  private long timeoutInMillis;
  private long startedAt;

  /**
   * Ten seconds between passes, so a timeout can fire up to that much late: a 5-second timeout
   * started just after a pass fires at the next pass, about 10 seconds in.
   */
  private static long stepSizeInMillis = (long)10*1000;
  private static boolean debug = false;

  public static String getTime(long time) {
    return "" + time + "ms";
  }

  public static String ensureThread() {
    if (father == null) {
      father = new Father();
      return "was initialized";
    }
    // More than 60 seconds without a pass, six missed step sizes, is treated as a stuck loop, and
    // the Father is replaced.
    long since = System.currentTimeMillis() - lastLoop;
    if (father.isAlive()) {
      if (since > 60*1000)
      {
        father = father.getNew();
        return "is restarted - " + getTime(System.currentTimeMillis() - lastLoop) + " since last run";
      }
      else
      {
        return "is alive - " + getTime(System.currentTimeMillis() - lastLoop) + " since last run";
      }
    }
    else
    {
      // A Father starts itself when built, so one that is not alive has ended and can't start again.
      father = father.getNew();
      return "was initialized";
    }
  }

  private static class Father extends RavaThread {
    private volatile Hashtable sons;
    private volatile boolean stopped;

    public Father() {
      super("Father of BigBrother");
      stopped = false;
      sons = new Hashtable();

      this.start();
    }

    /**
     * The new Father takes over the same sons table. The old loop ends before its next pass.
     */
    public Father getNew() {
      // The new Father starts its loop in its own constructor with an empty table, which is
      // replaced here; the old loop then sees stopped and exits.
      Father f = new Father();
      f.sons = this.sons;
      stopped = true;
      return f;
    }

    public void yourSonIsHere(BigBrother bb) {
      if (sons.get(bb) == null) {
        sons.put(bb, bb);
        if (debug) System.out.println("new BigBrother is here");
      }
    }

    public void run() {
      // Removals are gathered here and applied after the key walk, so the table is not changed
      // while it is being enumerated; the vector is emptied after each pass.
      Vector v = new Vector();

      while (!stopped) {
        loopStart();
        // Recorded before sleeping; ensureThread measures how stale the loop is from this value.
        lastLoop = System.currentTimeMillis();
        try {
          Sleeper.sleep(stepSizeInMillis);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        // getNew may set stopped during the sleep; breaking here keeps the old loop from checking
        // the shared table alongside its replacement.
        if (stopped) break;
        try {
          if (debug) System.out.println("Number of BigBrothers: " + sons.size());
          Enumeration enume = sons.keys();

          long ct = System.currentTimeMillis();

          while (enume.hasMoreElements()) {
            BigBrother bb = (BigBrother) enume.nextElement();

            bb.check(ct);

            if (bb.mayRemove()) {
              if (debug) System.out.println("Remove one BigBrother");
              v.add(bb);
            }
          }
          for(int i=0;i<v.size();i++) sons.remove(v.elementAt(i));
          v.removeAllElements();

        }
        catch (Exception e) {
          e.printStackTrace();
        }
        catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }

    public String toRTString() {
      return super.toRTString() + " sons=" + sons.size();
    }

  }

  private static Father father;
  private static long lastLoop;

  public BigBrother(Watched watched, int timeoutInSeconds) {
    if (father == null) {
      father = new Father();
    }

    this.watched = watched;
    this.timeoutInMillis = timeoutInSeconds * 1000;

    restartWatching();
  }

  public void restartWatching() {
    // yourSonIsHere skips a watcher already in the table, so a restart does not add it twice, but
    // it does put back one the Father has already dropped.
    father.yourSonIsHere(this);
    startedAt = System.currentTimeMillis();
    watching = true;
  }

  public void stop() {
    watching = false;
  }

  public void quit() {
    watching = false;
    watched = null;
  }

  public boolean isWatching() {
    return watching;
  }

  private boolean mayRemove() {
    if (watched == null) {
      if (debug) System.out.println("BigBrother has null to watch");
      return true;
    }
    // A stopped watcher stays registered until ten timeouts after its start: with a 30-second
    // timeout it becomes removable once 300 seconds have passed.
    if ((System.currentTimeMillis() - startedAt) > (timeoutInMillis*10) && !watching) {
      if (debug) System.out.println("BigBrother is not watching now");
      return true;
    }
    return false;
  }

  private void check(long ct) {
    if (watching) {
      if (debug) System.out.println("BigBrother is watching " + watched);

      // Strictly greater, so a zero timeout fires on the first pass after the start.
      if (ct - startedAt > timeoutInMillis) {
        if (watched != null) {
          watched.timeToDie();
          if (debug) System.out.println("BigBrother did it " + watched);
        }
        else {
          if (debug) System.out.println("BigBrother has nothing to watch");
        }
        // Stopping right after the call means timeToDie runs at most once per restartWatching.
        stop();
      }
    }
    else {
      if (debug) System.out.println("BigBrother is not watching " + watched);
    }
  }

  public String toString() {
    long ct = System.currentTimeMillis();
    // Whole seconds by integer division: 12,500 ms elapsed on a 30,000 ms timeout prints 12/30 s.
    return "" + (ct - startedAt) / 1000 + "/" + timeoutInMillis / 1000 + " s";
  }

  public long getTimeoutMax() {
    return timeoutInMillis;
  }

  public long getTimeoutElapsed() {
    return System.currentTimeMillis() - startedAt;
  }
}
