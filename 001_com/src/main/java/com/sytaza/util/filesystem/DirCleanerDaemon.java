/*
 * Deletes old files and empty folders below the folder named by the "folder" argument. Each loop
 * rereads the settings from args and computes a cutoff time. It then walks the tree depth first,
 * so children go before their parent and a folder emptied in the same pass can be removed.
 */
package com.sytaza.util.filesystem;

import com.sytaza.util.algorithms.IntegerArrayTools;

import solrivex.util.daemons.SolrivexDaemon;

public class DirCleanerDaemon extends SolrivexDaemon
{
	/**
	 * The root is level 0, so with 2 the root folder and its direct subfolders are never deleted,
	 * only entries from the grandchildren down.
	 */
	private int folderDeleteLevel=2;
	private int fileDeleteLevel=2;
	private int isOldDelta=60 * 60 * 24 * 1000; // Default = 24h
	private long time;
	
	// ----- Init

	
	public static DirCleanerDaemon init(String name,SolrivexDaemon.Args args) {
		return new DirCleanerDaemon(name,args);
	}

	
	private DirCleanerDaemon(String name,SolrivexDaemon.Args args) {
		super(name,args);
		sleepms=6000 * 100; // Sleep by default 10 min
	}

	
	// ----- Loop
	
	
	@Override
	protected String loop() throws Exception {
		loopcounter++;
		stepcounter=0;
		
		String folder=(String)args.get("folder");
		// Rejects a missing name or one under five characters before anything is touched.
		if (folder==null || folder.length()<5) {
			throw new Exception("Folder name too short: "+folder);
		}
		RavaFile f=new RavaFile((String)args.get("folder"));
		folderDeleteLevel=IntegerArrayTools.getInt(args.get("do_not_delete_folders_before_level"),folderDeleteLevel);
		fileDeleteLevel=IntegerArrayTools.getInt(args.get("do_not_delete_files_before_level"),fileDeleteLevel);
		isOldDelta=IntegerArrayTools.getInt(args.get("is_old_delta_ms"),isOldDelta);
		// This is the cutoff. With the default 86,400,000 ms, an entry last modified 25 hours ago
		// has a lastModified below time and may be deleted.
		time=System.currentTimeMillis()-isOldDelta;
		deleteDepthFirst(f,0);
		return null;
	}

	
	protected String deleteDepthFirst(RavaFile f,int level) throws Exception {
		stepcounter++;
		if (f.isDirectory()) {
			RavaFile[] files=f.listFiles();
			if (files!=null) {
				for (RavaFile rf:files) {
					Thread.sleep(yieldms);
					deleteDepthFirst(rf,level+1);
				}
			}
			// The folder is listed again after the recursion, so children deleted just now no
			// longer count and the folder can be seen as empty.
			files=f.listFiles();
			if (level>= folderDeleteLevel && (files==null || files.length==0) && time>f.lastModified()) {
				log10("Delete dir "+f);
				f.delete();
			}
		}
		else {
			if (level>=fileDeleteLevel && time>f.lastModified()) {
				log10("Delete file "+f);
				f.delete();
			}
		}
		return "";
	}


}
