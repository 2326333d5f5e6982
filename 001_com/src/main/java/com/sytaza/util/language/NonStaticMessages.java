/*
 * Wraps the static Messages lookups around a per-instance bundle and language, so one object can
 * translate into its own language; setLanguage still goes through Messages.setLanguage, which also
 * sets the shared active language and notifies registered listeners.
 */
package com.sytaza.util.language;

import java.net.URL;

public class NonStaticMessages {

	boolean inited = false;
	String language;
	RavaBundle messages;
	
	private boolean initMessages(URL u) throws Exception {
		if(inited) return false;
		return Messages.initMessages(u);
	}
	
	public String getOrNull(String s) {
		return Messages.getOrNull(s, messages);
	}
	
	public String get(String s) {
		return get(s, true);
	}
	
	/**
	 * With gimmeSomeThing true a missing tag yields the tag itself; with false it yields null.
	 */
	public String get(String s, boolean gimmeSomeThing) {
		String ret = null;
		if(messages == null) {
			ret = gimmeSomeThing ? s : null;
		} else {
			if(gimmeSomeThing) ret = Messages.get(s, messages);
			else ret = Messages.getOrNull(s, messages);
		}
		return ret;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String[] getLanguages() {
		return Messages.getLanguages();
	}
	
	public String getLanguageDescr(String s) {
		return Messages.getLanguageDescr(s);
	}
	
	public NonStaticMessages(URL u, String s) throws Exception {
		if(u != null) initMessages(u);
		setLanguage(s);
	}
	
	public void setLanguage(String s) {
		language = s;
		messages = Messages.setLanguage(language, messages);
	}
	
}
