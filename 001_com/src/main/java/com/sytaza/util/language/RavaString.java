package com.sytaza.util.language;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Pure java reprecentation of RavaString, which contains one tag
 * for natural language use. 
 */
public class RavaString implements Serializable, Comparable {

	private String s;
	private Object original;
	private String pre;
	private String post;
	private Object[] args;
	private String prefix;

	/**
	 * @param s translatable term, which is required.
	 */	
	public RavaString(String s, Object original) {
		this("", s, "");
		this.original = original;
	}

	/**
	 * @param s translatable term, which is required.
	 */	
	public RavaString(String s) {
		this("", s, "");
	}

	/**
	 * @param pre constant prefix (not translatable)
	 * @param s translatable term, which is required.
	 * @param post constant postfix (not translatable)
	 */	
	public RavaString(String pre, String s, String post) {
		this.pre = pre;
		this.s = s;
		this.post = post;
	}
	
	public RavaString(String s, Object[] args) {
		this(s);
		this.args = args;
	}
	
	/**
	 * Returns translation (with pre and post).
	 */	
	public String toString() {
		// With args, the translation is a java.text.MessageFormat pattern, where single quotes
		// escape; pre, post and prefix are not applied. A bad pattern returns the unformatted
		// translation.
		if(args != null) {
			String s = Messages.get(this.s);
			try {
				MessageFormat form = new MessageFormat(s);
				return form.format(args);
			} catch(Exception e) {
				return s;
			}
		}
		String s = null;
		// A term already starting with the prefix is translated as is, stripped of the prefix and
		// put in quotes.
		if(prefix != null && this.s.startsWith(prefix)) {
			String sl = Messages.get(this.s);
			if(prefix != null && sl.startsWith(prefix)) sl = sl.substring(prefix.length());
			s = "\"" + sl + "\"";
		} else {
			// Example: prefix "p." and term "x" looks up "p.x"; if missing, get returns "p.x" and
			// stripping leaves "x".
			s = Messages.get((prefix != null ? (prefix + this.s) : ("" + this.s)));
			if(prefix != null && s.startsWith(prefix)) s = s.substring(prefix.length());
		}
		return pre + s + post;
	}
	
	public String getOriginalString() {
		return original != null ? original.toString() : null;
	}
	
	public Object getOriginal() {
		return original;
	}
	
	public int compareTo(Object o) {
		// Compares translated text, so sort order changes with the active language.
		return toString().compareTo(o.toString());
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

}
