/*
 * Keeps an ordered, case-insensitive set of RavaData entries keyed by each entry's lowercased
 * search value rather than its name. The values map holds the entries and the keys vector holds
 * the same keys in insertion order; add, remove and the iterator's remove keep the two in step.
 * Index access, getSearchValue, the array getters and getFullCopy follow insertion order, while
 * the string form and iterator() follow the hash map's order. Several constructors and setValues
 * turn strings, numbers or arrays into RavaStringData entries whose name and value are the same
 * text.
 */
package com.sytaza.util;

import com.sytaza.util.text.StringList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RavaListData extends RavaData implements Iterable<RavaData> {

	/**
	 * Entries keyed by their lowercased search value.
	 */
	private HashMap values;
	/**
	 * The same keys as in values, in the order they were first added.
	 */
	private Vector keys;
	public transient boolean mayHaveAttributes = true;

	@SuppressWarnings("unchecked")
	public RavaListData(String name) {
		super(name);
		values = new HashMap();
		keys = new Vector();
	}
	
	public RavaListData(RavaData rd) {
		this(rd.getName());
		this.add(rd);
	}
	
	@SuppressWarnings("unchecked")
	public RavaListData(String name, String value) {
		super(name);
		values = new HashMap();
		keys = new Vector();
		this.add(new RavaStringData(name, value));
	}

	@SuppressWarnings("unchecked")
	public RavaListData(String name, Object[] sa) {
		super(name);
		values = new HashMap();
		keys = new Vector();
		for (int i = 0; sa != null && i < sa.length; i++) {
			String s = (sa[i] != null ? sa[i].toString() : null);
			this.add(new RavaStringData(s, s));
		}
	}

	@SuppressWarnings("unchecked")
	public RavaListData(String name, Vector v) {
		super(name);
		values = new HashMap();
		keys = new Vector();
		for (int i = 0; v != null && i < v.size(); i++) {
			Object o = v.elementAt(i);
			// Unlike the Object[] constructor, a null element here is stored as the text "null".
			String s = (o != null ? o.toString() : "null");
			this.add(new RavaStringData(s, s));
		}
	}
	

	@SuppressWarnings("unchecked")
	public RavaListData(String name, int[] sa) {
		this(name, sa, null);
	}

	/**
	 * Each number becomes an entry keyed by its text; when altName is given, every entry carries
	 * that name instead of the number.
	 */
	@SuppressWarnings("unchecked")
	public RavaListData(String name, int[] sa, String altName) {
		super(name);
		values = new HashMap();
		keys = new Vector();
		for (int i = 0; sa != null && i < sa.length; i++) {
			this.add(new RavaStringData((altName != null ? altName : sa[i]+""), sa[i]+""));
		}
	}
	
	public static RavaListData getInstance(String name, String valueList) throws Exception {
		RavaListData rld = new RavaListData(name);
		rld.setSearchValue(valueList);
		return rld;
	}

	protected String getClassName() {
		return "RavaListData";
	}

	protected void getValueToStringBuffer(StringBuffer sb) {
		getValueToStringBuffer(sb, true);
	}
	
	@SuppressWarnings("unchecked")
	public void getValueToStringBuffer(StringBuffer sb, boolean includeKeys) {
		// Walks the hash map, so the order of the "key=value" pairs can differ from insertion
		// order.
		Iterator enume = values.keySet().iterator();
		boolean first = true;
		while (enume.hasNext()) {
			String tmpName = (String) enume.next();
			if (!first) {
				sb.append(",");
			}
			first = false;
			if (includeKeys) { sb.append(tmpName+"="); }
			get(tmpName).toStringBuffer(sb);
		}
	}

	@SuppressWarnings("unchecked")
	public void setValues(int[] ia) {
		for( int i=0; ia != null && i<ia.length; i++) {
			add(new RavaIntegerData(ia[i]+"", ia[i]));
		}
	}

	/**
	 * Keys that parse as integers are used directly; otherwise the entry itself is read as a
	 * RavaIntegerData.
	 */
	public int[] getIntArray() {
		int[] ret = new int[keys.size()];
		for (int i  =0; i < ret.length; i++) {
			String s = (String) keys.get(i);
			try {
				ret[i] = Integer.parseInt(s);
			} catch (Exception e) {
				RavaIntegerData rid = (RavaIntegerData) get(s);
				ret[i] = rid.getIntValue();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the lowercased keys, not the entries' original text.
	 */
	public String[] getStringArray() {
		String[] ret = new String[keys.size()];
		for (int i  =0; i < ret.length; i++) {
			ret[i] = (String) keys.get(i);
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public void setValues(Object o) {
		removeAll();
		if (o == null) {
			return;
		}
		Object[] oa = null;
		if (o.getClass().isArray()) {
			Class elementType = o.getClass().getComponentType();
			if (int.class.isAssignableFrom(elementType)) {
				int[] ia = (int[]) o;
				oa = new Object[ia.length];
				for(int i = 0; oa != null && i < oa.length; i++) {
					oa[i] = new Integer(ia[i]);
				}
			} else {
				oa = (Object[]) o;
			}
		} else {
			oa = new Object[] {o};
		}

		for (int i=0; oa != null && i<oa.length; i++){
			if (oa[i] != null) {
				String s = oa[i].toString();
				add(new RavaStringData(s, s));
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void add(String value) {
		add(new RavaStringData(value, value));
	}

	@SuppressWarnings("unchecked")
	public void add(RavaData ad) {
		// Empty entries are ignored. An entry whose search value differs only in case from an
		// existing one is also dropped, so the first one added wins.
		if (ad.isEmpty()) {
			return;
		}
		String s = ad.getSearchValue().toLowerCase();
		if (keys.contains(s)) {
			return;
		}
		values.put(s, ad);
		// The key was just checked to be absent, so the remove changes nothing, and add places the
		// key at the end.
		keys.remove(s);
		keys.add(s);
	}

	public RavaData remove(String name) {
		String s = name.toLowerCase();
		keys.remove(s);
		return (RavaData) values.remove(s);
	}

	@SuppressWarnings("unchecked")
	public void removeAll() {
		keys.clear();
		values.clear();
	}

	public int size() {
		return values.size();
	}

	/**
	 * Position i follows insertion order; an index outside 0..size-1 throws from the vector.
	 */
	public RavaData get(int i) {
		return (RavaData) values.get(keys.get(i));
	}

	public RavaData get(String name) {
		return (RavaData) values.get(name.toLowerCase());
	}

	public boolean contains(String name){
		String s = name.toLowerCase();
		return values.containsKey(s) || values.containsValue(s) || keys.contains(s);
	}
	
	public Iterator getRavaDataNames() {
		return keys.iterator();
	}

	@SuppressWarnings("unchecked")
	public void setSearchValue(String value) throws Exception {
		String[] sa = StringList.stringToArray(value);
		for (int i = 0; sa != null && i < sa.length; i++){
			add(new RavaStringData(sa[i], sa[i]));
		}
	}

	public RavaData[] getRDArray() {
		RavaData[] ret = new RavaData[keys.size()];
		for (int i =0; i<ret.length; i++) {
			ret[i] = get((String) keys.get(i));
		}
		return ret;
	}

	public Object[] getValues() {
		Object[] ret = new Object[keys.size()];
		for (int i =0; i<ret.length; i++) {
			ret[i] = get((String)keys.get(i)).getSearchValue();
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public Object[] getValues(String attribute) {
		ArrayList v = new ArrayList();
		for(int i=0; i <keys.size(); i++) {
			RavaData rd = get((String) keys.get(i));
			String s = rd.getAttribute(attribute);
			if (RavaBooleanData.getBoolean(s, false)) {
				v.add(rd);
			}
		}
		Object[] ret = new Object[v.size()];
		for (int i=0; i < v.size(); i++) {
			ret[i] = ((RavaData) v.get(i)).getSearchValue();
		}
		return ret;
	}

	
	public Object getSearchValueArray() {
		return keys.toArray();
	}

	/**
	 * Joins the entries' search values with commas in insertion order, e.g. "a,b"; an empty list
	 * yields "*".
	 */
	public String getSearchValue() {
		String ret = null;
		for(int i=0; i<keys.size(); i++){
			if (ret == null) {
				ret = get((String) keys.get(i)).getSearchValue();
			} else {
				ret = ret + "," + get((String) keys.get(i)).getSearchValue();
			}
		}
		if (ret == null) {
			ret = "*";
		}
		return ret;
	}

	/**
	 * Clears this list first. When the source is a list, its own entry objects, not copies, are
	 * passed through add, so empty and duplicate entries are filtered again.
	 */
	public void copyValue(RavaData rd) throws Exception {
		removeAll();
		if ( (rd == null) || !(RavaListData.class.isAssignableFrom(rd.getClass())) ) {
			super.copyValue(rd);
		} else {
			RavaListData rld = (RavaListData) rd;
			Iterator enume = rld.getRavaDataNames();
			while(enume.hasNext()) {
				RavaData rdTmp = rld.get((String) enume.next());
				add(rdTmp);
			}
		}
	}

	
	public void append(RavaListData rld){
		Iterator names = rld.getRavaDataNames();
		while(names.hasNext()){
			add(rld.get((String)names.next()));
		}
	}

	/**
	 * Each non-null element is converted under the name "name#i", where i is its position in the
	 * array.
	 */
	public static RavaListData convert(String name,Object[] oa) throws Exception {
		RavaListData rld = new RavaListData(name);
		for (int i=0;oa!=null && i<oa.length; i++){
			if (oa[i]!=null){
				rld.add(convert(name+"#"+i, oa[i].getClass(), oa[i]));
			}
		}
		return rld;
	}
	
	/**
	 * Merges two items, growing an existing list where possible. When rd2 is a list, rd1 is added
	 * into it and rd2 is returned; otherwise, when rd1 is a list, rd2 is added into it. Two
	 * unequal plain items become a new list named after rd2, holding rd2 then rd1; equal ones
	 * return rd1. Lists passed in are changed in place.
	 */
	public static RavaData join(RavaData rd1, RavaData rd2) {
		if (rd2 == null) {
			return rd1;
		}
		if (rd1 == null) {
			return rd2;
		}
		if (RavaListData.class.isAssignableFrom(rd2.getClass())) {
			if (RavaListData.class.isAssignableFrom(rd1.getClass())) {
				((RavaListData) rd2).append((RavaListData) rd1);
			} else {
				((RavaListData) rd2).add(rd1);
			}
			return rd2;
		}
		if (RavaListData.class.isAssignableFrom(rd1.getClass())) {
			((RavaListData) rd1).add(rd2);
			return rd1;
		}
		if (!rd1.equals(rd2)) {
			RavaListData rld = new RavaListData(rd2.getName());
			rld.add(rd2);
			rld.add(rd1);
			return rld;
		}			
		return rd1;			
	}
	
	@SuppressWarnings("unchecked")
	public void getSearchCriteria(List names, List values, boolean noEmpty) { 
		for (int i=0; i < keys.size(); i++) {
			String name = (String) keys.get(i);
			RavaData rd = this.get(name);
			if ( (!noEmpty) || (!rd.isEmpty())) {
				names.add(this.getName());
				values.add(rd.getSearchValue());
			}
		}
	}

	@SuppressWarnings("unchecked")
	public RavaData getFullCopy() {
		RavaListData ret = new RavaListData(name);
		copyAttributes(this, ret);
		for (int i=0; i<this.size(); i++) {
			ret.add(this.get(i).getFullCopy());
		}
		return ret;
	}
	
	private int countValueData(){
		int ret = 0;
		for (int i=0; i < this.size(); i++) {
			ret+=this.get(i).getDataSize();
		}
		return ret;
	}
	
	/**
	 * Counts this item, plus one per map entry and each entry's own size, plus one per key.
	 */
	public int getDataSize(){
		return super.getDataSize() + ( (values != null) ? values.size() + countValueData() : 0 ) + ( (keys != null) ? keys.size() : 0 );
	}

	public Object getOValue() {
		return this;
	}

	public Iterator<RavaData> iterator() {
		return new MyIterator();
	}
	
	private class MyIterator implements Iterator<RavaData> {

		Iterator ki;
		String last;
			
		public MyIterator(){
			ki = values.keySet().iterator();
		}
		
		public boolean hasNext() {
			return ki.hasNext();
		}

		public RavaData next() {
			last = (String) ki.next();
			return get(last);
		}

		/**
		 * Removes the key from both the map and the ordered keys, so later index access stays
		 * consistent.
		 */
		public void remove() {
			ki.remove();
			keys.remove(last);
		}
		
	}
}
