/*
 * Resolves XSL stylesheet names to files, looking first in a style subdirectory and then in each
 * parent directory of it. It returns either the relative name it found or a StyleSheet for that
 * name. Lookups go through StyleSheet.getStyleFile with this provider's FileCache, which falls
 * back to the global cache or a plain file when none is set. Names that could not be resolved are
 * collected in failed, and check reports them together with the language and the cache setup.
 */
package com.sytaza.util.xml;

import com.sytaza.util.RFException;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.FileCache;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.testing.TestCase;

import java.util.Vector;

import solrivex.util.Log;

public class StyleProvider {
	private String next;
	private String preferred;
	private String language;
	private FileCache fileCache;
	private Vector<String> failed=new Vector<String>();
	private String initS;

	public StyleProvider() {
		initS="empty";
	}
	public StyleProvider(FileCache fileCache) {
		initS="FileCache "+fileCache;
		this.fileCache=fileCache;
	}
	
	public StyleProvider(StyleProvider sp) {
		initS="StyleProvider "+sp;
		fileCache=sp.fileCache;
		// Shares the same failed list object, so a failure seen by either provider shows up in
		// both reports; language and the subdirectory settings are not taken over.
		failed=sp.failed;
	}

	public StyleSheet getSS(String name) throws Exception {
		return getSS(name,null);
	}

	public String get(String name) throws Exception {
		return get(name,null);
	}

	public StyleSheet getSS(String name, String style) throws Exception {
		return getStyleSheet(get(name,style));
	}
	public String get(String name, String style) throws Exception {
		// Appends .xsl when it is absent, so "main" and "main.xsl" resolve alike.
		if( !name.toLowerCase().endsWith(".xsl") ) name+=".xsl";
		boolean myE=false;
		try {
			if( name!=null ) name=name.trim();
			String file=getFile(name,style);
			
			log("style: "+style+" name: "+name+"-> file: "+file);
			
			// A missing file is an error only for a real style; with no style, an empty style or
			// "*", null is returned. The catch below also sees this exception, so the miss is
			// recorded in failed.
			if( file==null && style!=null && style.length()!=0 && !style.equals("*") ) throw new RFException(115004,new String[]{name});
			return file;
		}
		catch(Exception e) {
			// Each style and name pair is recorded once, for example "[PATH]/a/b/main.xsl".
			String s="[PATH]/"+style+"/"+name;
			if( !failed.contains(s) ) failed.add(s);
			log("error: "+e);
			throw e;
		}
	}

	public void reset() {
		setPreferred("");
		setLanguage("");
	}

	public void setNext(String subDir) {
		next=subDir;
	}
	public void setPreferred(String subDir) {
		preferred=subDir;
	}
	public void setLanguage(String lang) {
		language=lang;
	}
	
	private StyleSheet getStyleSheet(String xslFileName) throws Exception {
		StyleSheet ret=new StyleSheet(xslFileName,fileCache);
		log("file: "+ret);
	    return ret;
	}

	/**
	 * Example: style "a/b" with name "x.xsl" tries "a/b/x.xsl", then "a/x.xsl", and stops at "a",
	 * which has no separator; the bare name is tried only when style is null. The later of the
	 * last '\' and the last '/' marks the parent. Without any FileCache the first candidate is
	 * always accepted, since getStyleFile then returns a RavaFile built from the name, never null.
	 */
	private String getFile(String name,String style) throws Exception {
		if( style==null ) {
			RavaFile rf=StyleSheet.getStyleFile(name,fileCache);
			if( rf!=null ) return name;
		} else {
			String subName=style+"/"+name;
			RavaFile rf=StyleSheet.getStyleFile(subName,fileCache);
			if( rf!=null ) return subName;
			int i=style.lastIndexOf("\\");	
			int j=style.lastIndexOf("/");	
			if( j>i ) i=j;
			if( i>=0 ) return getFile(name,style.substring(0,i));					
		}
		
		return null;
	}

	private static void log(String s) {
		Log.log("ConfigFileUsage",10,"[StyleProvider] "+s);
	}
	
	public void check(RavaRavaDataData rrdd) {
		RavaRavaDataData ret=new RavaRavaDataData("XSLT Style Provider");
		ret.add(TestCase.get("Language",TestCase.Mode.OK,language));
		ret.add(TestCase.get("Provider", TestCase.Mode.OK,this+" init:"+initS));
		// Adds one ERROR entry per recorded failure, each carrying the whole list.
		for(String s : failed ) {
			ret.add(TestCase.get("Some XSL Files Not Found",TestCase.Mode.ERROR,failed));
		}
		rrdd.add(ret); 
		if( fileCache!=null ) {
			ret.add(TestCase.get("Configured XSL Path",TestCase.Mode.OK));
			fileCache.check(rrdd);
		}
		else {
			ret.add(TestCase.get("No Configured XSL Path",TestCase.Mode.OK,"use global config"));
			// Stores the global cache in this provider, so later lookups pass it explicitly.
			fileCache=StyleSheet.getStaticFileCache();
			if( fileCache!=null ) {
				fileCache.check(rrdd);
			} else ret.add(TestCase.get("No global Path",TestCase.Mode.WARNING));
		}
	}
		
}
