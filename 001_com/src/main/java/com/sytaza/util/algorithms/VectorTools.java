package com.sytaza.util.algorithms;

import com.sytaza.util.text.DefaultToStringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class VectorTools {
	/**
	 * Sorts given vector roughly in alphabetic order according to toString()
	 */
	public static void sort(Vector v) {
		// Sorts in place by toString(). Collections.sort is stable, so equal elements keep their
		// order.
		Comparator comparator = new DefaultToStringComparator();
		
		Collections.sort(v, comparator);
	}
	
	
	/**
	 * Removes duplicated objects.
	 * equals() is being used to resolve the uniqueness of an object.
	 * @param v vector where there might be duplicates
	 * @return new vector without duplicates
	 */
	public static Vector removeDuplicates(Vector v) {
		// v must not be null. The first occurrence is kept and input order is preserved. contains
		// is linear, so this is O(n²).
		Vector ret = new Vector();
		
		Iterator iter = v.iterator();
		
		while (iter.hasNext()) {
			Object o = iter.next();
			if (!ret.contains(o)) {
				ret.add(o);
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Make a vector array which has same integer-values as
	 * int-array
	 * @param arr int[]
	 * @return Vector
	 */
	@Deprecated
	public static Vector intArrayToVector(int[] arr) {				
		return(new Vector(intArrayToList(arr)));
	}

	
	public static List intArrayToList(int[] arr) {
		// A null array gives null, not an empty list.
		if (arr==null)
			return(null);
		
		List ret = new ArrayList();

		for (int x=0; x<arr.length; x++) {
			ret.add(new Integer(arr[x]));
		}
		
		return ret;
	}


	/**
	 * Make a vector of an object-array
	 * @param o array to be converted
	 * @return null if given array is null, vector otherwise
	 */
	public static Vector objectArrayToVector(Object[] o) {
		if (o==null)
			return(null);
		
		Vector ret = new Vector();
		
		for (int x=0; x<o.length; x++) {
			ret.add(o[x]);
		}
		
		return(ret);
	}

	
	/**
	 * Make a vector out of an ArrayList
	 * @param arr ArrayList
	 * @return Vector
	 */
	public static Vector arrayListToVector (ArrayList arr) throws Exception {
		// The elements are copied into a new Vector; a null list throws NullPointerException.
		return(new Vector(arr));
	}


	/**
	 * Make a vector out of an Enumeration
	 * @param e Enumeration
	 * @return Vector
	 */
	public static Vector enumerationToVector (Enumeration e) throws Exception {
		Vector v = new Vector();
		// A null enumeration gives an empty vector, not null.
		while (e!=null && e.hasMoreElements()) {
			v.add(e.nextElement());
		}
		
		return(v);
	}


	public static String[] vectorToStringArray(Vector v) throws Exception {
		if (v==null)
			return(null);
		
		String[] sa= new String[v.size()];
		
		for (int i=0; i<sa.length; i++) {
			Object o = v.get(i);
			
			// Null elements stay null in the result.
			if (o!=null)
				sa[i] = o.toString();
		}
		
		return(sa);
	}
}
