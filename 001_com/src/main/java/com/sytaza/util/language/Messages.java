package com.sytaza.util.language;

import com.sytaza.util.text.StringList;

import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import solrivex.util.Lang;
import solrivex.util.Log;

/**
 * Messages handle class. 
 *
 * Developer don't have to create any instance of this class. All functions and 
 * method are declared as static. No singleton pattern is used.
 */
public class Messages {

	/**
	 * Registered listeners.
	 */
	private static final Map listeners = Collections.synchronizedMap(new WeakHashMap());

	/**
	 * Language list bundle.
	 */
	private static RavaBundle languages;

	/**
	 * Translated text bundle.
	 */
	private static RavaBundle messages;

	/**
	 * One bundle per language, built on the first getAll call and never rebuilt.
	 */
	private static RavaBundle[] allMessages;

	/**
	 * Actual language. 
	 */
	private static String language;

	/**
	 * Place from where to read language.properties files.
	 */
	private static URL url;
	
	/**
	 * Read once at class load; setLanguage does not change it.
	 */
	private static Locale currentLocale = Locale.getDefault(Locale.Category.FORMAT);

	/**
	 * Debug scrambling of looked-up text; mess wins when both are set.
	 */
	public static boolean mess = false;
	public static boolean mess2 = false;

	public static boolean debug = false;

	/**
	 * Initialization. Must be called at very beginning (basic init).
	 *
	 * Creates and loads "languages.properties" from the base URL u.
	 * Calls setLanguage(null).
	 * If can't find - throws Exception.
	 *
	 * @param u URL location of "languages.properties" file base. 
	 * @return always true
	 * @throws Exception if "languages.properties" can't be read
	 */
	public static boolean initMessages(URL u) throws Exception {
		// u is joined by plain string concatenation, so it must end with a path separator. It is
		// read before url is set, and setLanguage(null) below needs it for the "default" key.
		languages = new RavaBundle(new URL(u+ "languages.properties"));
		url = u;
		setLanguage(null);
		// Routes solrivex Lang lookups to this class; get(s, def) returns def only when the tag is
		// missing.
		Lang.provider = new Lang.Provider() {
			public String get(String s) {
				return Messages.get(s);
			}

			public String get(String s, String def) {
				String ret = Messages.getOrNull(s);
				if(ret != null) return ret;
				else return def;
			}

		};
		return true;
	}
	
	/**
	 * Gives value of tag (must be available.. otherwise returns null).
	 *
	 * @param s Tag to be looked for the messages. 
	 * @return Value of the given tag.
	 */
	public static String getOrNull(String s) {
		return getOrNull(s, messages);
	}

	public static String getOrNull(String s, RavaBundle bundle) {
		if(bundle != null) {
			String ret = bundle.getString(s, null);
			if(ret != null) return ret;
		}
		return null;
	}

	/**
	 * Gets messages for the given tag. If not available, gives the tag "s" itself
	 * (never null).
	 *
	 * @param s Tag to be looked for the messages. 
	 * @return Message for the given tag.
	 */
	public static String get(String s) {
		return get(s, true);
	}

	public static String get(String s, RavaBundle bundle) {
		return get(s, true, null, bundle);
	}

	/**
	 * Gets messages for the given tag. If not available, gives the tag "s" itself
	 * (never null).
	 *
	 * @param s Tag to be looked for the messages. 
	 * @param b Whether the debug scrambling (mess, mess2) may be applied.
	 * @return Message for the given tag.
	 */
	public static String get(String s, boolean b) {
		return get(s, b, null);
	}

	private static String get(String s, boolean b, Object[] o) {
		return get(s, b, o, messages);
	}

	private static String get(String s, boolean b, Object[] o, RavaBundle bundle) {
		if(bundle != null) {
			String ret = bundle.getString(s, o);
			if(ret != null) {
				// Parameterised lookups pass false, so scrambling never reaches formatted text.
				if(b) {
					if(mess) return suffle(ret);
					else if(mess2) return suffle2(ret);
				}
				return ret;
			}
		}
		// A missing tag, or no bundle at all, returns the tag itself.
		return s;
	}

