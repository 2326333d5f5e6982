/*
 * Writes and deletes the per-server storage file by creating a LocalStorage for the host part of a
 * server string and calling its methods through reflection. Every failure, from URI parsing to the
 * invoked method, is printed and swallowed, so callers get no error.
 */
package com.sytaza.autologin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;

public class SessionStorageHandler {
		
	public static void writeSessionIdToLocalStorage(String session, String server, String pair) {
		try {		
			Class clazz = Class.forName("com.sytaza.autologin.LocalStorage");
			
			if (clazz!=null) {
				
				Object instance = getInstance(server);
				
				Method setProp = clazz.getMethod("setProperty", String.class, String.class);
				
				setProp.invoke(instance, LocalStorage.SERVER, server);
				// LocalStorage replaces this null with the current machine hash, so the file can
				// later pass isPropertyFileValid.
				setProp.invoke(instance, LocalStorage.MACHINE_ID, null);
				setProp.invoke(instance, LocalStorage.PAIR_KEY, pair);
				
				System.out.println("[SessionStorageHandler] Done writing local session storage file");
			}
			
		} catch (Exception e) { e.printStackTrace(); }
	}

	public static void writeFullSessionInfoToLocalStorage(String session, String loginname, String pass, String role, String conf, boolean bom, String server, String pair) {
		try {
			Class clazz = Class.forName("com.sytaza.autologin.LocalStorage");
			
			if (clazz!=null) {
				
				Object instance = getInstance(server);
				
				Method setProp = clazz.getMethod("setProperty", String.class, String.class);
				
				setProp.invoke(instance, LocalStorage.USERNAME, loginname);
				// Passed as given; LocalStorage swaps its character pairs before writing.
				setProp.invoke(instance, LocalStorage.PASSWORD, pass);
				setProp.invoke(instance, LocalStorage.ROLE, role);
				setProp.invoke(instance, LocalStorage.CONFIG, conf);
				// Stored as the text true or false.
				setProp.invoke(instance, LocalStorage.BOM, Boolean.toString(bom));
				setProp.invoke(instance, LocalStorage.SERVER, server);
				setProp.invoke(instance, LocalStorage.PAIR_KEY, pair);

				
				setProp.invoke(instance, LocalStorage.MACHINE_ID, null);
			}
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public static void deleteLocalStorage(String server) {
		try {
			Class clazz = Class.forName("com.sytaza.autologin.LocalStorage");
			
			if (clazz!=null) {
				
				Object instance = getInstance(server);
				
				// A null parameter-type array selects the no-argument method, and a null argument
				// array on invoke calls it with no arguments.
				Method setProp = clazz.getMethod("deleteLocalStorage", null);
				
				setProp.invoke(instance, null);
					
			}
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	///// LOCAL METHODS ///////////////////////////////////
	
	public static Object getInstance(String serverName) throws Exception {
		System.out.println("[SessionStorageHandler] Get storage file for " + serverName);
		String host;
				
		if (serverName!=null) {
			// Read as a URI, as a URL has no handler for lan://; a URI without a host gives "", as a URL does
			URI uri = new URI(serverName);
			// Only the host names the file, so servers that differ only in scheme, port or path
			// share one storage file.
			host = (uri.getHost() != null) ? uri.getHost() : "";
		} else {
			// Leads to the same file the LocalStorage constructor uses for a null server.
			host = "undefined";
		}
		
		Class clazz = Class.forName("com.sytaza.autologin.LocalStorage");
		Constructor constructor = clazz.getDeclaredConstructor(new Class[]{String.class});
		
		return constructor.newInstance(new String[]{host});
	}

}
