/*
 * Mirrors a document link tree onto local folders: each keeper wraps one folder, and refresh
 * searches for documents linked to a key and descends into a subfolder named after each child key
 * that reports children. Missing folders are created along the way.
 */
package com.sytaza.app.dms.layers.layer5.control.files;

import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFile;

import java.util.Enumeration;

public class FolderKeeper
{
	/**
	 * RavaFile corresponding to the real folder on disk
	 */
	private RavaFile f;

	/**
	 * Only wraps the path; the disk is not touched until refresh.
	 */
	public FolderKeeper(String folder)
	{
		super();
		f = new RavaFile(folder);
		log("folder name: "+folder);
	}
	public void setDocKey(int docKey){

	}
	public void refresh(Application app) throws Exception
	{
		// start from a fixed top-level document key
		refresh(app,1000016887,f);
	}

	/**
	 * The folder is created before searching, so each visited level exists even when the search
	 * finds nothing. Each result must carry DocKey as an integer, and a HasChildren value that
	 * cannot be read as a boolean counts as false.
	 */
	private static void refresh(Application app, int docKey, RavaFile rf) throws Exception
	{
		if (!rf.exists())
		{
			log("make: "+rf);
			rf.mkdirs();
		}
		RavaRavaDataData sac = new RavaRavaDataData("criteria");
		RavaIntegerData rsd = new RavaIntegerData("LinkTo",docKey);
		sac.add(rsd);
		RavaRavaDataData sah = new RavaRavaDataData("header");
		sah.add(new RavaStringData("DocDescr"));
		sah.add(new RavaStringData("ArchiveMD5"));
		sah.add(new RavaStringData("HasChildren"));
 
		Enumeration enume = SearchAdapter.search(app.layer.layer4,app.session, sac, sah);
		log("refresh");
		while (enume.hasMoreElements())
		{
			Object o = enume.nextElement();
			RavaRavaDataData rrdd = (RavaRavaDataData) o;
			int cDocKey =((RavaIntegerData) rrdd.get("DocKey")).getIntValue();
			if (RavaBooleanData.getBoolean(""+rrdd.get("HasChildren"),false))
			{
				log("check subfolder");
				// A child key of 42 found under folder F is refreshed into F/42, recursing as deep
				// as the links go.
				refresh(app,cDocKey, new RavaFile(rf,""+cDocKey));
			}
			log("found: "+rrdd);
		}
	}

	public static void log(String s)
	{
		System.out.println("[FolderKeeper] "+s);
	}
}