	/**
	 * Gives Translation (i.e. message) for "s1.s2". If no messages are loaded, gives "s1" + "." + "s2".
	 * If s1.s2 is not to be found, gives the translations of s1 and s2 joined with ".".
	 *
	 * @param s1 First part of the tag.
	 * @param s2 Second part of the tag.
	 * @return Message for the given tag ("s1.s2").
	 */
	public static String get(String s1, String s2) {
		if(messages == null) return s1 + "." + s2;
		String s3 = get(s1 + "." + s2);
		// Example: get("a", "b") returns the text for "a.b" if found, else get("a") + "." +
		// get("b"). A translation equal to its own tag counts as not found.
		if(!s3.equals(s1 + "." + s2)) return s3;
		return get(s1) + "." + get(s2);
	}

	/**
	 * Gives translated message, with given parameters. Parameters are put to translation with
	 * {0}..{1}.. tags.
	 *
	 * @param s Tag to be looked for the messages. 
	 * @param o Objects, to be applied to the tag.
	 * @return Message for the given tag.
	 */
	public static String get(String s, Object[] o) {
		return get(s, false, o);
	}

	/**
	 * Returns all instances of term
	 *
	 * @param s Tag to be looked for the messages. 
	 * @return all found values for the given tag.
	 */
	public static synchronized String[] getAll(String s) throws Exception {
		// getBundle goes through setLanguage(lang, null), so building the cache notifies listeners
		// each time; the language field is restored to the active language afterwards.
		if(allMessages == null) {
			String[] langs = getLanguages();
			String active = language;
			allMessages = new RavaBundle[langs.length];
			for(int i=0; i<langs.length; i++) {
				allMessages[i] = getBundle(langs[i]);
			}
			language = active;
		}
		String[] ret = new String[allMessages.length];
		for(int i=0; i<allMessages.length; i++) {
			// Entries follow getLanguages order; a language without the tag gives null.
			ret[i] = (allMessages[i] == null) ? null : allMessages[i].getString(s, null);
		}
		return ret;
	}

	/**
	 * Getter method for languages (from languages.properties#list). If not found, default value 
	 * is english.
	 *
	 * @return All the languages available
	 */
	public static synchronized String[] getLanguages() {
		if(languages == null) {
			return new String[] { "en" };
		}
		String s = languages.getString("list");
		if(s == null) {
			return new String[] { "en" };
		}
		return StringList.stringToArray(s);
	}

	/**
	 * Gives the comma separated language list (languages.properties#list).
	 *
	 * @return The language list
	 */
	public static synchronized String getLanguageList() {
		// Assumes initMessages has run; returns null if languages.properties has no "list" key.
		return languages.getString("list");
	}

	/**
	 * Gives full, human language description.
	 *
	 * @param s Language key
	 * @return The language name. Like "English".
	 */
	public static synchronized String getLanguageDescr(String s) {
		return languages.getString(s);
	}

	/**
	 * Getter method for active language.
	 *
	 * @return The active language.
	 */
	public static synchronized String getLanguage() {
		return language;
	}
	
	/**
	 * Getter method for current Locale
	 *
	 * @return the current (default format) Locale
	 */
	public static Locale getLocale() {
		return currentLocale;
	}

	/**
	 * Setter method. Loads language values and calls language change notifier. 
	 *
	 * @param lang Language to load and change for active.
	 */
	public static synchronized void setLanguage(String lang) {
		messages = setLanguage(lang, messages);
	}

	/**
	 * Setter method. Loads language values and calls language change notifier. 
	 *
	 * @param lang Language to load and change for active.
	 * @param bundle Bundle to be cleared and reloaded, or null for a new one.
	 * @return loaded bundle
	 */
	protected static synchronized RavaBundle setLanguage(String lang, RavaBundle bundle) {
		if(bundle != null) bundle.clear();
		// null means the "default" entry of languages.properties.
		if(lang == null) lang = languages.getString("default");
		language = lang;

		// Example: "fi_x" loads language.properties, language_fi.properties, then
		// languagex_fi.properties into one bundle; later files override earlier keys. A key
		// without "_", or with "_" only at position 0, loads only one file.
		int index = lang.indexOf("_");
		if(index > 0) {
			String langBase = lang.substring(0, index);
			String langCustom = lang.substring(index + 1);
			bundle = setLanguageX(null, bundle);								// common language file
			bundle = setLanguageX("_" + langBase, bundle);						// base language
			bundle = setLanguageX(langCustom + "_" + langBase, bundle);			// custom additions for base language
		} else {
			bundle = setLanguageX("_" + lang, bundle);							// base language
		}
		// Listeners are notified after loading, on their own thread.
		notifyLanguageChange(); // Notify all Listeners.
		return bundle;
	}

