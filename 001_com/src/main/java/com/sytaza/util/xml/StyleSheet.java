/*
 * Names one XSL stylesheet and locates its file as a StreamSource for an XSLT transform. Lookup
 * tries the instance's FileCache, then the static cache that every StyleSheet shares and
 * setStaticFileCache sets, then a RavaFile built from the bare name.
 */
package com.sytaza.util.xml;

import com.sytaza.util.filesystem.FileCache;
import com.sytaza.util.filesystem.RavaFile;

import javax.xml.transform.stream.StreamSource;

import solrivex.util.Log;

public class StyleSheet {
	public static boolean debug=false;
	private static FileCache staticFileCache;
	private String xslName;
	private FileCache fileCache;

	public StyleSheet(String xslName, FileCache fileCache) {
		this.xslName=xslName;
		this.fileCache=fileCache;
	}
	
	public StreamSource getStreamSource() throws Exception {
		return getStreamSource(xslName,fileCache);
	}
	
	public String toString() {
		return xslName;
	}
	
	public static StreamSource getStreamSource(String xslName, FileCache fileCache) throws Exception {
		// Example: " main " is trimmed and becomes "main.xsl" before the lookup.
		if( xslName==null  ) return null;
		xslName=xslName.trim();
		if( !xslName.toLowerCase().endsWith(".xsl") ) xslName+=".xsl";

		RavaFile rf=getStyleFile(xslName,fileCache);
		if( debug ) log("use xsl file: '"+xslName+"' -> '"+rf+"'");
		// The else branch runs only when a cache lookup returns null; the name "*.xsl" then yields
		// null and any other name throws.
		if( rf != null	) {
		    return new StreamSource(rf.getFile()); 
        }
		else {
			// if the requested filename is '*.xsl' the call expect 'no xsl file' to be present
			if( xslName!=null && xslName.equals("*.xsl") ) return null;
			if( xslName!=null && xslName.length()>0 ) throw new Exception("no xsl for '"+xslName+"'");
			log("no xsl for '"+xslName+"'");
			return null;
		}
	}
	
	private static void log(String s) {
		Log.log("ConfigFileUsage",10,"[StyleSheet] "+s);
	}

	public static void setStaticFileCache(FileCache fileCache) {
		StyleSheet.staticFileCache = fileCache;
	}

	public static FileCache getStaticFileCache() {
		return staticFileCache;
	}
	
	public static RavaFile getStyleFile(String xslName, FileCache fileCache) throws Exception {
		if( fileCache!=null ) return fileCache.getFile(xslName);
		else if( staticFileCache!=null ) return staticFileCache.getFile(xslName);
		else {
			return new RavaFile(xslName);
		} 
	}
	
	public String getXSLFileName() throws Exception {
		// Gives the text "null" when no file is found; the name is neither trimmed nor extended
		// here.
		return ""+getStyleFile(xslName,fileCache);
	}
}
