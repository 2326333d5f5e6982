package com.sytaza.util.db.buffer;

import java.util.Vector;

/**
 * Tree node holding its children, its own key and its parent's key.
 */
public class TreeBufferRow extends BufferRow {
	private Vector childs = new Vector();
	private int key;
	private int parentKey;
	protected TreeBuffer tb;

	/**
	 * Creates new buffer element of same subtype as this. Subclasses can
	 * override this to create their own instances of TreeBufferRow but with
	 * common interface.
	 */
	public TreeBufferRow newTreeBufferRow(int size) {
		// New rows share this row's headers. In TreeBuffer the handler is its own header row.
		return new TreeBufferRow(size, headers, tb);
	}

	public TreeBufferRow(TreeBuffer tb) {
		this.tb = tb;
	}

	/**
	 * Called when another row with this row's key turns up. By default the other row is simply
	 * dropped.
	 */
	public void sameKey(TreeBufferRow same) {
		// override
	}

	public void setValues() {
	}

	public String[] getSaveQuery() {
		return null;
	}

	public void setAllSaved(boolean b) {
		setSaved(b);
		for (int i = 0; i < childs.size(); i++) {
			TreeBufferRow tmp = (TreeBufferRow)childs.elementAt(i);
			if (tmp != null) {
				tmp.setAllSaved(b);
			}
		}
	}

	/**
	 * Collects queries depth-first, each parent before its children. Each row is marked saved once
	 * collected, so a repeated call adds nothing.
	 */
	public void getSaveQuerys(Vector querys) {
		if (!isSaved()) {
			String[] sq = getSaveQuery();
			if (sq != null) {
				for (int i = 0; i < sq.length; i++) {
					querys.addElement(sq[i]);
				}
			}
			setSaved(true);
		}
		for (int i = 0; i < childs.size(); i++) {
			TreeBufferRow tmp = (TreeBufferRow)childs.elementAt(i);
			if (tmp != null) {
				tmp.getSaveQuerys(querys);
			}
		}
	}

	public void saveAll() {
		Vector querys = new Vector();
		getSaveQuerys(querys);

		for (int i = 0; i < querys.size(); i++) {
			System.out.println(querys.elementAt(i));
		}
	}

	/**
	 * Constructor
	 *
	 * @param size Number of columns of which this row consists.
	 * @param headers Row containing information about columns of this row.
	 * @param tb TreeBuffer owner of this row.
	 */
	public TreeBufferRow(int size, BufferRow headers, TreeBuffer tb) {
		super(size, headers);
		this.tb = tb;
	}

	/**
	 * Finds parent by identity within this subtree and returns null if it is absent.
	 */
	public Object getChild(Object parent, int index) {
		if (parent == this) {
			return getChild(index);
		}

		Object ret = null;
		for (int i = 0; i < childs.size(); i++) {
			ret = ((TreeBufferRow)childs.elementAt(i)).getChild(parent, index);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	public void set(Object o, String s) {
		super.set(o, s);
	}

	/**
	 * Finds the tree node by given key.
	 *
	 * @param key Integer key of node to search for.
	 * @return Object node with defined key. If none found, returns null.
	 */
	public Object getNode(int key) {
		if (key == this.key) {
			return this;
		}

		Object ret = null;
		for (int i = 0; i < childs.size(); i++) {
			ret = ((TreeBufferRow)childs.elementAt(i)).getNode(key);
			if (ret != null) {
				return ret;
			}
		}

		return null;
	}

	/**
	 * The given Vector is kept, not copied.
	 */
	public void setChilds(Vector childs) {
		this.childs = childs;
	}

	public void removeChilds() {
		for (int i = 0; i < childs.size(); i++) {
			((TreeBufferRow)childs.elementAt(i)).removeChilds();
		}

		childs.removeAllElements();
	}

	/**
	 * Returns 0 both for a node without children and for one not in this subtree.
	 */
	public int getChildCount(Object parent) {
		if (parent == this) {
			return childs.size();
		}

		int ret = 0;
		for (int i = 0; i < childs.size(); i++) {
			ret = ((TreeBufferRow)childs.elementAt(i)).getChildCount(parent);
			if (ret != 0) {
				return ret;
			}
		}
		return 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == this) {
			return childs.indexOf(child);
		}

		int ret = -1;
		// getChildCount(this) equals childs.size().
		for (int i = 0; i < getChildCount(this); i++) {
			ret = ((TreeBufferRow)childs.elementAt(i)).getIndexOfChild(parent, child);
			if (ret != -1) {
				return ret;
			}
		}

		return -1;
	}

	/**
	 * Returns child by given index.
	 *
	 * @param index of child to return.
	 * @return TreeBufferRow child at the given index.
	 */
	public Object getChild(int index) {
		return (TreeBufferRow)childs.elementAt(index);
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}

	public int getParentKey() {
		return parentKey;
	}

	public void setParentKey(int key) {
		parentKey = key;
	}

	/**
	 * Default JTree renderers display this text.
	 */
	public String toString() {
		return "TreeBufferRow (unsaved) columns: " + size() + " key: " + key;
	}
}
