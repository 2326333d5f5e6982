/*
 * Blocks until a file's modification time differs from lastMod, or from its current time when
 * lastMod is negative, checking after each Sleeper pause and returning the new time.
 */
package com.sytaza.util.cache;

import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.threads.Sleeper;

import java.io.File;

public class FileModifyPoll{
    public static long waitUntilChanged(RavaFile rf, long lastMod) throws Exception{
	File   f    = rf.getFile();
	if(lastMod < 0){
	    lastMod = f.lastModified();
	}
	while(true){
	    Sleeper.sleep(10000);
	    long fLastMod = f.lastModified();
  	if(lastMod != fLastMod){
	    return fLastMod;
	}
	}
    }
}
