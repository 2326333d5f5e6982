/*
 * Keeps named groups of cached values, each filled on demand by its CacheProvider and looked up by
 * group name in lower case, so group names ignore case. A get goes through Group.get, which reads
 * the group's RavaHashtable without a lock and calls the synchronized getS only on a miss or an
 * expired Expire value. getS stores a null result as NULL_VALUE and a load failure as the
 * exception itself; Cache.get turns these back into null or a rethrow, and returns a cacheClone
 * for CacheCloneable values. A group must be registered with put before get or set has any effect;
 * clear empties every group and then notifies the registered listeners.
 */
package com.sytaza.util.cache;

import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.testing.TestCase;
import com.sytaza.util.threads.RavaThread;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import solrivex.util.Log;
import solrivex.util.WeakLogList;

public class Cache{
  private Hashtable<String, Group> htGroups;
  private Vector                   listeners;
  // marker stored for keys whose value is null
  private Object                   NULL_VALUE = getClass();
  public static int                CACHE_TIME = 600;
  private RavaHashtable.GroupTicker ticker;
    
  /**
   * Incremented by each clear(boolean), so a caller can compare it with an earlier value to tell
   * whether the cache was cleared in between.
   */
  public int cacheStamp = 0;
    public static int cacheCount = 0;

  public Cache(final String name) {
    super();
    htGroups = new Hashtable<String, Group>();
    listeners = new Vector();
      cacheCount++;
      log20("new cache #" + cacheCount + " '" + name + "'");
  }
  public void put(String group, final CacheProvider cp){
      put(group, cp, true);
  }
  public void put(String group, final CacheProvider cp, boolean timer){
    group = group.toLowerCase();
    final Group g = new Group(group, cp, timer);
    // A second put under the same name replaces the group, but aliases made earlier still point at
    // the old Group object.
    htGroups.put(group, g);
  }
  /**
   * Both names then map to one Group, which shares its entries and counters, so getStats and check
   * list it once per name. The target group must exist, because Hashtable rejects a null value.
   */
  public void alias(String group, String alias){
      group = group.toLowerCase();
      Group g = htGroups.get(group);
      alias = alias.toLowerCase();
      htGroups.put(alias, g);
  }
  public boolean available(String group){
      group = group.toLowerCase();
      return (htGroups.get(group) != null);
  }
  public int availableSize(String group){
      group = group.toLowerCase();
      RavaHashtable ht = htGroups.get(group).ht;
      return ht != null ? ht.size() : 0;
  }
  public String getStats(){
      StringBuilder ret = new StringBuilder("<table>");
      ret.append("<tr><th>name</th><th>size</th><th>calls</th><th>fetches</th><th>ratio</th><th>duplicates</th><th>exceptions</th><th>throws</th></tr>");
      Vector groupNames = availableGroups("");
      for(int x=0; groupNames != null && x<groupNames.size(); x++){
	  ret.append("<tr>");
	  ret.append("<td>" + groupNames.get(x)+ "</td>" + stats(groupNames.get(x)+"")+ "");
	  ret.append("</tr>");
      }
      ret.append("</table>");
      return ret.toString();
  }  
  public String stats(String group){
      group = group.toLowerCase();
      final Group g = htGroups.get(group);
      RavaHashtable ht = g.ht;
      final long size = ht.size();
      // Loads beyond the entries now held; for example 5 fetches with 3 entries gives 2.
      final long duplicates = g.countFetches - size;
      // Calls per load, for example 10 calls and 2 fetches give 5.0; it stays 0 before the first
      // fetch.
      final double reuseRatio = g.countFetches != 0 ? (double) g.countCalls / g.countFetches : 0;
      return "<td>" + size + "</td><td>" + g.countCalls + "</td><td>" + g.countFetches + "</td><td>" + reuseRatio + "</td><td>" + duplicates + "</td><td>" + g.countExceptions + "</td><td>" + g.countThrows + "</td>";
  }
  public Vector availableGroups(String groupPrefix){
      groupPrefix = groupPrefix.toLowerCase();
     Vector vec = new Vector();
      Enumeration keys = htGroups.keys();
      while(keys.hasMoreElements()){
	  String group = (String)keys.nextElement();
	  // An empty prefix matches every group, which is how getStats lists them all.
	  if(groupPrefix != null && !group.startsWith(groupPrefix)){
	      continue;
	  }
	  vec.add(group);
      }
      return vec;
  }
  /**
   * Returns null both for a missing value and for any failure, including a cached load exception.
   */
  public Object getNE(String group, Object key){
    try{
      return get(group, key);
    }catch(Exception e){
      e.printStackTrace();
      return null;
    }
  }
  public Enumeration getKeys(String group) throws Exception {
      group = group.toLowerCase();
      final Group g = htGroups.get(group);
      return g.keys();
  }
  public Object get(String group, Object key) throws Exception {
    if (key == null) {
      return null;
    }
    if (group == null) {
      return null;
    }
    group = group.toLowerCase();
    final Group g = htGroups.get(group);
    if (g == null) {
      return null;
    }
    final Object o = g.get(key, true);
    // Compared by identity, so only the marker stored by getS or Group.set maps back to null.
    if (NULL_VALUE == o) {
      return null;
    }
    // A load failure stored by getS is rethrown here on every later get until the entry is
    // cleared, without calling the provider again.
    if(Exception.class.isAssignableFrom(o.getClass())){
      g.countThrows++;
      throw (Exception)o;
    }
    if(o != null && CacheCloneable.class.isAssignableFrom(o.getClass())){
	return ((CacheCloneable)o).cacheClone();
    }
    return o;
  }
  public void set(String group, Object key, Object value) {
      log20("set cache value: " + group + " key:"+key+" value:"+value);
    if (group == null || key == null) {
      return;
    }
    group = group.toLowerCase();
    final Group g = htGroups.get(group);
    if (g != null) {
      g.set(key, value);
    }
  }
  private class Group implements WeakLogList.Loggable{
    private String group;
    private CacheProvider cp;
    private RavaHashtable ht;
    public long countFetches = 0;
    public long countCalls = 0;
    public long countThrows = 0;
    public long countExceptions = 0;
    public Group(final String group, final CacheProvider cp, boolean timer) {
      this.group = group;
      this.cp = cp;
      ht = new RavaHashtable("Cache group " + group, 600);
      // Only groups created with timer true are handed to the shared ticker from getTicker.
      if(timer){
	  getTicker().add(ht); 
      }
      // Registers the group so its toLogString output is reported under "Cache group".
      WeakLogList.add("Cache group", this);
    }
    /**
     * Unlocked lookup first; only misses and expired values take the group lock in getS.
     */
    public Object get(Object key, boolean tryLoad) throws Exception {
      countCalls ++;
      Object ret = ht.get(key);
      if (ret == null || (Expire.class.isAssignableFrom(ret.getClass()) && ((Expire)ret).isExpired())) {
	ret = getS(key, tryLoad);
      }
      return ret;
    }
    /**
     * Re-reads under the group lock, so a thread that waited while another loaded the same key
     * finds the stored value and does not load it again. Loads for different keys in one group
     * also wait for each other.
     */
    private synchronized Object getS(Object key, boolean tryLoad) throws Exception {
      Object ret = ht.get(key);
      if(ret != null && Expire.class.isAssignableFrom(ret.getClass()) && ((Expire)ret).isExpired()){
	  ret = null;
      }
      if (ret == null) {
	final Object o;
	try{
	  countFetches++;
	  o = cp.load(key);
	}catch(Exception e){
	    Log.e("Cache", 10, "Load exception", e);
	  // Stored so that later gets rethrow the failure from the cache instead of retrying the load.
	  ht.put(key, e);
	  countExceptions++;
	  throw e;
	}
        log20("fill cache group: " + group + " key:"+key+" null?" + (o==null));
	if(o == null){
	  // The marker keeps the entry non-null, so a key whose provider returns null is not loaded
	  // again on each get.
	  ht.put(key, NULL_VALUE);
	}else if(Exception.class.isAssignableFrom(o.getClass())){
	  countExceptions++;
	  throw (Exception)o;
	}else{
	  ht.put(key, o);
	}
	ret = ht.get(key);
      }
      return ret;
    }

