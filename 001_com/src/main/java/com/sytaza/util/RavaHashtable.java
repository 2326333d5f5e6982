/*
 * Wraps a Hashtable, guarded by a semaphore, whose values are MyObject entries carrying an
 * optional listener and, if a ticker existed when the entry was put, a BigBrother idle timer of
 * maxIdle seconds that every poke restarts. A private Ticker (runTicker) or a shared GroupTicker
 * calls tick on a schedule, and tick notifies each entry's listener. remove, which timeToDie also
 * calls, kills the entry once and drops its original key and every clone key that putClone added.
 * Tables that start their own ticker are listed in allRHTs for getDebug.
 */
package com.sytaza.util;

import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.simple.Disposable;
import com.sytaza.util.threads.BigBrother;
import com.sytaza.util.threads.RavaThread;
import com.sytaza.util.threads.Semaphore;
import com.sytaza.util.threads.Sleeper;
import com.sytaza.util.threads.Watched;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import solrivex.util.Log;
import solrivex.util.Randomizer;

public class RavaHashtable <TValue> implements Disposable, Iterable {
  /**
   * Seconds handed to each new BigBrother; every constructor overwrites the -1.
   */
  private int maxIdle = -1;
  private Hashtable<Object, MyObject> ht = new Hashtable();
  private String htName;
  /**
   * Filled only by runTicker and emptied only by disposeNow.
   */
  private static Vector allRHTs = new Vector();
  /**
   * Set at the start of each tick; toString shows the time since then.
   */
  private long lastLoop;
  /**
   * When non-null, entries put from then on get a timer; entries put earlier keep none.
   */
  private RavaThread ticker;
  /**
   * Guards ht in getMO, putMO, removeMO, keys, size and getKeysAsVector.
   */
  private Semaphore sem;
  /**
   * Volatile because the Ticker thread reads it while another thread calls disposeNow.
   */
  private volatile boolean disposed = false;

  /**
   * One thread ticks many tables every delay seconds; the weak set lets a table that nobody else
   * references be collected and leave the group.
   */
  public static class GroupTicker extends RavaThread {
    private long delay;
    private Set<RavaHashtable> rhtv =
        Collections.newSetFromMap(new WeakHashMap<RavaHashtable, Boolean>());

    public GroupTicker(long delay, String name) {
      super("RavaHashtable " + name + " group ticker");
      this.delay = delay;
    }

