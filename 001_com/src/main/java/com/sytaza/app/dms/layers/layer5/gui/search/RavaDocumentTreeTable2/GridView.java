package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class keeps the default grid view information and the grid view information edited by user.
 */
public class GridView {
	
	// ---------------------------------
	// declarations ---------------------
	// ---------------------------------
	
	private static RavaRavaDataData rrddDefault;
	private static RavaRavaDataData userDefined;
	private static ArrayList listeners;
	
	// -------------------------------------------
	// access methods ------------------------------
	// -------------------------------------------
	
	/**
	 * Sets the default grid view information and uses it as user defined information as well.
	 * @param rrdd
	 */
	public static void setDefaultRRDD(RavaRavaDataData rrdd) {
		// The defaults are kept apart from the user-defined set. resetGridView reads them back to
		// restore a single view, so edits to the user-defined set must not reach them.
		rrddDefault = rrdd.copy();
		// Both sets carry the name "GridViews", the same name as the empty fallback in getRRDD, so
		// callers cannot tell them apart by name.
		rrddDefault.setName("GridViews");
		setUserDefinedRRDD(rrdd);
	}
	
	/**
	 * Sets the user defined grid view information.
	 * @param rrdd
	 */
	public static void setUserDefinedRRDD(RavaRavaDataData rrdd) {
		// Every call replaces the whole user-defined set, including edits made through
		// updateGridView or resetGridView.
		userDefined = rrdd.copy();
		userDefined.setName("GridViews");
	}
	
	/**
	 * Sets the named grid view to be the default view.
	 * @param name
	 */
	public static void resetGridView(String name) {
		// Requires setDefaultRRDD to have been called and name to exist in the defaults. The entry
		// is replaced by removing it and then adding a copy of the default entry.
		userDefined.remove(name);
		userDefined.add(((RavaRavaDataData)rrddDefault.get(name)).copy());	
	}
	
	/**
	 * Returns the default or user edited grid view information.
	 * @return
	 */
	public static RavaRavaDataData getRRDD() {
		// User edits take precedence over the defaults. This never returns null, but the empty
		// fallback is a new object on each call and is not stored, so changes made to it are lost.
		if (userDefined != null) {
			return userDefined;
		} else if (rrddDefault != null){
			return rrddDefault;
		} else {
			return new RavaRavaDataData("GridViews");
		}
	}
	
	/**
	 * Updates grid view information and notifies listeners about change.
	 * @param gridName name of grid view to change
	 * @param rrdd new grid view information for this gridName
	 * @param source mediator which caused change
	 * @param silent if true listeners will not be notified about change
	 */
	public static void updateGridView(String gridName, RavaRavaDataData rrdd, TreeTableMediator source, boolean silent) {
		// A null rrdd leaves the stored views untouched and notifies nobody.
		if (rrdd == null) {
			return;
		}
		
		// Requires the user-defined set to exist, which setDefaultRRDD or setUserDefinedRRDD
		// provides. The entry for gridName is replaced by removing it and then adding a copy of
		// rrdd.
		userDefined.remove(gridName);
		
		userDefined.add(rrdd.copy());
		
		// The mediator that caused the change is passed along, so a listener can skip changes it
		// made itself. Hidden listeners are only flagged through setUpdateNeeded. Listeners must
		// not add or remove listeners from inside these calls, because the ArrayList iterator then
		// throws ConcurrentModificationException.
		if (!silent && listeners != null) {
			Iterator iter = listeners.iterator();
			GridViewListener listener;
			for(;iter.hasNext();) {
				listener = (GridViewListener)iter.next();
				if (listener.isVisible()) {
					listener.gridViewChanged(source, rrdd.getName());	
				} else {
					listener.setUpdateNeeded();
				}
			}
		}		
	}
	
	/**
	 * Register listener for grid view changes.
	 * @param gwl
	 */
	public static void addListener(GridViewListener gwl) {
		// The list is created on first registration, and removeListener accepts the case where it
		// was never created.
		if (listeners == null) {
			listeners = new ArrayList();
		}
		listeners.add(gwl);
	}
	
	public static void removeListener(GridViewListener gwl) {
		if (listeners != null) {
			listeners.remove(gwl);	
		}
	}
	
	// ------------------------------------------------
	// misc methods -------------------------------------
	// ------------------------------------------------
	
	/**
	 * Returns an Iterator of all grid view names...
	 * @return
	 */
	public static Iterator getGridViewNames() {
		// Sorts the default set in place. Names come from the defaults only, so a view that exists
		// only in the user-defined set is not listed.
		rrddDefault.sort();
		return rrddDefault.getRavaRavaDataDataNames();
	}
	
	/**
	 * Returns the <code>RavaRavaDataData</code> information for the grid view.
	 * User defined information overrides default if both available.
	 * @param gridViewName name of grid view
	 * @return null no such grid view
	 */
	public static RavaRavaDataData getGridView(String gridViewName) {
		// The user-defined entry is used only if an exact get finds gridViewName. Otherwise the
		// lookup falls back to the defaults. A null name always yields null.
		if (gridViewName != null && userDefined != null && userDefined.get(gridViewName) != null) {
			return (RavaRavaDataData)userDefined.fuzzyGet(gridViewName);
		} else if (gridViewName != null){
			return (RavaRavaDataData)rrddDefault.fuzzyGet(gridViewName);
		} else {
			return null;
		}
	}
	
	/**
	 * Adds a column to the grid view.
	 * @param gridName name of grid view to change
	 * @param colName name of new column
	 * @param source mediator that caused change
	 * @param index at which to place column
	 */
	public static void addToGridView(String gridName, String colName, TreeTableMediator source, int index) {
		((RavaRavaDataData)getGridView(gridName).get("TreeTable")).add(index, new RavaIntegerData(colName, 120));	
		// The column was inserted with width 120 directly into the view returned by getGridView.
		// Passing that view back stores a copy of it and notifies listeners, because silent is
		// false.
		updateGridView(gridName, getGridView(gridName), source, false);
	}
	
	/**
	 * Sets the width of a column in the grid view.
	 * @param gridName name of grid view to change
	 * @param colName name of column to modify
	 * @param source mediator that caused change
	 * @param width
	 */
	public static void setToGridView(String gridName, String colName, TreeTableMediator source, int width) {
		// The entry carrying the new width is added at the column's current index. The update
		// below then stores a copy and notifies listeners.
		int index = ((RavaRavaDataData)getGridView(gridName).get("TreeTable")).indexOf(colName);
		((RavaRavaDataData)getGridView(gridName).get("TreeTable")).add(index, new RavaIntegerData(colName, width));
		updateGridView(gridName, getGridView(gridName), source, false);
	}
	
	/**
	 *  Internal log implementation 
	 * @param s string to be logged
	 */
	private static void log(String s) {
		System.out.println("[GridView] " + s);
	}
	
	/**
	 * isVisible decides which callback a listener receives: gridViewChanged if it returns true,
	 * setUpdateNeeded if it returns false.
	 */
	public static interface GridViewListener {
		public boolean isVisible();
		
		/**
		 * Is called when a grid view has changed.
		 * @param source mediator that caused change
		 * @param name name of grid view
		 */
		public void gridViewChanged(TreeTableMediator source, String name);
		
		/**
		 * Is called when a grid view has changed while the listener is not visible.
		 */
		public void setUpdateNeeded();
	}
}
