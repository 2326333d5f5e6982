package com.sytaza.util.db.buffer;

import com.sytaza.util.db.DataEvent;

/**
 * 
 * DemoDataEvent extends DataEvent and provides demonstration data in a
 * TreeBuffer-table format for use in Swing trees.
 * 
 */
public class DemoDataEvent extends DataEvent {
	/**
	 * The order must match addRow, which fills items 0, 1 and 2.
	 */
	private static String[] colDemoNames = {"MyKey", "ParentKey", "Descr"};
	private int key = 0;
	private int nodes = 0;
	String keyCol = "MyKey";
	String parentCol = "ParentKey";

	/**
	 * Initializes default number of demo data, which is 75.
	 * 
	 * @see com.sytaza.util.db.DataEvent#DataEvent()
	 */
	public DemoDataEvent() {
		this(75);
	}

	/**
	 * Initializes defined number of demo data in standard TreeBuffer format.
	 * Does not execute the demo query until executeDemoQuery() method is
	 * called.
	 *
	 * @param nodes Int-value of demo data rows to create.
	 */
	public DemoDataEvent(int nodes) {
		setCols(colDemoNames.length);
		this.nodes = nodes;
	}

	/**
	 * Returns the column name which contains integer or other unambiguous
	 * recognization key of current row.
	 *
	 * @return String value of the key-column name.
	 */
	public String getKeyCol() {
		return keyCol;
	}

	/**
	 * Returns the column name which contains parent key identifying that 
	 * current row is a child of defined row of same table.
	 *
	 * @return String value of the parent key column name.
	 */
	public String getParentCol() {
		return parentCol;
	}

	/**
	 * Executes the demo query. Must be called after creating the demo-object
	 * to perform the operations of this class.
	 * 
	 * @see DemoDataEvent#DemoDataEvent()
	 * @see DemoDataEvent#DemoDataEvent(int)
	 */
	public void executeDemoQuery() {
		// Names are set before any row, because the listener reads the column names when the first
		// line completes.
		for (int i = 0; i < colDemoNames.length; i++) {
			setColumnName(i, colDemoNames[i]);
		}

		for (int i = 0; i < nodes; i++) {
			addRow(i);
		}

		allCompleted();
	}

	/**
	 * Row 0 gets parent -1 and becomes the root. Every other row gets a parent key in 0..myKey-2,
	 * always smaller than its own, so no cycles form; myKey 5 gives a parent from 0 to 3.
	 */
	private void addRow(int myKey) {
		setItem(0, new Integer(myKey));
		if (myKey == 0) {
			setItem(1, new Integer(-1));
		} else {
			setItem(1, new Integer((int) (Math.random() * (myKey - 1))));
		}
		setItem(2, "usergroup" + myKey);
		lineCompleted();
	}
}
