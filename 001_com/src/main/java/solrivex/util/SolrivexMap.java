package solrivex.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Map whose entries idle longer than maxIdleSec, or than the ms they were put with, are removed by a
 * background thread.
 */
public class SolrivexMap<TKey,TValue> implements Iterable<TKey> {
	private String name;
	private Map<TKey,Wrapper> myMap;
	private int maxIdleSec;
	/**
	 * One shared timer thread scans every map. It holds them weakly, so a map that is no longer
	 * referenced can be collected without deregistering.
	 */
	private static Killer killer = new Killer();
	private static SolrivexThreadPool threadPool=new SolrivexThreadPool("Solrivex map threads");
	public SolrivexMap(String name){
		this(name,-1);
	}
	public SolrivexMap(String name,int maxIdleSec){
		this.name=name;
		this.maxIdleSec=maxIdleSec;
		myMap=Collections.synchronizedMap(new HashMap<TKey,Wrapper>(0));
		killer.addWeak(this);
	}
	
	public TValue get(TKey key){
		Wrapper w = myMap.get(key);
		// Reading an entry restarts its idle time, and every put starts a fresh one.
		return w==null?null:w.getValue();
	}

	/**
	 * The generated key is a String cast to TKey, so this only fits maps keyed by strings.
	 */
	public String put(TValue value){
		String key = Randomizer.generateKey();
		Wrapper w = new Wrapper(value);
		myMap.put((TKey)key, w);
		return key;
	}

	public void put(TKey key, TValue value){
		Wrapper w = new Wrapper(value);
		myMap.put(key, w);
	}
	
	//the entry expires when it is not read for ms milliseconds, whatever maxIdleSec is
	public void put(TKey key, TValue value,int ms){
		Wrapper w = new Wrapper(value);
		w.ms=ms;
		myMap.put(key, w);
	}
	
	public TValue remove(TKey key){
		Wrapper w = myMap.remove(key);
		return w==null?null:w.getValue();
	}

	public int size(){
		return myMap.size();
	}
	
	public void removeAllForce(){
		myMap.clear();
	}
	
	public String toString(){
		return "SolrivexMap '"+name+"' - size:"+myMap.size();
	}

	public Enumeration<TKey> keysEnum() {
		return new MyIterator();
	}
	
	public Iterator<TKey> keys() {
		return iterator();
	}

	@Override
	public Iterator<TKey> iterator() {
		return new MyIterator();
	}
	
	private class MyIterator implements Iterator<TKey>,Enumeration<TKey>{
		Iterator<TKey> ki = myMap.keySet().iterator();
		@Override
		public boolean hasMoreElements() {
			return hasNext();
		}
		@Override
		public boolean hasNext() {
			return ki.hasNext();
		}
		@Override
		public TKey nextElement() {
			return next();
		}
		@Override
		public TKey next() {
			return ki.next();
		}
		@Override
		public void remove() {
			ki.remove();
		}
	}
	
	private void removeOld(){
		//negative maxIdleSec means entries never expire, but for those put with their own ms
		// For example, maxIdleSec 300 puts the limit 300000 ms before now, and entries last read
		// before that are dropped.
		long now = System.currentTimeMillis();
		long limit = maxIdleSec<0 ? Long.MIN_VALUE : now-(maxIdleSec*1000);
		synchronized(myMap){
		Iterator<TKey> i = iterator();
		while(i.hasNext()){
			TKey key = i.next();
			Wrapper w = myMap.get(key);
			if(w.accessed<(w.ms<0 ? limit : now-w.ms)){
				// Removing through the key-set iterator keeps the scan free of
				// ConcurrentModificationException. Timed-out SolrivexMapped values are then handed
				// to the pool, and Timeout.Watched values are told.
				i.remove();
				w.notifyTimeout();
			}
		}
		}
	}
	
	private class Wrapper {
		private TValue value;
		private long accessed=System.currentTimeMillis();
		private int ms=-1;
		public Wrapper(TValue value){
			this.value=value;
		}
		public TValue getValue(){
			accessed=System.currentTimeMillis();
			return value;
		}
		public void notifyTimeout() {
			if(value!=null && SolrivexMapped.class.isAssignableFrom(value.getClass()))
				threadPool.run((SolrivexMapped)value);
			else if(value instanceof Timeout.Watched)
				((Timeout.Watched)value).timeout();
		}
		
	}
	
	public static interface SolrivexMapped extends SolrivexThreadPool.Runnable {
		public int getTimeout();
	}

	
	
	private static class Killer extends SolrivexThread {
		/**
		 * Values are always null; only the weak keys matter.
		 */
		WeakHashMap<SolrivexMap,SolrivexMap> whm=new WeakHashMap<SolrivexMap,SolrivexMap>();
		int counter=0;
		public Killer(){
			super("SolrivexMap Timer",true);
			start();
		}
		
		public void addWeak(SolrivexMap smap){
			synchronized(whm){ whm.put(smap, null); }
		}
		
		@Override
		public void run(){
			// Scans every 10 seconds, so an entry can outlive its idle limit by up to that much.
			// Any throwable is printed and the loop goes on.
			while(true){
				try{
					loopStart();
					Thread.sleep(10000);
					scan();
					counter++;
				}catch(Throwable t){
					t.printStackTrace();
				}
			}
		}

		private void scan() {
			synchronized(whm){
			Iterator<SolrivexMap> iter = whm.keySet().iterator();
			while(iter.hasNext()){
				SolrivexMap smap=iter.next();
				smap.removeOld();
			}
			}
		}
	}
	


}
