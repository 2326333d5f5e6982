/*
 * A Swing table that shows a tree model, built from three linked parts: the model, a JTree over
 * the same model that draws the tree column, and an adapter that turns the tree's visible rows
 * into table rows. Selection, locking, key lookup and refresh all pass from table rows through
 * adapter.nodeForRow or getNodesForIndices to model nodes, then to their rows of data. Callers
 * outside the table reach it as a bookmark holder, a source of document keys, a cell data source
 * for renderers and a command listener named "TreeTable". When keys are refreshed, by command or
 * by selection, the model updates those nodes and the tree, table and outer panel are repainted.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.app.dms.layers.interlayer.DocKeyProvider;
import com.sytaza.app.dms.layers.interlayer.SearchResultKeyProvider;
import com.sytaza.app.dms.layers.layer5.control.DMSCommand;
import com.sytaza.app.dms.layers.layer5.control.messages.CommandListener;
import com.sytaza.app.dms.layers.layer5.control.search.Bookmarkable;
import com.sytaza.app.dms.layers.layer5.control.search.StatusInfoProvider;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.gui.RavaDataTable;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.text.StringList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

import solrivex.util.RRDDArrayEnumeration;

/**
 * The old result table: a JTable over a RavaTreeTableModel through RavaTreeTableModelAdapter,
 * whose tree column is drawn by a JTree. Gives the selected rows to the document actions.
 */
public class RavaTreeTable extends JTable implements Bookmarkable, DocKeyProvider, SearchResultKeyProvider, RavaDataTable, CommandListener
{
	/**
	 * Static and shared by every instance; addToTreeTableHash with a name already present replaces
	 * the earlier table.
	 */
	private static Hashtable treeTables = new Hashtable();

	protected RavaTreeTableModel model;
	protected Application app;
	protected JTree tree;
	protected RavaTreeTableModelAdapter adapter;
	private boolean lockOnSelect = false;
	private boolean searchForChildren = true;
	private RavaRavaDataData allowedBookmark;
	/**
	 * {-1} is the value applyLinkFilters falls back to when it is given null.
	 */
	private int[] relationFilterKeys = new int[] {-1};
	private JPanel panel;
	private String highLightText;
	private Vector doubleClickListeners = new Vector();
	private Vector highLightListeners = new Vector();

	public static void addToTreeTableHash(String name, RavaTreeTable rtt)
	{
		treeTables.put(name, rtt);
	}

	public RavaTreeTable(RavaTreeTableModel model, Application app, boolean singleSelection, boolean hideHeaderMenu)
	{
		this(model, app, singleSelection, hideHeaderMenu, false, false);
	}

