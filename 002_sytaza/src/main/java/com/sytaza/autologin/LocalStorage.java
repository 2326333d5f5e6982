/*
 * Keeps login settings for one server in a key=value text file in the user's home directory.
 * getProperty reads the whole file again on every call, and setProperty rewrites the whole file
 * after every change. A small inner map class parses and writes the lines. The outer class handles
 * some keys itself: the password is stored with adjacent characters swapped, the machine key
 * always gets a hash of the current environment, and the file-created key reports the file's
 * modification time. isPropertyFileValid compares the stored hash with a freshly computed one.
 */
package com.sytaza.autologin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

/**
*	Description: Local storage implementation class
**/

public class LocalStorage {
	
	private File file;
	/**
	 * Set once in the constructor from whether the file existed then; creating the file later in
	 * readProperties does not update it.
	 */
	private boolean propertiesAvailable = false;
	
	/**
	 * Null until the first read. getProperty replaces it from disk on every call, but setProperty
	 * reads only when nothing is loaded.
	 */
	private StorageProperties props;
	
	private String bundleLocation;
	
	public static final String USERNAME = "loginname";
	public static final String PASSWORD = "password";
	public static final String ROLE 	= "role";
	public static final String CONFIG = "configuration";
	public static final String BOM = "bom";

	public static final String MACHINE_ID = "machine";
	public static final String PAIR_KEY = "pair";
	public static final String SERVER = "server";
	public static final String FILE_CREATED = "filecreated";

	////////////////////////////////////////////////////
	
	public LocalStorage(String server) {
		// The server text goes between the fixed prefix and suffix, so server "box1" gets its own
		// file in user.home; a null server shares the file of the literal name "undefined".
		if (server!=null) {
			bundleLocation = System.getProperty("user.home") + System.getProperty("file.separator") + "auric." + server + ".properties";
		} else {
			bundleLocation = System.getProperty("user.home") + System.getProperty("file.separator") + "auric.undefined.properties";
		}
		
		file = new File(bundleLocation);
		propertiesAvailable = file.exists();
	}
	
	public boolean isPropertiesAvailable() {
		return propertiesAvailable;
	} 
	
	// the stored machine id must match the id of the current machine
	public void isPropertyFileValid()	throws Exception {
		// reads the local file
		String savedMachineId = getProperty(MACHINE_ID); 
		// Both ids come from getMachineID, so they match only while every environment variable and
		// system property hashed there is unchanged.
		String currentMachineId = getMachineID(); 
		
		// a missing or empty machine id is invalid as well as a different one
		if (savedMachineId == null || currentMachineId == null || savedMachineId.length() <= 0	|| currentMachineId.length() <= 0)	{
			throw new Exception("Invalid local property file");
		} 
		else if (!savedMachineId.equals(currentMachineId))	{
			throw new Exception("Invalid local property file");
		}
	}
	
	private void readProperties()	{
		props = new StorageProperties();
		
		try {
			file = new File(bundleLocation);

			if (!file.exists()) {
				// A missing file is created empty because File.canWrite is false for a file that
				// does not exist, and flush would otherwise never write it.
				file.createNewFile();
			} else if (file.canRead()){
				props.load(file);
			} else {
				log("Unable to load or initialize local storage");
			}
			
		} catch (Exception e) {
			log("Error reading/creating local storage " + bundleLocation);
			e.printStackTrace();
		}
	}
	
	public String getProperty(String name)
	{
		readProperties();
		
		// decode swaps the pairs back, because swapping adjacent pairs twice restores the original
		// string.
		if (name.equals(PASSWORD))
		{
			String ret = null;
			String pass = props.getProperty(PASSWORD);
			if (pass != null)
			{
				ret = decode(pass);
				return ret;
			}
			else 
			{
				return null;
			}
		}
		else if (name.equals(FILE_CREATED))
		{
			// The stored value is ignored; the answer is the file's last-modified time in
			// milliseconds, as text.
			return getCreatedTime()+"";
		}
		return (props != null ? props.getProperty(name) : null);
	}
	
	public void setProperty(String name, String value)
	{	
		// Because it reads only when nothing is loaded, successive calls add to the same in-memory
		// map, and each flush writes all of it.
		if (props == null)
		{
			readProperties();
		}
		
		if (props != null)
		{
			if (name.equals(PASSWORD))
			{
				String val = decode(value);
				props.setProperty(name, val);
			}
			else if (name.equals(MACHINE_ID)) // Machine Id
			{
				// The passed value is ignored and the current environment hash is stored, which is
				// why callers pass null.
				props.setProperty(MACHINE_ID, getMachineID());
			}
			else
			{
				// null (automatic role or client configuration) is kept as empty, not as "null"
				props.setProperty(name, value == null ? "" : value);
			}
		}
		// Runs after every set, so the file is rewritten once per key; a failed write is only
		// logged or printed, never thrown.
		flush();
	}
	
