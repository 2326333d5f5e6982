package com.sytaza.util.db.buffer;

import com.sytaza.util.db.Connection;
import com.sytaza.util.db.DataEvent;
import com.sytaza.util.db.DataListener;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * 
 * TreeBuffer buffers table rows in a tree structure and exports the content
 * in TreeModel interface for use in Swing trees.
 * 
 */
public class TreeBuffer implements DataListener, TreeModel {
	/**
	 * Becomes true once allCompleted has built the tree.
	 */
	private boolean saveable = false;
	private TreeBufferRow root = null;
	private Vector tmListeners = new Vector();
	/**
	 * Rows collected by lineCompleted. allCompleted moves them into the tree, and rows whose
	 * parent chain never reaches key 0 stay here.
	 */
	private Vector tmpNodes = new Vector();
	private String table;
	private String keyCol;
	private int keyColIndex;
	private String parentCol;
	private int parentColIndex;
	private DataEvent data;
	private DemoDataEvent ddata;
	private String[] columns;
	TreeBufferRow rowHandler;

	/**
	 * Constructor. Initializes the TreeBuffer with demonstration data
	 * consisting default number of rows.
	 * 
	 * @see com.sytaza.util.db.buffer.DemoDataEvent#DemoDataEvent()
	 * 
	 * @param rowHandler Optional custom TreeBufferRow subclass used to create
	 * 		the rows of this TreeBuffer.
	 */
	public TreeBuffer(TreeBufferRow rowHandler) {
		// Default for row handler is TreeBufferRow
		if (rowHandler == null) {
			rowHandler = new TreeBufferRow(this);
		}
		this.rowHandler = rowHandler;

		table = table;

		DemoDataEvent dde = new DemoDataEvent(75);
		keyCol = dde.getKeyCol();
		parentCol = dde.getParentCol();

		ddata = dde;
		data = ddata;
		// The listener and the key and parent names must be set before the query runs, since its
		// rows are reported back to this buffer.
		ddata.setListener(this);
		ddata.executeDemoQuery();
	}

	/**
	 * Constructor. Initializes the TreeBuffer with given demonstration data.
	 * 
	 * @see com.sytaza.util.db.buffer.DemoDataEvent#DemoDataEvent(int)
	 *
	 * @param rowHandler Optional custom TreeBufferRow subclass used to create
	 * 		the rows of this TreeBuffer.
	 * @param dde Given demonstration data which is used to create this Buffer.
	 * 
	 */
	public TreeBuffer(TreeBufferRow rowHandler, DemoDataEvent dde) {
		// Default for row handler is TreeBufferRow
		if (rowHandler == null) {
			rowHandler = new TreeBufferRow(this);
		}
		this.rowHandler = rowHandler;

		table = table;

		keyCol = dde.getKeyCol();
		parentCol = dde.getParentCol();

		ddata = dde;
		data = ddata;
		ddata.setListener(this);
		ddata.executeDemoQuery();
	}

	/**
	 * Constructor. Initializes this TreeBuffer with given database-table data.
	 * 
	 * @param rowHandler Optional custom TreeBufferRow subclass used to create
	 * 		the rows of this TreeBuffer.
	 * @param table String value of table from which extract the data from.
	 * @param keyCol String value of column from given <code>table</code> which
	 * 		is the first column indentifying rows grouped in tree structure.
	 * 		The row with key 0 is the root row of the tree.
	 * @param parentCol String value of column from given <code>table</code> 
	 * 		which holds the key of the parent row.
	 * 
	 */
	public TreeBuffer(TreeBufferRow rowHandler, String table, String keyCol, String parentCol) {
		// Default for row handler is TreeBufferRow
		if (rowHandler == null) {
			rowHandler = new TreeBufferRow(this);
		}
		this.rowHandler = rowHandler;

		this.table = table;
		this.keyCol = keyCol;
		this.parentCol = parentCol;

		String query = "SELECT * FROM " + table;

		data = new DataEvent();
		data.setListener(this);
		Connection.executeQuery(query, data);
	}

	/**
	 * Extracts all the data as SQL from TreeBuffer structure to save them
	 * to the database. Not implemented yet.
	 */
	public synchronized void save() {
		System.out.println("Save-function not ready");
		if (saveable) {
		}
	}