	/**
	 * The JTree and the adapter must be built before setModel, because the adapter maps each table
	 * row to the tree's visible row.
	 */
	public RavaTreeTable(RavaTreeTableModel model, Application app, boolean singleSelection, boolean hideHeaderMenu, boolean b1, boolean b2)
	{
		this.model = model;
		this.app = app;
		tree = new JTree(model);
		adapter = new RavaTreeTableModelAdapter(model, tree, this);
		setModel(adapter);
		setSelectionMode(singleSelection ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only a click count of exactly 2 fires, so a triple click does not fire again;
				// each listener gets a new event whose command is "doubleclick".
				if (e.getClickCount() == 2)
					for (int i = 0; i < doubleClickListeners.size(); i++)
						((ActionListener) doubleClickListeners.get(i)).actionPerformed(new ActionEvent(RavaTreeTable.this, 0, "doubleclick"));
			}
		});
	}

	public RavaTreeTableModelAdapter getTreeTableModelAdapter()
	{
		return adapter;
	}

	// Bookmarkable

	public void setBookmark(RavaRavaDataData rrdd)
	{
		model.setBookmark(rrdd);
	}

	public RavaRavaDataData getBookmark()
	{
		return getBookmark(false);
	}

	/**
	 * Always returns the model's bookmark, whatever full is.
	 */
	public RavaRavaDataData getBookmark(boolean full)
	{
		return model.getBookmark();
	}

	public String getBookmarkName()
	{
		return "TreeTable";
	}

	public void setAllowedBookmark(RavaRavaDataData rrdd)
	{
		allowedBookmark = rrdd;
	}

	/**
	 * The allowed bookmark, when one is set, is put back into the model before the adapter fires
	 * the header change.
	 */
	public void updateHeaderMenu()
	{
		if (allowedBookmark != null)
			model.setBookmark(allowedBookmark);
		adapter.fireHeaders();
	}

	// selection and locking

	public void setLockOnSelect(boolean b)
	{
		lockOnSelect = b;
	}

	public boolean getLockOnSelect()
	{
		return lockOnSelect;
	}

	/**
	 * Lock listeners live in the model's listener list, so the model must be a
	 * RavaAbstractTreeTableModel or this cast throws ClassCastException.
	 */
	public void addLockListener(RavaTreeTableLockEventListener l)
	{
		((RavaAbstractTreeTableModel) model).addLockListener(l);
	}

	public void addDoubleClickListener(ActionListener l)
	{
		doubleClickListeners.add(l);
	}

	public Object[] getSelectedRavaNodes()
	{
		return adapter.getNodesForIndices(getSelectedRows());
	}

	/**
	 * A null array from the adapter gives an empty result. Each node must be a RavaNode.
	 */
	public int[] getSelectedNodeIdentifiers()
	{
		Object[] nodes = getSelectedRavaNodes();
		int[] ret = new int[nodes == null ? 0 : nodes.length];
		for (int i = 0; i < ret.length; i++)
			ret[i] = ((RavaRavaDataDataTreeTableModel.RavaNode) nodes[i]).getUniqueID();
		return ret;
	}

	/**
	 * Reselects by unique ID rather than by row index, so IDs taken from
	 * getSelectedNodeIdentifiers still pick the same nodes after rows have moved. Null identifiers
	 * leave nothing selected. Every row is checked against every ID.
	 */
	public void setSelectedNodes(int[] identifiers)
	{
		clearSelection();
		for (int row = 0; identifiers != null && row < getRowCount(); row++)
		{
			Object n = adapter.nodeForRow(row);
			for (int i = 0; n != null && i < identifiers.length; i++)
				if (((RavaRavaDataDataTreeTableModel.RavaNode) n).getUniqueID() == identifiers[i])
					addRowSelectionInterval(row, row);
		}
	}

	/**
	 * Selects exactly the visible rows whose node is locked; rows with no node are skipped.
	 */
	public void setSelectionToLockedNodes()
	{
		clearSelection();
		for (int row = 0; row < getRowCount(); row++)
		{
			Object n = adapter.nodeForRow(row);
			if (n != null && ((RavaRavaDataDataTreeTableModel.RavaNode) n).isLocked())
				addRowSelectionInterval(row, row);
		}
	}

	/**
	 * Locks or unlocks each selected node, then repaints so the new lock state shows at once.
	 */
	public void lockSelection(boolean lock)
	{
		Object[] nodes = getSelectedRavaNodes();
		for (int i = 0; nodes != null && i < nodes.length; i++)
			((RavaRavaDataDataTreeTableModel.RavaNode) nodes[i]).setLocked(lock, true);
		repaintAll();
	}

	public RavaRavaDataData[] getSelectedRRDDs()
	{
		return getSelectedRRDDs(false);
	}

	/**
	 * With copy true, each non-null row is replaced by its copy() result. Null rows stay null, so
	 * the array length always equals the number of selected nodes.
	 */
	public RavaRavaDataData[] getSelectedRRDDs(boolean copy)
	{
		Object[] nodes = getSelectedRavaNodes();
		RavaRavaDataData[] ret = new RavaRavaDataData[nodes == null ? 0 : nodes.length];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = model.getRRDD(nodes[i]);
			if (copy && ret[i] != null)
				ret[i] = ret[i].copy();
		}
		return ret;
	}

	/**
	 * Only the first selected row is returned, or null when nothing is selected.
	 */
	public RavaRavaDataData getSelectedID()
	{
		RavaRavaDataData[] rrdd = getSelectedRRDDs();
		return rrdd.length > 0 ? rrdd[0] : null;
	}

	/**
	 * A row outside 0 to rowCount-1 is ignored. Otherwise the selection becomes that single row,
	 * and the selection model tells its listeners.
	 */
	public void sendSelectionChangedEvent(int row)
	{
		if (row >= 0 && row < getRowCount())
			getSelectionModel().setSelectionInterval(row, row);
	}

	// updates

	public void updateSelectedNodesChildren(int[] identifiers)
	{
		for (int row = 0; identifiers != null && row < getRowCount(); row++)
		{
			Object n = adapter.nodeForRow(row);
			for (int i = 0; n != null && i < identifiers.length; i++)
				if (((RavaRavaDataDataTreeTableModel.RavaNode) n).getUniqueID() == identifiers[i])
					adapter.updateSelectedNodesChildren(row);
		}
	}

	public void updateSelectedKeys()
	{
		updateKeys(docKeys(getSelectedRRDDs()));
	}

	/**
	 * The model's locked nodes are taken as document keys and refreshed the same way as the
	 * selected rows.
	 */
	public void updateLocked()
	{
		updateKeys(model.getLockedNodes(true));
	}

	/**
	 * The model updates the nodes for these document keys; repaintAll then redraws the tree, the
	 * table and the outer panel.
	 */
	public void updateKeys(int[] docKeys)
	{
		model.updateNodes(docKeys);
		repaintAll();
	}

	/**
	 * Reads the "dockey" value of each row and parses its text as an int, e.g. values 12 and "34"
	 * give {12, 34}. A value that is not a whole number throws NumberFormatException.
	 */
	private static int[] docKeys(RavaRavaDataData[] rrdd)
	{
		Vector v = new Vector();
		Enumeration e = new RRDDArrayEnumeration(rrdd, "dockey");
		while (e.hasMoreElements())
			v.add(e.nextElement());
		int[] ret = new int[v.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = Integer.parseInt("" + v.get(i));
		return ret;
	}

	/**
	 * The tree recomputes its rows first, then the table is told that all data changed, so its row
	 * count matches the tree again.
	 */
	public void treeDidChange()
	{
		tree.treeDidChange();
		adapter.fireTableDataChanged();
	}

	public void repaintAll()
	{
		tree.repaint();
		repaint();
		if (panel != null)
			panel.repaint();
	}

	public void viewWidths()
	{
		doLayout();
	}

	/**
	 * The adapter applies its pending expands before the repaint, so the finished result shows
	 * already expanded.
	 */
	public void searchDone()
	{
		adapter.iterateExpands();
		repaintAll();
	}

	/**
	 * The keys are kept for getRelationFilterKeys and passed to the adapter to filter the relation
	 * rows.
	 */
	public void applyLinkFilters(int[] keys)
	{
		relationFilterKeys = keys == null ? new int[] {-1} : keys;
		adapter.filterRelations(relationFilterKeys);
	}

	public int[] getRelationFilterKeys()
	{
		return relationFilterKeys;
	}

	public boolean getSearchForChildren()
	{
		return searchForChildren;
	}

	public String getHighLightText()
	{
		return highLightText;
	}

	public void addHighLightActionListener(ActionListener l)
	{
		highLightListeners.add(l);
	}

	/**
	 * The text the column's renderer shows for the value.
	 */
	public String getRenderedValue(Object value, int column)
	{
		// For a column outside the table, or a renderer that is not a JLabel, the text is
		// value.toString(), or null for a null value.
		if (column < 0 || column >= getColumnCount())
			return value == null ? null : value.toString();
		// The renderer is asked for a cell in row 0 that is neither selected nor focused, so only
		// the value and the column's class decide the text.
		Component c = getDefaultRenderer(model.getColumnClass(column)).getTableCellRendererComponent(this, value, false, false, 0, column);
		if (c instanceof javax.swing.JLabel)
			return ((javax.swing.JLabel) c).getText();
		return value == null ? null : value.toString();
	}

	public void setJPanel(JPanel panel)
	{
		this.panel = panel;
	}

	/**
	 * A line under the table: the text typed there is highlighted in the rows.
	 */
	public Component getQuickSearchPanel(JScrollPane jsp)
	{
		// Pressing Enter in the field sets the highlight text, with empty text meaning null, tells
		// every highlight listener with the field's event, and then repaints.
		final javax.swing.JTextField tf = new javax.swing.JTextField();
		tf.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				highLightText = tf.getText().length() == 0 ? null : tf.getText();
				for (int i = 0; i < highLightListeners.size(); i++)
					((ActionListener) highLightListeners.get(i)).actionPerformed(e);
				repaintAll();
			}
		});
		return tf;
	}

	public StatusInfoProvider[] getInfoProviders()
	{
		return new StatusInfoProvider[0];
	}

	// key providers

	public Enumeration keys()
	{
		// Enumerates the "dockey" value of the selected rows only.
		return new RRDDArrayEnumeration(getSelectedRRDDs(), "dockey");
	}

	public void stop()
	{
	}

	/**
	 * The keys of the link objects of the selected rows (their link data "DocKey"); empty when
	 * none of them carries one.
	 */
	public Vector getLinkKeys()
	{
		Vector ret = new Vector();
		RavaRavaDataData[] rows = getSelectedRRDDs();
		for (int i = 0; i < rows.length; i++)
		{
			// A null row, a row with no "DocKey" link data, or link data with a null search value
			// adds nothing.
			RavaData key = rows[i] == null ? null : rows[i].getLinkData("DocKey");
			if (key != null && key.getSearchValue() != null)
				ret.add(key.getSearchValue());
		}
		return ret;
	}

	/**
	 * The rows are read each time keys() is called, so the result reflects every visible row at
	 * that moment, not only the selection.
	 */
	public DocKeyProvider getAllKeys()
	{
		return new DocKeyProvider()
		{
			public Enumeration keys()
			{
				RavaRavaDataData[] rrdd = new RavaRavaDataData[getRowCount()];
				for (int row = 0; row < rrdd.length; row++)
					rrdd[row] = model.getRRDD(adapter.nodeForRow(row));
				return new RRDDArrayEnumeration(rrdd, "dockey");
			}

			public void stop()
			{
			}
		};
	}

	// commands: "TreeTable" with the dockeys to refresh

	public void commandSet(DMSCommand comm)
	{
		// Commands named anything other than "TreeTable", or with no name, are ignored.
		if (comm.getName() == null || !comm.getName().equals(getListenerName()))
			return;
		// The URL carries the list of document keys. Each entry is parsed as an int, so an entry
		// that is not a number throws NumberFormatException before any key is refreshed.
		String[] array = StringList.stringToArray(comm.getURL());
		int[] keys = new int[array.length];
		for (int x = 0; x < array.length; x++)
			keys[x] = Integer.parseInt(array[x]);
		updateKeys(keys);
	}

	public String getListenerName()
	{
		return "TreeTable";
	}

	// RavaDataTable, for the cell renderer

	public void setWidth(int col, int width)
	{
		getColumnModel().getColumn(col).setPreferredWidth(width);
	}

	public boolean isWhereUsedDisplay()
	{
		return model.isWhereUsedPanel();
	}

	public boolean isRelationView()
	{
		return model.getRelationView() != null;
	}

	public String getColumnNameForIndex(int i)
	{
		return model.getColumnName(i);
	}

	public boolean isRelationDisplay()
	{
		return model.isLinksEditable();
	}

	/**
	 * The row is a view row; the adapter turns it into the node whose data is returned.
	 */
	public RavaRavaDataData getRRDD(int row)
	{
		return model.getRRDD(adapter.nodeForRow(row));
	}

	public String getPrefixForColumn(int col)
	{
		return null;
	}

	public String getBaselineClass(int col)
	{
		return null;
	}

	public boolean isMissingMandatory(int row, int col)
	{
		return false;
	}

	public boolean isFunction(int row, int col)
	{
		// The node for the row is cast to RavaNode, so a row without one of those fails here.
		return model.isFunction((RavaRavaDataDataTreeTableModel.RavaNode) adapter.nodeForRow(row), col);
	}

	public boolean isEditable(int row, int col)
	{
		return model.isCellEditable(adapter.nodeForRow(row), col);
	}

	public boolean shouldDrawToken(int row, int col)
	{
		return model.shouldDrawToken((RavaRavaDataDataTreeTableModel.RavaNode) adapter.nodeForRow(row), col);
	}

	// column classes of the model

	public static class QueryListRenderer extends DefaultTableCellRenderer
	{
	}

	/**
	 * These subclasses add nothing to DefaultTableCellRenderer; each is a separate class that a
	 * column type can be matched to.
	 */
	public static class MultisheetRenderer extends DefaultTableCellRenderer
	{
	}

	public static class TypeTreeRenderer extends DefaultTableCellRenderer
	{
	}
}
