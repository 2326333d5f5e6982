/*
 * Memoizes the results of a subclass's load method per key, optionally for a limited time per
 * entry. Each instance registers itself by name in a static registry, which the static get, clear
 * and getStats methods use across every cache. A get first reads the map without the instance
 * lock, then rechecks and loads under it. Exceptions thrown by load are stored like values and
 * rethrown on each later get until the entry expires. Counters for calls, fetches, stored
 * exceptions and rethrows feed an HTML statistics table.
 */
package solrivex.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SolrivexCache<Key,Value> {
	/**
	 * Keyed by name, so a second cache built with an existing name replaces the first one here.
	 */
	private static Map<String,SolrivexCache> allCaches = new ConcurrentHashMap<String,SolrivexCache>();
private Map<Key,CacheObject> values=Collections.synchronizedMap(new HashMap<>());
	
	private long countFetches=0;
	private long countCalls=0;
	private long countThrows=0;
	private long countExceptions=0;
	/**
	 * Zero or negative means entries never expire, because get checks expiry only when this is
	 * positive; the one- and no-argument constructors pass 0.
	 */
	private long valueValidMS=-1;
	
	protected SolrivexCache(){this(null);}
	protected SolrivexCache(String name){this(name,0);}
	protected SolrivexCache(String name,long valueValidMS){
		if(name==null)
			name = this.getClass().getName();
		this.valueValidMS=valueValidMS;
		allCaches.put(name, this);
	}
	
	/**
	 * Group is the registered cache name; an unknown name makes allCaches.get return null, and the
	 * call then throws NullPointerException.
	 */
	public static Object get(String group,Object key) throws Exception {
		return allCaches.get(group).get(key);
	}
	public Value get(Key key) throws Exception {
		// Counters are changed under the values lock or the instance lock, the same locks clear
		// takes before it resets them.
		synchronized(values){countCalls++;}
		CacheObject co = values.get(key);
		if(co == null || (valueValidMS>0 && co.hasExpired())) {
			synchronized(this){
				//po synchhronized šanca sa mohla zmeni ;)
				co = values.get(key);
				// The recheck is needed because another thread may have loaded this key while we
				// waited for the lock; without it, both threads would call load. Holding the
				// instance lock also means loads for different keys of one cache run one at a
				// time.
				if(co == null || (valueValidMS>0 && co.hasExpired())) {
					co = new CacheObject();
					try {
						countFetches++;
						// A failing load still stores an entry, so later gets rethrow the same
						// exception without calling load again. With no positive validity this
						// lasts until clear.
						co.setValue(load(key),valueValidMS);
					}catch (Exception e) {
						countExceptions++;
						co.setException(e,valueValidMS);
					}
					values.put(key, co);
				}
			}
		}
		return co.getValue();
	}
	
	//vrati objekt správneho typu. môže hodiť exception
	protected abstract Value load(Key key) throws Exception;
	
	private class CacheObject {
		Value value;
		Exception e;
		long expiresAtMS=0;
		
		public void setValue(Value value,long valueValidMS) {
			this.value=value;
			if(valueValidMS>0)
				expiresAtMS=System.currentTimeMillis()+valueValidMS;
		}
		
		public void setException(Exception e,long valueValidMS ) {
			this.e=e;
			if(valueValidMS>0)
				expiresAtMS=System.currentTimeMillis()+valueValidMS;
		}
		
		public Value getValue() throws Exception {
			if(e != null) {
				synchronized(values){countThrows++;}
				throw e;
			}else {
				return value;
			}
		}
		public boolean hasExpired() {
			// Example: with validity 5000 ms, a value set at time 1000 expires at 6000, and a get
			// at 6001 reloads it. When validity is zero or negative, expiresAtMS stays 0, but get
			// never asks.
			return expiresAtMS<System.currentTimeMillis();
		}
	}
	
	public static void clear() {
		Iterator<String> iter = allCaches.keySet().iterator();
		while(iter.hasNext()) {
			String name = iter.next();
			SolrivexCache sc = allCaches.get(name);
			// The locks are taken in the same order as in get, instance first and then values.
			synchronized(sc){synchronized(sc.values){
			sc.values.clear();
			sc.countFetches=0;
			sc.countCalls=0;
			sc.countThrows=0;
			sc.countExceptions=0;
			}}
		}
	}
	
	public static String getStats() {
		StringBuilder ret = new StringBuilder("<table>");
		ret.append("<tr><th>name</th><th>size</th><th>calls</th><th>fetches</th><th>ratio</th><th>duplicates</th><th>exceptions</th><th>throws</th></tr>");
		Iterator<String> iter = allCaches.keySet().iterator();
		while(iter.hasNext()) {
			String name = iter.next();
			SolrivexCache sc = allCaches.get(name);
			long size = sc.values.size();
			// Fetches beyond the current number of entries, such as reloads after expiry. For
			// example, 5 fetches for 3 stored keys gives 2.
			long duplicates = sc.countFetches-size;
			// Calls per fetch; 100 calls with 5 fetches gives 20.0, and it is 0 when nothing was
			// fetched.
			double reuseRatio = sc.countFetches!=0 ? (double)sc.countCalls/sc.countFetches : 0;
			ret.append("<tr>");
			ret.append("<td>"+name+"</td>");
			ret.append("<td>"+size+"</td>");
			ret.append("<td>"+sc.countCalls+"</td>");
			ret.append("<td>"+sc.countFetches+"</td>");
			ret.append("<td>"+reuseRatio+"</td>");
			ret.append("<td>"+duplicates+"</td>");
			ret.append("<td>"+sc.countExceptions+"</td>");
			ret.append("<td>"+sc.countThrows+"</td>");
			ret.append("</tr>");
		}
		ret.append("</table>");
		return ret.toString();
	}

	//equality and hashCode are based on the string form of the keys
	public static class CacheKey {
		public Object[] keys;
		public Object[] args;
		/**
		 * The keys are joined by commas, with null written as "null": keys {a, null, 3} give
		 * "a,null,3,". Args take no part, a null keys array gives the same string as an empty one,
		 * and Integer 1 equals String "1".
		 */
		private String hash;
		public CacheKey( Object[] keys, Object[] args) {
			
			this.keys=keys;
			this.args=args;
			
			StringBuilder sb = new StringBuilder();
			for(int i=0;keys!=null && i<keys.length;i++) {
				sb.append((keys[i]!=null?keys[i].toString():"null"));
				sb.append(",");
			}
			hash= sb.toString();
		}
		public boolean equals(Object o) {
			if(o == null) {
				return false;
			}
			
			// Instances of CacheKey subclasses also compare by the string alone.
			if(!CacheKey.class.isAssignableFrom(o.getClass())) {
				return false;
			}
			
			CacheKey ck = (CacheKey)o;
			return hash.equals(ck.hash);
		}
		
		public int hashCode() {
			return hash.hashCode();
        }
	}

}
