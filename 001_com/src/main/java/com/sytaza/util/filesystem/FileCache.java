/*
 * Finds files by name across an ordered list of base folders, caches the hits, and watches those
 * folders for changes. The constructor registers the instance in the cache under "FileCache-" plus
 * the name and starts a background poller. getFile asks the cache, or calls load when there is no
 * cache; load tries each base in list order and returns the first file that exists. When the
 * poller sees a change, the cache is cleared and every registered listener gets clearCache.
 */
package com.sytaza.util.filesystem;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.cache.Cache;
import com.sytaza.util.cache.CacheProvider;
import com.sytaza.util.testing.TestCase;
import com.sytaza.util.text.RavaMD5;
import com.sytaza.util.threads.RavaThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import solrivex.util.Log;

public class FileCache 
implements CacheProvider
{
	private String name;
	private Cache cache;
	private List path;
	private ArrayList<FileCacheListener> listeners;
	
	/**
	 * Creates a file cache for a list of paths
	 * @param name The cache name, 'FileCache-$name' will be the key in the RAVA cache
	 * @param cache If set the files are cached there, otherwise a new cache is created
	 * @param path list of run time objects or Strings
	 */
	public FileCache(String name,Cache cache,List path) {
		this.name=name;
		// After this the cache is never null, so the check below always passes and getFile always
		// goes through the cache.
		if (cache==null) {
			cache=new Cache("File Cache '"+name+"'");
		}
		this.cache=cache;
		this.path=path;
		if (cache!=null) {
			cache.put("FileCache-"+name,this);
		}
		new PollerThread(path).start();
	}
	
	
	// ------ Access
	
	
	/**
	 * Caching fetch function
	 * @param filename
	 * @return The file, or null if it can't be found
	 */
	public RavaFile getFile(String filename) { 
		try {
			if (cache!=null) {
				return (RavaFile)cache.get("FileCache-"+name,filename);
			} else {
				return (RavaFile)load(filename);
			}
		} 
		catch(Exception e) {
			// Any exception from the cache or from load is reported as null, the same as a file
			// that isn't found.
			return null;
		}
	}
	
	
	public Object load(Object key) 
	throws Exception 
	{
		String filename=(String)key;
		RavaFile rf;
		
		for (int i=0;i<path.size();i++) {
			// A path entry may be a RavaFileBase or any object whose string form names a folder.
			RavaFileBase base=path.get(i) instanceof RavaFileBase ? (RavaFileBase)path.get(i) : new RavaFileBase(""+path.get(i));
			rf=getFile(filename,base);
			if (rf!=null) {
				return rf;
			}
		}
		return null;
	}
	
	
	private static RavaFile getFile(String filename,RavaFileBase base)
	throws Exception
	{
		if (filename==null) { return null; }
		RavaFile ret=base.forceDir(filename);
		if (ret.exists()) {
			log10("Load cache file '"+filename+"'");
			return ret;
		}
		else {
			log10("Can't load cache file '"+filename+"'");
		}
		return null;
	}
	
	private static void log10(String s) {
		Log.log("ConfigFileUsage",10,s);
	}
	
	
	// ------ Event handling
	
	
	public interface FileCacheListener {
		public abstract void clearCache();
	}

	
	public synchronized void addFileCacheListener(FileCacheListener fcl) {
		if (listeners==null) { listeners=new ArrayList(); }
		listeners.add(fcl);
	}
	
	public synchronized void removeFileCacheListener(FileCacheListener fcl) {
		if (listeners!=null) { listeners.remove(fcl); }
	}
	
	private void notifyFileCacheListeners() {
		if (cache!=null) {
			cache.clear();
		}
		List<FileCacheListener> copy;
		// The listeners are copied under the lock and called outside it, so a listener can add or
		// remove listeners during clearCache without disturbing this loop.
		synchronized (this) { copy=listeners==null ? null : new ArrayList<FileCacheListener>(listeners); }
		if (copy!=null) {
			Iterator iter=copy.iterator();
			FileCacheListener fcl;
			while (iter.hasNext()) {
				fcl=(FileCacheListener)iter.next();
				fcl.clearCache();
			}
		}
	}
	
	
	/**
	 * Watching all the paths with a separate thread
	 */
	private class PollerThread
	extends RavaThread
	{
		private List paths;
		private Hashtable<String,String> pathStrings;
		
		public PollerThread(List path) {
			super("PollerThread");
			this.paths=path;
			pathStrings=new Hashtable();
		}
		
		
		public void run() {
			while(true) {
				try {
					// Every 10 s, each path gets a signature: the MD5 of all file paths and
					// modification times below it. The first signature seen for a path is only
					// stored. A later signature that differs triggers notification.
					for (int x=0;x<paths.size();x++) {
						String pat=""+paths.get(x);
						File f=new File(pat);
						StringBuilder sb=new StringBuilder();
						writeFiles(f,sb,0);
						String s=RavaMD5.getMD5String(sb.toString());
						
						if (pathStrings.get(pat)==null) { 
							pathStrings.put(pat,s);
						}
						else if (!s.equals(pathStrings.get(pat))) {
							log10("Found difference at '"+pat+"'");
							notifyFileCacheListeners();
							
							pathStrings.put(pat,s);
							// The round stops after the first changed path. The remaining paths
							// are checked in the next round, after the sleep.
							break;
						}
					}
					sleep(10000);
				}
				catch(Exception e) { }
			}
		}

		
		/**
		 * Only plain files add text, as "absolute path:lastModified,". A folder counts only
		 * through its contents, so an empty folder adds nothing. The recursion stops below depth
		 * 20.
		 */
		private void writeFiles(File parent,StringBuilder sb,int level) {
			if (level>20) { 
				return;
			}
			File[] files=parent.listFiles();
			if (files!=null) {
				for (int x=0;x<files.length;x++) {
					File f=files[x];
					if (f!=null && !f.getName().equals(".") && !f.getName().equals("..")) {
						if (!f.isDirectory()) {
							String s=f.getAbsolutePath()+":"+f.lastModified()+",";
							sb.append(s);
						}
						else {
							writeFiles(f,sb,level+1);
						}
					}
				}
			}
		}
	
	
	}
	
	
	// ----------------------------------------------------------------------
	
	
	public static void main(String[] args) {
		// Each command-line argument becomes a folder to watch, which exercises the poller.
		ArrayList al=new ArrayList();
		for (int x=0;x<args.length;x++) {
			al.add(args[x]);
		}
		new FileCache("Poller test",null,al);
	}
	
	/**
	 * Adds the cache's own checks to rrdd, then a group with one test per path: OK if that folder
	 * exists, ERROR otherwise.
	 */
	public void check(RavaRavaDataData rrdd) {
		RavaRavaDataData ret=new RavaRavaDataData("File Cache");
		if (cache!=null) { cache.check(rrdd); }
		for (int i=0;i<path.size();i++) {
			RavaFileBase base=path.get(i) instanceof RavaFileBase ? (RavaFileBase)path.get(i) : new RavaFileBase(""+path.get(i));
			ret.add(TestCase.get("Path Folder '"+base+"'", base.exists() ? TestCase.Mode.OK : TestCase.Mode.ERROR));
		}
		rrdd.add(ret);
	}

	
}
