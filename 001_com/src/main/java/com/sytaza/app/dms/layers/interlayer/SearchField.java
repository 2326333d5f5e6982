/*
 * Describes one field of a search form: its selected and search values, defaults, bookmark and
 * display flags, plus a table of follower fields that depend on the field's value. addFollower
 * registers followers per value, and getFollowers picks the ones matching the current selection.
 * The static helpers turn an array of fields into a RavaRavaDataData of pages, starting with the
 * non-additional fields and then adding pages of followers. addNewPage builds one more page
 * through RavaDataConverter, and setValues copies data values back into bookmarks. Subclasses
 * supply the names, label, table name and search type.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.auric.xml.RavaDataConverter;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.text.StringList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SearchField implements Serializable, RavaDataRenderer.Config {
	/**
	 * Current values of the field; getFollowers looks them up, and addNewPage sets it to the value
	 * already present in the data.
	 */
	protected Object[] selected;
	protected Object[] searchObjects;
	protected Object[] directSearchObjects;
	protected Object defaultNewValue;
	protected Object defaultSearchValue;
	/**
	 * Value written as the field's text by convertToRRDD and passed as the initial value by
	 * addNewPage; setValues fills it from the data.
	 */
	protected Object bookmark;
	protected boolean additional = false;
	protected boolean multiValue = false;
	protected boolean primary = true;
	protected boolean hidden = false;
	protected boolean required = true;
	/**
	 * Maps a lowercased value to a single SearchField, or to an Object[] once more than one
	 * follower shares that value.
	 */
	private Hashtable followers = null;
	public HashMap addedWhen = null;
	protected String format;
	protected boolean typeDependent = false;
	protected boolean isSorting = true;
	protected boolean isEditable = true;
	protected boolean isSearchable = true;

    public SearchField() {}

	/**
	 * Shallow copy: the arrays and the followers table are shared, so once the table exists a
	 * later addFollower on either field changes both; addedWhen is not copied.
	 */
	protected void copy (SearchField to) {
        to.selected = selected;
        to.searchObjects = searchObjects;
        to.directSearchObjects = directSearchObjects;
        to.defaultNewValue = defaultNewValue;
        to.defaultSearchValue = defaultSearchValue;
        to.bookmark = bookmark;
        to.additional = additional;
        to.multiValue = multiValue;
        to.primary = primary;
        to.hidden = hidden;
        to.required = required;
        to.followers = followers;
        to.format = format;
        to.typeDependent = typeDependent;
        to.isSorting = isSorting;
        to.isEditable = isEditable;
        to.isSearchable = isSearchable;
	}

	/**
	 * Keys are lowercased, so "Invoice" and "INVOICE" share one slot; adding a, then b, then c
	 * under the same value stores a, then {a, b}, then {a, b, c}.
	 */
	public void addFollower(Object value, SearchField sfFollower) {
		if (followers == null) {
			followers = new Hashtable();
		}
		Object o = followers.get(value.toString().toLowerCase());
		if (o != null) {
			if (o.getClass().isArray()) {
				Object[] oa1 = (Object[]) o;
				Object[] oa2 = new Object[oa1.length + 1];
				System.arraycopy(oa1, 0, oa2, 0, oa1.length);
				oa2[oa1.length] = sfFollower;
				o = oa2;
			}
			else {
				o = new Object[]{o, sfFollower};
			}
		}
		else {
			o = sfFollower;
		}
		followers.put(value.toString().toLowerCase(), o);
	}

	public boolean hasFollowers () {
		if (followers == null) {
			return false;
		}
		return followers.size() > 0;
	}
	
	/*####################################################
	## Implementierungs spezifisch						##
	####################################################*/
	/**
	 * Puts the comma separated follower names of each follower key into the map as "follower_" + key.
	 */
	public void setFollowerAttributes(HashMap map) {
		if (followers == null) {
			return;
		}
		// Keys are copied out first so the loop below works on a fixed list.
		Vector<String> v = new Vector<String>();
		Enumeration keys = followers.keys();
		while (keys.hasMoreElements()){
			v.add((String)keys.nextElement());
		}
		for (String s : v) {
			SearchField[] sfa = getAllFollowers(false, s);
			// Each non-null name is followed by a comma and null names are skipped, so followers
			// named "a", null and "b" give "a,b,".
			String names = "";
			for (SearchField sf : sfa) {
				String name = sf.getUiName();
				if (name == null) {
					name = "";
				}
				else {
					name = name + ",";
				}
				names = names + name;
			}
			map.put("follower_"+s, names);
		}
	}
	
	public void setAddedWhen(HashMap map) {
		addedWhen = map;
	}

	/**
	 * With all set, value is ignored and the followers of every key are returned; otherwise only
	 * keys matching value without regard to case. Needs followers to be non-null, which both
	 * callers check first. A follower stored under two keys appears twice.
	 */
	private SearchField[] getAllFollowers(boolean all, String value) {
		Vector v = new Vector();
		Enumeration keys = followers.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (all || value.equalsIgnoreCase(key.toString())) {
				Object o = followers.get(key);
				if (o != null) {
					if (o.getClass().isArray()) {
						Object[] oa = (Object[]) o;
						for (int i = 0; i < oa.length; i++) {
							v.add(oa[i]);
						}
					}
					else {
						v.add(o);
					}
				}
			}
		}
		SearchField[] sfa = new SearchField[v.size()];
		for (int i = 0; i < v.size(); i++) {
			sfa[i] = (SearchField)v.elementAt(i);
		}
		return sfa;

	}

	/**
	 * Collects the followers of every non-null selected value, matched without case through the
	 * lowercased keys; returns null when nothing is selected or no follower was added, and an
	 * empty array when no value matches.
	 */
	public SearchField[] getFollowers() {
		if (selected == null || followers == null) {
			return null;
		}
		Vector ret = new Vector();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] == null) {
				continue;
			}
			Object o = followers.get(selected[i].toString().toLowerCase());
			if (o != null) {
				if (o.getClass().isArray()) {
					Object[] temp = (Object[]) o;
					for (int x = 0; x < temp.length; x++) {
						ret.add(temp[x]);
					}
				}
				else {
					ret.add(o);
				}
			}
		}
		SearchField[] sfa = new SearchField[ret.size()];
		for (int x = 0; x < sfa.length; x++) {
			sfa[x] = (SearchField)ret.get(x);
		}
		return sfa;
	}

	public void setPrimary(boolean b) {
		primary = b;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setMultiValue (boolean b) {
		multiValue = b;
	}

	public boolean isMultiValue () {
		return multiValue;
	}

	public void setAdditional (boolean b) {
		additional = b;
	}

	public boolean isAdditional () {
		return additional;
	}

	public void setRequired (boolean b) {
		required = b;
	}

	public boolean isRequired () {
		return required;
	}

/*####################################################
## Implementierungs spezifisch						##
####################################################*/
	public abstract int getSearchType ();
	public abstract String getUiName ();
	public abstract String getLabel ();
	public abstract String getTBName ();
	public String getCacheUiName() {
		return getUiName();
	}


	public Object[] getSelected () {
		return selected;
	}

	public void setSelected (Object[] o) {
		selected = o;
	}

	public Object getBookmarked () {
		return bookmark;
	}

	public void setBookmarked (Object o) {
		bookmark = o;
	}


	public String getFormat () {
		return format;
	}

	public void setFormat (String s) {
		format = s;
	}


	/**
	 * Explicit direct objects win; otherwise a leading "*" entry is dropped, so {"*", "A", "B"}
	 * gives {"A", "B"}, and any other list is returned as the same array.
	 */
	public Object[] getDirectSearchObjects() {
		if (directSearchObjects != null) {
			return directSearchObjects;
		}
		if (searchObjects != null && searchObjects.length > 0 && searchObjects[0].toString().equals("*")) {
			Object[] ret = new Object[searchObjects.length - 1];
			System.arraycopy(searchObjects, 1, ret, 0, ret.length);
			return ret;
		}
		return searchObjects;
	}
	public void setDirectSearchObjects(Object[] objs) {
		directSearchObjects = objs;
	}   

    public Object[] getSearchObjects () {
        return searchObjects;
    }
    
    public void setSearchObjects (Object[] objs) {
        searchObjects = objs;
    }    
    
	/**
	 * A null or empty current list is replaced by objs as given; otherwise a non-empty objs is
	 * appended, so {"a"} plus {"b", "c"} gives {"a", "b", "c"}.
	 */
	public void addSearchObjects(Object[] objs) {
		  if (this.searchObjects == null || this.searchObjects.length == 0) {
			this.searchObjects = objs;
		  } else if (objs != null && objs.length != 0) {
			Object[] oaTmp = new Object[searchObjects.length + objs.length];
			System.arraycopy(searchObjects, 0, oaTmp, 0, searchObjects.length);
			System.arraycopy(objs, 0, oaTmp, searchObjects.length, objs.length);
			searchObjects = oaTmp;
		  }
	  }
    
    public Object getSearchDefault () {
        return defaultSearchValue;
    }

    public void setSearchDefault (Object o) {
        defaultSearchValue = o;
    }

	public void setNewDefault (Object o) {
        defaultNewValue = o;
    }

    public Object getNewDefault () {
        return defaultNewValue;
    }

    public void setHidden(boolean b) {
    	hidden = b;
    }

    public boolean isHidden() {
    	return hidden;
    }


	/**
	 * When either array is null the other is returned itself, not a copy; two nulls give null.
	 */
	public static SearchField[] join (SearchField[] sfa1, SearchField[] sfa2) {
		if (sfa1 == null) {return sfa2;}
		if (sfa2 == null) {return sfa1;}
		SearchField[] ret = new SearchField[sfa1.length + sfa2.length];
		System.arraycopy(sfa1, 0, ret, 0, sfa1.length);
		System.arraycopy(sfa2, 0, ret, sfa1.length, sfa2.length);
		return ret;
	}

	public static RavaRavaDataData convertToRRDD (SearchField[] sfa) {
		RavaRavaDataData rrdd = new RavaRavaDataData("converted search fields");
		return convertToRRDD(sfa, rrdd);
	}

	/**
	 * Only non-additional fields take their bookmark from the data item with the same UI name;
	 * fields without such an item keep their bookmark.
	 */
	public static void setValues (SearchField[] sfa, RavaRavaDataData rrdd) {
		for (int i = 0; i < sfa.length; i++) {
			if (!sfa[i].isAdditional()) {
				RavaData rd = rrdd.findRavaData(sfa[i].getUiName());
				if (rd != null) {
					sfa[i].setBookmarked(rd.getSearchValue());
				}
			}
		}
	}

	/**
	 * Adds one page to rrdd holding data for fields not yet present and returns it, or removes it
	 * again and returns null when nothing was added or an exception occurred.
	 */
	public static RavaRavaDataData addNewPage (Layer4 layer, SessionHandle sh, SearchField[] sfa, RavaRavaDataData rrdd, boolean onlyAdditional, int event, String[] typePath) {
		// Named from the count before it is added, so a container with two entries gets "page2".
		RavaRavaDataData rrddPage = new RavaRavaDataData("page" + rrdd.size());
		rrdd.add(rrddPage);
		RavaData rd;
		boolean changed = false;
		try {
			for (int i = 0; i < sfa.length; i++) {
				rd = rrdd.findRavaData(sfa[i].getUiName());
				if (rd == null) {
					if (!onlyAdditional) {
						//not already found, not only addit
						log("add " + sfa[i].getUiName() + "?");
						if (!sfa[i].isAdditional()) {
							rd = RavaDataConverter.getRavaData(layer, sh, sfa[i].getUiName(), sfa[i].getBookmarked() != null ? sfa[i].getBookmarked().toString() : null, event, typePath, sfa[i], true);
                            if (rd != null) {
                            	rrddPage.add(rd);
                                changed = true;
                                log("changed " + sfa[i].getUiName());
                            }
						}
					}
				} else {
                    //RavaData allready found in rrdd
					log("using already found " + sfa[i].getUiName());
					// Records the value already in the data so getFollowers below can choose this
					// field's followers by it.
					sfa[i].setSelected(new Object[]{rd.getSearchValue()});
				}
			}
			log("nonadditionals added");
			// Passes over sfa repeat until one adds nothing, so a follower added in one pass can
			// bring in its own followers in the next.
			boolean currentChanged = true;
			while (currentChanged) {
				currentChanged = false;
				for (int i = 0; i < sfa.length; i++) {
					if (rrdd.findRavaData(sfa[i].getUiName()) != null) {
						SearchField[] followers = sfa[i].getFollowers();
						for (int j = 0; followers != null && j < followers.length; j++) {
							if (rrdd.findRavaData(followers[j].getUiName()) == null) { //follower not already added
								rd = RavaDataConverter.getRavaData(layer, sh, followers[j].getUiName(), followers[j].getBookmarked() != null ? followers[j].getBookmarked().toString() : null, event, typePath, followers[j], true);
								if (rd != null) {
									rrddPage.add(rd);
									changed = true;
									currentChanged = true;
									log("not found " + sfa[i].getUiName());
								}
							}
						}
					}
				}
			}
			if (changed) {
				return rrddPage;
			}
			rrdd.remove(rrddPage.getName());
		}
		catch (Exception e) {
			e.printStackTrace();
			// Removes the partly filled page so a failure leaves rrdd without it.
			try {
				rrdd.remove(rrddPage.getName());
			}
			catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	private static void log (String s) {
		System.out.println("[SearchField] " + s);
	}

	/**
	 * Vector.contains uses equals, which compares UI names, so a different field with the same UI
	 * name counts as used.
	 */
	private static int countUsed (SearchField[] sfa, Vector used) {
		int n = 0;
		for (int k = 0; k < sfa.length; k++) {
			if (used.contains(sfa[k])) {
				n++;
			}
		}
		return n;
	}


	/**
	 * Page 1 holds every non-additional field; each later page adds followers, under any value, of
	 * fields already used. Pages depend on order: with A non-additional, B its follower and C the
	 * follower of B, sfa {A, B, C} puts B and C on page 2, while {C, B, A} puts B on page 2 and C
	 * on page 3.
	 */
	public static RavaRavaDataData convertToRRDD (SearchField[] sfa, RavaRavaDataData rrdd) {
		Vector used = new Vector();
		int i, j;
		RavaRavaDataData rrddPage = new RavaRavaDataData("page 1");
		rrdd.add(rrddPage);
		for (i = 0; i < sfa.length; i++) {
			if (!sfa[i].isAdditional()) {
				used.add(sfa[i]);
				rrddPage.add(new RavaStringData(sfa[i].getUiName(), "" + sfa[i].getBookmarked()));
			}
		}

		int counter = 1;
		// Stops once every field in sfa is used or page 1000 has been made.
		while ((sfa.length != countUsed(sfa, used)) && (counter < 1000)) {
			counter++;
			rrddPage = new RavaRavaDataData("page " + counter);
			rrdd.add(rrddPage);
			for (i = 0; i < sfa.length; i++) {
				if (used.contains(sfa[i]) && sfa[i].hasFollowers()) {
					SearchField[] followers = sfa[i].getAllFollowers(true, null);
					for (j = 0; followers != null && j < followers.length; j++) {
						if (!used.contains(followers[j])) {
							used.add(followers[j]);
							rrddPage.add(new RavaStringData(followers[j].getUiName(), "" + followers[j].getBookmarked()));
						}
					}
				}
			}
		}
		System.out.println("Conversion result: " + rrdd);
		return rrdd;
	}

	public boolean isTypeDependent() {
		return typeDependent;
	}

	public void setTypeDependent (boolean b) {
		typeDependent = b;
	}

	public String toString () {
		return "SearchField name='" + getUiName() + "' values: " + StringList.objectArrayToString(searchObjects) + " is custom: " + isCustom() + " is virtual: " + isVirtual();
	}


	public String toDebug() {
		StringBuffer ret = new StringBuffer();
		ret.append("Name: " + getUiName());
		ret.append(", Default new: " + defaultNewValue);
		ret.append(", Default search: " + defaultSearchValue);
		return ret.toString();
	}

	public void setSorting(boolean b) {
		isSorting = b;
	}

	public boolean isSorting() {
		return isSorting;
	}

	public void setEditable(boolean b) {
		isEditable = b;
	}

	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * Returns the same flag as isEditable() whatever the event.
	 */
	public boolean isEditable(int event) {
		return isEditable;
	}

	public void setSearchable(boolean b) {
		isSearchable = b;
	}

	public boolean isSearchable() {
		return isSearchable;
	}

	/**
	 * A field is virtual when its format starts with "VIRTUAL:".
	 */
	public boolean isVirtual () {
		return format != null ? format.startsWith("VIRTUAL:") : false;
	}

	public boolean isCustom () {
		return false;
	}

	/**
	 * Fields are equal when their UI names are equal, which the contains checks in convertToRRDD
	 * and countUsed rely on.
	 */
	public boolean equals (Object o) {
		if (o != null && SearchField.class.isAssignableFrom(o.getClass())) {
			return ((SearchField)o).getUiName().equals(getUiName());
		}
		return false;
	}
}
