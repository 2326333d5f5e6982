/*
 * A one-column Swing column model for a tree table's row header, whose column width and contents
 * come from two named configurations. The constructor builds the column and seeds both
 * configurations with one text entry. setColumnConfiguration replaces them from stored data and
 * applies any "ColumnWidth" integer to the column, and updateColumnWidth writes the current width
 * back. getWantedColumns and getColumnName read the column configuration's entries. The listener
 * must be set before setColumnConfiguration gets two nulls, since that path notifies it.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.RowHeaderColumnModelListener;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class RowHeaderColumnModel extends DefaultTableColumnModel {

	/**
	 * Cleared by the first addColumn, so every later column passed in is ignored.
	 */
	private boolean first = true;
	private static String CONF_NAME = "TreeColumnConfiguration";
	private static String COPY_CONF = "TreeColumnCopyConfiguration";
	private RavaRavaDataData colConf = new RavaRavaDataData(CONF_NAME);
	private RavaRavaDataData copyConf = new RavaRavaDataData(COPY_CONF);

	private TableColumn tc = new TableColumn();
	private RowHeaderColumnModelListener rhml;
	
	public RowHeaderColumnModel() {
		tc.setHeaderValue("");
		// Min width sits 10 below the default preferred width and the preferred width is then
		// raised by 100; addColumn caps max width at preferred plus one, so the column starts
		// almost fixed.
		tc.setMinWidth(tc.getPreferredWidth()-10);
		tc.setResizable(true);
		tc.setPreferredWidth(tc.getPreferredWidth()+100);
		addColumn(tc);
		initDefaultColConf();
	}

	/**
	 * Only the first column added is accepted.
	 */
	public final void addColumn(TableColumn tc) {
		if (first) {
			// The user can widen the column by at most one until a stored configuration sets a
			// wider range.
			tc.setMaxWidth(tc.getPreferredWidth()+1);
			super.addColumn(tc);
			first = false;
		}
	}

	public RavaRavaDataData getColumnConfiguration() {
		return colConf;
	}
	
	public RavaRavaDataData getColumnCopyConfiguration() {
		return copyConf;
	}

	public void setColumnConfiguration(RavaRavaDataData rrddColConf, RavaRavaDataData rrddCopyConf) {
		// Two nulls reset both configurations to defaults and notify rhml, which must have been
		// set by then.
		if (rrddColConf == null && rrddCopyConf == null) {
			initDefaultColConf();
			rhml.columnMarginChanged(new ChangeEvent(this));
			return;
		}
		if (rrddColConf != null && rrddColConf.findRavaData("ColumnWidth") != null) {
			RavaIntegerData rid = (RavaIntegerData) rrddColConf.findRavaData("ColumnWidth");
			tc.setWidth(rid.getIntValue());
			// Limits stay within 3 of the stored width, e.g. a stored 150 gives min 147 and max
			// 153.
			tc.setMinWidth(rid.getIntValue()-3);
			tc.setMaxWidth(rid.getIntValue()+3);
			tc.setPreferredWidth(rid.getIntValue());
		}
		if (rrddColConf != null)
			colConf = rrddColConf.copy();
		if (rrddCopyConf != null)
			copyConf = rrddCopyConf.copy();
		else {
			// With no copy configuration one is derived from the column configuration, renamed and
			// stripped of its width entry, so it holds only column entries.
			copyConf = colConf.copy();
			copyConf.setName(COPY_CONF);
			copyConf.remove("ColumnWidth");
		}
	}

	/**
	 * Name of the first configuration entry that is not the column width.
	 */
	public String getColumnName() {
		String ret = null;
		// Stops at the first entry not named "columnwidth", ignoring case; entries [ColumnWidth,
		// Name] give "Name", an empty configuration gives null and a configuration holding only
		// ColumnWidth gives "ColumnWidth".
		for (int col=0; (ret == null || ret.equalsIgnoreCase("columnwidth")); col++)
			if (col >= colConf.size())
				return ret;
			else ret = colConf.get(col).getName();
		return ret;
	}

	private void initDefaultColConf() {
		colConf = new RavaRavaDataData(CONF_NAME);
		// Both configurations start with the same single text entry named by the first
		// SEARCH_GUI_NAME.
		colConf.add(new RavaStringData(DMSConstants.SEARCH_GUI_NAME[0], "text"));
		copyConf = new RavaRavaDataData(COPY_CONF);
		copyConf.add(new RavaStringData(DMSConstants.SEARCH_GUI_NAME[0], "text"));
	}

	public String[] getWantedColumns() {
		ArrayList ret = new ArrayList();
		Iterator iter = colConf.iterator();
		int count = 0;
		while (iter.hasNext()) {
			RavaData rd = (RavaData) iter.next();
			// Only string entries count as wanted columns, so the ColumnWidth integer is left out.
			if (RavaStringData.class.isAssignableFrom(rd.getClass()))
				ret.add(rd.getName());
		}
		return (String[]) ret.toArray(new String[ret.size()]);
	}

	public void updateColumnWidth() {
		// Records the live width into the column configuration, adding the entry if absent;
		// copyConf is left as it is.
		if (colConf.findRavaData("ColumnWidth") != null) {
			RavaIntegerData rid = (RavaIntegerData) colConf.findRavaData("ColumnWidth");
			rid.setValue(tc.getWidth());
		} else colConf.add(new RavaIntegerData("ColumnWidth", tc.getWidth()));
	}

	public void setRowHeaderColumnModelListener(RowHeaderColumnModelListener rhml) {
		this.rhml = rhml;
	}
}