	private static synchronized RavaBundle setLanguageX(String lang, RavaBundle bundle) {		
		// A failed load is only logged; the bundle comes back unchanged, and is null if the first
		// file of a new bundle failed.
		String s = url + "language" + ((lang == null) ? "" : lang) + ".properties";
		try {
			if(bundle != null) bundle.append(new URL(s));
			else bundle = new RavaBundle(new URL(s));
		} catch(Exception e) {
			log("Can't set language '" + lang + "': " + e);
			if(debug) e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Adds a new listener to messages system. Use this, if your component must always be 
	 * synchronized with language.
	 *
	 * @param m MessagesLister to be added to listeners
	 */
	public static void addMessagesListener(MessagesListener m) {
		synchronized(listeners) {
			// Weak keys: a listener with no other strong reference is dropped without notice.
			listeners.put(m, null);
		}
	}

	/**
	 * Remove new listener from messages system. 
	 *
	 * @param m MessagesLister to be removed from listeners
	 */
	public static void removeMessagesListener(MessagesListener m) {
		synchronized(listeners) {
			listeners.remove(m);
		}
	}

	/**
	 * Notify all "listener" components of language change. Developer can use this, but normally 
	 * it is triggered by setLanguage method!
	 */
	public static void notifyLanguageChange() {
		try {
			// Every notification runs on a new thread, not the Swing event thread, and order among
			// listeners is not defined.
			new Thread() {
				public void run() {
					// Snapshot of the keys, so listeners can register or unregister while being
					// notified; one failing listener does not stop the rest.
					Object[] o = listeners.keySet().toArray();
					for(int x=0; (o != null && x<o.length); x++) {
						try {
							MessagesListener ml = (MessagesListener)o[x];
							if(ml != null) ml.LanguageChanged();
						} catch(Exception e) {
							log("Error: " + e.getMessage());
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String suffle(String s) {
		if(s == null || s.length() == 0) return s;
		StringBuffer sb = new StringBuffer(s);
		// Each round continues with even chance and either deletes a character, swaps two
		// neighbours, or doubles one.
		while(getRandom(0,1) == 0) {
			if(sb.length() <= 1) break;
			int op = getRandom(0,2);
			if(op == 0) {
				sb.deleteCharAt(getRandom(0,sb.length()-1));
			} else if(op == 1) {
				int j = getRandom(0,sb.length()-2);
				char c = sb.charAt(j);
				sb.setCharAt(j, sb.charAt(j+1));
				sb.setCharAt(j+1, c);
			} else if(op == 2) {
				int j = getRandom(0,sb.length()-1);
				sb.insert(j, sb.charAt(j));
			}
		}
		return sb.toString();
	}

	private static String suffle2(String s) {
		// Only text of 5 to 49 characters is scrambled.
		if(s == null || s.length() <= 4) return s;
		if(s.length() >= 50) return s;
		StringBuffer sb = new StringBuffer(s);
		for(int i=2; i<s.length()-1; i++) {
			int x = getRandom(1,i);
			int y = i;
			// Stops at the first character whose successor is not a letter; index 0 is never
			// moved, as x starts at 1.
			if(!Character.isLetter(sb.charAt(i+1))) break;
			char c = sb.charAt(x);
			sb.setCharAt(x, sb.charAt(y));
			sb.setCharAt(y, c);
		}
		return sb.toString();
	}
	
	private static int getRandom(int a, int b) {
		// Range is inclusive of both ends: getRandom(0, 2) yields 0, 1 or 2; if b < a it returns
		// a.
		b++;
		if((a-b) >= 0) return a;
		return ((int)(Math.random()*(b-a))%(b-a)) + a;
	}

	private static void log(String s) {
		Log.log("[Messages]", 10, s);
	}

	public static RavaBundle getBundle(String lang) throws Exception {
		// Loads into a new bundle and leaves messages as it is, but still sets the language field
		// and notifies listeners.
		return setLanguage(lang, null);
	}
}
