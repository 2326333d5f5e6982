/*
 * Turns a tree-table model shown through a JTree into a Swing table model: each visible tree row
 * is one table row, and cell reads and writes go to the node on that row's path. Listeners on the
 * tree turn expand and collapse into table row events and keep a map of expanded paths, keyed by
 * node unique id and guarded by a semaphore. Before a data or structure change it caches the
 * selected node ids, fires the table event, then queues a pass on the event thread that re-expands
 * the stored paths and restores the selection. A nested renderer draws each node label with filter
 * or arrow icons, red text for inaccurate data, and the search text highlighted.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaRavaDataDataTreeTableModel.RavaNode;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.event.RavaTreeTableModelEvent;
import com.sytaza.util.gui.event.RavaTreeTableModelEventListener;
import com.sytaza.util.gui.lnf.LNFListener;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.gui.lnf.evo.EvoTreeUI;
import com.sytaza.util.text.StringTools;
import com.sytaza.util.threads.Semaphore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * This is an adapter class that provides the bulk of the
 * mapping between the JTable and the JTree.
 */
public class RavaTreeTableModelAdapter extends AbstractTableModel {
	/**
	 * The tree whose visible rows define the table rows; row count and row-to-node lookup both
	 * read from it.
	 */
	JTree treeComponent;
	RavaTreeTableModel model;


	protected DragSource dragsource = new DragSource();

	protected Vector treePaths = new Vector();

	// the tree paths of the expanded nodes, keyed by the node's unique id
	protected MyHashtable hm = new MyHashtable();

	private Vector viewListeners = new Vector();
	/**
	 * Node identifiers captured before a data or structure change; retainSelection applies them
	 * once and resets this to null.
	 */
	private int[] selectionCache;
	private boolean retainSelectionCalled = false;
	/**
	 * The table view, used for selection, column widths, visibility and the highlight text.
	 */
	private RavaTreeTable rtt;
	private boolean tableAdjusting = false;
	private boolean structureEventPending = false;

	private TreeNodeRenderer renderer;
	private EvoTreeUI treeUI;
	/**
	 * Guards hm across the listener callbacks; each P here is followed by a matching V.
	 */
	private Semaphore sem = new Semaphore("RavaTreeTableModelAdapter");

