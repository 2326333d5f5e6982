/*
 * Tree of document types. Each node holds a numeric key, a descriptor, a type ID, child types, and
 * per-field layout and type-dependent values. Fields are placed by basket and order number, and
 * getBasket turns that map into an ordered list for one basket. findTypeID and findTypeDef search
 * the tree depth-first, checking the node itself before its children in their current list order.
 * toString renders the whole subtree, indented four spaces per level.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TypeSchema {
	/**
	 * getChildren reorders this list in place, which also changes the order in which later
	 * searches and toString visit children.
	 */
	private List<TypeSchema> children = new LinkedList<TypeSchema>();
	// Keys
	private int key;
	// type descriptor
	private String descr;
	/*
	 * Holds info on basket, order
	 */
	private Map<String, int[]> tbo = new HashMap<String, int[]>();
	/*
	 * Type dependant values per field
	 */
	private Map<String, Object[]> depVals = new HashMap<String, Object[]>();
	private String id;
	private boolean isForNew = false;
	private boolean isForSearch = false;
	/**
	 * Null until addEvent or setEvents is called; identifiers behaves the same way.
	 */
	private List<String> events;
	private List<String> identifiers;
	private String revisionReleaseStatusName;

	private boolean visible = true;

	public TypeSchema(int typeKey, String typeDescr) {
		key = typeKey;
		descr = typeDescr;
	}

	/**
	 * Get key for this type
	 * 
	 * @return key
	 */
	public int getKey() {
		return key;
	}

	/**
	 * Get type descriptor
	 * 
	 * @return type descriptor
	 */
	public String getDescr() {
		return descr;
	}

	/**
	 * Get revision release status name
	 * 
	 * @return revision release status name
	 */
	public String getRevisionReleaseStatusName() {
		return revisionReleaseStatusName;
	}

	/**
	 * Set revision release status name
	 */
	public void setRevisionReleaseStatusName(String revisionReleaseStatusName) {
		this.revisionReleaseStatusName = revisionReleaseStatusName;
	}

	/**
	 * Get children
	 * 
	 * @return children
	 */
	public List<TypeSchema> getChildren() {
		// Sorts the live list on each call and returns it rather than a copy. Descriptors starting
		// with '_' come first, then the rest by String.compareTo, so [b, _z, a] becomes [_z, a,
		// b]. Every child's descr must be non-null.
		Collections.sort(children,new Comparator<TypeSchema>(){

			public int compare(TypeSchema o1, TypeSchema o2) {
				if(o1==null&&o2==null) return 0;
				if(o1==null) return -1;
				if(o2==null) return 1;
				if(o1.descr.startsWith("_")&&!o2.descr.startsWith("_"))
					return -1;
				else if(!o1.descr.startsWith("_")&&o2.descr.startsWith("_"))
					return 1;
				
				return o1.descr.compareTo(o2.descr);
			}
		});
		return children;
	}

	/**
	 * Add child
	 * 
	 * @param child
	 * 
	 */
	public void add(TypeSchema child) {
		children.add(child);
	}

	/**
	 * Get type basket order
	 * 
	 * @return type basket order
	 */
	public Map<String, int[]> getFieldBasketOrder() {
		// Returns the live map, so changes made by callers affect getBasket and boToString.
		return tbo;
	}

	/**
	 * Add type basket order
	 * 
	 * @param fieldName
	 * @param basket
	 * @param order
	 */
	public void add(String fieldName, int basket, int order) {
		// Adding a field name again replaces its earlier basket and order.
		tbo.put(fieldName, new int[] { basket, order });

	}

	/**
	 * Get type dependant values
	 * 
	 * @return type dependant values per field
	 */
	public Map<String, Object[]> getDepVals() {
		return depVals;
	}

	/**
	 * Set type dependant values
	 * 
	 * @param fieldName
	 *            fieldname
	 * @param oa
	 * 
	 */
	public void setValues(String fieldName, Object[] oa) {
		depVals.put(fieldName, oa);
	}

	/**
	 * Get TypeID
	 * 
	 * @return typeID
	 */
	public String getName() {
		return id;
	}

	/**
	 * Set TypeID
	 * 
	 */
	public void setName(String id) {
		this.id = id;
	}

	/**
	 * Collects the fields in the given basket and sorts them by ascending order number. With
	 * x=(1,3), y=(1,1) and z=(2,0), getBasket(1) returns [y, x]. Fields with equal order keep the
	 * map's unspecified iteration order.
	 */
	public List<String> getBasket(int basket) {
		List<String> ret = new ArrayList<String>();
		Set<String> ti = tbo.keySet();
		for (Iterator<String> it = ti.iterator(); it.hasNext();) {
			String t = it.next();
			int[] ia = tbo.get(t);
			if (ia[0] == basket)
				ret.add(t);
		}

		Collections.sort(ret, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return tbo.get(o1)[1]
						- tbo.get(o2)[1];
			}
		});

		return ret;
	}

	/**
	 * Find TypeID for typeKey (recursively)
	 * 
	 * @param typeKey
	 * @return TypeID
	 */
	public String findTypeID(int typeKey) {
		// Returns the ID of the first node whose key matches, and that ID may itself be null. A
		// null result therefore covers both no match and a match without an ID.
		if (key == typeKey) {
			return id;
		} else {
			for (Iterator<TypeSchema> it = children.iterator(); it.hasNext();) {
				TypeSchema child = it.next();
				String s = child.findTypeID(typeKey);
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Find TypeDef for typeID (recursively)
	 * 
	 * @param typeID
	 * @return TypeDef
	 */
	public TypeSchema findTypeDef(String typeID) {
		// Objects.equals lets a null typeID match the first node whose ID is unset.
		if (Objects.equals(id, typeID)) {
			return this;
		} else {
			for (Iterator<TypeSchema> it = children.iterator(); it.hasNext();) {
				TypeSchema child = it.next();
				TypeSchema ts = child.findTypeDef(typeID);
				if (ts != null) {
					return ts;
				}
			}
		}
		return null;
	}

	public boolean isForNew() {
		return isForNew;
	}

	public void setForNew(boolean b) {
		isForNew = b;
	}

	public boolean isForSearch() {
		return isForSearch;
	}

	public void setForSearch(boolean b) {
		isForSearch = b;
	}

	public String toStringSingle() {
		return "TypeDescr:'" + descr + "'" + " typeid:'" + id + "'"
				+ " typeKey:" + key + " for_new:" + isForNew + " for_search:"
				+ isForSearch+" ";
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString(sb, "");
		return sb.toString();
	}

	/**
	 * Each child is written on a new line with four more spaces of prefix, wrapped in 'subtypes:
	 * {' and a closing brace aligned with the parent.
	 */
	private void toString(StringBuilder sb, String prefix) {
		String nl = "\n";
		sb.append(nl);
		sb.append(prefix);
		sb.append(toStringSingle());
		sb.append(" fields:["+boToString()+"] "+depValsToString());

		if (children.size() > 0) {
			sb.append(" subtypes: {");
			for (Iterator<TypeSchema> it = children.iterator(); it.hasNext();) {
				TypeSchema child = it.next();
				child.toString(sb, prefix + "    ");
			}
			sb.append(nl);
			sb.append(prefix);
			sb.append("}");
		}
	}
	
	public String boToString() {
		StringBuilder sb = new StringBuilder();
		
		boolean first=true;
		for (Iterator<String> it = tbo.keySet().iterator(); it.hasNext();) {
			if (!first) sb.append(",");
			String t = it.next();
			int[] ia = tbo.get(t);
			sb.append("{field: '"+t+"', basket: "+ia[0]+", oder: "+ia[1]+"} ");
			first=false;
		}
		return sb.toString();
	}
	
	public String depValsToString() {
		StringBuilder sb = new StringBuilder();
		
		boolean first=true;
		// An empty map yields an empty string. A field whose value array is null or empty
		// contributes only a closing brace.
		if(depVals.size()==0)
			return "";
		sb.append("type_dependant_values:[");
		for (Iterator<String> it = depVals.keySet().iterator(); it.hasNext();) {
			if (!first) sb.append(",");
			String t = it.next();
			Object[] oa = depVals.get(t);
			if(oa!=null && oa.length>0) {
				sb.append("{ fieldname:");
				sb.append(t);
				sb.append(" ");
				sb.append("values [");
				for (int i=0;i<oa.length;i++)
				{
					if(i>0) sb.append(",");
					sb.append(oa[i]);
				}
				sb.append("]");
			
			}
			sb.append("}");
			first=false;
		}
		sb.append("]");
		return sb.toString();
	}
	
	public List<String> getEvents() {
		return events;
	}
	
	public void addEvent(String event) {
		// Created on first use; a list passed to setEvents is appended to directly.
		if(events==null)
			events=new ArrayList<String>();
		events.add(event);
	}

	public void setEvents(List<String> events) {
		this.events = events;
	}
	
	public List<String> getIdentifiers() {
		return identifiers;
	}
	
	public void addIdentifier(String identifier) {
		if(identifiers==null)
			identifiers=new ArrayList<String>();
		identifiers.add(identifier);
	}

	public void setIdentifiers(List<String> identifiers) {
		this.identifiers = identifiers;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean val) {
		this.visible = val;
	}
		
}
