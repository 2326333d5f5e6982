/*
 * Shows a type hierarchy as a tree and reports selections as type events to registered listeners.
 * The constructor turns a DataObject and its nested columnListElements into tree nodes and wraps
 * them in a RavaTree, which getEditor hands out for layout. Selection changes, whether made by the
 * user or by setTypePath and setTypeEvent, flow through sendTypeEvent. It turns the tree path
 * below the root into a string array and drops a repeat of the last path sent. The forceEvent
 * field is shared between setTypePath and the selection listener so that a programmatic selection
 * can mark its event as forced.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.interlayer.TypeSearchField;
import com.sytaza.app.dms.layers.layer5.control.components.DataObject;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.control.components.TypeListener;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.util.gui.RavaTree;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This defines a type data panel showing the type hierarchy as a tree.
 */

public class TypeDataComponent {
	/**
	 * Type tree.
	 */
	private RavaTree rt;

	/**
	 * Listeners
	 */
	private Vector listeners;

	/**
	 * Call debugging
	 */
	private boolean debug = false;

	private int mode;

	/**
	 * Path of the last event sent; sendTypeEvent compares each new path against it to drop
	 * repeats.
	 */
	private TreePath lastpath = null;

	/**
	 * Object Data
	 */
	private DataObject data = null;

	private JComponent editor;

	public JComponent getEditor() {
		return editor;
	}

	private boolean useTree = true;

