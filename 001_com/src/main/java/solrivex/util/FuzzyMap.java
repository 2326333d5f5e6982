/*
 * Looks values up by loosely matched names across three priority tiers, filled by putImportant,
 * put and putLess. Names are normalized by fuzzyTrim on insert and on lookup. With language
 * support, each name's translations from Messages are stored as extra keys for the same value. get
 * returns the first hit, trying exact keys, then keys that start with the name, then keys
 * containing it further in, with each stage checking the tiers from most to least important;
 * getAll gathers every hit in that same order.
 */
package solrivex.util;

import com.sytaza.util.language.Messages;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FuzzyMap <V> {
	
	Map <String, V> mapi = new Hashtable <String, V> ();
	Map <String, V> map = new Hashtable <String, V> ();
	Map <String, V> mapl = new Hashtable <String, V> ();
	private boolean langSupport;
	
	public synchronized void putImportant(String name, V value) {
		put(name, value, mapi);
	}

	public synchronized void put(String name, V value) {
		put(name, value, map);
	}

	public synchronized void putLess(String name, V value) {
		put(name, value, mapl);
	}

	/**
	 * The parameter shadows the map field, so the value goes into whichever tier the caller
	 * passes. Aliases are resolved only at insert time, so languageSupport must be switched on
	 * before the puts it should affect. A failing translation is reported on standard error after
	 * the plain key is already stored.
	 */
	public synchronized void put(String name, V value, Map <String, V> map) {
		map.put(fuzzyTrim(name), value);
		try {
			if (langSupport) {
				String aliases[] = Messages.getAll(name);
				for (int i = 0; aliases != null && i < aliases.length; i++) {
					if (aliases[i] != null)
						map.put(fuzzyTrim(aliases[i]), value);
				}
			}
		}
		catch (Exception e) {
			System.err.println("Failed to translate '" + name + "' " + e);
		}
	}

   /**
    * An exact hit also starts with the name, so the prefix pass adds the same value again and the
    * list can hold duplicates.
    */
   public synchronized List <V> getAll(String name) {
		List <V> l = new ArrayList <V> ();
		name = fuzzyTrim(name);
      V ret;
      ret = mapi.get (name.toLowerCase ());
      if (ret != null) l.add(ret);
      ret = map.get (name.toLowerCase ());
      if (ret != null) l.add(ret);
      ret = mapl.get (name.toLowerCase ());
      if (ret != null) l.add(ret);

      for (String s : mapi.keySet ()) {
         if (s.startsWith (name)) l.add(mapi.get (s));
      }
      for (String s : map.keySet ()) {
         if (s.startsWith (name)) l.add(map.get (s));
      }
      for (String s : mapl.keySet ()) {
         if (s.startsWith (name)) l.add(mapl.get (s));
      }

      for (String s : mapi.keySet ()) {
         if (s.indexOf (name) > 0) l.add(mapi.get (s));
      }
      for (String s : map.keySet ()) {
         if (s.indexOf (name) > 0) l.add(map.get (s));
      }
      for (String s : mapl.keySet ()) {
         if (s.indexOf (name) > 0) l.add(mapl.get (s));
      }
      return l;
   }

	public synchronized V get(String name) {
		name = fuzzyTrim(name);
		V ret;
		ret = mapi.get (name.toLowerCase ());
		if (ret != null) return ret;
		ret = map.get (name.toLowerCase ());
		if (ret != null) return ret;
		ret = mapl.get (name.toLowerCase ());
		if (ret != null) return ret;

		// When several keys share the prefix, which one wins depends on Hashtable iteration order,
		// which is unspecified.
		for (String s : mapi.keySet ()) {
			if (s.startsWith (name)) return mapi.get (s);
		}
		for (String s : map.keySet ()) {
			if (s.startsWith (name)) return map.get (s);
		}
		for (String s : mapl.keySet ()) {
			if (s.startsWith (name)) return mapl.get (s);
		}

		// indexOf > 0 skips position 0, which the prefix pass already covered; "ab" finds "xab"
		// here but not "abc".
		for (String s : mapi.keySet ()) {
			if (s.indexOf (name) > 0) return mapi.get (s);
		}
		for (String s : map.keySet ()) {
			if (s.indexOf (name) > 0) return map.get (s);
		}
		for (String s : mapl.keySet ()) {
			if (s.indexOf (name) > 0) return mapl.get (s);
		}
		return null;
	}

	private void log(String s) {
		Log.log("UTILS", 0, s);
	}
	/**
	 * Trims, lowercases and strips up to three seven-character prefixes in the order custom_,
	 * seacri_, custom_; for example " Custom_Seacri_Custom_Box " becomes "box". A null name throws
	 * NullPointerException.
	 */
	public static String fuzzyTrim(String s) {
		s = s.trim().toLowerCase();
		if (s.startsWith("custom_"))
			s = s.substring(7);
		if (s.startsWith("seacri_"))
			s = s.substring(7);
		if (s.startsWith("custom_"))
			s = s.substring(7);
		return s;
	}
	/**
	 * aktivoi kielituen
	 */
	public void languageSupport(boolean langSupport) {
		this.langSupport = langSupport;
	}
}
