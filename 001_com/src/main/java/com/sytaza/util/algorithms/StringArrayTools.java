package com.sytaza.util.algorithms;

import com.sytaza.util.text.StringTools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class contains different routines to process string arrays
 *
 */
public class StringArrayTools {

	public static final int ORDER=1;
	public static final int REVERSE_ORDER=-1;
	

	/**
	 * Sorts given string array in order defined in order-variable
	 * @param sa array to be sorted
	 * @param order ORDER or REVERSE_ORDER
	 */
	public static void slowSort(String[] sa, int order) {
		// Exchange sort: after pass i, position i holds the smallest of sa[i..] for ORDER, or the
		// largest for REVERSE_ORDER. It does O(n²) compares, and a null element throws. Example:
		// ["b","a","c"] with ORDER swaps b and a at i=0, giving ["a","b","c"].
		for (int i=0; i<sa.length-1; i++)
			for (int j=i; j<sa.length; j++) {
				// Multiplying by -1 flips the comparison. String.compareTo returns a char or
				// length difference, so negating it cannot overflow.
				if ((sa[i].compareTo(sa[j])*order) > 0) {
					String tmp = sa[i];
					sa[i] = sa[j];
					sa[j] = tmp;
				}
			}
	}

	/**
	 * Sorts given string array in order defined in order-variable
	 * Second array, oa, is sorted according to string array.
	 * @param sa array to be sorted
	 * @param oa array reordered along with sa
	 * @param order ORDER or REVERSE_ORDER
	 */
	public static void slowSort(String[] sa, Object[] oa, int order) {
		// Every swap in sa is repeated in oa at the same indexes, so pairs stay aligned. oa must
		// be at least as long as sa wherever a swap happens.
		for (int i=0; i<sa.length-1; i++)
			for (int j=i; j<sa.length; j++) {
				if ((sa[i].compareTo(sa[j])*order) > 0) {
					String tmp = sa[i];
					sa[i] = sa[j];
					sa[j] = tmp;
					
					Object tmpo = oa[i];
					oa[i] = oa[j];
					oa[j] = tmpo;
				}
			}
	}

	/**
	 * Sorts given string array in ORDER.
	 * @param sa array to be sorted
	 */
	public static void sortToggle(String[] sa) {
		// This is the same ascending sort as sort(String[]); nothing is toggled.
		slowSort(sa, ORDER);
	}

	/**
	 * Sorts given string array in ORDER.
	 * @param sa array to be sorted
	 */
	public static void sort(String[] sa) {
		slowSort(sa, ORDER);
	}
	
	/**
	 * Sorts given string array(sa) in ORDER and oa-array accordingly
	 * @param sa array to be sorted
	 * @param oa array reordered along with sa
	 */
	public static void sort(String[] sa, Object[] oa) {
		// 1 equals ORDER, so the result is ascending.
		slowSort(sa, oa, 1);
	}
	
	
	/**
	 * Sorts given string array in reverse order
	 * @param sa array to be sorted
	 */
	public static void reverseSort(String[] sa) {
		slowSort(sa, REVERSE_ORDER);
	}	
	
	
	/**
	 * Where there is a array:["a", "ab", "q"] => "a,ab,q"
	 * @param sa array to be joined
	 * @return comma separated list of given string array
	 */
	public static String arrayToCommaSeparated(String []sa) {
		String ret = "";
		
		// A null array and an empty array both give "". Null elements are written as "null".
		if (sa!=null) {
			for (int i=0; i<sa.length; i++) {
				if (i!=0) ret+=",";
				ret+=sa[i];
			}
		}
		
		return(ret);
	}
	
	/**
	 * Where there is a array:[1, 2, 3] => "1,2,3"
	 * @param sa array to be joined
	 * @return comma separated list of given integer array
	 */
	public static String arrayToCommaSeparated(int []sa) {
		String ret = "";
		
		if (sa!=null) {
			for (int i=0; i<sa.length; i++) {
				if (i!=0) ret+=",";
				ret+=""+sa[i];
			}
		}
		
		return(ret);
	}	
	
	/**
	 * Converts vector to string array
	 * @param vec vector to be converted
	 * @return null if given vector is null,
	 *         String[vec.size()] otherwise
	 */
	public static String[] VectorToStringArray(Vector vec) {
		if (vec==null)
			return(null);

		String []ret = new String[vec.size()];
		for (int x=0;x<vec.size();x++) {
			// Concatenating with "" turns null elements into the text "null", unlike
			// toStringArray, which leaves them null.
			ret[x] = vec.get(x) + "";	
		}

		return(ret);
	}

	
	
	
	/**
	 * Converts Object array elements into Strings.
	 * @param oa array to be converted
	 * @return null if given array is null, string array otherwise
	 */
	public static String[] toStringArray(Object[] oa) {
		if (oa==null) return null;
		
		String[] sa = new String[oa.length];
		
		for (int i=0; i<oa.length; i++) {
			Object o = oa[i];
			if (o!=null) {
				// Strings are kept by reference and other objects go through toString(). Null
				// elements stay null in the result.
				if (String.class.isAssignableFrom(o.getClass())) {
					sa[i] = (String)o;
				}
				else {
					sa[i] = oa[i].toString();
				}
			}
		}
		
		return sa;
	}

	
	
	/**
	 * Removes duplicated strings
	 * @param arr String[] where there might be 2 or more same strings
	 * @param ignoreCase true if duplicates have to be found ignoring case,
	 *                   false otherwise
	 * @return new array where there is no duplicate strings; null elements are dropped
	 */
	public static String []removeDuplicates(String []arr, boolean ignoreCase) {
		// arr must not be null. With ignoreCase the keys are lower-cased, so "A" and "a" collide
		// and the later element overwrites the earlier one: the last spelling wins.
		Hashtable table = new Hashtable();
		for (int x=0;x<arr.length;x++) {
			String key = "";
			if (arr[x]!=null) {
				if (ignoreCase)
					key = arr[x].toLowerCase();
				else
					key = arr[x];
				
				table.put(key, arr[x]);
			}
		}
		// The result follows Hashtable key order, not input order. Example: ["A","a","b"] with
		// ignoreCase gives "a" and "b" in unspecified order.
		Enumeration enume =table.keys(); 
		String[] ret = new String[table.size()];
		int count = 0;
		
		while (enume.hasMoreElements()) {
			String key=(String)enume.nextElement();
			
			ret[count] = table.get(key) + "";
			count++;
		}
		
		return(ret);
	}
	
	
	/**
	 * Checks if any string in array matches to given string using fuzzy equal check.
	 * @param sa array to be searched
	 * @param s string to be looked for
	 * @return true if a match was found
	 */
	public static boolean fuzzyContains(String[] sa, String s) {
		// A null array or null string gives false. Elements, nulls included, are passed to
		// fuzzyEquals as they are.
		if (sa==null) return false;
		if (s==null) return false;
		
		for (int i=0; i<sa.length; i++) {
			if (StringTools.fuzzyEquals(sa[i], s))
				return true;
		}
		
		return false;
	}
}
