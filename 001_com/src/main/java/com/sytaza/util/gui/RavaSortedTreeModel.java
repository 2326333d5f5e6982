/*
 * Shows a wrapped TreeModel with each parent's children in Collator order. sort() walks the
 * wrapped tree and fills two Hashtables keyed by parent, one holding the sorted child list and one
 * holding the wrapped order. Events from the wrapped model carry wrapped child indices. The
 * unsorted lists turn those indices into node objects, and the sorted lists give the positions
 * sent on to this model's own listeners. An event naming more than one child, or naming none,
 * causes a full resort and a structure change.
 */
package com.sytaza.util.gui;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class RavaSortedTreeModel implements TreeModel {
    
    protected TreeModel treeModel;
    /**
     * Maps each parent to its children in comparator order; getChildCount, getChild and
     * getIndexOfChild read only this, giving 0, null or -1 for a node that has no entry.
     */
    protected Hashtable sortedChildren = new Hashtable();
    // Children in the wrapped model's order, used to resolve
    // the child indices of incoming events.
    protected Hashtable unsortedChildren = new Hashtable();
    protected Comparator comparator = Collator.getInstance();
    /**
     * Routes the wrapped model's four event kinds to changeNodes, insertNodes, removeNodes and
     * changeStructure.
     */
    protected TreeModelListener treeModelListener;

    /**
     * This model's own listeners, which always receive indices in sorted order.
     */
    protected Vector listeners = new Vector();
    
    public RavaSortedTreeModel() {
        this (null);
    }
    public RavaSortedTreeModel(TreeModel treeModel) {
        // The listener must exist before setTreeModel, which registers it on the new model.
        treeModelListener = new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent event) {changeNodes(event);}
            public void treeNodesInserted(TreeModelEvent event) {insertNodes(event);}
            public void treeNodesRemoved(TreeModelEvent event) {removeNodes(event);}
            public void treeStructureChanged(TreeModelEvent event) {changeStructure(event);}
        };
        setTreeModel(treeModel);
    }
    
    public void setTreeModel(TreeModel treeModel) {
        if (this.treeModel != null) {
            this.treeModel.removeTreeModelListener(treeModelListener);            
        }
        this.treeModel = treeModel;
        // Both tables are filled before the listener is attached, so no wrapped event arrives
        // against empty tables; a null model just leaves them cleared.
        sort();
        if (treeModel != null)
            treeModel.addTreeModelListener(treeModelListener);
    }
    private void sort() {
        sortedChildren.clear();
        unsortedChildren.clear();
        if (getRoot() != null)
            sort(getRoot());
    }
    /**
     * Depth-first: each child's lists are built before the parent's. Example: a parent whose
     * wrapped children are "b","a" gets sorted [a, b] and unsorted [b, a].
     */
    private void sort(Object parent) {
        sortedChildren.remove(parent);
        unsortedChildren.remove(parent);
        if (treeModel != null) {
            Vector children = new Vector();
            Vector unsorted = new Vector();
            for (int i=0; i<treeModel.getChildCount(parent); i++) {
                Object child = treeModel.getChild(parent, i);
                sort(child);
                children.add(child);
                unsorted.add(child);
            }
            // Collections.sort is stable, so children that compare equal keep their wrapped order.
            Collections.sort(children, comparator);
            sortedChildren.put(parent, children);
            unsortedChildren.put(parent, unsorted);
        }
    }
    
    public Object getRoot() {
        return treeModel != null ? treeModel.getRoot() : null;
    }
    public int getChildCount(Object parent) {
        Vector children = (Vector)sortedChildren.get(parent);
        return children != null ? children.size() : 0;
    }
    public Object getChild(Object parent, int index) {
        Vector children = (Vector)sortedChildren.get(parent);
        return children != null ? children.get(index) : null;        
    }
    public int getIndexOfChild(Object parent, Object child) {
        Vector children = (Vector)sortedChildren.get(parent);
        return children != null ? children.indexOf(child) : -1;        
    }
    /**
     * Leaf status does not depend on order, so it comes straight from the wrapped model.
     */
    public boolean isLeaf(Object node) {
        return treeModel != null ? treeModel.isLeaf(node) : false;
    }

    /**
     * The edit goes to the wrapped model; any change event it fires returns through changeNodes.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {

        if (treeModel != null) {
            treeModel.valueForPathChanged(path, newValue);
        }
    }
    
    /**
     * Kept in a Vector, so adding the same listener twice makes it receive each event twice.
     */
    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(listener);
    }    
    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(listener);        
    }

    protected void changeNodes(TreeModelEvent event) {
        // An event about the root or about more than one child triggers a full resort and a
        // structure change instead of an incremental update.
        if (event.getChildren() == null || event.getChildren().length > 1) {
            changeStructure(event.getSource());
        } else {
            // Get sorted items...
            Object parent = event.getTreePath().getLastPathComponent();
            // Both tables are keyed by the node object, so lookups depend on that node's equals
            // and hashCode.
            Vector children = (Vector)sortedChildren.get(parent);
            Vector unsorted = (Vector)unsortedChildren.get(parent);

            // The event's index is in wrapped order, so the old node is found in the unsorted
            // list, not the sorted one.
            Object oldChild = unsorted.get(event.getChildIndices()[0]);
            Object newChild = event.getChildren()[0];

            // Try to set new value at old location...
            int oldIndex = children.indexOf(oldChild);
            // binarySearch returns -(insertion point)-1 when the value is absent, and the next
            // line turns that into the insertion point. Example: for [a, c, e] and "d" it returns
            // -3, giving index 2.
            int newIndex = Collections.binarySearch(children, newChild, comparator);
            if (newIndex < 0) newIndex = -newIndex - 1;

            // If the new value belongs at oldIndex or just after it, it can replace the old node
            // in place. Example: in [a, c, e], replacing c (index 1) with d gives insertion point
            // 2 = oldIndex+1, so the list becomes [a, d, e].
            if (newIndex == oldIndex || newIndex == oldIndex + 1) {
                children.set(oldIndex, newChild);
                unsorted.set(event.getChildIndices()[0], newChild);

                // Also update sorted tree...
                children = (Vector)sortedChildren.remove(oldChild);
                unsorted = (Vector)unsortedChildren.remove(oldChild);
                sortedChildren.put(newChild, children);
                unsortedChildren.put(newChild, unsorted);

                // ...and dispatch the event
                event = new TreeModelEvent(
                    event.getSource(),
                    event.getTreePath(),
                    new int[] {oldIndex},
                    new Object[] {newChild});

                // The re-fired event carries the sorted index, matching what listeners see through
                // getChild.
                for (int i=0; i<listeners.size(); i++) {
                    TreeModelListener listener = (TreeModelListener)listeners.elementAt(i);
                    listener.treeNodesChanged(event);
                }
            } else {
                // When the order changes, the update is handled as a removal of the old node
                // followed by an insertion of the new one, at the same wrapped index.
                removeNodes(event);
                insertNodes(event);
            }
        }
    }

    protected void insertNodes(TreeModelEvent event) {
        if (event.getChildren().length > 1) {
            changeStructure(event.getSource());
        } else {

            Object parent = event.getTreePath().getLastPathComponent();
            Vector children = (Vector)sortedChildren.get(parent);
            Vector unsorted = (Vector)unsortedChildren.get(parent);

            Object child = event.getChildren()[0];
            
            // The sorted list gets the node at its search position, while the unsorted list gets
            // it at the wrapped index, so later wrapped indices keep lining up.
            int index = Collections.binarySearch(children, child, comparator);
            if (index < 0) index = -index - 1;
            children.add(index, child);
            unsorted.add(event.getChildIndices()[0], child);
            
            // Also build the lists of child's children from the wrapped model
            sort(child);

            // ...and dispatch the event
            event = new TreeModelEvent(
                event.getSource(),
                event.getTreePath(),
                new int[] {index},
                new Object[] {child});

            for (int i=0; i<listeners.size(); i++) {
                TreeModelListener listener = (TreeModelListener)listeners.elementAt(i);
                listener.treeNodesInserted(event);
            }
        }
    }

    protected void removeNodes(TreeModelEvent event) {
        if (event.getChildren().length > 1) {
            changeStructure(event.getSource());
        } else {
            // Get sorted items...
            Object parent = event.getTreePath().getLastPathComponent();
            Vector children = (Vector)sortedChildren.get(parent);
            Vector unsorted = (Vector)unsortedChildren.get(parent);
            
            // The node is looked up by wrapped index before either list is changed; its sorted
            // position is then found with indexOf.
            Object child = unsorted.get(event.getChildIndices()[0]);
            
            int index = children.indexOf(child);
            children.remove(index);
            unsorted.remove(event.getChildIndices()[0]);
            // Drops the removed child's own entries from both tables.
            sortedChildren.remove(child);
            unsortedChildren.remove(child);

            // ...and dispatch the event
            event = new TreeModelEvent(
                event.getSource(),
                event.getTreePath(),
                new int[] {index},
                new Object[] {child});

            for (int i=0; i<listeners.size(); i++) {
                TreeModelListener listener = (TreeModelListener)listeners.elementAt(i);
                listener.treeNodesRemoved(event);
            }
        }
    }
    
    /**
     * Rebuilds both tables from the root, then passes the event to listeners unchanged.
     */
    protected void changeStructure(TreeModelEvent event) {
        sort();
        for (int i=0; i<listeners.size(); i++) {
            TreeModelListener listener = (TreeModelListener)listeners.elementAt(i);
            listener.treeStructureChanged(event);
        }
    }
    
    /**
     * Builds an event whose path is just the root, telling listeners that the whole tree may have
     * changed.
     */
    private void changeStructure(Object source) {
        changeStructure(new TreeModelEvent(source, new Object[] {getRoot()}));
    }
}