    public void run() {
      Vector<RavaHashtable> v = new Vector();
      while (true) {
        try {
          loopStart();
          // take a snapshot so the set can change while ticking
          synchronized (this) {
            for (RavaHashtable rht : rhtv) {
              v.add(rht);
            }
          }
          for (RavaHashtable rht : v) {
            // A delay of 0 keeps tick from sleeping; the group sleeps once per pass instead.
            rht.tick(0);
          }
          v.clear();
          Sleeper.sleep(delay * 1000);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    public String toRTString() {
      String all = "";
      synchronized (this) {
        for (RavaHashtable rht : rhtv) {
          all += " " + rht.htName;
        }
      }
      return super.toRTString() + "        (" + all + " )";
    }

    /**
     * Sets the table's ticker so its later puts start timers; starting the thread is left to the
     * caller.
     */
    public void add(RavaHashtable rht) {
      synchronized (this) {
        rhtv.add(rht);
      }
      rht.ticker = this;
    }
  }

  private class Ticker extends RavaThread {
    private long delay;

    public Ticker(long delay) {
      super("RavaHashtable " + htName + " ticker");
      this.delay = delay;
    }

    public void run() {
      // disposed is checked before each tick, so after disposeNow the thread ends once its current
      // sleep finishes.
      while (!disposed) {
        loopStart();
        tick(delay);
      }
    }

    public String toRTString() {
      return super.toRTString() + " size=" + RavaHashtable.this.size();
    }
  }

  public boolean debugIfNotEmpty = false;

  /**
   * Listeners are called directly here rather than through poke, so ticking never restarts idle
   * timers and idle entries still expire. Removed keys give a null entry and are skipped, and
   * every Throwable is caught so the ticker thread survives.
   */
  private void tick(long delay) {
    try {
      if (debugIfNotEmpty && this.size() > 0) {
        Log.log("Memory", 10, "" + this);
      }
      lastLoop = System.currentTimeMillis();
      Object key;
      MyObject mo;
      Enumeration enume = keys();
      while (enume.hasMoreElements()) {
        key = enume.nextElement();
        mo = getMO(key);
        if (mo != null && mo.rhl != null) {
          mo.rhl.poked();
          if (debugIfNotEmpty) {
            Log.log("Memory", 10, "name: " + htName + " element: " + mo.rhl);
          }
        }
      }
      if (delay > 0)
        Sleeper.sleep(delay * 1000);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Registers the table in allRHTs; entries already stored keep running without a timer.
   */
  public Thread runTicker(long delay) {
    ticker = new Ticker(delay);
    allRHTs.add(this);
    ticker.start();
    return ticker;
  }

  public String toDebugString(){
    String ret = toString();
    Enumeration enume = keys();
    while (enume.hasMoreElements()){
      Object key = enume.nextElement();
      MyObject mo = getMO(key);
      if (mo != null)
        ret = ret + "\n" + mo.getValueQuiet();
    }
    return ret;
  }

  public String toString() {
    long since = System.currentTimeMillis() - lastLoop;
    String s = "[RavaHashtable] name: "+htName +" size: " + size();

    if (ticker != null) {
      if (ticker.isAlive())
        s += " - ticker alive (max idle "+maxIdle+"s) -";
      else
        s += " - ticker not alive -";
      s += " " + BigBrother.getTime(since) + " since last run";
    }
    return s;
  }


  /**
   * Constructor; starts a ticker with the given delay in seconds.
   */
  public RavaHashtable(String htName, int maxIdleSec, long delay) {
    // The fields are set before runTicker so the thread name already includes htName.
    this(htName, maxIdleSec);
    runTicker(delay);
  }

  public RavaHashtable(String htName) {
    // Defaults to an idle limit of 99 seconds.
    this(htName, 99);
  }

  /**
   * Constructor.
   */
  public RavaHashtable(String htName, int maxIdleSec) {
    this.maxIdle = maxIdleSec;
    this.htName = htName;
    sem = new Semaphore("RavaHashtable '" + htName + "'");
  }

  private MyObject getMO(Object key) {
    MyObject mo = null;
    // Every Throwable is caught inside the try so V always follows P and the semaphore is never
    // left held.
    sem.P();
    try {
      mo = ht.get(key);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    sem.V();
    return mo;
  }

  /**
   * Counts as an access: notifies the listener and restarts the idle timer.
   */
  public TValue get(Object key) {
    MyObject mo = getMO(key);
    return (mo != null) ? mo.getValue() : null;
  }

  /**
   * poke(false) does nothing, so this reads the same way getQuiet does.
   */
  public TValue getNoPoke(Object key) {
    MyObject mo = getMO(key);
    return (mo != null) ? mo.getValueNoPoke() : null;
  }

  public long getTimeoutMax(Object key) {
    MyObject mo = getMO(key);
    return (mo != null) ? mo.getTimeoutMax() : -1;
  }

  public long getTimeoutElapsed(Object key) {
    MyObject mo = getMO(key);
    return (mo != null) ? mo.getTimeoutElapsed() : -1;
  }

  public String getStatus(Object key) {
    MyObject mo = getMO(key);
    return "Timeout status: " + ((mo != null) ? mo.getStatus() : "null");
  }

  public boolean isOlderThan(Object key, int secs) {
    MyObject mo = getMO(key);
    // -1 for an absent entry or one without a timer is never greater than secs * 1000 when secs >=
    // 0, so those cases give false.
    return (mo != null) ? mo.getTimeoutElapsed() > secs * 1000 : false;
  }

  public TValue getQuiet(Object key) {
    MyObject mo = getMO(key);
    return (mo != null) ? mo.getValueQuiet() : null;
  }

  public String putListener(RavaHashtableListener rhl) {
    String key = Randomizer.generateKey();
    // The generated key itself is stored as the value, through an unchecked cast to TValue.
    MyObject mo = new MyObject((TValue) key, key, this, rhl, (ticker != null));
    putMO(key, mo);
    return key;
  }

  public String putWithoutKey(TValue value, RavaHashtableListener rhl) {
    String key = Randomizer.generateKey();
    MyObject mo = new MyObject(value, key, this, rhl, (ticker != null));
    putMO(key, mo);
    return key;
  }

  public void put(Object key, TValue value, RavaHashtableListener rhl) {
    MyObject mo = new MyObject(value, key, this, rhl, (ticker != null));
    putMO(key, mo);
  }

  private void putMO(Object key, MyObject mo) {
    sem.P();
    try {
      ht.put(key, mo);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    sem.V();;
  }

  private MyObject removeMO(Object key) {
    MyObject mo = null;
    sem.P();
    try {
      mo = ht.remove(key);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    sem.V();;
    return mo;
  }

  public void putClone(Object newKey, Object existingKey) {
    // The new key maps to the same MyObject, and cloneKeys records it so removing any one key
    // drops the whole group; an absent existingKey does nothing.
    MyObject mo = getMO(existingKey);
    if (mo != null) {
      if (mo.cloneKeys == null)
        mo.cloneKeys = new Vector();
      mo.cloneKeys.add(newKey);
      putMO(newKey, mo);
    }
  }

  /**
   * es wird ein Key erstellt und zurueckgegeben
   */
  public String put(TValue value) {
    String key = Randomizer.generateKey();
    put(key, value);
    return key;
  }

  public void put(Object key, TValue value) {
    MyObject mo = new MyObject(value, key, this, null, (ticker != null));
    putMO(key, mo);
  }

  /**
   * es wird das gemappte objekt zurückgegeben
   */
  public TValue remove(Object key) {
    // Returns null for an absent key and for a stored null alike. The mapping is dropped, the
    // value is read without poking, the listener and timer are shut down through kill, and then
    // the remaining mappings are dropped.
    MyObject mo = removeMO(key);
    if (mo == null)
      return null;
    TValue ret = mo.getValueNoPoke();
    Object origKey;
    // Locking on the entry keeps a timeToDie removal and an explicit remove from killing it twice.
    synchronized (mo) {
      // an entry reached through several keys is killed only once
      if (mo.rht == null)
        return ret;
      origKey = mo.key;
      mo.kill();
    }
    // Removing through a clone key also drops the original key.
    if (!key.equals(origKey))
      removeMO(origKey);
    // Clone keys that are already gone make removeMO return null, which is harmless.
    for (int i = 0; mo.cloneKeys != null && (i < mo.cloneKeys.size()); i++) {
      removeMO(mo.cloneKeys.elementAt(i));
    }
    mo.cloneKeys = null;
    return ret;
  }

  public void disposeNow() {
    // disposed is set first so the private Ticker stops looping; Disposable values are then
    // disposed, and the table leaves allRHTs.
    disposed = true;
    RavaHashtable.this.removeAllForce(true);
    allRHTs.remove(RavaHashtable.this);
  }

  public void clear() {
    RavaHashtable.this.removeAll();
  }

  public void removeAll() {
    RavaHashtable.this.removeAllForce();
  }

  public void removeAllForce() {
    removeAllForce(false);
  }

  private void removeAllForce(boolean dispose) {
    Object o;
    Enumeration keys = null;
    try {
      keys = ht.keys();
      while (keys.hasMoreElements()) {
        // Keys already dropped together with their clone group make remove return null, so their
        // values are skipped.
        o = remove(keys.nextElement());
        if (dispose && o != null && Disposable.class.isAssignableFrom(o.getClass()))
          ((Disposable)o).disposeNow();
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * returns a snapshot of the keys as a vector.
   */
  public Vector getKeysAsVector() {
    Enumeration keys;
    Vector v = null;
    sem.P();
    try {
      keys = ht.keys();
      v = new Vector();
      while (keys.hasMoreElements())
        v.add(keys.nextElement());
    } catch (Throwable t) {
      t.printStackTrace();
    }
    sem.V();;
    return v;
  }

  /**
   * The enumeration runs over a copy, so later changes to the table do not show in it.
   */
  public Enumeration keys() {
    Enumeration keys = null;
    sem.P();
    try {
      // copy the keys so the enumeration does not depend on the table
      keys = ht.keys();
      Vector v = new Vector();
      while (keys.hasMoreElements())
        v.add(keys.nextElement());
      keys = v.elements();
    } catch (Throwable t) {
      t.printStackTrace();
    }
    sem.V();;
    return keys;
  }

  /**
   * Yields keys, not values, walking the live key set without the semaphore; its remove drops the
   * mapping without calling kill.
   */
  public Iterator iterator() {
    return (Iterator) new MyIterator();
  }

  private class MyIterator implements Iterator {
    Iterator ki = ht.keySet().iterator();
    public boolean hasNext() {
      return ki.hasNext();
    }
    public Object next() {
      return ki.next();
    }
    public void remove() {
      ki.remove();
    }
  }

  public int size() {
    // -1 is returned only if reading the size throws.
    int size = -1;
    sem.P();
    try {
      size = ht.size();
    } catch (Throwable t) {
      t.printStackTrace();
    }
    sem.V();
    return size;
  }

  public boolean contains(Object key) {
    return ht != null && ht.containsKey(key);
  }

  public class MyObject implements Watched {
    private TValue value;
    /**
     * Created on the first timed poke, then restarted on each later one.
     */
    private BigBrother bb = null;
    private Object key;
    /**
     * Set to null by kill; remove uses that to see the entry is already dead.
     */
    private RavaHashtable rht;
    private RavaHashtableListener rhl;
    public Vector cloneKeys;
    private boolean timer = false;

    public MyObject(TValue value, Object key, RavaHashtable rht,
                    RavaHashtableListener rhl, boolean timer) {
      this.rhl = rhl;
      this.value = value;
      this.key = key;
      this.rht = rht;
      this.timer = timer;
      // Insertion counts as a touch, so the listener is notified and the timer starts at once.
      poke(true);
    }

    public void startTimer() {
      // Only sets the flag; watching begins at the next poke(true).
      timer = true;
    }

    public TValue getValue() {
      poke(true);
      return value;
    }

    public TValue getValueNoPoke() {
      poke(false);
      return value;
    }

    public TValue getValueQuiet() {
      return value;
    }

    private void poke(boolean poke) {
      if (rhl != null && poke)
        rhl.poked();

      // The listener above is poked whenever poke is true, but the timer only when timer is set.
      if (poke && timer) { // only for timeout hashs intention to poke
        if (debugIfNotEmpty) {
          Log.log("Memory", 10, "poke " + htName);
        }
        if (bb == null) {
          bb = new BigBrother(this, maxIdle);
        } else {
          // A running watch is stopped before restartWatching so the idle time counts from now.
          if (bb.isWatching()) {
            bb.stop();
          }
          bb.restartWatching();
        }
      }
    }

    public long getTimeoutMax() {
      return (bb != null) ? bb.getTimeoutMax() : -1;
    }

    public long getTimeoutElapsed() {
      return (bb != null) ? bb.getTimeoutElapsed() : -1;
    }

    public String getStatus() {
      return "" + bb;
    }

    public void kill() {
      // removed is called before the references are cleared, so a listener notices removal exactly
      // once.
      if (rhl != null)
        rhl.removed();
      key = null;
      rht = null;
      if (bb != null)
        bb.quit();
      bb = null;
    }

    public void timeToDie() {
      // After kill, rht is null and a late call does nothing.
      if (rht != null)
        rht.remove(key);
    }

    public String toString() {
      return "RavaHashtable.MyObject: " + rht + "." + value;
    }
  }

  public static String getDebug() {
    String s = "";
    for (int i = 0; i < allRHTs.size(); i++) {
      s += "#" + i + ": " + allRHTs.elementAt(i) + "\n";
    }
    return s;
  }

  /**
   * Sums serialized sizes; a value that cannot be serialized makes writeObject throw.
   */
  public int memSize() throws Exception {
    int counter = 0;
    Object key, o;
    MyObject mo;
    Enumeration enume = keys();
    while (enume.hasMoreElements()) {
      key = enume.nextElement();
      mo = getMO(key);
      if (mo != null) {
        o = mo.getValueQuiet();
        counter += RavaHashtable.getSizeOf(o);
      }
    }
    return counter;
  }

  public static int getSizeOf(Object o)  throws Exception {
    if (o == null)
      return 0;
    int i;
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    ObjectOutputStream oOut = new ObjectOutputStream(bOut);
    // The count is the length of the Java serialization stream, stream header included, not heap
    // usage.
    oOut.writeObject(o);
    oOut.close();
    i = bOut.toByteArray().length;
    return i;
  }

  public static String getStringSizeOf(Object o)  throws Exception {
    int i;
    i = getSizeOf(o);
    // wait until the garbage collector has collected an unreferenced object
    Object obj=new Object();          
    WeakReference ref = new WeakReference<Object>(obj);  
    obj=null;                  
    while(ref.get()!=null) {  
    	System.gc();  
        System.out.println("## collecting garbage...");
    }

    long fm = Runtime.getRuntime().freeMemory();
    long mm = Runtime.getRuntime().maxMemory();
    long tm = Runtime.getRuntime().totalMemory();
    
	System.out.println("## free memory: "
      +RavaFile.getHumanReadableSize(fm));
	System.out.println("## max memory: "
      +RavaFile.getHumanReadableSize(mm));
	System.out.println("## total memory: "
	  +RavaFile.getHumanReadableSize(tm));
	System.out.println("## used memory: "
	      +RavaFile.getHumanReadableSize(tm-fm));
    int threads = Thread.activeCount(); 
	System.out.println("## active threads: "
			+threads);
	   
	// The byte count is formatted with 1024 as the unit base.
	return RavaFile.getHumanReadableSize(i, 1024.0);
  }
  
  public String getName(){
	  return htName;
  }
}