	public void lineCompleted() {
		// Runs on the first line only. If keyCol or parentCol is not found, index 0 is used.
		if (columns == null) {
			columns = data.getColumnNames();
			// The handler becomes the header row, so every row it creates shares these column
			// names.
			rowHandler.setHeaders(columns);
			keyColIndex = 0;
			parentColIndex = 0;
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].equals(keyCol)) {
					keyColIndex = i;
				}
				if (columns[i].equals(parentCol)) {
					parentColIndex = i;
				}
			}
		}
		
		TreeBufferRow tmp = rowHandler.newTreeBufferRow(columns.length);
		for (int i = 0; i < columns.length; i++) {
			// Only the newest row of the event is copied, one row per call.
			tmp.set(data.getItem(i, data.size() -1 ), i);
		}
		// The key and parent columns must hold Integer values.
		tmp.setKey(((Integer)data.getItem(keyColIndex, data.size() - 1)).intValue());
		tmp.setParentKey(((Integer)data.getItem(parentColIndex, data.size() - 1)).intValue());
		// Freshly loaded rows match the stored data, so they start as saved.
		tmp.setSaved(true);
		tmp.setValues();
		tmpNodes.addElement(tmp);
	}

	public void allCompleted() {
		saveable = true;
		
		/*
			seek row from tmpNodes with key 0
				check if root == null
					root == row
				else
					root.sameKey(row)
				remove row from Node-collection
		*/
		
		TreeBufferRow tmp = null;
		// Key 0 marks the root. Later rows with key 0 are handed to root.sameKey and dropped.
		int key = 0;
		int keyColIndex = 0;

		for (int i = 0; columns != null && i < columns.length; i++) {
			if (columns[i].equals(keyCol)) {
				keyColIndex = i;
			}
		}
		
		if (tmpNodes.size() != 0) {
			for (int i = 0; i < tmpNodes.size(); i++) {
				tmp = (TreeBufferRow)tmpNodes.elementAt(i);
				
				if (((Integer)tmp.get(keyColIndex)).intValue() == key) {
					if (root != null) {
						root.sameKey(tmp);
					} else {
						root = tmp;
					}
					tmpNodes.removeElementAt(i);
					// Steps back so the element that shifted into slot i is not skipped.
					i--;
				}
			}
		}
		
		if (root != null) {
			root.setChilds(extractChilds(key, tmpNodes));
			root.setAllSaved(true);
		}

		// The event data is released once the tree is built.
		data = null;
		ddata = null;
	}

	/**
	 * Moves every row whose parent column equals parentKey out of rows and into a new child list,
	 * then recurses for each child. Siblings sharing a key are merged via sameKey. Callers pass
	 * tmpNodes as rows, so both names refer to the same list.
	 */
	private Vector extractChilds(int parentKey, Vector rows) {
		Vector myChilds = new Vector();
		TreeBufferRow tmp = null;
		TreeBufferRow tmp2 = null;

		for (int i = 0; i < rows.size(); i++) {
			tmp = (TreeBufferRow)tmpNodes.elementAt(i);
				
			if (((Integer)tmp.get(parentColIndex)).intValue() == parentKey) {
				for (int j = 0; j < myChilds.size(); j++) {
					tmp2 = (TreeBufferRow)myChilds.elementAt(j);
					if (((Integer)tmp2.get(keyColIndex)).intValue() == ((Integer)tmp.get(keyColIndex)).intValue()) {
						tmp2.sameKey(tmp);
						tmp = null;
						break;
					}
				}
				if (tmp != null) {
					myChilds.addElement(tmp);
				}
				rows.removeElementAt(i);
				i--;
			}
		}

		for (int i = 0; i < myChilds.size(); i++) {
			tmp = (TreeBufferRow)myChilds.elementAt(i);
			tmp.setChilds(extractChilds(((Integer)((TreeBufferRow)myChilds.elementAt(i)).get(keyColIndex)).intValue(), rows));
		}
		
		return myChilds;
	}

	public Object getNode(int key) {
		return root.getNode(key);
	}

	public Object getRoot() {
		return root;
	}

	public Object getChild(Object parent, int index) {
		return root.getChild(parent, index);
	}

	public int getChildCount(Object parent) {
		return root.getChildCount(parent);
	}

	public boolean isLeaf(Object node) {
		// A node with no children, or one not found in the tree, counts as a leaf.
		if (root.getChildCount(node) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public int getIndexOfChild(Object parent, Object child) {
		return root.getIndexOfChild(parent, child);
	}

	/**
	 * Adds a listener to list of tree model listeners
	 */
	public void addTreeModelListener(TreeModelListener l) {
		tmListeners.addElement(l);
	}

	/**
	 * Removes a listener from list of tree model listeners
	 */
	public void removeTreeModelListener(TreeModelListener l) {
		tmListeners.removeElement(l);
	}

	public void tableChanged() {
		for (int i = 0; i < tmListeners.size(); i++) {
			TreeModelListener listener = (TreeModelListener)tmListeners.elementAt(i);
			if (listener != null) {
				// The event always names the root path, so listeners treat the whole tree as
				// changed.
				TreePath path = new TreePath(getRoot());
				TreeModelEvent e = new TreeModelEvent(this, path);
				listener.treeNodesChanged(e);
			}
		}
	}

	public void saveTree() {
		root.saveAll();
	}
}
