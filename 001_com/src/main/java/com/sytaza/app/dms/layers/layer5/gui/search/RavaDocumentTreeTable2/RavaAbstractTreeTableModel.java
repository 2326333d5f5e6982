/*
 * Holds the root node and one listener list for three kinds of listeners: Swing tree model
 * listeners, tree table listeners and lock listeners. A subclass supplies the tree's shape, such
 * as getChildCount, and calls the fire methods after it changes nodes. Each fire method builds its
 * event and hands it to every listener of the matching class, from the last one added to the
 * first. The relation hooks change nothing: an added row is returned as given, an update is
 * ignored and a removal is always allowed.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.event.RavaTreeTableModelEvent;
import com.sytaza.util.gui.event.RavaTreeTableModelEventListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Base of the tree table models: the root, the tree model listeners, the tree table listeners and
 * the lock listeners, and the events sent to them.
 */
public abstract class RavaAbstractTreeTableModel implements RavaTreeTableModel
{
	/**
	 * Any object can be the root; the Swing tree asks the model itself for its children, so the
	 * node type is set by the subclass.
	 */
	protected Object rootNode;
	protected Application app;
	/**
	 * One list holds all three listener kinds, each keyed by its class, so getListeners for one
	 * class never returns a listener of another.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	public RavaAbstractTreeTableModel(Object root, Application app)
	{
		this.rootNode = root;
		this.app = app;
	}

	public Object getRoot()
	{
		return rootNode;
	}

	public void setRoot(Object root)
	{
		rootNode = root;
	}

	/**
	 * A node counts as a leaf only while it has no children, so a node whose children are not
	 * loaded yet is shown as a leaf.
	 */
	public boolean isLeaf(Object node)
	{
		return getChildCount(node) == 0;
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		listenerList.remove(TreeModelListener.class, l);
	}

	public void addTreeTableModelListener(RavaTreeTableModelEventListener l)
	{
		listenerList.add(RavaTreeTableModelEventListener.class, l);
	}

	public void addLockListener(RavaTreeTableLockEventListener l)
	{
		listenerList.add(RavaTreeTableLockEventListener.class, l);
	}

	/**
	 * kind picks the callback: 0 changed, 1 inserted, 2 removed, any other value structure
	 * changed. The same event object goes to every listener.
	 */
	private void fireTree(int kind, TreeModelEvent e)
	{
		TreeModelListener[] ls = listenerList.getListeners(TreeModelListener.class);
		// getListeners returns a fresh array, so a listener that adds or removes listeners while
		// being notified does not disturb this loop.
		for (int i = ls.length - 1; i >= 0; i--)
		{
			if (kind == 0)
				ls[i].treeNodesChanged(e);
			else if (kind == 1)
				ls[i].treeNodesInserted(e);
			else if (kind == 2)
				ls[i].treeNodesRemoved(e);
			else
				ls[i].treeStructureChanged(e);
		}
	}

	public void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fireTree(0, new TreeModelEvent(source, path, childIndices, children));
	}

	/**
	 * Wraps the single index and child into one-element arrays, e.g. index 3 becomes {3}, so
	 * listeners see the same shape as a multi-child event.
	 */
	public void fireTreeNodesChanged(Object source, Object[] path, int childIndex, Object child)
	{
		fireTreeNodesChanged(source, path, new int[] {childIndex}, new Object[] {child});
	}

	public void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fireTree(1, new TreeModelEvent(source, path, childIndices, children));
	}

	public void fireTreeNodesInserted(Object source, Object[] path, int childIndex, Object child)
	{
		fireTreeNodesInserted(source, path, new int[] {childIndex}, new Object[] {child});
	}

	public void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fireTree(2, new TreeModelEvent(source, path, childIndices, children));
	}

	public void fireTreeNodesRemoved(Object source, Object[] path, int childIndex, Object child)
	{
		fireTreeNodesRemoved(source, path, new int[] {childIndex}, new Object[] {child});
	}

	/**
	 * Every listener gets treeStructureChanged, so the tree rebuilds the whole subtree under path
	 * rather than single rows.
	 */
	public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fireTree(3, new TreeModelEvent(source, path, childIndices, children));
	}

	/**
	 * Each listener gets its own new event, with source as its only content.
	 */
	public void fireExpandKnownParents(Object source)
	{
		RavaTreeTableModelEventListener[] ls = listenerList.getListeners(RavaTreeTableModelEventListener.class);
		for (int i = ls.length - 1; i >= 0; i--)
			ls[i].expandKnownParents(new RavaTreeTableModelEvent(source));
	}

	/**
	 * Lock listeners are told a row's node was locked; fireUnLockEvent is the matching call for
	 * unlocking.
	 */
	public void fireLockEvent(RavaRavaDataDataTreeTableModel.RavaNode node)
	{
		RavaTreeTableLockEventListener[] ls = listenerList.getListeners(RavaTreeTableLockEventListener.class);
		for (int i = ls.length - 1; i >= 0; i--)
			ls[i].treeTableRowLocked(new RavaTreeTableLockEvent(node));
	}

	public void fireUnLockEvent(RavaRavaDataDataTreeTableModel.RavaNode node)
	{
		RavaTreeTableLockEventListener[] ls = listenerList.getListeners(RavaTreeTableLockEventListener.class);
		for (int i = ls.length - 1; i >= 0; i--)
			ls[i].treeTableRowUnLocked(new RavaTreeTableLockEvent(node));
	}

	/**
	 * No relation listener is registered on these models, so every added row is taken as is.
	 */
	public RavaRavaDataData fireRelationAdded(Object source, RavaRavaDataData rrdd)
	{
		return rrdd;
	}

	public void fireRelationUpdated(Object source, RavaRavaDataData rrdd)
	{
	}

	/**
	 * Returning true lets every removal go ahead.
	 */
	public boolean fireRelationRemoved(Object source, RavaRavaDataData rrdd)
	{
		return true;
	}
}