	public RavaTreeTableModelAdapter(RavaTreeTableModel Model, JTree Tree,
			RavaTreeTable treeTable) {
		treeComponent = Tree;
		model = Model;
		rtt = treeTable;
		sem.lockDebug = true;

		// With the root hidden and handles shown, the root's children are the top-level rows, and
		// the root path alone (path count 1) never gets a row.
		treeComponent.putClientProperty("JTree.lineStyle", "Angled");
		treeComponent.setRootVisible(false);
		treeComponent.setShowsRootHandles(true);
		renderer = new TreeNodeRenderer();

		treeComponent.setCellRenderer(renderer);
		treeUI = new EvoTreeUI();
		treeComponent.setUI(treeUI);
		// The icon mode is set only when the model has a relation view.
		if (model.getRelationView() != null)
			treeUI.setIconMode(model.getRelationView());

		treeComponent.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillCollapse(TreeExpansionEvent event)
					throws ExpandVetoException {
				log("Tree will collapse");
				TreePath path = event.getPath();
				if (path != null) {
					// Under the semaphore, clears the collapsing node and every stored descendant
					// from hm and marks them not expanded, so iterateExpands will not reopen them.
					sem.P();
					RavaNode node = (RavaNode) path
							.getLastPathComponent();
					// A child search still running for this node is stopped, and the tree repaints
					// to drop its searching state.
					if (node.getSearchingChildren()) {
						model.stopChildSearching();
						treeComponent.repaint();
					}
					// iterate through all paths...
					Iterator iter = hm.keySet().iterator();
					while (iter.hasNext()) {
						// get the tree path
						TreePath temp = (TreePath) hm.get(iter.next());
						// if the temp path is a child of the parent...
						if (path.isDescendant(temp)) {
							RavaNode tempNode = (RavaNode) temp
									.getLastPathComponent();
							tempNode.setExpanded(false);
							// remove it...
							iter.remove();
						}
					}
					hm.remove(new Integer(node.getUniqueID()));
					sem.V();
				}

			}

			public void treeWillExpand(TreeExpansionEvent event)
					throws ExpandVetoException {
				int expanded = 0;
				TreePath path = event.getPath();
				if (path != null) {
					RavaNode node = (RavaNode) path
							.getLastPathComponent();
					if (node != null) {
						// Flags the node as searching and repaints so the renderer can show it
						// before the children arrive.
						node.setSearchingChildren(true);
						treeComponent.repaint();
						Integer key = new Integer(node.getUniqueID());
						sem.P();
						// Only the first expansion of a given id is stored; an existing entry
						// keeps its path.
						if (!hm.containsKey(key)) {
							hm.put(key, path);
							expanded++;
						}
						sem.V();
					}
				}

			}

		});

		treeComponent.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
				RavaNode activatedNode = (RavaNode) treeExpansionEvent
						.getPath().getLastPathComponent();
				activatedNode.setExpanded(false);
				// A path count of 1 is the hidden root, which has no table row to change.
				if (treeExpansionEvent.getPath().getPathCount() == 1) {
					// ignore the root
					return;
				}
				// The child count is taken before an inaccurate node's children are dropped, so
				// the deleted range covers the rows that were shown.
				int childCount = activatedNode.getChildCount();
				// An inaccurate node loses its children and read flags, and its document key is
				// passed to model.update to refresh it.
				if (activatedNode.hasInaccurateData()) {
					activatedNode.removeChildren(false);
					activatedNode.setInaccurateData(false);
					activatedNode.setChildrenRead(false);
					// "Refresh" the document in the tree
					model.update(
							new int[] { activatedNode.getDocKey() },
							false,
							false,
							null, 0, true,false);
				}
				// Example: a node at row 4 with 3 children gives fireTableRowsDeleted(5, 7).
				int nodeInd = rowForNode(activatedNode);
				if (childCount > 0)
					fireTableRowsDeleted(nodeInd + 1, nodeInd + childCount);
			}

			public void treeExpanded(TreeExpansionEvent treeExpansionEvent) {
				RavaNode activatedNode = (RavaNode) treeExpansionEvent
						.getPath().getLastPathComponent();
				activatedNode.setExpanded(true);
				if (treeExpansionEvent.getPath().getPathCount() == 1) {
					// ignore the root
					return;
				}
				// Rows are inserted here only when readNodesChildren returns false; e.g. a node at
				// row 2 with 4 children gives rows 3 to 6.
				if (!model.readNodesChildren(activatedNode, true, false)) {
					int childCount = activatedNode.getChildCount();
					int nodeInd = rowForNode(activatedNode);
					fireTableRowsInserted(nodeInd + 1, nodeInd + childCount);
				}
			}
		});

		model.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				// A path with no visible row gives -1; the table then clears the selection,
				// reports row 0 and refreshes every row.
				int ind = treeComponent.getRowForPath(e.getTreePath());
				boolean doSelect = rtt.getSelectionModel().isSelectedIndex(ind);
				if (ind < 0) {
					rtt.clearSelection();
					rtt.sendSelectionChangedEvent(0);
					fireTableRowsUpdated(0, treeComponent.getRowCount());
				}

				else {
					fireTableRowsUpdated(ind, ind);
					// A row that was selected is cleared and reported again so selection listeners
					// see the change.
					if (doSelect) {
						// clear and reselect so that the SelectionListener is
						// notified
						rtt.clearSelection();
						rtt.sendSelectionChangedEvent(ind);
					}
				}
				// Column widths are recomputed and the tree revalidated after every node change.
				rtt.viewWidths();
				treeComponent.revalidate();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				int ind = treeComponent.getRowForPath(e.getTreePath());
				boolean doSelect = rtt.getSelectionModel().isSelectedIndex(ind);
				if (ind < 0) {
					rtt.clearSelection();
					rtt.sendSelectionChangedEvent(0);
				} else {
					fireTableRowsInserted(ind, ind);
					if (doSelect) {
						// clear and reselect so that the SelectionListener is
						// notified
						rtt.clearSelection();
						rtt.sendSelectionChangedEvent(ind);
					}
				}

				rtt.viewWidths();
				treeComponent.revalidate();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				int ind = treeComponent.getRowForPath(e.getTreePath());
				boolean doSelect = rtt.getSelectionModel().isSelectedIndex(ind);
				if (ind < 0) {
					fireTableDataChanged();
				} else {
					fireTableRowsDeleted(ind, ind + 1);
					if (doSelect) {
						rtt.clearSelection();
						rtt.sendSelectionChangedEvent(ind);
					}
				}
				rtt.viewWidths();
				treeComponent.revalidate();
			}

			public void treeStructureChanged(TreeModelEvent t) {
				// Goes through the full structure refresh: hide, cache selection, re-expand, show.
				fireTableStructureChanged(true);
			}
		});

		model.addTreeTableModelListener(new RavaTreeTableModelEventListener() {
			public void treeShouldExpand(RavaTreeTableModelEvent event) {
				RavaNode node = (RavaNode) event.getNode();

				// the obj to be stored in the hashtable
				Integer key = new Integer(node.getUniqueID());
				sem.P();
				try {
					// Hashtable refuses null values, so a node without a tree path throws here;
					// the catch prints it and the semaphore is still released below.
					hm.put(key, node.getTreePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				sem.V();
			}

			public void expandKnownParents(RavaTreeTableModelEvent event) {
				// Expanding a row adds rows below it, and getRowCount is read again on every pass,
				// so newly shown children are visited as well.
				for (int x = 0; x < getRowCount(); x++) {
					RavaNode node = (RavaNode) nodeForRow(x);
					if (node.hasChildrenBeenRead() ||node.hasInaccurateData()) {
						treeComponent.expandPath(node.getTreePath());
						sem.P();
						hm.put(new Integer(node.getUniqueID()), node
								.getTreePath());
						sem.V();
					}
				}
			}

		});

	}

	public boolean isAdjusting() {
		return tableAdjusting;
	}

	
	public void fireTreeWillCollapse(){
		try{
			// The event carries a null path, which the will-collapse listener above skips.
			treeComponent.fireTreeWillCollapse(null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * True while a re-expansion is queued; it blocks a second queue and keeps the selection cache
	 * from being overwritten in between.
	 */
	private boolean iterateExpandsCalled = false;

	public synchronized void iterateExpands() {
		if (iterateExpandsCalled)
			return;
		log("Iterate expands called successfully...");
		iterateExpandsCalled = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				log("Iterate expands running");
				sem.P();
				// Expanding paths makes the listeners write to hm, so the loop walks a copy and
				// holds the semaphore only while copying.
				Hashtable tmp = new Hashtable(hm);
				sem.V();
				Iterator keys = tmp.keySet().iterator();
				while (keys.hasNext()) {
					TreePath path = (TreePath) tmp.get(keys.next());
					treeComponent.expandPath(path);
				}
				retainSelection();
				// The flag is cleared only after the selection is restored, so changes fired
				// during the pass leave the earlier cache in place.
				iterateExpandsCalled = false;
			}
		});
	}

	/**
	 * Restores the cached selection at most once, then reapplies any locked nodes.
	 */
	public synchronized void retainSelection() {
		log("Retain selection running");
		if (selectionCache != null && selectionCache.length > 0) {
			rtt.setSelectedNodes(selectionCache);
			selectionCache = null;
		}
		// if the RavaTreeTable is locked onto specific nodes, then reselect
		// them whenever the view changes
		if (rtt.getLockOnSelect())
			rtt.setSelectionToLockedNodes();
	}

	public String sortTableByIndex(int column) {
		// The data-changed event triggers the selection caching and re-expansion; the string comes
		// from the model unchanged.
		String ret = model.sortByColumnIndex(column);
		fireTableDataChanged();
		rtt.viewWidths();
		return ret;
	}

	public String sortTableByName(String name) {
		String ret = model.sortByColumnName(name);
		fireTableDataChanged();
		rtt.viewWidths();
		return ret;
	}

	public void filterRelations(int keys[]) {
		model.filterRelations(keys);
	}

	public void expandAll() {
		// expandRow adds rows after x, and the bound is re-read each pass, so every level whose
		// children are present is opened.
		for (int x = 0; x < treeComponent.getRowCount(); x++)
			treeComponent.expandRow(x);
	}

	public int getRowCount() {
		return treeComponent.getRowCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(nodeForRow(row), column);
	}

	protected int levelForRow(int row) {
		TreePath path = treeComponent.getPathForRow(row);
		// Depth 0 is the root path and -1 means no row; with the root hidden, top-level rows
		// return 1.
		return (path == null) ? -1 : path.getPathCount() - 1;
	}

	protected int rowForNode(Object node) {
		TreePath path = ((RavaNode) node).getTreePath();
		// Gives -1 when the node has no path or its path is not visible.
		return (path != null) ? treeComponent.getRowForPath(path) : -1;
	}

	/**
	 * Returns the node for the row.
	 * 
	 * @param row
	 * @return Object
	 */
	protected Object nodeForRow(int row) {
		// Rows past the count, and negative rows through getPathForRow, give null.
		if (row > treeComponent.getRowCount()) {
			return null;
		}
		TreePath treePath = treeComponent.getPathForRow(row);
		// returns the last component of the treepath, not of the overall tree
		return (treePath == null) ? null : treePath.getLastPathComponent();
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(nodeForRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, nodeForRow(row), column);
	}

	public void fireHeaders() {
		// Calls the inherited no-argument event, so no hiding, selection caching or re-expansion
		// happens here.
		fireTableStructureChanged();
	}

	/**
	 * Removes all paths from the Hashtable, good for clearing results from one
	 * search to the next
	 */
	public void removePaths() {
		// Clearing hm stops the next iterateExpands from reopening paths from earlier results.
		sem.P();
		hm.clear();
		sem.V();
	}

	public void updateSelectedNodesChildren(int row) {
		RavaNode node = (RavaNode) nodeForRow(row);
		if (node != null) {
			// Drops the node's children and marks them unread so readNodesChildren loads them
			// again.
			model.removeAllChildren(node);
			node.setChildrenRead(false);
			model.readNodesChildren(node, true, false);
		}
	}

	public void fireTableStructureChanged(boolean updateWidths) {
		// hide the table while the structure changes
		rtt.setVisible(false);
		fireTreeWillCollapse();
		if (!iterateExpandsCalled)
			selectionCache = rtt.getSelectedNodeIdentifiers();
		super.fireTableStructureChanged();
		iterateExpands();
		rtt.repaintAll();
		rtt.viewWidths();
		rtt.setVisible(true);

	}

	public void fireTableDataChanged() {
		fireTreeWillCollapse();
		// Same steps as the structure change, without hiding the table or repainting it.
		if (!iterateExpandsCalled)
			selectionCache = rtt.getSelectedNodeIdentifiers();
		super.fireTableDataChanged();
		iterateExpands();

	}

	public void expandSelectedNodes() {
		// store the previously selected node
		int localSelectionCache[] = rtt.getSelectedNodeIdentifiers();
		Object nodes[] = rtt.getSelectedRavaNodes();
		for (int x = 0; x < nodes.length; x++) {
			expandNextLevel((RavaNode) nodes[x]);
		}
		rtt.setSelectedNodes(localSelectionCache);
	}

	public void collapseSelectedNodes() {
		rtt.getSelectedNodeIdentifiers();
		Object nodes[] = rtt.getSelectedRavaNodes();
		for (int x = 0; x < nodes.length; x++) {
			((RavaNode) nodes[x]).isExpanded();
			// Collapsing fires the tree listeners, which clear hm entries and delete the child
			// rows.
			treeComponent.collapsePath(((RavaNode) nodes[x]).getTreePath());
		}
	}

	public void upsideDown(boolean b) {
		// When set, the up-arrow icon replaces the filter icon on every node row.
		renderer.setUpsideDown(b);
	}

	/**
	 * Expands the next level of children of a certain node.
	 * 
	 * @param root
	 */
	private void expandNextLevel(RavaNode root) {
		// expand the children
		if (root != null && root.isVisible() && root.hasChildren()
				&& !root.isExpanded()) {
			// Children are read before expanding so the expansion shows rows; hidden, childless or
			// already expanded nodes are skipped.
			model.readNodesChildren(root, true, false);
			treeComponent.expandPath(root.getTreePath());
		}
	}

	private void log(String string) {
		if (DMSConstants.debug) {}
	}

	public Object[] getNodesForIndices(int ind[]) {
		// Null or empty input gives null; out-of-range indices give null entries.
		if (ind == null || ind.length == 0)
			return null;
		Object[] ret = new Object[ind.length];
		for (int x = 0; x < ind.length; x++) {
			ret[x] = nodeForRow(ind[x]);
		}
		return ret;
	}

	// a custom renderer for the tree nodes: shows filter and arrow icons,
	// marks inaccurate data in red and highlights the search text

	class TreeNodeRenderer extends DefaultTreeCellRenderer implements
			LNFListener {
		/**
		 * One label is reused and returned for every cell the tree paints.
		 */
		private RavaLabel label;
		private FontMetrics fm;
		private String filterIcon;
		/**
		 * Passed to setImage with filterIcon; it is true only for the fallback icon.
		 */
		private boolean forceFilterIcon = false;
		private boolean upsideDown = false;
		private RavaButton stopButton;

		public TreeNodeRenderer() {
			label = new RavaLabel("");
			LNFMenu.addLNFListener(this);
			updateFontMetrics();
			initFilterIcon();
		}

		/**
		 * Checks first for an icon named TreeTable_RelationFilter. If
		 * not found, uses an icon named filter.gif
		 */
		private void initFilterIcon() {
			// Probes for the named icon by setting it and checking isIconSet, falling back to the
			// other name.
			label.setImage("TreeTable_RelationFilter", false);
			if (label.isIconSet()) {
				filterIcon = "TreeTable_RelationFilter";
				forceFilterIcon = false;
			} else {
				filterIcon = "filter.gif";
				forceFilterIcon = true;
			}
		}

		public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			// The node is found by row, not from value; a row without a node renders placeholder
			// data.
			RavaNode node = (RavaNode) nodeForRow(row);
			RavaRavaDataData rrdd;
			if (node != null) {
				rrdd = node.getData();
				if (node.hasInaccurateData()){
					// The flag is written into the node's own data so the shared renderer can read
					// it.
					rrdd.setAttribute("inaccurate", "true");
				}
			} else
				rrdd = new RavaRavaDataData("Empty");
			Object o = RavaDataTableCellRenderer.updateRendererComponent(sel,
					hasFocus, row, "SeaCri_DocID", label, rrdd, rtt);
			if (o != null) {
				// Matching text shows once; other non-empty value text is appended, e.g. "Doc 12"
				// and "rev 3" give "Doc 12=>rev 3".
				if (o.toString().equalsIgnoreCase(value.toString()))
					label.changeText(o.toString());
				else
					// if value contains any information about the document the
					// renderer couldn't grab, append it
					if (value.toString() != null
							&& value.toString().length() > 0) {
						label.changeText(o.toString() + "=>" + value.toString());
					} else {
						label.changeText(o.toString());
					}
			} else {
				// if the renderer returned nothing, use the value itself
				label.changeText(value.toString());
			}

			if (label.getText() != null && label.getText().length() > 0) {
				// Width is 2.5 times the text width at a fixed height of 30, e.g. text measuring
				// 40 pixels gives 100 by 30.
				label.setPreferredSize(new Dimension((int) (fm
						.charsWidth(label.getText().toCharArray(), 0, label
								.getText().length()) * 2.5), 30));
			}
			// if the node is filtered, set a filter sign on the label
			if (node != null && node.getFilteredChildCount() > 0)
				label.setImage(filterIcon, forceFilterIcon);
			else // set the filter to null if the view got refreshed and now has no filtered relations
				label.setImage(null);
			// if the icon was set upsideDown
			if (node != null && upsideDown)
				label.setImage("TreeTable_UpArrow", false);

			if (node != null && node.hasInaccurateData()){
				label.setForeground(new  Color(255,0,0));
			}
			
			// fire a text highlight to it
			String highlight = rtt.getHighLightText();
			if (highlight != null) {
				highlight = highlight.trim();
				if (highlight.length() > 0) {
					// Matches of the trimmed search text are wrapped in yellow font tags, then in
					// no-wrap HTML so the label keeps one line.
					String sieged = StringTools.siege(label.getText(),
							highlight,
							"<font bgcolor='#FFFF66'>", "</font>", true);
					if (sieged != null) {
						label.changeText("<html><div style='white-space:nowrap;'>"
								+ sieged + "</div></html>");
					}
				}
			}

			return label;
		}

		/**
		 * Update the font metrics and the tree UI if the LNF has changed
		 */
		public void LNFChanged() {
			// The custom tree UI is installed again and the font metrics refreshed, since the new
			// look and feel may change both.
			label.updateUI();
			if (treeComponent != null){
				treeComponent.setUI(treeUI);
			}
			updateFontMetrics();
		}

		private void updateFontMetrics() {
			try {
				// On failure the exception is printed and the earlier metrics are kept.
				fm = label.getFontMetrics(label.getFont());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setUpsideDown(boolean b) {
			this.upsideDown = b;

		}

	}

	class TreeDragGestureListener implements DragGestureListener {
		public void dragGestureRecognized(DragGestureEvent dge) {
			// Finds the tree node under the point where the drag began.
			Point origin = dge.getDragOrigin();
			TreePath path = treeComponent.getPathForLocation(origin.x,
					origin.y);
			RavaNode tempNode = (RavaNode) path
					.getLastPathComponent();

		}
	}

	/**
	 * Hashtable subclass whose put and remove delegate unchanged; like Hashtable it throws on null
	 * keys or values.
	 */
	private class MyHashtable extends Hashtable {
		public MyHashtable() {
			super();
		}

		public Object put(Object key, Object value) {
			return super.put(key, value);
		}

		public Object remove(Object key) {
			return super.remove(key);
		}
	}

}