	private void flush()
	{
		try {
			if (props != null && file != null && file.canWrite())
			{	
				props.store(file);
			}
			else
			{
				log("Storage file doesn't exists or cannot be written to");
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void dumpProperties()
	{
		readProperties();
		props.list(System.out);
	}
	
	public void deleteLocalStorage() {
		try {
			// Only the file is removed; a map already in memory stays, but flush will not write it
			// back while the file is missing.
			if (file != null && file.exists()) {
				file.delete();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private String getMachineID()
	{
		// The parts are joined with dots, and an unset variable such as COMPUTERNAME adds the text
		// "null" rather than failing.
		StringBuffer sb = new StringBuffer();
				
	    // Get Envinronment info
	    sb.append(System.getenv("COMPUTERNAME") + ".");
	    sb.append(System.getenv("USERDOMAIN") + ".");
	    sb.append(System.getenv("USERNAME") + ".");
	 
    	//Now get OS info
		sb.append(System.getProperty("os.name")  + ".");
		sb.append(System.getProperty("os.version")  + ".");
		
	    //and the current user name ;)
		sb.append(System.getProperty("user.name")  + ".");
		sb.append(System.getProperty("user.home")  + ".");

		return getMD5String(sb.toString().toLowerCase());
	}
	
	/**
	 * Returns the MD5 digest as hex built byte by byte; if MD5 is unavailable, the input is
	 * returned unhashed.
	 */
	public String getMD5String(String input)
	{
	
		MessageDigest md;
		try {
			md = MessageDigest.getInstance( "MD5" );
			md.update( input.getBytes() );
			byte[] digest = md.digest();
			  String ret = "";
			  for( int x=0; x<digest.length; x++ )
			  {
			    // Masking with 0xFF gives the unsigned byte, so byte -1 prints "ff" rather than a
			    // negative value.
			    ret += Integer.toHexString( digest[x]&0xFF );
			  }
			  if( ret.length()==1 )
			  {
			    ret = "0" + ret;
			  }
			  return ret;
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			return input;
		}
	}
	
	/**
	 * Swaps each adjacent pair of characters, so the same method both stores and restores the
	 * password: "abcde" becomes "badce".
	 */
	public String decode(String value)
	{
		StringBuffer ret = new StringBuffer();
		for (int x=0; x<value.length()-1; x+=2)
		{
			ret.append(value.charAt(x+1));
			ret.append(value.charAt(x));
		}
		if (ret.length() != value.length())
		{
			// If the string length is odd, append the last character
			ret.append(value.substring(value.length()-1));
		}
		return ret.toString();
	}
	
	////////////////////////////////////////////////////
	
	public long getCreatedTime()
	{
		if (file != null)
		{
			return file.lastModified();
		}
		return 0;
	}
	
	////////////////////////////////////////////////////
	
	private void log(String message) 
	{
		System.out.println("[LocalStorage] " + message);
	}
	
	////////////////////////////////////////////////////
	
	private static class StorageProperties {
		/**
		 * Maps keys to value strings; store writes them in HashMap iteration order, not in the
		 * order they were read.
		 */
		private HashMap map;
		
		private void load(File file) throws Exception  {
			if (map == null) {
				map = new HashMap();
			}
			
			String line;
			
			BufferedReader reader = new BufferedReader(new FileReader(file));
			while ((line=reader.readLine())!=null) {
				if (line!=null) {
					// Splits only at the first '=', so a value may contain '='. A line without '='
					// maps the whole line to an empty value, and an empty line adds an empty key.
					String splitter[] = line.split("=",2);
					map.put(splitter[0], splitter.length >= 2 ? splitter[1] : "");
				}
			}
			reader.close();
		}
		
		private String getProperty(String prop) {
			return map!=null ? (String)map.get(prop) : null;
		}
		
		
		
		private void list(PrintStream out) {
			out.println(map);
		}

		private void setProperty(String name, String val) {
			if (map==null) {
				map=new HashMap();
			}
			map.put(name, val);
		}

		private void store(File file) throws Exception {
		
			if (map==null || file==null) {
			
				return;
			
				}
			
			// FileWriter truncates the file, so every store writes the full map, one line per
			// entry.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				out.println (key + "=" + map.get(key));
			}
			out.flush();
			out.close();
		}
	}

}
