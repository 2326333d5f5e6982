/*
 * Holds translations as a key-to-text table read from properties-style files at URLs, where a
 * later appended file overrides earlier keys. Keys are stored trimmed and lowercased and looked up
 * the same way, and texts may carry {0}, {1} placeholders filled from an argument array.
 */
package com.sytaza.util.language;

import com.sytaza.util.text.RavaReader;
import com.sytaza.util.text.StringTools;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

public class RavaBundle {

	private Hashtable ht = new Hashtable();
	public static boolean debug = false;

	/**
	 * Reads translations from the given URL.
	 */
	public RavaBundle(URL url) throws Exception {
		readFromUrl(url, false);
	}

	/**
	 * Copies the translations of another bundle.
	 */
	public RavaBundle(RavaBundle orig) throws Exception {
		// Copies each pair into this bundle's own table, so a later put or clear on either bundle
		// leaves the other unchanged.
		for(Object o : orig.ht.keySet()) {
			ht.put(o, orig.ht.get(o));
		}
	}

	/**
	 * Gives all translation keys.
	 */
	public Set keys() {
		return ht.keySet();
	}

	/**
	 * Gives translation for the given key, or null.
	 */
	public String getString(String s) {
		return getString(s, null);
	}

	public String getString(String sName, Object[] os) {
		if(sName == null) return null;
		sName = sName.trim();
		String s = sName.toLowerCase();
		String ret = (String)ht.get(s);
		if(ret == null) {
			// A missing key such as "Custom_Foo" falls back to the text after the seven-character
			// prefix, "Foo", keeping the caller's case; image, big_image and color keys get null
			// instead.
			if(s.startsWith("custom_") && !s.endsWith(".image") && !s.endsWith(".big_image") && !s.endsWith(".color"))
				return sName.substring(7);
			return null;
		} else {
			if(os != null) {
				for(int i=0; i<os.length; i++) {
					// A null argument leaves its placeholder in the text.
					if(os[i] != null)
						ret = StringTools.replaceAll(ret, "{" + i + "}", os[i].toString());				
				}
			}
			return ret;
		}
	}

	public Enumeration getKeys() {
		return null;
	}

	public void append(URL url) throws Exception {
		if(url != null) readFromUrl(url, true);
	}

	private void readFromUrl(URL url, boolean append) throws Exception {
		log("---------------");
		String data = RavaReader.readURL(url, "UTF-8");
		StringReader sr = new StringReader(data);
		LineNumberReader lnr = new LineNumberReader(sr);
		String line = lnr.readLine();
		int counter = 0;
		while(line != null) {
			int i = line.indexOf("=");
			// Only the first '=' splits a line, and lines without one or starting with it are
			// skipped; a literal backslash-n in the value becomes a newline.
			if(i > 0) {
				counter++;
				String name = line.substring(0,i);
				String value = line.substring(i+1);
				name = name.trim().toLowerCase();
				value = value.trim();
				value = StringTools.replaceAll(value, "\\n", "\n");
				ht.put(name, value);
			}
			line = lnr.readLine();
		}
		log((append ? "append" : "read") + " " + counter + " translations from: " + url);
		log("---------------");
	}
	
	/**
	 * Stores the name unchanged, so getString, which trims and lowercases, finds it only if the
	 * name already is.
	 */
	public void put(String name, String value) {
		ht.put(name, value);
	}

	private static void log(String s) {
		if(debug) System.out.println("[RavaBundle] " + s);
	}

	public int getSize() {
		return(ht != null ? ht.size() : 0);
	}
	
	public void clear() {
		try {
			ht.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