    /**
     * Uses the same NULL_VALUE marker as getS, so a null set here reads back as null from
     * Cache.get.
     */
    public synchronized void set(Object key, Object value) {
      if(value == null){
        value = NULL_VALUE;
      }
      if(key == null){
        return;
      }
      ht.put(key, value);
    }
    /**
     * Resets the counters together with the entries, so stats after a clear cover only the calls
     * made since.
     */
    public synchronized void clear(){
	countFetches = 0;
	countCalls = 0;
	countThrows = 0;
	countExceptions = 0;
	ht.removeAllForce();
    }
    public void clear(Object key){
	ht.remove(key);
    }
    public Enumeration keys(){
	return ht.keys();
    }
    public int totalSize() throws Exception{
	return ht.memSize();
    }
    public int size() {
	return ht.size();
    }
    public String toLogString(){
      String memU = "?";
      try{
        int ts = totalSize();
        // Sizes over 1000000 bytes are wrapped in a highlighting span.
        memU = (ts > 1000000 ? "<span style=\"color:#d55;\">" : "")
          + RavaFile.getHumanReadableSize(ts) 
          + (ts > 1000000 ? "</span>" : "");
      }catch(Exception e){}
      return "size:" + size() + " mem usage: " + memU + " bytes - '" + group + "'";
    }
  }
  public void clear(){
   clear(true);
  }
  public void clear(boolean threaded) {
    cacheStamp ++; 
    Enumeration enume = htGroups.elements();
    while (enume.hasMoreElements()) {
      try {
	// A failure in one group is printed and does not stop the remaining groups from being cleared.
	final Group g = (Group) enume.nextElement();
	g.clear();
      } catch (Exception e) {
	e.printStackTrace();
      }
    }
    if(listeners.size() > 0){
      // Listeners are notified only after every group has been emptied.
      RavaThread rt = new RavaThread("Cache clear notifier"){
        public void run(){
	  for (int i = 0; i < listeners.size(); i++) {
	    ((CacheListener) listeners.elementAt(i)).clearCache();
	  } 
        }
      };
      if(threaded){
	rt.start();     
      }else{
	// Runs the notifier on the calling thread, so this clear returns only after every listener has
	// been called.
	rt.run();
      }
   }
  }
  public void clear(String group){
      group = group.toLowerCase();
      Group g = htGroups.get(group);
      if(g != null){
	  g.clear();
      }
  }
  public int size(String group){
      group = group.toLowerCase();
      Group g = htGroups.get(group);
      if(g != null){
	  return g.size();
      }else{
	  // -1 tells an unknown group apart from a registered group that holds no entries, which gives
	  // 0.
	  return -1;
      }
  }
  public void clear(String group, Object key){
      group = group.toLowerCase();
      Group g = htGroups.get(group);
      if(g != null){
	  g.clear(key);
      }
  }
  public Enumeration getAvailableGroups(){
      return htGroups.keys();
  }
    /**
     * Synchronized so that concurrent group construction creates only one ticker for this cache.
     */
    public synchronized RavaHashtable.GroupTicker getTicker(){
	if(ticker == null){
	    ticker = new RavaHashtable.GroupTicker(300, "Cache");
	}
	return ticker;
    }
  public void addCacheListener(CacheListener listener){
    listeners.add(listener);
  }
  public void log20(String s){
      Log.log(getClass(), 20, s);
  }
    public void check(RavaRavaDataData rrdd){
	// A cache with no groups is reported as a warning; each group name, aliases included, then
	// gets its own row.
	rrdd.add(TestCase.get("Cache Groups", htGroups.size() == 0 ? TestCase.Mode.WARNING : TestCase.Mode.OK, "#" + htGroups.size()));
	Enumeration keys = htGroups.keys();
	while(keys.hasMoreElements()){
	    String s = (String)keys.nextElement();
	    Group g = htGroups.get(s);
	    String memU = "?";
	    try{
		memU = RavaFile.getHumanReadableSize(g.totalSize());
	    }catch(Exception e){}
	    
	    rrdd.add(TestCase.get("Cache Group '" + s + "'", TestCase.Mode.OK, "#" + g.size() + " mem usage: " + memU + " bytes"));
	}
    }
}
