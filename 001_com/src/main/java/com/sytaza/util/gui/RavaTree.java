/*
 * Shows a tree model in one of three modes chosen at construction: a JTree with a text filter
 * above it (MODE_TREE), a row of chained combo boxes where each lists the children of the item
 * picked in the one before (MODE_COMBO), or one combo listing every descendant flattened with
 * depth markers (MODE_FLAT). Callers read and set the selection as a TreePath in every mode, and
 * the public methods branch on whether the JTree exists. Registered selection listeners get the
 * JTree's own events in tree mode and events built by notifyListeners in the combo modes. In tree
 * mode a filtering model hides non-matching nodes and keeps a shared list of expanded paths, which
 * it reapplies after each filter change.
 */
package com.sytaza.util.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.event.DocumentListenerAdapter;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.algorithms.IntegerArrayTools;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class RavaTree extends JPanel {
	public static final int MODE_TREE = 1;
	public static final int MODE_COMBO = 2;
	public static final int MODE_FLAT = 3;

	/**
	 * Non-null only in MODE_TREE, so the checks on jt elsewhere separate tree mode from the combo
	 * modes.
	 */
	private RavaTreeTree jt;
	private final MyDefaultTreeModel dtm;
	private JPanel rvp;
	private RavaGridLayout rtl;
	protected String prefix;
	/**
	 * In tree mode each listener is also attached to the JTree; in the other modes only
	 * notifyListeners calls them.
	 */
	private Vector listeners = new Vector();
	/**
	 * Combos in display order; in MODE_COMBO the combo at index k lists the children of the item
	 * chosen at depth k.
	 */
	private Vector combos = new Vector();
	private boolean debug = false;
	private int mode;
	/**
	 * The entry last chosen in MODE_FLAT; getSelectionPath builds its path from it.
	 */
	private MyNode myNode;

	public RavaTree(DefaultMutableTreeNode dmtn, int mode, String rendererPrefix) {
		this.mode = mode;
		prefix = rendererPrefix;
		setOpaque(false);

		// Only tree mode gets the filtering model, and the casts to MyFilterTreeModel in the
		// listeners below depend on that.
		dtm = mode == MODE_TREE ? new MyFilterTreeModel(dmtn) : new MyDefaultTreeModel(dmtn);

		if (mode == MODE_TREE) {
			jt = new RavaTreeTree(dtm);
			jt.setOpaque(false);

			jt.putClientProperty("JTree.lineStyle", "Angled");

			setLayout(new BorderLayout());
			jt.setCellRenderer(new RavaTreeRenderer());
			jt.setRootVisible(true);
			jt.setShowsRootHandles(true);

			add(jt, BorderLayout.CENTER);
		} else if (mode == MODE_COMBO) {
			rvp = new JPanel();
			rvp.setOpaque(false);

			rtl = new RavaGridLayout(1, 0, 2, 2);
			rvp.setLayout(rtl);
			// Starts the chain with one combo for the root's children and nothing preselected.
			addCombo(dtm.getRoot(), 0, null);

			setLayout(new GridLayout(1, 1));
			add(rvp, BorderLayout.CENTER);
		} else if (mode == MODE_FLAT) {
			rvp = new JPanel();
			rvp.setOpaque(false);

			rtl = new RavaGridLayout(1, 0, 2, 2);
			rvp.setLayout(rtl);
			addFlat(dtm.getRoot(), 0, null);

			setLayout(new GridLayout(1, 1));
			add(rvp, BorderLayout.CENTER);
		}

		if (mode == MODE_TREE) {
			final RavaTextField rtf = new RavaTextField();
			String imageName = Messages.get("GuiLbl_TypeTreeFilter.image");
			Icon icon = RavaImage.getImageIcon(imageName);
			rtf.setIcon(icon);

			RavaPanel filterPanel = new RavaPanel(new BorderLayout(2, 0));
			rtf.getDocument().addDocumentListener(new DocumentListenerAdapter() {

				// Every edit of the field text reapplies the filter, which rebuilds the visible
				// structure and the expansion state.
				public void documentChanged(DocumentEvent e) {
					((MyFilterTreeModel)dtm).setFilter(rtf.getText());
				}
			});
			filterPanel.add(rtf, BorderLayout.CENTER);
			add(filterPanel, BorderLayout.NORTH);

			jt.addTreeExpansionListener(new TreeExpansionListener() {

				// Records the expansion in the model so autoExpand can restore it after a filter
				// change; the panel height becomes the tree height plus the filter field plus a 20
				// pixel margin.
				public void treeCollapsed(TreeExpansionEvent event) {
					((MyFilterTreeModel)dtm).removeExpandedPath(event.getPath());

					Dimension d = jt.getPreferredSize();
					d.height += rtf.getPreferredSize().height + 20;
					setPreferredSize(d);
				}

				public void treeExpanded(TreeExpansionEvent event) {
					((MyFilterTreeModel)dtm).addExpandedPath(event.getPath());

					Dimension d = jt.getPreferredSize();
					d.height += rtf.getPreferredSize().height + 20;
					setPreferredSize(d);
				}
			});

			jt.addTreeSelectionListener(new TreeSelectionListener() {

				public void valueChanged(TreeSelectionEvent e) {
					// Ignores events that only clear the selection, so the model keeps the last
					// real path and setFilter can restore it after the structure change.
					if ( (e.getOldLeadSelectionPath() != null && e.getNewLeadSelectionPath() == null)) {
						return;
					}
					((MyFilterTreeModel)dtm).selectedPath = e.getNewLeadSelectionPath();
				}
			});
		}

	}

	/**
	 * Shows each value as its string, which for a MyNode is the indented name from
	 * MyNode.toString.
	 */
	private class FlatRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index,
												  boolean isSelected, boolean cellHasFocus) {

			Component c = super.getListCellRendererComponent(list, "" + value, index,
															 isSelected, cellHasFocus);
			return c;
		}
	}

	private void addFlat(Object node, int level, Object selection) {
		final Object [] values = getValues(node, true);
		Thread.dumpStack();

		// A single entry gives no choice, so no combo is added and myNode stays null.
		if (values != null && values.length > 1) {
			FlatRenderer renderer = new FlatRenderer();
			final RavaMultiComboBox rmcb = new RavaMultiComboBox("", values, false, false, true, null, true, true, renderer);
			rmcb.setRenderer(renderer);
			rvp.add(rmcb);
			combos.add(rmcb);

			rmcb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					myNode = (MyNode)rmcb.getSelectedItem();
					notifyListeners();
				}
			});

			// Takes the initial item so getSelectionPath has a value before the user picks
			// anything.
			myNode = (MyNode)rmcb.getSelectedItem();

			setEnabled(isEnabled());
			SwingUtilities.updateComponentTreeUI(this);
		}
	}

	/**
	 * Keeps the first level combos, drops deeper ones and rebuilds the panel, then appends a combo
	 * for node's children headed by "*". Example: picking in the combo at level 1 calls
	 * addCombo(item, 2, null), which keeps combos 0 and 1 and adds one for item's children. A node
	 * without children yields only "*", so no combo is added.
	 */
	private void addCombo(Object node, int level, Object selection) {
		log("add combo '" + node + "' level " + level);
		int i = level;
		while (i < combos.size()) combos.removeElementAt(i);
		rvp.removeAll();
		rtl.removeAll();

		for(int k=0;k<level;k++) {
			rvp.add((RavaComboBox)combos.elementAt(k));
		}

		final Object [] values = getValues(node);
		if (values != null && values.length > 1) {
			final RavaComboBox rcb = new RavaComboBox(getStringValue(node), values);
			// This runs before the listener is attached, so a preselection does not rebuild the
			// chain or notify anyone.
			if (selection != null) {
				rcb.setSelectedItem(selection);
			}
			final int fLevel = level;

			rcb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					addCombo(rcb.getSelectedItem(), fLevel + 1, null);
					notifyListeners();
				}
			});

			log("adding " + rcb);
			rvp.add(rcb);
			rcb.setRenderer();
			combos.add(rcb);

			// Applies the current enabled state to the new combo and refreshes its look and feel.
			setEnabled(isEnabled());
			SwingUtilities.updateComponentTreeUI(this);
		}
	}

	private Object [] getValues(Object node) {
		return getValues(node, false);
	}

	/**
	 * Null and "*" give an empty array, flat mode gives the MyNode list, and otherwise "*" comes
	 * before the children. Example: a node with children A and B gives ["*", A, B].
	 */
	private Object [] getValues(Object node, boolean flat) {
		log("get childs of '" + node + "'");
		if (node == null) return new Object[0];

		if (node != null && node.equals("*")) return new Object[0];

		if (flat) {
			return getFlat(node).toArray();
		}

		int childCount = dtm.getChildCount(node);
		log("get childs of '" + node + "' -> " + childCount);
		Object [] ret = new Object[childCount + 1];

		ret[0] = "*";

		for(int i=0;i<childCount;i++) {
			ret[i+1] = dtm.getChild(node, i);
		}

		return ret;
	}

	/**
	 * Depth-first, parent before children. The wrapper for the given node and its direct children
	 * both have depth 0, so a path from getPath starts at a top-level child, not at the model
	 * root.
	 */
	private Vector getFlat(Object node) {
		Vector ret = new Vector();
		getFlat("", new MyNode("root", null, node, 0), ret, 0);
		return ret;
	}

	private class MyNode {
		String name;
		MyNode parent;
		Object node;
		int depth;

		public MyNode(String name, MyNode parent, Object node, int depth) {
			this.name = name;
			this.parent = parent;
			this.node = node;
			this.depth = depth;
		}

		/**
		 * Puts " _ " before the name once per depth level. Example: depth 2 and name X give " _  _
		 * X".
		 */
		public String toString() {
			StringBuffer ret = new StringBuffer("");
			for(int i=0;i<depth;i++) ret.append(" _ ");

			return "" + ret + " " + name;
		}

		/**
		 * Follows parent links depth + 1 times and fills the array from the end, so index 0 holds
		 * the top-level ancestor.
		 */
		public Object [] getPath() {
			Object [] ret = new Object[depth + 1];
			MyNode tmp = this;
			for(int i=ret.length-1;i>=0;i--) {
				ret[i] = tmp.node;
				tmp = tmp.parent;
			}
			return ret;
		}
	}

	private void getFlat(String path, MyNode node, Vector ret, int depth) {
		int childCount = dtm.getChildCount(node.node);

		for (int i = 0; i < childCount; i++) {
			Object subNode = dtm.getChild(node.node, i);
			MyNode mySub = new MyNode("" + subNode, node, subNode, depth);
			ret.add(mySub);
			getFlat(path + " - ", mySub, ret, depth+1);
		}
	}

	/**
	 * Sends the current selection path to every listener in registration order, as the only added
	 * path and as the new lead, with this panel as the source.
	 */
	private void notifyListeners() {
		TreePath tp = getSelectionPath();
		TreeSelectionEvent tse = new TreeSelectionEvent(this, new TreePath [] {tp}, new boolean[] {true}, null, tp);

		log("tse added=" + tse.isAddedPath());
		log("tse new lead=" + tse.getNewLeadSelectionPath());

		for(int i=0;i<listeners.size();i++) {
			TreeSelectionListener tsl = (TreeSelectionListener)listeners.elementAt(i);
			tsl.valueChanged(tse);
		}
	}

	public void addTreeSelectionListener(TreeSelectionListener tsl) {
		listeners.add(tsl);
		if (jt != null) {
			jt.addTreeSelectionListener(tsl);
		}
	}

	/**
	 * In tree mode only the JTree is switched; otherwise every combo follows the panel's state.
	 */
	public void setEnabled(boolean b) {
		log("setting enabled = " + b);

		super.setEnabled(b);

		if (jt != null) {
			jt.setEnabled(b);
		} else {
			for(int i=0;i<combos.size();i++) {
				((Component)combos.elementAt(i)).setEnabled(b);
			}
		}
	}

	public TreeModel getModel() {
		return dtm;
	}

	/**
	 * Outside tree mode the row number is ignored and the root path is selected, which in
	 * MODE_COMBO rebuilds the chain from the root.
	 */
	public void setSelectionRow(int i) {
		log("set row " + i);

		if (jt != null) {
			jt.setSelectionRow(i);
		} else {
			setSelectionPath(new TreePath(new TreeNode[] { (TreeNode)dtm.getRoot() }));
		}
	}

	/**
	 * Walks the model from the root and matches each segment of sPath against the children's
	 * toString. A "*" segment that matches nothing repeats the current node in the path, and any
	 * other miss stops the walk. Example: ["A","*"] finds A, but the last segment is unmatched, so
	 * row 0 is selected and false returned.
	 */
	public boolean setSelection(String sPath) {
		log("set selection " + sPath);
		String sa [] = DotList.listToArray(sPath);

		TreeModel model = getModel();

		TreeNode [] path = new TreeNode[sa.length + 1];

		TreeNode parent = (TreeNode)model.getRoot();
		path[0] = parent;

		boolean found = false;

		for(int i=1;i<=sa.length;i++) {
			int childs = model.getChildCount(parent);

			found = false;

			for(int j=0;j<childs;j++) {
				if (model.getChild(parent, j).toString().equals(sa[i-1])) {
					parent = (TreeNode)model.getChild(parent, j);
					found = true;
					break;
				}
			}

			if (!found) {
				if (!sa[i-1].equals("*")) {
					break;
				}
			}

			path[i] = parent;
		}

		if (!found) {
			setSelectionRow(0);
			return false;
		}

		TreePath tp = new TreePath(path);

		log("set path " + tp);

		setSelectionPath(tp);
		return true;
	}

	/**
	 * In MODE_COMBO it calls addCombo once per path element and preselects the next element.
	 * Example: [root, A, B] gives addCombo(root,0,A), addCombo(A,1,B), then addCombo(B,2,null). In
	 * MODE_FLAT nothing changes.
	 */
	public void setSelectionPath(TreePath tp) {
		log("set path '" + tp + "'");

		if (jt != null) {
			jt.setSelectionPath(tp);
		} else {
			for(int i=0;i<tp.getPathCount();i++) {
				Object o = i+1 < tp.getPathCount() ? tp.getPathComponent(i+1) : null;

				if (mode == MODE_COMBO) {
					addCombo(tp.getPathComponent(i), i, o);
				}
			}
		}
	}

	public TreePath getSelectionPath() {
		if (jt != null) {
			return jt.getSelectionPath();
		} else if (mode == MODE_FLAT) {
			// With nothing picked in flat mode the result is the one-element path ["*"].
			Object [] oa = null;

			if (myNode != null) {
				oa = myNode.getPath();
			} else {
				oa = new Object[] {
					"*"};
			}

			return new TreePath(oa);
		} else {
			Object [] oa = null;

			try {
				Object o = ((RavaComboBox)combos.lastElement()).getSelectedItem();

				log("last element='" + o + "'");

				boolean full=true;

				// If the last combo shows "*" it adds nothing to the path. Example: picks [A, "*"]
				// give [root, A], and picks [A, B] give [root, A, B].
				if ("*".equals("" + o)) full = false;

				oa = new Object[combos.size() + (full ? 1 : 0)];
				oa[0] = dtm.getRoot();

				for(int i=0;i<combos.size()-(full ? 0 : 1);i++) {
					RavaComboBox rcb = (RavaComboBox)combos.elementAt(i);
					oa[i + 1] = rcb.getSelectedItem();
					log("path[" + i + "]=" + oa[i + 1]);
				}
			} catch (Exception e) {
				// Any failure while reading the combos, such as an empty list, gives the path
				// ["*"].
				oa = new Object[] {
					"*"};
			}

			return new TreePath(oa);
		}
	}

	private void log(String s) {
		if (debug) {
			System.out.println("[RavaTree] " + s);
		}
	}

	/**
	 * Values that already start with the prefix, and the one fixed key, are looked up directly.
	 * Otherwise prefix + value is looked up, and a result that still starts with the prefix falls
	 * back to the raw value.
	 */
	protected String getStringValue(Object value) {
		String sValue = "" + value;

		if (sValue.startsWith(prefix) || sValue.equals("SeaCri_TypeDescr")) {
			sValue = Messages.get(sValue);
		} else {
			sValue = Messages.get(prefix + sValue);
			if (sValue.startsWith(prefix)) {
				sValue = "" + value;
			}
		}
		return sValue;
	}

	private class RavaTreeTree
		extends JTree {

		public RavaTreeTree(DefaultTreeModel m) {
			super(m);

			setScrollsOnExpand(true);
			setOpaque(false);
		}

		public Dimension getPreferredSize() {
			Dimension ret = super.getPreferredSize();
			// Adds 20 pixels of width to the tree's preferred size.
			ret.width += 20;
			return ret;
		}
	}

	public void scrollTree(TreePath path) {
		if (jt != null) {
			jt.scrollPathToVisible(path);
		}
	}

	public void setName(String name) {
		if (jt != null) {
			jt.setName(name);
		}
	}

	public void expandPath(TreePath path) {
		if (jt != null) {
			jt.expandPath(path);
		}
	}

	/**
	 * Registers with Messages when built and fires a structure change from the root on each
	 * language change, so the shown labels are redrawn.
	 */
	private class MyDefaultTreeModel extends DefaultTreeModel implements MessagesListener {
		private DefaultMutableTreeNode node;

		public MyDefaultTreeModel(DefaultMutableTreeNode node) {
			super(node);
			this.node = node;
			Messages.addMessagesListener(this);
		}

		public void LanguageChanged() {
			fireTreeStructureChanged(this, getPathToRoot(node), null, null);
		}

	}

	/**
	 * While the filter is non-empty, the child count, child, index and leaf queries go through
	 * getVisibleChildren.
	 */
	private class MyFilterTreeModel extends MyDefaultTreeModel {
		private String filter;
		private final ArrayList<TreePath> expandedPaths = new ArrayList<TreePath>();
		private TreePath selectedPath;

		public MyFilterTreeModel(DefaultMutableTreeNode node) {
			super(node);
		}

		public int getChildCount(Object parent) {
			if (isFilterSet()) {
				return getVisibleChildren(parent).size();
			} else {
				return super.getChildCount(parent);
			}
		}

		public Object getChild(Object parent, int index) {
			return isFilterSet() ? getVisibleChildren(parent).get(index) : super.getChild(parent, index);
		}

		public int getIndexOfChild(Object parent, Object child) {
			return isFilterSet() ? getVisibleChildren(parent).indexOf(child) : super.getIndexOfChild(parent, child);
		}

		/**
		 * Recursively adds to expandedPaths each child that matches or has matching descendants,
		 * and removes the other children's paths. It then removes parent's own path, which the
		 * caller adds back when the result is true. It returns whether any descendant matched.
		 * getChildCount here is the filtered count.
		 */
		private boolean expandVisibleChildren(Object parent) {
			if (filter != null && parent != null && (((TreeNode)parent).children() != null)) {
				Enumeration enume = ((TreeNode)parent).children();
				boolean ret = false;
				while (enume.hasMoreElements()) {
					TreeNode child = (TreeNode)enume.nextElement();
					if (matchesFilter(child)) {
						TreePath path = new TreePath(getPathToRoot(child));
						addExpandedPath(path);
						ret = true;
					}
					if (child != null && getChildCount(child) > 0) {
						if (expandVisibleChildren(child)) {
							TreePath path = new TreePath(getPathToRoot(child));
							addExpandedPath(path);
							ret = true;
						} else {
							TreePath path = new TreePath(getPathToRoot(child));
							removeExpandedPath(path);
						}
					} else {
						TreePath path = new TreePath(getPathToRoot(child));
						removeExpandedPath(path);
					}
				}
				TreePath path = new TreePath(getPathToRoot((TreeNode)parent));
				removeExpandedPath(path);
				return ret;
			} else {
				return false;
			}
		}

		/**
		 * Keeps a child if the parent matches, since everything under a match stays visible, or if
		 * the child matches, or if it has visible children itself. Example: with filter "ab",
		 * under a parent "x", child "y" is kept when its own child is "zab".
		 */
		private ArrayList<TreeNode> getVisibleChildren(Object parent) {
			ArrayList<TreeNode> ret = new ArrayList<TreeNode>();
			Enumeration enume = ((TreeNode)parent).children();
			boolean addAll = matchesFilter((TreeNode)parent);
			while (enume.hasMoreElements()) {
				TreeNode child = (TreeNode)enume.nextElement();
				if (addAll || matchesFilter(child) || !getVisibleChildren(child).isEmpty()) {
					ret.add(child);
				}
			}
			return ret;
		}

		private boolean matchesFilter(TreeNode node) {
			// Blank names never match; otherwise the check is a case-insensitive substring test.
			if (node == null || node.toString().trim().length() <= 0) {
				return false;
			} else {
				String s = node.toString().trim().toLowerCase();
				String lang = RavaTreeRenderer.getRenderedString(s);
				// match against the translated text if a translation exists
				if (!lang.equals(s)) {
					return lang.toLowerCase().indexOf(filter.trim().toLowerCase()) >= 0;
				} else {
					return s.indexOf(filter.trim().toLowerCase()) >= 0;
				}
			}
		}

		/**
		 * Fires one structure change at parent, passing its visible children and an index array of
		 * the same length from IntegerArrayTools.
		 */
		private void fireEvents(TreeNode parent) {
			ArrayList ret = getVisibleChildren(parent);

			fireTreeStructureChanged(this,
									 getPathToRoot(parent),
									 IntegerArrayTools.getFilledIntArry(ret.size()),
									 ret.toArray());
		}

		private synchronized void autoExpand() {
			if (expandedPaths != null) {
				// Iterates over a copy because expandPath fires treeExpanded, which calls
				// addExpandedPath on this same list.
				TreePath [] paths = expandedPaths.toArray(new TreePath[expandedPaths.size()]);
				for (TreePath path : paths) {
					jt.expandPath(path);
				}
			}
		}

		private boolean isFilterSet() {
			return filter != null && filter.length() > 0;
		}

		public String getFilter() {
			return filter;
		}

		/**
		 * Clearing a filter that was set forgets all expansions; any other change recomputes them.
		 * The structure change, re-expansion and selection restore then run in that order, because
		 * the structure change comes before the saved paths are expanded again. Failures while
		 * restoring the selection are ignored.
		 */
		public void setFilter(String s) {
			boolean wasSet = isFilterSet();
			filter = s;
			if (wasSet && (s == null || s.length() == 0)) {
				expandedPaths.clear();
			} else {
				expandVisibleChildren(root);
			}
			fireEvents(root);
			autoExpand();
			jt.revalidate();
			try {
				jt.setSelectionPath(selectedPath);
			} catch (Exception exep) {}
			revalidate();
		}

		public boolean isLeaf(Object node) {
			return isFilterSet() ? getVisibleChildren(node).isEmpty() : super.isLeaf(node);
		}

		public synchronized void addExpandedPath(TreePath path) {
			// The contains check keeps the list free of duplicates; TreePath equality compares the
			// path components.
			if (!expandedPaths.contains(path)) {
				expandedPaths.add(path);
			}
		}

		public synchronized void removeExpandedPath(TreePath path) {
			if (expandedPaths.contains(path)) {
				expandedPaths.remove(path);
			}
		}
	}

}