	/**
	 * Creates object data type panel with data of "this" Object.
	 * @param data Object Data
	 * @param eventkey event key
	 * @param useTree selects the tree display mode
	 */
	public TypeDataComponent(DataObject data, int eventkey, boolean useTree) {
		this.useTree = useTree;

		this.data = data;

		// Listeners
		listeners = new Vector();

		// If building the tree throws, for example when an element is not a TypeSearchField, rt
		// and editor stay null and only the stack trace is printed.
		try {

			if (useTree) {
				// The second argument picks the RavaTree display mode: 1 when useTree is set, 2
				// otherwise; both modes get the same Type_ prefix.
				rt = new RavaTree(getTree(data), 1, "Type_");
			} else {
				rt = new RavaTree(getTree(data), 2, "Type_");
			}

			// Tree
			rt.setOpaque(false);
			rt.setName("DocDat_TypeDescr");
			editor = rt;

			// Without data or elements the tree is still shown, but no selection listener is
			// attached, so selection changes send no type events.
			if (data == null) return;
			if (data.columnListElements == null) return;

			rt.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					if (e.isAddedPath()) {
						// setTypePath sets forceEvent before selecting and clears it afterwards,
						// so selections it makes carry its flag while user selections carry false.
						sendTypeEvent(e.getNewLeadSelectionPath(), forceEvent);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setEnabled(boolean b) {
		rt.setEnabled(b);
	}

	/**
	 * Conversion Data to Tree.
	 * @param data Data
	 */
	private DefaultMutableTreeNode getTree(DataObject data) {
		// Each node's label is the DataObject's string form, or "null" for null data; setTypePath
		// and setTypeEvent later match path segments against these labels.
		DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode("" + data);
		if (data == null) return dmtn;
		if (data.columnListElements == null) return dmtn;
		if ((data.columnListElements != null) && (data.columnListElements.length > 0)) {
			for (int i = 0; i < data.columnListElements.length; i++) {
				// Recurses into each element, so nested elements become nested nodes; the
				// recursion ends at elements whose columnListElements is null or empty.
				dmtn.add(getTree(new DataObject((TypeSearchField) data.columnListElements[i])));
			}
		}
		return dmtn;
	}

	private boolean forceEvent = false;

	/**
	 * @return <code>true</code>, successful, <code>false</code> failed
	 */
	public boolean setTypePath(String[] spath, boolean scroll, boolean forceEvent) {
		if (debug) System.out.println("[TypeDataComponent] setTypePath");
		try {
			this.forceEvent = forceEvent;

			if (spath == null) return false;

			if (debug) System.out.println("[TypeDataComponent] spath.length=" + spath.length);
			TreeModel model = rt.getModel();
			// Slot 0 holds the root and slot i the node matching spath[i-1]; for {"A","B"} the
			// path is root, its child A, then A's child B.
			TreeNode[] path = new TreeNode[spath.length + 1];
			TreeNode parent = (TreeNode) model.getRoot();
			path[0] = parent;
			if (debug) System.out.println("[TypeDataComponent] path[0]=" + parent);
			boolean found = false;
			for (int i = 1; i <= spath.length; i++) {
				if (debug) System.out.println("[TypeDataComponent] spath[" + (i - 1) + "]=" + spath[i - 1]);
				found = false;
				// Children are compared by their string form and the first equal one is taken, so
				// duplicate labels resolve to the earlier child.
				int childs = model.getChildCount(parent);
				for (int j = 0; j < childs; j++) {
					if (debug) System.out.println("[TypeDataComponent] is it " + model.getChild(parent, j).toString());
					if (model.getChild(parent, j).toString().equals(spath[i - 1])) {
						parent = (TreeNode) model.getChild(parent, j);
						found = true;
						break;
					}
				}
				if (found == false) break;
				if (debug) System.out.println("[TypeDataComponent] path[" + i + "]=" + parent);
				path[i] = parent;
			}
			// An empty spath also lands here because found stays false; a missing segment or an
			// empty path selects row 0 and reports failure.
			if (found == false) {
				rt.setSelectionRow(0);
				return false;
			}
			TreePath tp = new TreePath(path);
			rt.expandPath(tp);
			rt.setSelectionPath(tp);

			rt.scrollTree(tp);

			return true;

		} catch (Exception e) {
			if (debug) e.printStackTrace();
			System.err.println("___");
		} finally {
			// Reset even on early return or exception, so later user selections are not sent as
			// forced.
			this.forceEvent = false;
		}
		return false;
	}

	/**
	 * Selects the tree path of the given type event.
	 */
	public void setTypeEvent(TypeEvent te) {
		if (debug) System.out.println("[TypeDataComponent] setTypeEvent");
		try {
			if (te == null) return;
			// Same lookup as setTypePath but without expanding, scrolling or forcing; a null type
			// path fails inside the try and is only reported on stderr.
			String[] spath = te.getTypePath();
			TreeModel model = rt.getModel();
			TreeNode[] path = new TreeNode[spath.length + 1];
			TreeNode parent = (TreeNode) model.getRoot();
			path[0] = parent;
			boolean found = false;
			for (int i = 1; i <= spath.length; i++) {
				int childs = model.getChildCount(parent);
				found = false;
				for (int j = 0; j < childs; j++) {
					if (model.getChild(parent, j).toString().equals(spath[i - 1])) {
						parent = (TreeNode) model.getChild(parent, j);
						found = true;
						break;
					}
				}
				if (found == false) break;
				path[i] = parent;
			}
			if (found == false) {
				rt.setSelectionRow(0);
				return;
			}
			rt.setSelectionPath(new TreePath(path));
			rt.invalidate();
			rt.repaint();
		} catch (Exception e) {
			System.err.println("___");
		}
	}

	/**
	 * Type event of the current selection.
	 */
	public TypeEvent getTypeEvent() {
		return getTypeEvent(rt.getSelectionPath());
	}

	/**
	 * Builds a type event from a tree path, skipping the root.
	 */
	protected TypeEvent getTypeEvent(TreePath path) {
		if (debug) System.out.println("[TypeDataComponent] getTypeEvent " + path);
		if (path == null) return null;
		Object[] opath = path.getPath();
		if (opath == null) return null;
		// The root is dropped: root/A/B gives {"A","B"}, and a root-only selection gives an empty
		// array.
		String[] spath = new String[opath.length - 1];
		if (debug) System.out.print("[TypeDataComponent] path =");
		for (int i = 1; i < opath.length; i++) {
			spath[i - 1] = "" + opath[i];
			if (debug) System.out.print(" '" + spath[i - 1] + "'");
		}
		if (debug) System.out.println("");
		return new TypeEvent(spath, null);
	}

	/**
	 * Notifies the listeners unless the path equals the last one sent.
	 */
	protected void sendTypeEvent(TreePath path, boolean force) {
		if (debug) System.out.println("[TypeDataComponent] sendTypeEvent " + path);
		// Sends when the path is null, when nothing was sent yet, or when it differs from the last
		// one; an equal path is dropped even if force is true. A null path resets lastpath but
		// yields no event below.
		if (path == null || lastpath == null || path.equals(lastpath) == false) {
			lastpath = path;
		} else {
			return;
		}
		TypeEvent te = getTypeEvent(path);
		if (te == null) return;
		te.force = force;
		// Null entries are skipped; every other entry must be a TypeListener, or the cast throws.
		for (int i = 0; i < listeners.size(); i++) {
			Object o = listeners.elementAt(i);
			if (o != null) {
				if (debug) System.out.println("[TypeDataComponent] #" + i + " " + o);
				((TypeListener) o).typeChanged(te);
			}
		}
	}

	/**
	 * Adds a listener and sends it the current selection.
	 */
	public void addTypeListener(TypeListener listener) {
		listeners.addElement(listener);
		// The current selection goes to all listeners, not only the new one, and nothing is sent
		// when it equals the last path sent.
		sendTypeEvent(rt.getSelectionPath(), false);
	}

	/**
	 * Removes a listener.
	 */
	public void removeTypeListener(TypeListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Scrolls the tree to the selected path.
	 */
	public void scrollTreeToSelected() {
		rt.scrollTree(rt.getSelectionPath());
	}

	/**
	 * Renderer showing localized type names and type icons.
	 */
	protected class MyTreeCellRenderer
			extends DefaultTreeCellRenderer {
		public MyTreeCellRenderer() {
		}

		/**
		 * Returning null from the three icon getters suppresses the default leaf, open and closed
		 * icons.
		 */
		public Icon getLeafIcon() {
			return null;
		}

		public Icon getClosedIcon() {
			return null;
		}

		public Icon getOpenIcon() {
			return null;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
													  boolean leaf, int row, boolean hasFocus) {
			String sValue = "" + value;

			// The two description keys are looked up unchanged. A Type_ value is looked up and,
			// when the result still starts with Type_, shown without the prefix. Any other value,
			// such as Folder, is looked up as Type_Folder and shown raw when that result still
			// starts with Type_.
			if ((value != null) && (sValue.equals("SeaCri_TypeDescr")))
				value = Messages.get(sValue);
			else if ((value != null) && (sValue.equals("TypeDescr")))
				value = Messages.get(sValue);
			else if (sValue.startsWith("Type_")) {
				value = Messages.get(sValue);
				if (("" + value).startsWith("Type_")) value = sValue.substring("Type_".length());
			} else {
				value = Messages.get("Type_" + sValue);
				// no translation found: show the raw value
				if (("" + value).startsWith("Type_")) value = sValue;
			}
			JLabel ret = (JLabel) super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row, hasFocus);
			try {
				// The icon is looked up by the translated text, because value was replaced above;
				// a missing icon or any exception leaves the label without an icon set here.
				Icon tmpIcon = ImageFactory.getCachedIcon(0, "" + value);
				if (tmpIcon != null) ret.setIcon(tmpIcon);
			} catch (Exception e) {
			}

			return ret;

		}
	}

}
