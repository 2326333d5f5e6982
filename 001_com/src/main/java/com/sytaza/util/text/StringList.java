/*
 * Holds an ordered list of strings with a one-character separator and converts between that list,
 * delimited strings, arrays and Vectors. Instance methods edit a Vector through 1-based positions.
 * Static helpers work directly on delimited strings, where getSize and getEntry together drive
 * stringToArray and contains. The SQL helpers render values as literals to show a parameterised
 * query with its arguments filled in.
 */
package com.sytaza.util.text;

import java.lang.reflect.Array;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringList {
	public static final char DEFAULT_SEPARATOR = ',';

	/**
	 * Backing store; each positional accessor below turns its 1-based position into Vector's
	 * 0-based one.
	 */
	private Vector strings = new Vector();

	private char separator;

	public StringList() {
		this((String) null, DEFAULT_SEPARATOR);
	}

	public StringList(char separator) {
		this((String) null, separator);
	}

	public StringList(String list) {
		this(list, DEFAULT_SEPARATOR);
	}

	public StringList(String list, char separator) {
		this.separator = separator;
		if (list == null) {
			return;
		}

		// StringTokenizer skips empty tokens, so "a,,b" yields two entries here, although the
		// static getSize counts three.
		StringTokenizer tokenizer = new StringTokenizer(list, separator + "");
		while (tokenizer.hasMoreTokens()) {
			strings.add(tokenizer.nextToken());
		}
	}

	public StringList(String[] array) {
		this(array, DEFAULT_SEPARATOR);
	}

	public StringList(String[] array, char separator) {
		this.separator = separator;
		for (int i = 0; i < array.length; i++) {
			strings.add(array[i]);
		}
	}

	public StringList(Vector vector) {
		this(vector, DEFAULT_SEPARATOR);
	}

	public StringList(Vector vector, char separator) {
		this.separator = separator;
		for (int i = 0; i < vector.size(); i++) {
			strings.add((String) vector.elementAt(i));
		}
	}

	public String toString() {
		StringBuffer string = new StringBuffer();
		if (strings.size() > 0) {
			string.append((String) strings.elementAt(0));
		}
		for (int i = 1; i < strings.size(); i++) {
			string.append(separator + (String) strings.elementAt(i));
		}
		return string.toString();
	}

	public int size() {
		return strings.size();
	}

	public String getString() {
		return toString();
	}

	public String[] getStrings() {
		String[] array = new String[strings.size()];
		for (int i = 0; i < strings.size(); i++) {
			array[i] = (String) strings.elementAt(i);
		}
		return array;
	}

	public Vector getVector() {
		Vector vector = new Vector();
		for (int i = 0; i < strings.size(); i++) {
			vector.add((String) strings.elementAt(i));
		}
		return vector;
	}

	/**
	 * Position 1 is the first entry; 0 or a position past size makes the Vector throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getEntry(int index) {
		return (String) strings.elementAt(index - 1);
	}

	public boolean appendEntry(String string) {
		strings.add(string);
		return true;
	}

	public boolean insertEntry(int index, String string) {
		strings.insertElementAt(string, index - 1);
		return true;
	}

	public boolean deleteEntry(int index) {
		strings.removeElementAt(index - 1);
		return true;
	}

	public boolean setEntry(int index, String string) {
		strings.setElementAt(string, index - 1);
		return true;
	}

	public static String getEntry(int index, String list) {
		return getEntry(index, list, DEFAULT_SEPARATOR);
	}

	/** contains an element */
	public static boolean contains(String list, String element) {
		// A null list has size 0 and gives false; the comparison ignores case, so "A,b" contains
		// "a".
		String listL = list;
		String elementL = element;
		char separator = DEFAULT_SEPARATOR;
		int size = StringList.getSize(listL, separator);
		for (int i = 0; i < size; i++) {
			if (elementL.equalsIgnoreCase(StringList.getEntry(i + 1, listL, separator))) {
				return true;
			}
		}
		return false;
	}

	public static String getEntry(int index, String list, char separator) {
		if (list == null || index < 1) {
			return null;
		}

		// Each pass moves i0 just past the next separator; for index 3 in "a,b,c", i0 goes 0, 2, 4
		// and substring(4) gives "c".
		int i0 = 0;
		// stop when the list has fewer entries than index
		while (index-- > 1 && i0 >= 0) {
			i0 = list.indexOf(separator, i0);
			if (i0 >= 0) {
				i0++;
			}
		}
		// When the loop ran out of separators, i0 is -1; indexOf treats the negative start as 0,
		// and the check below discards that result, so "a,b" with index 5 gives null.
		int i1 = list.indexOf(separator, i0);

		if (i0 < 0) {
			return null;
		}
		if (i1 >= 0) {
			return list.substring(i0, i1);
		}

		return list.substring(i0);
	}

	public static int getSize(String list) {
		return getSize(list, DEFAULT_SEPARATOR);
	}

	public static int getSize(String list, char separator) {
		if (list == null) {
			return 0;
		}

		// Size is separators plus one, so an empty string counts as one empty entry and "a,,b"
		// counts as three.
		int size = 1;
		for (int i = 0; i < list.length(); i++) {
			if (list.charAt(i) == separator) {
				size++;
			}
		}

		return size;
	}

	public static String arrayToString(String[] array) {
		return arrayToString(array, DEFAULT_SEPARATOR);
	}

	public static String arrayToString(int[] array) {
		char separator = DEFAULT_SEPARATOR;
		if (array == null || array.length == 0) {
			return null;
		}

		// Null or empty input returns null rather than an empty string; the other array joiners
		// behave the same way.
		String list = new String("");

		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				list = list + array[i];
			} else {
				list = list + separator + array[i];
			}
		}

		return list;
	}

	public static String objectArrayToString(Object[] array) {
		char separator = DEFAULT_SEPARATOR;
		if (array == null || array.length == 0) {
			return null;
		}

		String list = new String("");

		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				list = list + array[i];
			} else {
				list = list + separator + array[i];
			}
		}

		return list;
	}

	public static String objectArrayToStringSQL(String query, Object[] array) {
		if (query == null) {
			return "null";
		}

		// The pieces between question marks must number one more than the values; otherwise the
		// query is returned with the values listed in brackets after it.
		String[] sa = query.split("\\?");

		if (array == null) {
			return query;
		} else {
			if (sa.length != array.length + 1) {
				return query + " [" + objectArrayToStringSQL(array) + "]";
			}

			String ret = sa[0];
			// Each value goes between its neighbouring pieces with a space on each side, e.g. "a=?
			// and b=? x" with "x" and 5 gives "a= 'x'  and b= 5  x".
			for (int i = 0; i < array.length; i++) {
				String s = dump(array[i]);
				ret += " " + s + " " + sa[i + 1];
			}
			return ret;
		}

	}

	public static String objectArrayToStringSQL(Object[] array) {
		char separator = DEFAULT_SEPARATOR;
		if (array == null || array.length == 0) {
			return null;
		}

		String list = new String("");

		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				list = list + dump(array[i]);
			} else {
				list = list + separator + dump(array[i]);
			}
		}

		return list;
	}

	/**
	 * Renders a value as an SQL literal: an Integer unquoted, an array as ARRAY[...] with each
	 * element dumped recursively, anything else in single quotes with embedded quotes doubled;
	 * null returns null, which concatenation prints as null.
	 */
	private static String dump(Object o) {
		if (o == null) {
			return null;
		} else if (o.getClass().isArray()) {
			String x = "";
			int length = Array.getLength(o);
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					x += ",";
				}
				x += dump(Array.get(o, i));
			}
			// An empty array gets a ::TEXT[] cast, giving ARRAY[]::TEXT[].
			return "ARRAY[" + x + "]" + (x.length() > 0 ? "" : "::TEXT[]");
		} else if (o instanceof Integer) {
			return "" + o;
		} else {
			return "'" + (o.toString()).replaceAll("'", "''") + "'";
		}
	}

	public static String arrayToString(String[] array, char separator) {
		return objectArrayToString(array, separator);
	}

	public static String objectArrayToString(Object[] array, char separator) {
		if (array == null || array.length == 0) {
			return null;
		}

		String list = new String("");

		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				list = list + array[i];
			} else {
				list = list + separator + array[i];
			}
		}

		return list;
	}

	public static String[] stringToArray(String list) {
		return stringToArray(list, DEFAULT_SEPARATOR);
	}

	public static String[] stringToArray(String list, char separator) {
		if (list == null) {
			// A null list gives an empty array, while an empty string gives one empty entry, per
			// getSize.
			return new String[0];
		}

		int size = StringList.getSize(list, separator);
		String[] array = new String[size];
		for (int i = 0; i < size; i++) {
			array[i] = StringList.getEntry(i + 1, list, separator);
		}

		return array;
	}
}
