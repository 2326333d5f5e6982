/*
 * Callbacks a column selector uses to tell its owner about changes and to take the owner's
 * selection name.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

public interface ColumnSelectionListener {

	public abstract void columnsChanged();
	public abstract String getName();
	public abstract void storeFields(String tmpFieldList[], String tmpValueList[]);
	public abstract void storeConditions(String conditions);
	public abstract void setBookmarkName(String bookmarkName);

}
