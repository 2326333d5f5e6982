/*
 * A tree table model that hides rows by setting a "filtered" attribute on each and dropping marked
 * rows from getAll's flattened list. A row is hidden by the class-key filters, by the "older" mark
 * when filterOlder is on, by a "removed" mark, by the generic value filters, or when its name
 * contains "diff" or "edited"; rows marked locked, added or modified skip all but the name tests.
 * A hidden row also hides the following rows at a deeper level, up to the next row at its level or
 * higher. Each setter stores its filter and calls rerunFilter, which re-marks older revisions,
 * invalidates the model and notifies the listener.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.threads.Sleeper;

import java.util.ArrayList;
import java.util.Iterator;

public class TreeTableFilterModel extends RRDDTreeTableModel {

	/**
	 * When true, rows marked "older" by markOlder are hidden.
	 */
	private boolean filterOlder = false;
	private RavaRavaDataData classKeyFilters;
	private RavaRavaDataData genericFilters;
	
	public static RRDDTreeTableModel getDemoInstance() {
		return new TreeTableFilterModel();
	}
	
	public TreeTableFilterModel() {
		new Thread() {
			public void run() {
			}
		}.start();
	}
	
	private void test_filter() {
		for (;;) {
			Sleeper.sleepNoException(5000);
			filterOlder = !filterOlder;
			System.out.println("rerun filter ("+filterOlder+")");
			rerunFilter();
		}
	}

	private void rerunFilter() {
		// markOlder runs only while filtering older; otherwise stale "older" marks stay but filter
		// ignores them.
		if (filterOlder)
			markOlder(root);
		invalidate();
		if (listener != null)
			listener.modelChanged();
	}

	private void filter(RavaRavaDataData row, int index, boolean force) {
		// The decision is written to the row's "filtered" attribute rather than returned; force
		// hides the row without tests, for rows under a hidden row.
		boolean filter = false;
		if (force)
			filter = true;
		else {
			if (isRowAlwaysVisible(row))
				filter = false;
			else {
				if (!markByClassKey(row))
					filter = true;
				if (!filter) {
					if (filterOlder)
					if (row.getBooleanAttribute("older", false))
						filter = true;
				}
					if (!filter)
						if (row.getBooleanAttribute("removed", false))
							filter = true;
				if (!filter)
					if (!markByGenericFilter(row))
						filter = true;
			}
		}
		// These name checks run last and even for forced or always-visible rows, e.g. a locked row
		// named "DiffRow" is still hidden.
		if (row.getName().toLowerCase().indexOf("diff") >= 0)
			filter = true;
		if (row.getName().toLowerCase().indexOf("edited") >= 0)
			filter = true;
		row.setAttribute("filtered", ""+filter);
	}

	public synchronized RavaRavaDataData getRow(int index) {
		return super.getRow(index);
	}

	/**
	 * Marks children as older when another revision of the same doc id was seen
	 * before them (children sorted by doc revision), unless they are the last revision.
	 * Recurses into all children.
	 * @param parent
	 */
	private void markOlder(RavaRavaDataData parent) {
		ArrayList alTmp = new ArrayList();
		// Names are read in the order of tmpParent sorted on seacri_docrev, while marks are set on
		// parent's own children.
		RavaRavaDataData tmpParent = parent.copy();
		tmpParent.sort("seacri_docrev", false);
		for (Iterator iter=tmpParent.getRavaRavaDataDataNames(); iter.hasNext(); ) {
			String name = (String) iter.next();
			RavaRavaDataData child = (RavaRavaDataData) parent.get(name);
			String docID = "" + child.fuzzyGet("docid");
			String docIDRev = docID + ".rev." + child.fuzzyGet("docrev");
			// Example: children B (rev 2, lastrev) then A (rev 1) of doc 7; B records "7" and
			// "7.rev.2", then A finds "7" seen but "7.rev.1" unseen, so A is older. A child whose
			// revision key was already seen is not older.
			if (RavaBooleanData.getBoolean(child.fuzzyGet("lastrev"), false)) {
				child.setAttribute("older", "false");
				alTmp.add(docID);
				alTmp.add(docIDRev);
			} else if (alTmp.contains(docID) && !alTmp.contains(docIDRev)) {
				child.setAttribute("older", "true");
			} else {
				child.setAttribute("older", ""+false);
				alTmp.add(docID);
				alTmp.add(docIDRev);
			}
			// Recurses so each level is marked, with seen ids tracked per parent.
			markOlder(child);
		}
	}
	
	private boolean isRowAlwaysVisible(RavaRavaDataData row) {
		return (row.getBooleanAttribute("locked", false) || row.getBooleanAttribute("added", false) || row.getBooleanAttribute("modified", false));
	}

	private boolean markByClassKey(RavaRavaDataData row) {
		// The row passes with no class filters, no link, or a class key of -1 or -1001.
		if (classKeyFilters == null || classKeyFilters.size() == 0)
			return true;
		RavaRavaDataData rrdd = row.getLink();
		if (rrdd == null)
			return true;
		int relClass = getClassKey(rrdd);
		if (relClass == -1001) {
			return true;
		} else if (relClass == -1)
			return true;
		// Otherwise it passes only if the linked class key equals one of the integer filter
		// entries.
		RavaIntegerData[] filters = (RavaIntegerData[]) classKeyFilters.getByClass(RavaIntegerData.class);
		for (RavaIntegerData rid : filters)
			if (rid.getIntValue() == relClass)
				return true;
		return false;
	}

	/**
	 * Returns true to keep the row. Each filter is a value list named by a row field; a
	 * "SeaCri_LinkObj." prefix reads the field from the link instead, and a missing or empty value
	 * skips that filter.
	 */
	private boolean markByGenericFilter(RavaRavaDataData row) {
		if (genericFilters == null)
			return true;
		for (Iterator iter=genericFilters.iterator(); iter.hasNext(); ) {
			RavaListData rld = (RavaListData) iter.next();
			String name = rld.getName();
			RavaData rowValue = null;
			if (name.startsWith("SeaCri_LinkObj.")) {
				rowValue = row.fuzzyGetLinkData(name.substring("SeaCri_LinkObj.".length()));
			} else
				rowValue = row.fuzzyGet(name);
			if (rowValue == null || rowValue.isEmpty())
				continue;
			// The first list-valued field decides: the row is kept if it has more values than the
			// filter list or any value is not in it, e.g. filter {A,B} hides [A] but keeps [A,C].
			if (RavaListData.class.isAssignableFrom(rowValue.getClass())) {
				RavaListData rowValueList = (RavaListData) rowValue;
				boolean ret = false;
				if (rowValueList.size() > rld.size())
					return true;
				for (int x=0; !ret && x<rowValueList.size(); x++)
					if (!rld.contains(rowValueList.get(x).getSearchValue()))
						ret = true;
				return ret;
			}
			// A single value found in any filter list hides the row.
			if (rld.contains(rowValue.getSearchValue()))
				return false;
		}
		return true;
	}

	public void getAll(ArrayList l) {
		super.getAll(l);
		// -1 means no hidden row is pending; otherwise it is the level of the last hidden row, and
		// deeper rows after it are forced hidden.
		int levelLimit = -1;
		for (int i=0; i<l.size(); i++) {
			RavaRavaDataData row = (RavaRavaDataData) l.get(i);
			if (levelLimit >= 0) {
				//compare level and set filter
				if (getLevel(row) > levelLimit)
					// force set filter
					filter(row, i, true);
				else
					levelLimit = -1;
			}
			if (levelLimit < 0) {
				filter(row, i, false);
				if (row.getBooleanAttribute("filtered", false)) {
					levelLimit = getLevel(row);
				}
			}
		}
		// now filter l
		for (int i=0; i<l.size(); i++) {
			RavaRavaDataData row = (RavaRavaDataData) l.get(i);
			if (row.getBooleanAttribute("filtered", false)) {
				// Stepping i back after each remove keeps the shifted next row from being skipped.
				l.remove(i);
				i--;
			}
		}
	}

	public void setFilterOlder(boolean b) {
		this.filterOlder = b;
		rerunFilter();
	}

	public boolean getFilterOlder() {
		return filterOlder;
	}

	/**
	 * 
	 * @param classKeysFilters the class keys to show, as RavaIntegerData entries
	 */
	public void setClassFilterKeys(RavaRavaDataData classKeysFilters) {
		this.classKeyFilters = classKeysFilters;
		rerunFilter();
	}

	public RavaRavaDataData getClassFilterKeys() {
		return classKeyFilters;
	}

	/**
	 * 
	 * @param genericFilters lists of values, each named by the row field it is compared with
	 */
	public void setSearchResultFilters(RavaRavaDataData genericFilters) {
		this.genericFilters = genericFilters;
		rerunFilter();
	}

	public RavaRavaDataData getSearchResultFilters() {
		if (this.genericFilters == null)
			this.genericFilters = new RavaRavaDataData("SearchResultFilters");
		return this.genericFilters;
	}

	/**
	 * Field 'classkey' in the given RRDD.
	 * @param rrdd
	 * @return the class key, or -1 if there is none.
	 */
	public int getClassKey(RavaRavaDataData rrdd) {
		RavaData rd = rrdd.fuzzyGet("classkey");
		if (rd == null)
			return -1;
		if (RavaIntegerData.class.isAssignableFrom(rd.getClass()))
			return ((RavaIntegerData)rrdd.fuzzyGet("classkey")).getIntValue();
		else return Integer.parseInt(rd.getSearchValue());
	}
}
