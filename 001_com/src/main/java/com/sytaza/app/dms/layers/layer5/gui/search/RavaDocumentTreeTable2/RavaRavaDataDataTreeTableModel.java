/*
 * Keeps search results as a tree of RavaNode objects under a synthetic root, and serves them to a
 * Swing tree table whose columns are the RavaIntegerData entries of rrddHeaders. Result rows
 * arrive through readRRDD and become root children, unless a subtree field is configured; in that
 * case each row is hung under a chain of parent nodes fetched by doc key. Children of a node are
 * fetched on demand by readNodesChildren, and the update family re-queries the search module per
 * doc key to refresh nodes in place or insert new ones. Each node decides which children are shown
 * from last-revision mode, the table's relation filter keys and the RavaDataFilter list, and
 * caches the result in visibleChildrenCache, so every structural change must clear that cache. The
 * table reference rtt must be set through setTable before searching, updating or sorting, because
 * those paths repaint it and ask it for rendered values and filter keys.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.CustomSearchField;
import com.sytaza.app.dms.layers.interlayer.EnumerationAdapter;
import com.sytaza.app.dms.layers.interlayer.GroupInfo;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.CountListener;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.search.SearchResultConsumer;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDataFilter;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaDecimalData;
import com.sytaza.util.RavaIntMathData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaMathData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.IntegerArrayTools;
import com.sytaza.util.algorithms.StringArrayTools;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.StringTools;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

/**
 * Also acts as a SearchResultConsumer: readRRDD takes a result enumeration, and notify forwards
 * result counts to the registered CountListeners.
 */
public class RavaRavaDataDataTreeTableModel extends RavaAbstractTreeTableModel implements SearchResultConsumer
{

	/**
	 * Shared by every model instance. Each readRRDD call increments it and stamps the new value
	 * into every row as "SearchCounter", and each RavaNode copies the current value into myCounter
	 * when it is built.
	 */
	public static int searchCounter = 0;

	private Vector countListeners = new Vector();
	/**
	 * Name of the column that draws the tree. getColumnClass reports RavaTreeTableModel.class for
	 * it, and RavaNode.toString shows its value.
	 */
	private String TREECOLUMN;
	/**
	 * Re-applied after every readRRDD, update and child read so new rows keep the current order.
	 * RavaNode.sortChildNodes overwrites it with the column it last sorted.
	 */
	protected String lastSortedColumn = "SeaCri_DocID";
	protected boolean descendingSort = false;
	/**
	 * Column model. Each entry's name is the column name, and setColumnName carries the entry's
	 * integer value over to the renamed column. The same object is returned by getBookmark and
	 * getGridView.
	 */
	protected RavaRavaDataData rrddHeaders = new RavaRavaDataData("TreeTable");
	public RavaTreeTable rtt;
	/**
	 * When true, hidden nodes read as null in getValueAt, and getChild and getChildCount index the
	 * visible-children list. The value is loaded from and saved to the "SearchResults_ShowLastRev"
	 * property.
	 */
	protected boolean bShowLastRev = false;
	private boolean lockColumnVisible = false;
	private Vector hiddenWantedColumns = new Vector();
	/**
	 * Joined into the criteria of every search made by updateAllNodes.
	 */
	private RavaRavaDataData rrddUpdateFilter;
	/**
	 * inserted, updated and removed are reset at the start of each 8-argument update call and
	 * raised by updateAllNodes, updateChildNodes and the child-search thread.
	 */
	private int inserted;
	private boolean updated = false;
	private int removed;
	private boolean searching = false;
	private boolean linksEditable = false;
	/**
	 * When set, readRRDD and readNodesChildren build new nodes with this node as their parent. It
	 * also drives the link-column editability checks and the optional "SeaCri_LinkTo" criterion in
	 * updateAllNodes.
	 */
	private RavaNode extraParent;
	private static long relationchecks = 0;
	/**
	 * Set through setEvent. The value 2 switches isCellEditable to the link-column rule, and
	 * checkParentLockEvent accepts the values it lists.
	 */
	private int event = -1;
	private boolean isWhereUsedPanel = false;
	private boolean queryListModel = false;
	/**
	 * Static counter read through getNextUniqueID, so node IDs are unique across all model
	 * instances.
	 */
	protected static int UNIQUE_ID = 0;
	/**
	 * Static cache from a custom field name to the SearchField array the search module returned
	 * for it. An empty array records a lookup that found nothing.
	 */
	private static Hashtable searchFieldCache = new Hashtable();
	private RavaNode lastUpdate = null;
	/**
	 * Stays -1 when the session user cannot be read, so the checkout comparison in isEditableClass
	 * can then only match a row checked out by -1.
	 */
	private int userKey = -1;
	private Vector ravaDataFilters = new Vector();
	protected boolean allowTextAreaEditing = true;
	/**
	 * Set true by the child-search thread and cleared by the Stop button or stopChildSearching;
	 * the result loop checks it after every row.
	 */
	private boolean childSearchRunning = false;
	/**
	 * Comes from the "SUBTREE_NAME" parameter. When it is non-null, readRRDD reads "custom_" plus
	 * its lower-cased form from each row as the path to place that row under.
	 */
	private String subtreeField;
	private solrivex.util.Timer myTimer = new solrivex.util.Timer("Tree Table");
	/**
	 * Filled on first use by isEditableClass, and left as an empty array if the lookup fails, so a
	 * failed lookup is not repeated.
	 */
	LinkType[] plt;
	private String relationView = null;

	/**
	 * When true, root children are also subject to relation filtering in needsFiltering.
	 */
	protected boolean isRelationDisplay = false;

	public RavaRavaDataDataTreeTableModel(Object root, Application app, boolean lockColumnVisible)
	{
		this(root, app, lockColumnVisible, false);
	}

	public RavaRavaDataDataTreeTableModel(Object root, Application app, boolean lockColumnVisible, boolean linksEditable)
	{
		this(root, app, lockColumnVisible, linksEditable, null);
	}

	/**
	 * The root argument is not used: super receives null and a fresh root node is built here.
	 * readShowLastRevSetting and the subtree parameter read both go through app.uif, so app must
	 * be assigned before them.
	 */
	public RavaRavaDataDataTreeTableModel(Object root, Application app, boolean lockColumnVisible, boolean linksEditable, RavaRavaDataData initialData)
	{
		super(null, app);

		this.lockColumnVisible = lockColumnVisible;
		TREECOLUMN = DMSConstants.SEARCH_GUI_NAME[0];

		this.linksEditable = linksEditable;

		// The root row carries dockey -1; its getDocKey value is the third part of every index key
		// built for its direct children.
		RavaStringData rsd = new RavaStringData("SeaCri_DocId", "ROOT-00000");
		RavaIntegerData rid = new RavaIntegerData("dockey", -1);
		RavaRavaDataData rd = new RavaRavaDataData("TreeRoot");
		rd.add(rsd);
		rd.add(rid);
		rootNode = new RavaNode(rd);

		// The root node starts expanded.
		((RavaNode) rootNode).setExpanded(true);
		setRoot(rootNode);
		this.app = app;
		readShowLastRevSetting();
		subtreeField = app.uif.getParameter("SUBTREE_NAME");

		if (initialData != null)
			growTree(initialData);

		try
		{
			// The try keeps construction going without a session user; userKey then stays -1.
			userKey = app.getSessionInformation().user.userKey;
		}
		catch (Exception e)
		{
			log("Can't determine userkey. Link editing not allowed");
			e.printStackTrace();
		}
	}

	public boolean isSearching()
	{
		return searching;
	}

	/**
	 * On any failure plt becomes an empty array, so isEditableClass finds no matching link type
	 * and returns false.
	 */
	private void getPossibleLinkTypes()
	{
		try
		{
			plt = app.getPossibleLinkTypes();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			plt = new LinkType[0];
		}
	}

	/**
	 * The lock column is inserted at index 0 only when it is not already present, so repeated
	 * calls from setGridView and setBookmark do not duplicate it.
	 */
	private void addMandatoryColumns()
	{
		if (lockColumnVisible && !rrddHeaders.contains("GuiTxt_Locked"))
			rrddHeaders.add(0, new RavaIntegerData("GuiTxt_Locked", 50));
		if (linksEditable)
		{
		}
	}

	/**
	 * Factory for the node passed to setExtraParent.
	 */
	public RavaNode createRavaNode(RavaRavaDataData rrdd)
	{
		return new RavaNode(rrdd);
	}

	public void setExtraParent(RavaRavaDataData rrdd)
	{
		extraParent = createRavaNode(rrdd);
	}

	public void setQueryListModel(boolean queryListModel)
	{
		this.queryListModel = queryListModel;
	}

	/**
	 * The clone is built with default headers and settings but shares this model's root node
	 * object, so nodes added or removed through either model appear in both.
	 */
	public RavaRavaDataDataTreeTableModel getClone()
	{
		RavaRavaDataDataTreeTableModel ret = new RavaRavaDataDataTreeTableModel(null, app, lockColumnVisible);
		ret.rootNode = this.rootNode;
		return ret;
	}

	public void setTable(RavaTreeTable rtt)
	{
		this.rtt = rtt;
	}

	/**
	 * Appends to the root and fires an inserted event. A "node_locked" attribute of "true", as
	 * written by RavaNode.setLocked, restores the lock and fires the lock event.
	 */
	public Object addNode(RavaRavaDataData data)
	{
		if (extraParent != null)
			new RavaNode(data, extraParent);
		RavaNode newNode = new RavaNode(data, (RavaNode) rootNode);
		((RavaNode) rootNode).addChild(newNode);
		if (data.getAttribute("node_locked") != null && data.getAttribute("node_locked").equals("true"))
			newNode.setLocked(true);
		
		
		return newNode;

	}

	public void setNodeLock(Object o, boolean lock, boolean fireEvent)
	{
		if (RavaNode.class.isAssignableFrom(o.getClass()))
			((RavaNode) o).setLocked(lock, fireEvent);
	}

	/**
	 * iNode is resolved through the root's getChild, so it indexes the visible children whenever
	 * filtering is active.
	 */
	public void addNode(int iNode, RavaRavaDataData data)
	{
		RavaNode parentNode = (RavaNode) getChildNodeByIndex(iNode);
		RavaNode newNode = new RavaNode(data, parentNode);
		parentNode.addChild(newNode);
	}

	/**
	 * Add a node to the model.
	 * @param parent The parent of the node to be added.
	 * @param data The data of the node to be added.
	 */
	public void addNode(RavaNode parent, RavaRavaDataData data)
	{
		// A null parent means the root; the new child fires an inserted event through addChild.
		if (parent == null)
			parent = ((RavaNode) rootNode);
		parent.addChild(new RavaNode(data, parent));
	}

	public RavaRavaDataData getRRDD(Object node)
	{
		RavaNode temp = (RavaNode) node;
		if(temp != null)
			return temp.getData();
		return null;
	}

	/**
	 * Get the column index of the tree column in the table model.
	 * @return The tree column index or -1.
	 */
	public int getTreeColumnIndex()
	{
		// Names are matched case-insensitively; -1 means the tree column is not among the headers.
		for (int x = 0; x < getColumnCount(); x++)
			if (getColumnName(x).equalsIgnoreCase(TREECOLUMN))
				return x;
		return -1;
	}

	/**
	 * Removes all nodes in the tree.
	 */
	public void removeAllChildren()
	{
		// Clears the whole tree, locked nodes included.
		removeAllChildren((RavaNode) rootNode);
	}

	/**
	 * Removes all children of a parent node.
	 * @param parent the parent node to remove all children from.
	 */
	public void removeAllChildren(RavaNode parent)
	{
		// removeChildren() fires no per-node removal events, so one structure-changed event on the
		// parent path refreshes the view instead.
		parent.removeChildren();
		fireTreeStructureChanged(this, parent.getPath(), null, null);
	}

	/**
	 * Remove all unlocked children of a node, or the locked ones if inverse is set.
	 */
	public void removeUnlockedChildren(RavaNode root, boolean inverse)
	{

		// inverse false removes nodes whose isLocked() is false (the unlocked ones); inverse true
		// removes the locked ones. Each removal goes through removeChild(RavaNode), which fires
		// its own removed event.
		myTimer = new solrivex.util.Timer("Remove Unlocked");
		for (int x = 0; x < root.offSpring.size(); x++)
		{
			RavaNode node = (RavaNode) root.offSpring.get(x);
			if (node.isLocked() == inverse)
			{
				myTimer.start("Remove one");
				root.removeChild(node);
				// Removing shifts later children down by one, so the index steps back to examine
				// the element that moved into this slot.
				x--;
				myTimer.stop("Remove one");
			}
		}
		try
		{
			// Reports every remaining visible child as changed with indices 0 to n-1; exceptions
			// raised while firing are ignored.
			fireTreeNodesChanged(this, root.getPath(), getFilledIntArry(root.getVisibleChildren().size()), root.getVisibleChildren().toArray());
		}
		catch (Exception e)
		{
		}
		myTimer.dump();
		dumpModel();
	}

	/**
	 * Get the column count.
	 */
	public int getColumnCount()
	{
		return rrddHeaders.size();
	}

	/**
	 * Get a column name.
	 * @param col The column index to check.
	 * @return The name of the column.
	 */
	public String getColumnName(int col)
	{
		return rrddHeaders.get(col).getName();
	}

	/**
	 * Get the column index by name.
	 * @param str The column name to search by.
	 * @return The column index.
	 */
	public int getColumnIndexByName(String str)
	{
		// Falls back to 0 rather than -1 when no header matches, so an unknown name maps to the
		// first column.
		for (int x = 0; x < rrddHeaders.size(); x++)
			if (rrddHeaders.get(x).getName().equalsIgnoreCase(str))
				return x;
		return 0;
	}

	/**
	 * Set a column name.
	 * @param col The column index.
	 * @param name The new name
	 */
	public void setColumnName(int col, String name)
	{
		// The header at col must be a RavaIntegerData, otherwise the cast throws; the renamed
		// entry keeps the old integer value and position.
		RavaIntegerData rid = (RavaIntegerData) rrddHeaders.get(col);
		rrddHeaders.remove(col);
		rrddHeaders.add(col, new RavaIntegerData(name, rid.getIntValue()));
	}

	/**
	 * Method to determine the column class of the wanted column.
	 * Note, this method has tight coupling with the TreeTable and RavaDataRenderer classes.
	 */
	public Class getColumnClass(int col)
	{
		// A "seacri_linkobj." prefix (any case) is removed before matching, and link columns never
		// count as the tree column. Example: "SeaCri_LinkObj.SeaCri_ClassKey" becomes
		// "SeaCri_ClassKey" and yields RavaIntegerData.class.
		boolean link = false;
		String colName = getColumnName(col);
		if (colName.toLowerCase().startsWith("seacri_linkobj."))
		{
			colName = colName.substring("seacri_linkobj.".length());
			link = true;
		}
		if (colName.equalsIgnoreCase(TREECOLUMN) && !link)
			return RavaTreeTableModel.class;
		if (colName.equalsIgnoreCase("GuiTxt_Locked"))
			return RavaCheckBox.class;
		if (colName.equalsIgnoreCase("GuiTxt_Changed"))
			return String.class;
		if (colName.equalsIgnoreCase("SeaCri_LinkFromClass") || colName.equalsIgnoreCase("SeaCri_LinkToClass") || colName.equalsIgnoreCase("SeaCri_LinkFromType") || colName.equalsIgnoreCase("SeaCri_LinkToType"))
			return String.class;
		if (colName.equalsIgnoreCase("SeaCri_sheetno"))
			return RavaTreeTable.MultisheetRenderer.class;
		if (colName.equalsIgnoreCase("SeaCri_FeedbackStr"))
			return String.class;
		if (colName.equalsIgnoreCase("SeaCri_Feedback") || colName.equalsIgnoreCase("SeaCri_FB"))
			return RavaBooleanData.class;
		if (colName.equalsIgnoreCase("SeaCri_ClassKey") || colName.equalsIgnoreCase("ClassKey"))
			return RavaIntegerData.class;
		if (colName.equalsIgnoreCase("seacri_typetree") || colName.equalsIgnoreCase("typetree"))
			return RavaTreeTable.TypeTreeRenderer.class;
		if (colName.toLowerCase().startsWith("custom_"))
		{
			// iType stays -1 when the column has no renderer mapping or no SearchField config,
			// which falls through to String.class.
			int iType = -1;
			try
			{
				RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(colName);
				if (m != null)
				{
					SearchField sf = (SearchField) m.getConfig();
					if (sf != null)
						iType = sf.getSearchType();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (iType == 6)
				return UserInfo.class;
			if (iType == 4)
				return RavaBooleanData.class;
			if (iType == 2)
				return RavaIntegerData.class;
			if (iType == 5)
				return RavaListData.class;
			if (iType == 7)
				return RavaTreeTable.QueryListRenderer.class;
			if (iType == 1)
				return RavaDateData.class;
			if (iType == 3)
				return RavaDecimalData.class;
			if (iType == 8 || iType == 12)
				return RavaStringData.class;
			if (iType == 13)
				return GroupInfo.class;
			return String.class;
		}
		else
		{
			// Non-custom columns take their type from SEARCH_TYPE_OF_DATA at the field's position;
			// an out-of-range position gives String.class, and an unlisted type gives
			// RavaData.class.
			int colOrder = DMSConstants.getField(colName);
			if (colOrder >= 0 && colOrder < DMSConstants.SEARCH_TYPE_OF_DATA.length)
			{
				int type = DMSConstants.SEARCH_TYPE_OF_DATA[colOrder];
				if (type == 6)
					return UserInfo.class;
				if (type == 4)
					return RavaBooleanData.class;
				if (type == 2)
					return RavaIntegerData.class;
				if (type == 1)
					return RavaDateData.class;
				if (type == 3)
					return RavaDecimalData.class;
				if (type == 13)
					return GroupInfo.class;
				return RavaData.class;
			}
			else
				return String.class;
		}
	}

	public String getTreeColumnName()
	{
		return TREECOLUMN;
	}

	/**
	 * Return the value of a RavaRavaDataData.
	 * @param node The node to retrieve the value from.
	 * @param col The name of the column to retrieve the value from.
	 * @return The value of this node or null if invalid.
	 */
	private Object getValueAt(Object node, String col)
	{
		// In last-revision mode a node hidden by setMaxRevsNodes reads as null, so its cells
		// render empty.
		if (bShowLastRev)
		{
			RavaNode temp = (RavaNode) node;
			if (temp != null && temp.isVisible())
				return temp.getValue(col);
			else
				return null;
		}
		else
		{
			RavaNode temp = (RavaNode) node;
			return temp != null ? temp.getValue(col) : null;
		}
	}

	/**
	 * Return the value of a RavaRavaDataData.
	 * @param node The node to retrieve the value from.
	 * @param column The index of the column to retrieve the value from.
	 * @return The value of this node or null if invalid.
	 */
	public Object getValueAt(Object node, int column)
	{
		// When the direct lookup returns null, a second lookup strips the prefix. Example:
		// "SeaCri_LinkObj.SeaCri_DocRev" retries as "link.DocRev", and "SeaCri_Title" retries as
		// "Title".
		String colName = rrddHeaders.get(column).getName();
		Object ret = getValueAt(node, colName);
		if (ret == null)
		{
			if (StringTools.startsWithIgnoreCase(colName, "SeaCri_LinkObj.SeaCri_"))
			{
				ret = getValueAt(node, "link." + colName.substring("SeaCri_LinkObj.SeaCri_".length()));
			}
			else if (StringTools.startsWithIgnoreCase(colName, "seacri_"))
			{
				ret = getValueAt(node, colName.substring("seacri_".length()));
			}
		}
		return ret;
	}

	/**
	 * Toggles the lock of a node when the lock column is edited.
	 * @param aValue
	 * @param node
	 * @param column
	 */
	public void setValueAt(Object aValue, Object node, int column)
	{
		// Only the lock column reacts, and aValue is ignored: the current lock state is flipped
		// and a lock or unlock event fires.
		if (node == null)
			return;
		String colName = getColumnName(column);
		if (colName != null)
		{
			if (colName.equals("GuiTxt_Locked"))
				((RavaNode) node).setLocked(!((RavaNode) node).isLocked());
		}

	}

	public Object getChild(Object object, int i)
	{
		RavaNode temp = (RavaNode) object;
		// The child index is interpreted by RavaNode.getChild, which switches to the visible list
		// when filtering is active.
		return temp.getChild(i);
	}

	public int getChildCount(Object object)
	{
		RavaNode temp = (RavaNode) object;
		return temp.getChildCount();

	}

	public void valueForPathChanged(TreePath treePath, Object object)
	{
	}

	public int getIndexOfChild(Object objectPar, Object objectChil)
	{
		RavaNode temp = (RavaNode) objectPar;
		// Returns the position within offSpring, which counts hidden children too.
		return temp.getIndexOfChild((RavaNode) objectChil);
	}

	/**
	 * Get the child node of the root by index.
	 */
	public Object getChildNodeByIndex(int index)
	{
		return ((RavaNode) rootNode).getChild(index);
	}

	/**
	 * Removes all unlocked nodes.
	 */
	public void clear()
	{
		// Removes unlocked root children and keeps the locked ones.
		clear(false);
	}

	public void clear(boolean onlyLocked)
	{
		// onlyLocked is passed on as the inverse flag, so true removes the locked root children
		// instead; count listeners are told to clear in both cases.
		RavaNode root = (RavaNode) rootNode;
		removeUnlockedChildren(root, onlyLocked);
		notifyCountListenersClear();
	}

	public void removeNodes(int[] docKey)
	{
		clear(docKey);
	}

	public void removeNodes(Object[] nodes)
	{
		// Each node is searched for depth-first from the root by equals, and only its first
		// occurrence is removed.
		for (int x = 0; x < nodes.length; x++)
			removeNodes((RavaNode) rootNode, (RavaNode) nodes[x]);
	}

	/**
	 * Remove a node having a certain docKey.
	 * @param docKeyToRemove
	 */
	public void clear(int docKeyToRemove)
	{
		clear(new int[]
		{
			docKeyToRemove
		});
	}

	/**
	 * Remove all nodes having certain docKeys
	 * @param docKeys
	 */
	public void clear(int[] docKeys)
	{
		// Removes every node with each key at any depth; a null array does nothing.
		if (docKeys == null)
			return;
		for (int x = 0; x < docKeys.length; x++)
		{
			removeChildNodes((RavaNode) rootNode, docKeys[x]);
		}
	}

	/**
	 * Depth-first search for the first node with the key, returning its doc ID. "" means no match,
	 * and a null or "" result from a subtree lets the search continue.
	 */
	private Object getIdForKey(RavaNode root, int iDocKey)
	{
		if (root == null)
			return "";
		ArrayList nodes = root.getChildArrayList();
		for (int i = 0; i < nodes.size(); i++)
		{
			RavaNode temp = (RavaNode) nodes.get(i);
			if (temp.getDocKey() == iDocKey)
				return temp.getDocID();
			if (temp != null && temp.hasChildrenCertain())
			{
				Object ret = getIdForKey(temp, iDocKey);
				if (ret != null && !ret.equals(""))
					return ret;
			}
		}
		return "";
	}

	public void updateNodes(int[] docKeys)
	{
		updateNodes(docKeys, false);
	}

	public void updateNodes(int[] docKeys, boolean regardExtraParent)
	{
		updateNodes(docKeys, regardExtraParent, false);
	}

	public void updateNodes(int[] docKeys, boolean regardExtraParent, boolean includeDownlinks)
	{
		updateNodes(docKeys, regardExtraParent, includeDownlinks, null);
	}

	public void updateNodes(int[] docKeys, boolean regardExtraParent, boolean includeDownlinks, RavaRavaDataData underlyingLink)
	{
		update(docKeys, regardExtraParent, includeDownlinks, underlyingLink);
	}

	public void update(int[] docKeys)
	{
		update(docKeys, false);
	}

	public void update(int[] docKeys, boolean regardExtraParent)
	{
		update(docKeys, regardExtraParent, false);
	}

	public void updateSingle(int[] docKeys)
	{
		update(docKeys, false, false, null, 0, false, true);
	}

	public void update(int[] docKeys, boolean regardExtraParent, boolean includeDownlinks)
	{
		update(docKeys, regardExtraParent, includeDownlinks, null);
	}

	public void update(int[] docKeys, boolean regardExtraParent, boolean includeDownlinks, RavaRavaDataData underlyingLink)
	{
		update(docKeys, regardExtraParent, includeDownlinks, underlyingLink, 0, false, false);
	}

	/**
	 * Every update and updateNodes overload ends in the 8-argument update with defaults false, 0
	 * and null.
	 */
	public void update(int[] docKeys, boolean regardExtraParent, boolean includeDownlinks, RavaRavaDataData underlyingLink, int addChildAt, boolean useOnlyKey, boolean single)
	{
		update(docKeys, regardExtraParent, includeDownlinks, underlyingLink, addChildAt, useOnlyKey, single, false);
	}

	public boolean update(int[] docKeys, boolean regardExtraParent, boolean includeDownlinks, RavaRavaDataData underlyingLink, int addChildAt, boolean useOnlyKey, boolean single, boolean onlyVisible)
	{
		// Counters are reset per call, so they describe only the keys passed to this call.
		inserted = 0;
		updated = false;
		removed = 0;
		lastUpdate = null;
		boolean ret = false;
		// ret becomes true when at least one key refreshed or inserted a node.
		for (int x = 0; x < docKeys.length; x++)
		{
			if (updateAllNodes(docKeys[x], regardExtraParent, includeDownlinks, underlyingLink, addChildAt, useOnlyKey, single, onlyVisible))
				ret = true;
		}
		if (!updated && inserted <= 0 && (removed <= 0 || single) && onlyVisible)
		{
		}
		((RavaNode) rootNode).sortChildNodes(lastSortedColumn);
		// The root is re-sorted by the remembered column before the repaint; rtt must already be
		// set here.
		rtt.repaintAll();

		return ret;
	}

	private void removeChildNodes(RavaNode root, int iDocKey)
	{
		removeChildNodes(root, iDocKey, false);
	}

	/**
	 * With branch true, matches directly under the root are kept and only deeper occurrences are
	 * removed; removeVisible uses this. Each removal fires its own removed event.
	 */
	private void removeChildNodes(RavaNode root, int iDocKey, boolean branch)
	{
		ArrayList children = root.getChildArrayList();
		if (children == null || children.isEmpty())
			return;
		for (int x = 0; x < children.size(); x++)
		{
			RavaNode tempChild = (RavaNode) children.get(x);
			if (tempChild.getDocKey() == iDocKey && !(branch && root.equals((RavaNode) rootNode)))
			{
				root.removeChild(x, false);
				// Stepping back revisits the element that moved into the removed slot.
				x--;
			}
			else
			{
				if (tempChild.getChildCount() > 0)
					removeChildNodes(tempChild, iDocKey, branch);
			}
		}
		// Resets this node's visible-children cache after the removals.
		root.clearCache();
	}

	private void removeNodes(RavaNode parent, RavaNode removee)
	{
		ArrayList children = parent.getChildArrayList();
		if (children == null || children.isEmpty())
			return;
		for (int x = 0; x < children.size(); x++)
		{
			RavaNode tmp = (RavaNode) children.get(x);
			if (tmp.equals(removee))
			{
				// Only the first match is removed, and the search stops there.
				parent.removeChild(x);
				return;
			}
			else
			{
				if (tmp.getChildCount() > 0)
					removeNodes(tmp, removee);
			}
		}
		parent.clearCache();
	}

	public String sortByColumnIndex(int column)
	{
		String strRet = "";
		strRet = rrddHeaders.get(column).getName();
		return sort(strRet);
	}

	public String sortByColumnName(String str)
	{
		return sort(str);
	}

	public void sort()
	{
		if (lastSortedColumn != null && getColumnIndexByName(lastSortedColumn) >= 0)
		{
			descendingSort = !descendingSort;
			sort(lastSortedColumn);
		}
	}

	/**
	 * Refused while a search is filling the tree, returning null. Sorting the same column again
	 * flips the direction, and a new column resets it to ascending, for example "SeaCri_Title"
	 * twice gives ascending and then descending. sortChildNodes may still force descending for a
	 * date column.
	 */
	private String sort(String name)
	{
		if (searching)
		{
			log("Searching");
			return null;
		}
		if (lastSortedColumn != null)
		{
			if (lastSortedColumn.equalsIgnoreCase(name))
				descendingSort = !descendingSort;
			else
				descendingSort = false;
		}
		RavaNode root = (RavaNode) rootNode;
		root.sortChildNodes(name);
		// One structure-changed event covers the whole reordering.
		fireTreeStructureChanged(this, root.getPath(), null, null);
		return name;
	}

	/**
	 * Removes the first occurrence of the prefix at any position, matched case-insensitively, and
	 * keeps the case of the rest. Example: "SeaCri_LinkObj.SeaCri_DocRev" becomes "SeaCri_DocRev".
	 */
	public static String removeLink(String str)
	{
		String exclude = "seacri_linkobj.";
		int i = str.toLowerCase().indexOf(exclude.toLowerCase());
		if (i < 0)
			return str;
		return str.substring(0, i) + str.substring(i + exclude.length(), str.length());
	}

	public void removeColumn(String name)
	{
		rrddHeaders.remove(name);
	}

	/**
	 * Consumes one search result stream. Rows are added to the root, or placed under fetched
	 * parents when a subtree field is configured, and rows already present update their node.
	 * After the stream ends the method computes last revisions, fires one inserted event, sorts,
	 * repaints, notifies count listeners and finally calls rtt.searchDone.
	 */
	public synchronized void readRRDD(Enumeration rrdds)
	{
		solrivex.util.Timer timer = new solrivex.util.Timer("Search Objects");
		timer.start("Sub process");
		searchCounter++;
		RavaIntegerData rid = new RavaIntegerData("SearchCounter", searchCounter);
		// While searching is true, sort() refuses to run.
		searching = true;
		rtt.getRowCount();
		RavaNode root = (RavaNode) rootNode;
		notifyCountListenersStart();
		int count2 = 0;
		Vector duplicates = new Vector();
		HashMap foundNodes = new HashMap();
		// New root children are appended after the existing ones, so inserted indices start here.
		// Example: 3 existing children and 2 new rows give indices 3 and 4.
		int offset = root.getChildCount();
		boolean subSuccess = false;
		try
		{
			while (rrdds.hasMoreElements())
			{
				timer.start("Gather data");
				RavaRavaDataData rd = (RavaRavaDataData) rrdds.nextElement();
				// Every row of this batch shares the same SearchCounter entry.
				rd.add(rid);
				// Each row must carry an integer "DocKey"; a missing or non-integer value throws,
				// and the catch below ends the consumption but lets the post-processing run.
				int docKey = ((RavaIntegerData) rd.get("DocKey")).getIntValue();
				RavaNode existingNode = null;
				int linkdockey;
				if (rd.get("link.dockey") != null)
				{
					linkdockey = ((RavaIntegerData) rd.get("link.dockey")).getIntValue();
				}
				else
					linkdockey = -1;

				if (subtreeField != null)
				{
					// A string value is one comma-separated path of doc keys; a list places the
					// same row under every path it holds. A row handled here skips the root-level
					// handling below.
					RavaData parentPath = rd.get("custom_" + subtreeField.toLowerCase());
					if (parentPath != null && parentPath.getSearchValue() != null)
					{
						timer.start("Subtree search");
						if (RavaStringData.class.isAssignableFrom(parentPath.getClass()))
						{
							int amount = searchAndAddPath(((RavaStringData) parentPath).getSearchValue(), foundNodes, rd, linkdockey, timer);
							count2 += amount;
							subSuccess = true;
						}
						else if (RavaListData.class.isAssignableFrom(parentPath.getClass()))
						{
							RavaListData list = (RavaListData) parentPath;
							for (int x = 0; x < list.size(); x++)
							{
								RavaStringData rsd = (RavaStringData) list.get(x);
								int amount = searchAndAddPath(rsd.getSearchValue(), foundNodes, rd, linkdockey, timer);
								count2 += amount;
								subSuccess = true;
							}

						}
						timer.stop("Subtree search");
						continue;
					}
				}
				timer.stop("Gather data");
				timer.start("Check Existing");
				// Looks the row up in the root's index under the key
				// "docKey,linkDocKey,rootDocKey", for example "42,-1,-1" for key 42 with no link
				// under this root.
				existingNode = ((RavaNode) rootNode).childExists(docKey, linkdockey);

				timer.stop("Check Existing");

				// Add the node only if it does not exist yet
				if (existingNode == null)
				{
					timer.start("Init new node");
					RavaNode newNode;
					if (extraParent != null)
					{
						newNode = new RavaNode(rd, extraParent);
					}
					else
						newNode = new RavaNode(rd, (RavaNode) rootNode);
					timer.stop("Init new node");
					timer.start("Add child to parent");
					count2++;
					((RavaNode) rootNode).addChild(newNode, false);

					timer.stop("Add child to parent");

					foundNodes.put("" + newNode.getData("dockey"), newNode);
				}
				else // update existing node
				{
					// A node flagged as inaccurate keeps its current data instead of taking the
					// new row; that flag is set on parents built by searchAndAddPath and on nodes
					// whose child search was stopped.
					if (!existingNode.hasInaccurateData())
						existingNode.setData(rd);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (bShowLastRev)
		{
			timer.start("Get Latest Revisions");
			getLastRevisions((RavaNode) rootNode, timer);
			timer.stop("Get Latest Revisions");
		}
		if (duplicates.size() > 0)
		{
			timer.start("Update duplicates");
			updateDuplicates(duplicates);
			timer.stop("Update duplicates");
		}

		if (count2 > 0)
		{
			timer.start("Fire tree nodes inserted event");
			try
			{
				// The indices count up from the offset, but the nodes come from foundNodes in
				// HashMap iteration order; exceptions raised by listeners are ignored.
				fireTreeNodesInserted(this, root.getPath(), getFilledIntArry(foundNodes.size(), offset), foundNodes.values().toArray());
			}
			catch (Exception e)
			{

			}
			timer.stop("Fire tree nodes inserted event");
		}

		timer.start("Sort results");
		try
		{
			((RavaNode) rootNode).sortChildNodes(lastSortedColumn);
			fireStructure();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		timer.stop("Sort results");
		if (subSuccess)
		{
			timer.start("Expand known parents");
			// Only when at least one row was placed by path, so the table can open the parent
			// chains that were built.
			this.fireExpandKnownParents(this);
			timer.stop("Expand known parents");
		}
		timer.start("Repaint all");
		rtt.repaintAll();
		timer.stop("Repaint all");
		timer.start("Notify count listeners");
		notifyCountListenersStop();
		timer.stop("Notify count listeners");
		searching = false;
		timer.stop("Sub process");
		timer.dump(true);
		rtt.searchDone();
	}

	/**
	 * Walks a comma-separated doc-key path from the root and reuses an existing child at each
	 * step. For a key not yet present, it searches for that key and attaches what is found, then
	 * adds the row itself under the last parent unless a child with the same dockey is already
	 * there. Returns the number of nodes created. Example: for "10,20" where 10 exists and 20 does
	 * not, 10 is reused, 20 is fetched (count 1) and the row is added under it, giving 2.
	 */
	private int searchAndAddPath(String fullPath, HashMap foundNodes, RavaRavaDataData newNode, int linkdockey, solrivex.util.Timer timer) throws Exception
	{
		RavaRavaDataData sac = new RavaRavaDataData("Criteria");

		RavaRavaDataData sah = new RavaRavaDataData("Headers");
		RavaStringData rsd = new RavaStringData("SeaCri_ClassKey", null);
		sah.add(rsd);

		rsd = new RavaStringData("SeaCri_DocKey", null);
		sah.add(rsd);
		String[] wantedCols = getWantedColumns();
		if (wantedCols != null && wantedCols.length > 0)
			for (int x = 0; x < wantedCols.length; x++)
			{
				rsd = new RavaStringData(wantedCols[x], null);
				sah.add(rsd);
			}

		int ret = 0;

		//Search through and add the path
		RavaNode knownParent = ((RavaNode) rootNode);
		// Empty segments are skipped and leave the current parent unchanged; a non-numeric segment
		// throws NumberFormatException out to readRRDD's catch.
		String[] path = fullPath.split(",");
		String currentPath = "";
		for (int x = 0; x < path.length; x++)
		{
			if (x > 0)
				currentPath += ",";
			currentPath += path[x];
			// When an earlier row of the same batch already built the node for this whole path,
			// that node is reused and the walk ends.
			if (foundNodes.containsKey(fullPath))
			{
				knownParent = (RavaNode) foundNodes.get(fullPath);
				break;
			}

			if (knownParent.hasChildKey(path[x]))
				knownParent = knownParent.getChildByKey(path[x]);
			else
			{
				// Only one DocKey criterion may be present per search, so the previous step's key
				// is removed first.
				sac.remove("SeaCri_DocKey");
				if (path[x] != null && path[x].length() >= 1)
				{
					sac.add(new RavaIntegerData("SeaCri_DocKey", new Integer(path[x])));
					SearchArguments sa = new SearchArguments(sac, sah);
					RMIEnumerationInterface r;
					timer.start("Do search");
					r = this.app.layer.layer4.getSearchModule().doSearch(app.session, sa);
					while (r.hasMoreElements())
					{
						timer.start("Init parent object");
						RavaNode node = new RavaNode((RavaRavaDataData) r.nextElement());
						knownParent.addChild(node, false);
						// Fetched parents are marked as read and as having children, so
						// readNodesChildren will not replace these partial child lists with a full
						// search.
						knownParent.setHasChildren(true);
						knownParent.setInaccurateData(true);
						knownParent = node;
						foundNodes.put(currentPath, node);
						knownParent.setChildrenRead(true);
						ret++;
						timer.stop("Init parent object");
					}
					timer.stop("Do search");
				}

			}

		}
		RavaNode node = new RavaNode(newNode);
		RavaNode[] c = knownParent.getChildArray();
		for (int x = 0; c != null && x < c.length; x++)
		{
			// Compares the dockey RavaData objects with equals; a match means the row is already
			// under this parent and nothing is added.
			if (c[x].getData("dockey").equals(node.getData("dockey")))
				return ret;
		}
		knownParent.addChild(node, false);
		knownParent.setInaccurateData(true);
		knownParent.setChildrenRead(true);
		knownParent.setHasChildren(true);
		// Keyed by path plus dockey, while intermediate nodes are keyed by path alone.
		foundNodes.put(fullPath + "," + node.getData("dockey"), node);
		return ret + 1;
	}

	/**
	 * Runs a normal update for the collected doc keys.
	 */
	private void updateDuplicates(Vector duplicates)
	{
		int[] updatees = new int[duplicates.size()];
		for (int x = 0; x < duplicates.size(); x++)
			updatees[x] = ((Integer) duplicates.get(x)).intValue();
		update(updatees);
	}

	/**
	 * Gives each wanted column an empty RavaStringData, in the form used as search headers.
	 */
	public RavaRavaDataData getWantedColumnsRavaData()
	{
		String[] cols = getWantedColumns();
		RavaRavaDataData r = new RavaRavaDataData("Headers");
		for (int x = 0; x < cols.length; x++)
		{
			r.add(new RavaStringData(cols[x], ""));
		}
		return r;
	}

	/**
	 * Order: mandatory columns, then the visible headers, then hidden wanted columns. GUI-only
	 * columns and result_maxrev are dropped, case-insensitive duplicates keep their first
	 * spelling, and link prefixes are stripped. Example: mandatory [A, B] and headers [b, C] give
	 * [A, B, C].
	 */
	public String[] getWantedColumns()
	{
		Vector mandatory = getMandatoryWantedColumns(queryListModel, isWhereUsedPanel);
		Vector headers = enum2Vector(rrddHeaders.getRavaDataNames());
		Vector tmp = mergeVectors(mandatory, headers);
		if (subtreeField != null)
			headers.add(subtreeField);

		// ADD HIDDEN WANTED COLUMNS
		Vector merged = mergeVectors(tmp, this.hiddenWantedColumns);
		merged.remove("guitxt_locked");
		merged.remove("guitxt_changed");

		// FILTER AWAY SOME CONSTANT
		merged.remove("result_maxrev");

		// REMOVE DUPLICATES
		merged = this.removeDuplicates(merged);

		String[] str = new String[merged.size()];
		int x = 0;
		for (x = 0; x < merged.size(); x++)
		{
			str[x] = removeLink(merged.get(x).toString());
		}

		return str;
	}

	/**
	 * Header names in column order, for callers that need only the shown columns.
	 */
	public String[] getVisibleColNames()
	{
		Vector headers = enum2Vector(rrddHeaders.getRavaDataNames());
		headers.remove("guitxt_locked");
		headers.remove("guitxt_changed");

		String[] str = new String[headers.size()];

		for (int i = 0; i < headers.size(); i++)
			str[i] = headers.get(i).toString();
		return str;
	}

	/**
	 * Static so that callers without a model can build the same list. A query-list model skips the
	 * entries at 61 and 62 and the grid-view columns; only a where-used model adds 62. Grid-view
	 * names starting with "seacri" or "custom" are appended after the fixed entries.
	 */
	public static Vector getMandatoryWantedColumns(boolean queryListModel, boolean whereUsedModel)
	{
		Vector ret = new Vector();
		ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[0]));
		if (!queryListModel)
		{
			ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[61]));
			if (whereUsedModel)
				ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[62]));
		}

		ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[24]));
		ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[3]));
		ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[5]));
		ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[48]));
		ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[33]));
		ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[9]));
		ret.add(removeLink(DMSConstants.SEARCH_GUI_NAME[13]));

		if (!queryListModel)
		{
			RavaRavaDataData rrdd = GridView.getRRDD().flatten();
			Iterator iter = rrdd.getRavaDataNames();
			while (iter.hasNext())
			{
				String s = (String) iter.next();
				if (s != null && (s.toLowerCase().startsWith("seacri") || s.toLowerCase().startsWith("custom")))
					ret.add(removeLink(s));
			}
		}
		return ret;
	}

	/**
	 * Remove all the duplicates from a vector  -- ignoring case.
	 * @param source The Vector to remove duplicates from.
	 * @return A new Vector with no duplicates.
	 */
	private Vector removeDuplicates(Vector source)
	{
		// Comparison is quadratic and case-insensitive; elements are stored through toString, so
		// the result holds strings.
		Vector ret = new Vector();
		for (int x = 0; x < source.size(); x++)
		{
			String src = source.get(x).toString();
			boolean add = true;
			for (int i = 0; i < ret.size(); i++)
				if (ret.get(i).toString().equalsIgnoreCase(src))
				{
					add = false;
					break;
				}
			if (add)
				ret.add(src);
		}
		return ret;
	}

	private Vector enum2Vector(Iterator data)
	{
		Vector ret = new Vector();
		while (data.hasNext())
			ret.add(data.next());
		return ret;
	}

	/**
	 * Returns one of the inputs itself when the other is null or empty, so callers can receive and
	 * then modify an argument; otherwise it builds a new vector of first then second, duplicates
	 * kept.
	 */
	public static Vector mergeVectors(Vector first, Vector second)
	{
		if (first == null || first.size() == 0)
			return second;
		if (second == null || second.size() == 0)
			return first;
		Vector ret = new Vector();
		for (int x = 0; x < first.size(); x++)
		{
			ret.add(first.get(x));
		}
		for (int y = 0; y < second.size(); y++)
		{
			ret.add(second.get(y));
		}
		return ret;
	}

	public boolean readNodesChildren(RavaNode node, boolean messageListenersVisible, boolean justVisibles)
	{
		// A node already read returns false at once and has only its searching flag cleared;
		// setChildrenRead(false) forces a new read.
		if (node.hasChildrenBeenRead())
		{
			node.setSearchingChildren(false);
			return false;
		}

		// Any parameter value other than "true" (any case) gives false.
		final boolean stoppableSearch = new Boolean(app.uif.getParameter("STOPPABLE_CHILD_SEARCH", "false")).booleanValue();
		ArrayList newNodes = new ArrayList();
		// Clears the current children and fires removal events for the visible ones, since
		// removeChildren(false) does fire.
		node.removeChildren(false);
		final JPanel glass;
		final JFrame stopper;
		// In stoppable mode a small frame holding a Stop button is shown; the button clears
		// childSearchRunning, which ends the result loop after the current row.
		if (stoppableSearch)
		{
			glass = new JPanel()
			{
				public void paint(Graphics g)
				{
					Color color = new Color((float) 0.8, (float) 0.8, (float) 0.8, (float) 0.8);
					g.setColor(color);
					Dimension d = getSize();

					g.fillRect(0, 0, d.width, d.height);
					super.paint(g);
				}
			};

			glass.setLayout(new FlowLayout(FlowLayout.CENTER));
			RavaButton rbSearchStop = new RavaButton("GuiLbl_Stop")
			{
				public void actionPerformed(ActionEvent ae)
				{
					childSearchRunning = false;
					app.uif.setCursor(true);
				}
			};
			glass.add(rbSearchStop);
			stopper = new JFrame();
			stopper.setContentPane(glass);
			stopper.pack();
			stopper.setLocationRelativeTo(null);
		}
		else
		{
			glass = null;
			stopper = null;
		}
		// Stoppable searches run on a new thread and other searches run on the caller's thread
		// through run(), so only the latter have finished when this method returns.
		Thread t = new Thread()
		{
			public void run()
			{
				if (stoppableSearch)
					stopper.setVisible(true);

				int childCountStart = node.getChildCount();
				node.clearCache();
				searching = true;
				app.uif.setCursor(false);
				Object o;
				// A where-used panel asks for parents instead of children.
				int direction = !isWhereUsedPanel ? SearchAdapter.DIRECTION_CHILDREN : SearchAdapter.DIRECTION_PARENTS;
				int counter = 0;
				try
				{
					// A copy is sent so that removing result_maxrev does not change the node's own
					// row.
					RavaRavaDataData parent = node.getData().copy();
					parent.remove("result_maxrev");

					childSearchRunning = true;

					Enumeration ea = null;
					o = SearchAdapter.searchChilds(app, node.getDocKey(), parent, direction, !stoppableSearch, relationView, -1, null);
					// The search may return an Enumeration or a Vector; any other type leaves ea
					// null and skips the loop.
					if (Enumeration.class.isAssignableFrom(o.getClass()))
						ea = (Enumeration) o;
					else if (Vector.class.isAssignableFrom(o.getClass()))
						ea = ((Vector) o).elements();

					while (ea != null && ea.hasMoreElements() && childSearchRunning)
					{
						counter++;
						RavaRavaDataData data = (RavaRavaDataData) ea.nextElement();
						int docKey = ((RavaIntegerData) data.get("SeaCri_DocKey")).getIntValue();
						int linkdockey;
						if (data.get("link.dockey") != null)
						{
							linkdockey = ((RavaIntegerData) data.get("link.dockey")).getIntValue();
						}
						else
							linkdockey = -1;

						// IF ALREADY EXISTS, DO NOT ADD
						if (docKeyExists(docKey, linkdockey, node) == null)
						{
							RavaNode childNode;
							if (extraParent != null)
							{
								// With an extra parent, the child goes under that node and fires
								// an inserted event there, instead of being added silently under
								// the expanded node.
								childNode = new RavaNode(data, extraParent);
								extraParent.addChild(childNode);
							}
							else
							{
								childNode = new RavaNode(data, node);
								node.addChild(childNode, false);
							}
							newNodes.add(childNode);
						}
						if (!childSearchRunning)
							break;
					}

					// A stopped search is halted at its source through whichever of the two
					// enumeration types it is; the node is flagged inaccurate so readRRDD will not
					// overwrite its data.
					if (!childSearchRunning && stoppableSearch)
					{
						try
						{
							((EnumerationAdapter) ea).stop();
						}
						catch (Exception e)
						{
							try
							{
								((RMIEnumerationInterface) ea).stop();
							}
							catch (Exception e2)
							{
								e2.printStackTrace();
							}
						}
						log("Search canceled");
						if (stopper != null)
							stopper.dispose();
						node.setSearchingChildren(false);
						node.setInaccurateData(true);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				// Only a search that ran to the end marks the children as read, so expanding a
				// stopped node searches again.
				if (childSearchRunning)
					node.setChildrenRead(true);
				app.uif.setCursor(true);
				searching = false;

				removed = childCountStart - node.getChildCount();
				if (stoppableSearch)
					rtt.getRootPane().getGlassPane().setVisible(false);
				if (stopper != null)
					stopper.dispose();
				childSearchRunning = false;
				node.setSearchingChildren(false);
				// Sorting and the inserted event happen here in both modes, after the flags are
				// reset.
				finishChildSearch(node, node.hasChildrenBeenRead());
			}
		};
		if (stoppableSearch)
		{
			t.start();
		}
		else
		{
			t.run();
		}

		// In stoppable mode this reflects the state when the thread was started, not the search
		// outcome.
		return node.hasChildrenBeenRead();
	}

	/**
	 * Sorts the children read for a node, limits them to the last revisions when the read
	 * completed in last-revision mode, and reports them as inserted.
	 */
	private void finishChildSearch(RavaNode node, boolean completed)
	{
		// The inserted event lists every visible child with indices 0 to n-1.
		node.sortChildNodes(lastSortedColumn);
		if (bShowLastRev && completed)
			getLastRevisions(node);

		fireTreeNodesInserted(this, node.getPath(), getFilledIntArry(node.getVisibleChildren().size()), node.getVisibleChildren().toArray());
	}

	private int[] getFilledIntArry(int length)
	{
		return getFilledIntArry(length, 0);
	}

	/**
	 * Example: length 3 with offset 5 gives [5, 6, 7].
	 */
	private int[] getFilledIntArry(int length, int offset)
	{
		int[] ret = new int[length];
		for (int x = 0; x < length; x++)
			ret[x] = offset + x;
		return ret;
	}

	/**
	 * Forwards a result count to every registered listener.
	 */
	public void notify(int size)
	{
		notifyCountListeners(size);
	}

	public void addCountListener(CountListener countListener)
	{
		countListeners.addElement(countListener);
	}

	public void removeCountListener(CountListener countListener)
	{
		countListeners.removeElement(countListener);
	}

	public void notifyCountListeners(int size)
	{
		// Null entries in the listener list are skipped, and the same holds for the start, stop
		// and clear notifications.
		for (int i = 0; i < countListeners.size(); i++)
		{
			Object o = countListeners.elementAt(i);
			if (o != null)
				((CountListener) o).setCount(size);
		}
	}

	public void notifyCountListenersStart()
	{
		for (int i = 0; i < countListeners.size(); i++)
		{
			Object o = countListeners.elementAt(i);
			if (o != null)
				((CountListener) o).startCounting();
		}
	}

	public void notifyCountListenersStop()
	{
		for (int i = 0; i < countListeners.size(); i++)
		{
			Object o = countListeners.elementAt(i);
			if (o != null)
				((CountListener) o).stopCounting();
		}
	}

	public void notifyCountListenersClear()
	{
		for (int i = 0; i < countListeners.size(); i++)
		{
			Object o = countListeners.elementAt(i);
			if (o != null)
				((CountListener) o).clear();
		}
	}

	/**
	 * Null in gives null out.
	 */
	public RavaNode[] arrayList2arr(ArrayList arr)
	{
		return arr!=null?(RavaNode[]) arr.toArray(new RavaNode[arr.size()]):null;
	}

	public ArrayList array2ArrayList(RavaNode[] nodes)
	{
		ArrayList ret = new ArrayList(nodes!=null?nodes.length:0);
		for (int x = 0; nodes != null && x < nodes.length; x++)
		{
			ret.add(nodes[x]);
		}
		return ret;
	}

	public void setUpdateFilter(RavaRavaDataData rrdd)
	{
		rrddUpdateFilter = rrdd;
	}

	public RavaRavaDataData getUpdateFilter()
	{
		return rrddUpdateFilter;
	}

	private void updateAllNodes(int docKey)
	{
		updateAllNodes(docKey, false);
	}

	private void updateAllNodes(int docKey, boolean regardExtr)
	{
		updateAllNodes(docKey, false, false);
	}

	private void updateAllNodes(int docKey, boolean regardExtr, boolean includeDownlinks)
	{
		updateAllNodes(docKey, regardExtr, includeDownlinks, null);
	}

	private void updateAllNodes(int docKey, boolean regardExtr, boolean includeDownlinks, RavaRavaDataData underlyingLink)
	{
		updateAllNodes(docKey, regardExtr, includeDownlinks, underlyingLink, 0, false);
	}

	private void updateAllNodes(int docKey, boolean regardExtr, boolean includeDownlinks, RavaRavaDataData underlyingLink, int addAt, boolean useOnlyKey)
	{
		updateAllNodes(docKey, regardExtr, includeDownlinks, underlyingLink, addAt, useOnlyKey, false);
	}

	private void updateAllNodes(int docKey, boolean regardExtr, boolean includeDownlinks, RavaRavaDataData underlyingLink, int addAt, boolean useOnlyKey, boolean single)
	{
		updateAllNodes(docKey, regardExtr, includeDownlinks, underlyingLink, addAt, useOnlyKey, single, false);
	}

	/**
	 * Builds criteria from the update filter, plus "SeaCri_LinkTo" for the extra parent when
	 * regardExtr is set, and headers of ClassKey, DocKey and the wanted columns. Without
	 * includeDownlinks, nodes already in the tree are refreshed first. If that finds a match, or
	 * the shared updated flag is already set, nothing is inserted; otherwise the key is searched
	 * and the first accepted row is inserted under the root at addAt.
	 */
	private boolean updateAllNodes(int docKey, boolean regardExtr, boolean includeDownlinks, RavaRavaDataData underlyingLink, int addAt, boolean useOnlyKey, boolean single, boolean onyVisibles)
	{
		log("In update all nodes " + onyVisibles);
		RavaRavaDataData sac = new RavaRavaDataData("Criteria");
		if (rrddUpdateFilter != null)
			sac.join(rrddUpdateFilter);
		if (extraParent != null && regardExtr)
		{
			RavaIntegerData rid = (RavaIntegerData) extraParent.getData("dockey");
			sac.add(new RavaIntegerData("SeaCri_LinkTo", rid.getIntValue()));
		}

		RavaRavaDataData sah = new RavaRavaDataData("Headers");
		RavaStringData rsd = new RavaStringData("SeaCri_ClassKey", null);
		sah.add(rsd);
		rsd = new RavaStringData("SeaCri_DocKey", null);
		sah.add(rsd);
		String[] strWantedCols = getWantedColumns();
		if (strWantedCols != null && strWantedCols.length > 0)
			for (int i = 0; i < strWantedCols.length; i++)
			{
				rsd = new RavaStringData(strWantedCols[i], null);
				sah.add(rsd);
			}
		// Java precedence makes this (!includeDownlinks && (refresh || updated)) || onyVisibles.
		// With onyVisibles the result is whether the key exists anywhere in the tree, and with
		// includeDownlinks the refresh is skipped entirely.
		if (!includeDownlinks && (updateChildNodes((RavaNode) rootNode, sac, sah, docKey, useOnlyKey, single, onyVisibles) || updated) || onyVisibles)
		{
			if (onyVisibles)
				return dockeyVisible((RavaNode) rootNode, docKey);
			else
				return false;
		}
		else
		{
			boolean ret = false;
			try
			{
				sac.add(new RavaStringData("DocKey", "" + docKey));
				Enumeration enumeration = SearchAdapter.search(app, sac, sah, -1, true);
				while (enumeration.hasMoreElements())
				{
					RavaRavaDataData rrdd = (RavaRavaDataData) enumeration.nextElement();
					if (underlyingLink != null)
						rrdd.setLink(underlyingLink);
					// A null from fireRelationAdded makes the row be skipped; only the first row
					// that passes is inserted before the method returns true.
					if(fireRelationAdded(this,rrdd)==null)
						continue;
					RavaNode newNode = new RavaNode(rrdd);
					((RavaNode) rootNode).addChild(addAt, newNode);
					fireRelationUpdated(this,rrdd);
					lastUpdate = newNode;
					inserted++;
					return true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return ret;
		}
	}

	/**
	 * Recursively refreshes every node under parent that has the key or, unless useOnlyKey is set,
	 * shares the doc ID of the first node with that key, so other revisions of the document are
	 * refreshed too. The shared sac is changed for each match: DocKey is set, and SeaCri_LinkTo is
	 * set to the parent's key for non-root parents so the search returns the row for that link.
	 * Example: key 42 under parent 7 searches with DocKey "42" and SeaCri_LinkTo "7".
	 */
	private boolean updateChildNodes(final RavaNode parent, final RavaRavaDataData sac, RavaRavaDataData sah, final int docKey, boolean useOnlyKey, boolean single, boolean onlyVisible)
	{
		ArrayList children = parent.getChildArrayList();
		boolean ret = false;

		String id = "" + getIdForKey(parent, docKey);

		for (int x = 0; x < children.size(); x++)
		{
			RavaNode node = (RavaNode) children.get(x);
			if (node.getDocKey() == docKey || (!useOnlyKey && id.toString().equals(node.getDocID().toString())))
			{
				ret = true;
				
				sac.add(new RavaStringData("DocKey", "" + node.getDocKey()));
				sac.remove("SeaCri_LinkTo");
				final SearchArguments sa = new SearchArguments(sac, sah);

				if (single)
					sa.singleCall = true;

				if (!node.parent.equals((RavaNode) rootNode))
				{
					sac.add(new RavaStringData("SeaCri_LinkTo", "" + node.parent.getDocKey()));
				}
				else
					sa.singleCall = true;

				try
				{
					RMIEnumerationInterface enumeration = this.app.layer.layer4.getSearchModule().doSearch(app.session, sa);
					while (enumeration.hasMoreElements())
					{
						RavaRavaDataData rrdd = (RavaRavaDataData) enumeration.nextElement();
						RavaIntegerData dbLinkKey = (RavaIntegerData) rrdd.get("link.dockey");
						// The row replaces the node's data only when the link keys agree, or when
						// either side carries no link key.
						if (dbLinkKey == null || node.getLinkDocKey() <= 0 || dbLinkKey.getIntValue() == node.getLinkDocKey())
						{
							node.setData(rrdd);
							node.setChildrenRead(false);
						}
						// && binds tighter than ||, so onlyVisible alone triggers the reload.
						// Otherwise a node with loaded children is re-read unless useOnlyKey or
						// single is set, and a single update fires only a changed event.
						if (!node.hasChildrenBeenRead() && node.getChildCount() > 0 && !useOnlyKey && !single || onlyVisible)
						{
							node.setChildrenRead(false);
							readNodesChildren(node, false, onlyVisible);
						}
						else if (single)
						{
							fireTreeNodesChanged(this, node.getPath(), 0, node);
						}

						lastUpdate = node;
						updated = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Recursion continues below a matched node too, because the same key can appear at any
			// depth.
			if (node.hasChildren())
			{
				if (updateChildNodes(node, sac, sah, docKey, useOnlyKey, single, onlyVisible))
					ret = true;
			}
		}

		return ret;
	}

	/**
	 * Applies rrdd locally, with no search, to every node sharing the doc ID of the first node
	 * found with each key.
	 */
	public void localUpdate(int[] docKeys, RavaRavaDataData rrdd)
	{
		if (docKeys == null || rrdd == null)
			return;
		for (int x = 0; x < docKeys.length; x++)
		{
			String id = (String) getIdForKey((RavaNode) rootNode, docKeys[x]);
			localUpdate((RavaNode) rootNode, id, rrdd);
		}
	}

	private void localUpdate(RavaNode node, String id, RavaRavaDataData rrdd)
	{
		// Each matching node merges the given values and fires a changed event; the walk then
		// continues through all children.
		if (node.getDocID().equals(id))
		{
			node.updateData(rrdd);
		}
		RavaNode[] children = node.getChildArray();
		for (int x = 0; children != null && x < children.length; x++)
			localUpdate(children[x], id, rrdd);
	}

	/**
	 * Search the database and update all nodes with the designated dockeys.
	 * @param rrddDockeys The data to commit the search with.
	 */
	public boolean updateVisible(RavaRavaDataData rrddDockeys)
	{
		if (rrddDockeys == null || rrddDockeys.size() == 0)
			return false;
		boolean ret = false;
		// Entries are either nested rows carrying "dockey", where a missing key gives 0, or plain
		// RavaData whose search value is the key. A parse failure is logged and skips only that
		// entry.
		for (int x = 0; x < rrddDockeys.size(); x++)
		{
			try
			{
				int dockey = -1;
				if (RavaRavaDataData.class.isAssignableFrom(rrddDockeys.get(x).getClass()))
				{
					RavaRavaDataData updatee = (RavaRavaDataData) rrddDockeys.get(x);
					RavaData rd = updatee.get("dockey");
					dockey = rd != null ? Integer.parseInt("" + rd.getSearchValue()) : 0;
				}
				else if (RavaData.class.isAssignableFrom(rrddDockeys.get(x).getClass()))
					dockey = Integer.parseInt("" + rrddDockeys.get(x).getSearchValue());
				// Only keys already somewhere in the tree are updated, with useOnlyKey and
				// onlyVisible set.
				if (dockeyVisible((RavaNode) rootNode, dockey) && update(new int[]
				{
					dockey
				}, false, false, null, 0, true, false, true))
					ret = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	public void removeVisible(int[] dockeys)
	{
		for (int x = 0; dockeys != null && x < dockeys.length; x++)
		{
			// branch true keeps root-level matches and removes only nested ones.
			removeChildNodes((RavaNode) rootNode, dockeys[x], true);
		}
	}

	public RavaRavaDataData getBookmark()
	{
		return rrddHeaders;
	}

	public void setGridView(RavaRavaDataData grid, boolean loadObjects)
	{
		if (grid != null)
		{
			// Only RavaIntegerData entries become columns; other entries, such as the
			// "InitialKeys" list, are skipped.
			rrddHeaders.clear();
			for (int x = 0; x < grid.size(); x++)
				if (RavaIntegerData.class.isAssignableFrom(grid.get(x).getClass()))
				{
					rrddHeaders.add(grid.get(x));
				}
		}
		addMandatoryColumns();

		if (loadObjects)
		{
			// Loading objects first removes unlocked root children, then loads the "InitialKeys"
			// documents and locks every root child.
			clear();
			RavaListData rld = (RavaListData) grid.findRavaData("InitialKeys");
			loadInitialObjects(rld);
		}
	}

	public RavaRavaDataData getGridView()
	{
		return rrddHeaders;
	}

	public void setBookmark(RavaRavaDataData bookmark)
	{
		if (bookmark != null)
		{
			// Same column rule as setGridView.
			rrddHeaders.clear();
			for (int x = 0; x < bookmark.size(); x++)
			{
				if (RavaIntegerData.class.isAssignableFrom(bookmark.get(x).getClass()))
				{
					rrddHeaders.add(bookmark.get(x));
				}
			}
		}
		addMandatoryColumns();
		// Unlike setGridView, the tree is always cleared, and bookmarked documents are loaded and
		// locked.
		clear();
		RavaListData rld = (RavaListData) bookmark.findRavaData("InitialKeys");
		if (rld != null)
		{
			loadNodesFromBookmark(rld.getIntArray());
			RavaNode root = (RavaNode) rootNode;
			ArrayList children = root.getChildArrayList();
			for (int x = 0; x < children.size(); x++)
				((RavaNode) children.get(x)).lockNode();
		}

		rld = (RavaListData) bookmark.findRavaData("RelationFilters");
		// Relation filter keys stored in the bookmark are handed to the table.
		if (rld != null)
			rtt.applyLinkFilters(rld.getIntArray());

		fireTreeStructureChanged(this, ((RavaNode) rootNode).getPath(), null, null);
	}

	private void loadInitialObjects(RavaListData rld)
	{
		if (rld != null)
		{
			loadNodesFromBookmark(rld.getIntArray());
			RavaNode root = (RavaNode) rootNode;
			ArrayList children = root.getChildArrayList();
			for (int x = 0; x < children.size(); x++)
				((RavaNode) children.get(x)).lockNode();
		}
	}

	private void loadNodesFromBookmark(int[] docKeys)
	{
		// A null or empty key list does nothing. Otherwise one search with a DocKey list criterion
		// fetches all documents, and each result is appended under the root with an inserted
		// event.
		if (docKeys == null || docKeys.length == 0)
			return;
		RavaRavaDataData sah = new RavaRavaDataData("Headers");
		RavaRavaDataData sac = new RavaRavaDataData("Criteria");
		RavaStringData rsd = new RavaStringData("SeaCri_ClassKey", null);
		sah.add(rsd);

		rsd = new RavaStringData("SeaCri_DocKey", null);
		sah.add(rsd);
		String[] strWantedCols = getWantedColumns();
		if (strWantedCols != null && strWantedCols.length > 0)
			for (int i = 0; i < strWantedCols.length; i++)
			{
				rsd = new RavaStringData(strWantedCols[i], null);
				sah.add(rsd);
			}

		try
		{

			RavaListData rld = new RavaListData("DocKey");
			rld.setValues(docKeys);
			sac.add(rld);
			new SearchArguments(sac, sah);
			Enumeration enumeration = SearchAdapter.search(app, sac, sah, false);
			while (enumeration.hasMoreElements())
			{
				RavaRavaDataData rrdd = (RavaRavaDataData) enumeration.nextElement();
				RavaNode newNode = new RavaNode(rrdd);
				((RavaNode) rootNode).addChild(newNode);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void log(String str)
	{
		if (!DMSConstants.debug)
		{
		}
		System.out.println("[TreeTableModel] " + str);
	}

	public void reindex(int from, int to)
	{
		// Negative or equal positions do nothing. Example: headers [A, B, C] with reindex(0, 2)
		// become [B, C] after the removal and then [B, C, A].
		if (from < 0 || to < 0 || from == to)
			return;
		RavaData cache = rrddHeaders.get(from);
		rrddHeaders.remove(from);
		rrddHeaders.add(to, cache);
	}

	public void setShowLastRev(boolean show)
	{
		// Visibility, max-revision flags and revision maps are reset across the whole tree before
		// the new mode is applied, so turning the mode off makes every node visible again. The
		// choice is saved as a property.
		bShowLastRev = show;
		setDefaults((RavaNode) rootNode);
		if (show)
			getLastRevisions((RavaNode) rootNode);
		fireTreeStructureChanged(this, ((RavaNode) rootNode).getPath(), null, null);
		writeShowLastRev(show);
	}

	public static void dumpTree(RavaNode root)
	{
		dumpTree(root, 0);
	}

	private static void dumpTree(RavaNode root, int level)
	{
		// Prints each node's attribute string, indented one tab per level.
		System.out.print(root.getAttributeString());
		ArrayList c = root.getChildArrayList();
		if (c != null && c.size() > 0)
		{
			for (int x = 0; x < c.size(); x++)
			{
				System.out.print("\n");
				for (int y = 0; y < level + 1; y++)
					System.out.print("\t");
				RavaNode cx = (RavaNode) c.get(x);
				System.out.print(cx.getAttributeString());
				if (cx.getChildArrayList() != null && cx.getChildArrayList().size() > 0)
				{
					dumpTree(cx, level + 1);
				}
			}
		}
	}

	public void getLastRevisions(RavaNode root)
	{
		getLastRevisions(root, null);
	}

	public void getLastRevisions(RavaNode root, solrivex.util.Timer timer)
	{
		getLastRevisions(root, timer, 0);

	}

	/**
	 * For each parent, hmMaxRevs maps each doc ID to the highest revision among its children. The
	 * first child seen seeds the entry; a later child with seacri_lastrev "true" replaces it
	 * outright, and any other later child replaces it only when its revision compares higher.
	 * setMaxRevsNodes then shows only the children at that revision. Example: revisions "1", "3"
	 * and "2" of one document leave only "3" visible.
	 */
	public void getLastRevisions(RavaNode root, solrivex.util.Timer timer, int level)
	{
		if (timer != null)
			timer.start("Get Last Revisions " + level);
		root.hmMaxRevs.clear();
		((RavaNode) rootNode).clearCache();
		NodeComparator comp = new NodeComparator(true, true);
		IntegerComparator intComp = new IntegerComparator(true, true);
		ArrayList children = root.getChildArrayList();
		for (int x = 0; x < children.size(); x++)
		{
			RavaNode child = (RavaNode) children.get(x);
			if (root.hmMaxRevs.containsKey(child.getData().get("seacri_docid").getSearchValue()))
			{
				if (child.getData("seacri_lastrev").getSearchValue().equalsIgnoreCase("true"))
				{
					root.hmMaxRevs.put(child.getData().get("seacri_docid").getSearchValue(), child.getData().get("seacri_docrev"));
				}
				else
				{
					RavaData old = (RavaData) root.hmMaxRevs.get(child.getData().get("seacri_docid").getSearchValue());
					try
					{
						// The numeric comparison throws when either revision is not an integer,
						// and the text comparison of rendered values takes over. For example "A"
						// against "B" keeps "B".
						int compareResult = intComp.throwingCompare(old, child.getData().get("SeaCri_DocRev"));
						if (compareResult < 0)
							root.hmMaxRevs.put(child.getData().get("seacri_docid").getSearchValue(), child.getData().get("seacri_docrev"));

					}
					catch (Exception e)
					{
						int compareResult = comp.compare2(old, child.getData().get("SeaCri_DocRev"));
						if (compareResult < 0)
							root.hmMaxRevs.put(child.getData().get("seacri_docid").getSearchValue(), child.getData().get("seacri_docrev"));
					}

				}
			}
			else
			{
				root.hmMaxRevs.put(child.getData().get("seacri_docid").getSearchValue(), child.getData().get("seacri_docrev"));
			}
			// Sub-trees are processed while the walk goes, so every level gets its own map.
			if (child.getChildCount() > 0)
				getLastRevisions(child, timer, level++);
		}

		if (timer != null)
			timer.start("Set");

		setMaxRevsNodes(root);
		if (timer != null)
			timer.stop("Set");

		if (timer != null)
			timer.stop("Get Last Revisions " + level);
	}

	private void setMaxRevsNodes(RavaNode root)
	{
		// Hides every child first; locked children ignore setVisible(false) and stay visible.
		root.setAllChildrenVisibility(false);
		ArrayList children = root.getChildArrayList();
		for (int x = 0; x < children.size(); x++)
		{
			RavaNode rn = (RavaNode) children.get(x);
			String id = rn.getData().get("seacri_docid").getSearchValue();
			String rev = rn.getData().get("seacri_docrev").getSearchValue();
			// The revision text is compared with the string form of the stored maximum, so several
			// children sharing that revision all stay visible.
			if (rev.equalsIgnoreCase("" + root.hmMaxRevs.get(id)))
			{
				rn.setIsMaxRev(true);
				rn.setVisible(true);
			}
		}
	}

	public boolean getShowLastRev()
	{
		return bShowLastRev;
	}

	private void readShowLastRevSetting()
	{
		try
		{
			String strShowLastRev = this.app.uif.getProperty("SearchResults_ShowLastRev");
			// A missing property yields new Boolean(null), which is false.
			Boolean b = new Boolean(strShowLastRev);
			bShowLastRev = b.booleanValue();
		}
		catch (Exception e)
		{
			bShowLastRev = false;
		}
	}

	public void writeShowLastRev(boolean bValue)
	{
		String strValue = "" + bValue;
		app.uif.setProperty("SearchResults_ShowLastRev", strValue);
	}

	private void setDefaults(RavaNode root)
	{
		if (root == null)
			return;
		// Replaces the revision map and clears the flags on every node of the subtree.
		root.hmMaxRevs = new HashMap();
		root.setVisible(true);
		root.setIsMaxRev(false);
		ArrayList children = root.getChildArrayList();
		for (int x = 0; children != null && x < children.size(); x++)
			setDefaults((RavaNode) children.get(x));
	}

	public boolean isCellEditable(Object o, int col)
	{
		// With event 2, only link columns can be edited, and only when links are editable and the
		// cell does not hold a math value.
		String colName = getColumnName(col);
		if (event == 2)
			return isCellEditableNewEvent((RavaNode) o, colName);

		// For root children under an extra parent, a link column's editability further depends on
		// the link class, as decided by isEditableClass.
		if (extraParent != null && childOfRoot(o))
		{
			RavaRavaDataData link = ((RavaNode) o).getData().getLink();
			if (link != null && isCellEditableNewEvent((RavaNode) o, colName))
				return isEditableClass(link);
		}

		if (colName.equalsIgnoreCase(TREECOLUMN))
			return true;
		// Only root children have an editable lock box.
		if (colName.equalsIgnoreCase("GuiTxt_Locked"))
			return childOfRoot(o);
		if (colName.equalsIgnoreCase("GuiTxt_Changed"))
			return false;
		return false;
	}

	private boolean isCellEditableNewEvent(RavaNode o, String colName)
	{
		// Cells whose value is a RavaMathData or RavaIntMathData never take edits.
		boolean editableRD = !(isFunction(o, getColumnIndexByName(colName)));
		return (editableRD) && (colName.toLowerCase().startsWith("seacri_linkobj.") && linksEditable);
	}

	private boolean isEditableClass(RavaRavaDataData link)
	{
		RavaIntegerData rid;
		try
		{
			// The class key is read from "ClassKey" or else "SeaCri_ClassKey"; a non-integer value
			// fails the cast and makes the result false.
			RavaData data = link.get("ClassKey");
			if (data == null)
				data = link.get("SeaCri_ClassKey");
			rid = (RavaIntegerData) data;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			rid = null;
		}
		if (rid != null)
		{
			int classKey = rid.getIntValue();
			if (classKey > 0)
			{
				try
				{
					if (plt == null)
						getPossibleLinkTypes();

					for (int x = 0; x < plt.length; x++)
					{
						LinkType lt = plt[x];
						if (classKey == lt.getKey())
						{
							// A link type that does not lock its parent is editable. One that does
							// is editable only when the extra parent's checkoutby equals this
							// user's key and the current event passes checkParentLockEvent.
							if (!lt.getCD().getLockParent())
								return true;
							else if (lt.getCD().getLockParent())
							{
								if (((RavaIntegerData) (extraParent.getData("checkoutby"))).getIntValue() == userKey && checkParentLockEvent())
								{
									return true;
								}
								else
									return false;
							}
							else
								return false;
						}
					}
					return false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}

	private boolean checkParentLockEvent()
	{
		return event == 2 ||
				event == 5 ||
				event == 4 ||
				event == DMSConstants.EVENT_LINK;
	}

	public boolean childOfRoot(Object o)
	{
		// Only direct children of the root count, compared by equals.
		ArrayList al = ((RavaNode) rootNode).getChildArrayList();
		return al != null && al.contains(o);
	}

	public int[] getLockedNodes(boolean docKey)
	{
		Vector ret = getLockedNodes(docKey, (RavaNode) rootNode, new Vector());
		return IntegerArrayTools.vectorToIntArray(ret);
	}

	/**
	 * Only locked nodes are collected, and recursion enters only locked nodes, so children of an
	 * unlocked node are not examined. Keys are doc keys, or unique IDs when docKey is false.
	 */
	private Vector getLockedNodes(boolean docKey, RavaNode root, Vector ret)
	{
		RavaNode[] children = root.getChildArray();
		for (int x = 0; x < children.length; x++)
		{
			if (children[x].isLocked())
			{
				int key = -1;
				if (docKey)
					key = children[x].getDocKey();
				else
					key = children[x].getUniqueID();
				ret.add(new Integer(key));
				if (children[x].hasChildren())
					getLockedNodes(docKey, children[x], ret);
			}
		}
		return ret;
	}

	public void addHiddenWantedColumn(String name)
	{
		hiddenWantedColumns.add(name);
	}

	public void removeHiddenWantedColumn(String name)
	{
		hiddenWantedColumns.remove(name);
	}

	public boolean allowRemoval(RavaNode node)
	{
		// Returns whatever fireRelationRemoved reports for this node's row.
		return fireRelationRemoved(this, node.data);
	}

	public void toggleNodeLock(boolean lock, boolean eventFire)
	{
		ArrayList children = ((RavaNode) rootNode).getChildArrayList();
		for (int x = 0; x < children.size(); x++)
		{
			RavaNode node = (RavaNode) children.get(x);
			// eventFire chooses setLocked, which fires lock events per node, over the silent
			// lockNode and unlockNode. Only root children change, followed by one structure event.
			if (eventFire)
			{
				node.setLocked(lock);
			}
			else
			{
				if (lock)
					node.lockNode();
				else
					node.unlockNode();
			}
		}
		fireTreeStructureChanged(this, ((RavaNode) rootNode).getPath(), null, null);
	}

	public boolean dataExists(String[] colNames, String[] colValues)
	{
		return dataExists(colNames, colValues, (RavaNode) rootNode);
	}

	public boolean dataExists(String[] colNames, String[] colValues, RavaNode parent)
	{
		// Checks only direct children of parent, and mismatched or empty name and value arrays
		// give false. A value present is compared case-sensitively with equals; a column that is
		// missing while its expected value is null ends the checks for that child and counts as a
		// match.
		ArrayList children = parent.getChildArrayList();
		if (colNames == null || colValues == null || colNames.length == 0 || colNames.length != colValues.length)
			return false;
		for (int x = 0; x < children.size(); x++)
		{
			RavaRavaDataData rrddChild = ((RavaNode) children.get(x)).getData();
			boolean ret = true;
			for (int y = 0; y < colNames.length; y++)
			{
				RavaData rd = rrddChild.get(colNames[y]);
				if (rd == null && colValues[y] == null)
					break;
				if (rd == null && colValues[y] != null ||
						!rd.getSearchValue().equals(colValues[y]))
				{
					ret = false;
					break;
				}
			}
			if (ret)
				return true;
		}
		return false;
	}

	private RavaNode docKeyExists(int docKey, int linkDocKey, RavaNode root)
	{
		return root.childExists(docKey, linkDocKey);
	}

	private boolean dockeyVisible(RavaNode root, int key)
	{
		// Searches every descendant in offSpring regardless of visibility or filters.
		ArrayList al = root.getChildArrayList();
		Iterator iter = al.iterator();
		while (iter.hasNext())
		{
			RavaNode rn = (RavaNode) iter.next();
			if (rn.getDocKey() == key)
				return true;
			if (rn.offSpring != null && rn.offSpring.size() > 0 && dockeyVisible(rn, key))
				return true;
		}
		return false;
	}

	public static String replaceIgnoreCase(String str, String rep, String repWith)
	{
		if (str == null || rep == null || repWith == null)
			return str;
		// The whole result is lower-cased and rep is used as a regular expression. Example:
		// ("SeaCri_LinkObj.SeaCri_DocRev", "seacri_linkobj.", "link.") gives "link.seacri_docrev".
		return str.toLowerCase().replaceAll(rep.toLowerCase(), repWith.toLowerCase());
	}

	public void fireStructure()
	{
		fireTreeStructureChanged(this, ((RavaNode) rootNode).getPath(), null, null);
		rtt.repaintAll();
	}

	public void filterRelations(int[] keys)
	{
		((RavaNode) rootNode).clearCache();
		this.fireStructure();
	}

	public void setLinksEditable(boolean value)
	{
		linksEditable = value;
	}

	public boolean isLinksEditable()
	{
		return linksEditable;
	}

	public void setIsWhereUsedPanel(boolean whereUsedPanel)
	{
		isWhereUsedPanel = whereUsedPanel;
	}

	public boolean isWhereUsedPanel()
	{
		return isWhereUsedPanel;
	}

	public boolean shouldDrawToken(RavaNode node, int column)
	{
		return false;
	}

	public boolean isFunction(RavaNode node, int column)
	{
		// Decides through the displayed cell value, including its prefix fallbacks.
		Object o = getValueAt(node, column);
		boolean ret = false;
		if (o != null && RavaMathData.class.isAssignableFrom(o.getClass()))
			ret = true;
		if (o != null && RavaIntMathData.class.isAssignableFrom(o.getClass()))
			ret = true;
		return ret;
	}

	public boolean getSortingOrder()
	{
		return descendingSort;
	}

	public void setSortingOrder(boolean b)
	{
		descendingSort = b;
	}

	public String getSortingColumn()
	{
		return lastSortedColumn;
	}

	public void setEvent(int value)
	{
		event = value;
	}

	protected int getEvent()
	{
		return event;
	}

	public void setAllowTextAreaEditing(boolean value)
	{
		allowTextAreaEditing = value;
	}

	public boolean getAllowTextAreaEditing()
	{
		return allowTextAreaEditing;
	}

	public boolean allowTextAreaEditing()
	{
		return false;
	}

	public String[] getLinkColumnNames(boolean linkremoved)
	{
		Vector tmp = new Vector();
		int cols = getColumnCount();
		// Unlike getColumnClass, the prefix match here is case-sensitive.
		for (int x = 0; x < cols; x++)
			if (this.getColumnName(x).startsWith("SeaCri_LinkObj."))
				if (linkremoved)
					tmp.add(this.getColumnName(x).substring("SeaCri_LinkObj.".length()));
				else
					tmp.add(this.getColumnName(x));
		return StringArrayTools.VectorToStringArray(tmp);
	}

	public int getClassKey(Object node)
	{
		// Accepts integer data or a parsable string; a node without classkey throws.
		if (RavaIntegerData.class.isAssignableFrom(((RavaNode) node).getData("classkey").getClass()))
		{
			return ((RavaIntegerData) ((RavaNode) node).getData("classkey")).getIntValue();
		}
		else
		{
			return Integer.parseInt(((RavaNode) node).getData("classkey").getSearchValue());
		}
	}

	public int getLinkClassKey(Object node)
	{
		// Returns -1 when the node has no link class key.
		RavaData rd = ((RavaNode) node).getData("link.classkey");
		if (rd != null && RavaIntegerData.class.isAssignableFrom(rd.getClass()))
		{
			return ((RavaIntegerData) rd).getIntValue();
		}
		else if (rd != null)
			return Integer.parseInt(rd.getSearchValue());
		else
			return -1;
	}

	public void growTree(RavaRavaDataData initialData)
	{
	}

	/**
	 * Synchronized so that nodes built on the child-search thread and the caller's thread never
	 * receive the same ID; the first value is 0.
	 */
	public static synchronized int getNextUniqueID()
	{
		return UNIQUE_ID++;
	}

	private static void addToSearchFieldCache(String key, SearchField[] sf)
	{
		// The first array stored for a key stays.
		if (!searchFieldCache.containsKey(key))
			searchFieldCache.put(key, sf);
	}

	private static SearchField[] getFromSearchFieldCache(String key)
	{
		if (searchFieldCache.containsKey(key))
			return (SearchField[]) searchFieldCache.get(key);
		else
			return null;
	}

	/**
	 * Maps a custom column name, optionally with a "link." prefix, to "custom_" plus the table
	 * name of its CustomSearchField, fetching it from the search module once per key. Other names
	 * come back unchanged. Example: "link.custom_abc" whose table name is "t1" becomes
	 * "link.custom_t1".
	 */
	private String getSearchFieldName(String key)
	{
		boolean isLink = false;
		if (key.toLowerCase().startsWith("link."))
		{
			key = key.substring("link.".length());
			isLink = true;
		}

		if (key.toLowerCase().startsWith("custom_"))
		{
			try
			{
				SearchField[] sf = getFromSearchFieldCache(key);
				if (sf == null)
				{
					sf = this.app.layer.layer4.getSearchModule().getSearchFields(app.session, new String[]
					{
						key
					}, null, 2);
				}
				if (sf != null && sf.length > 0 && sf[0] != null)
				{
					addToSearchFieldCache(key, sf);
					if (CustomSearchField.class.isAssignableFrom(sf[0].getClass()))
					{
						CustomSearchField csf = (CustomSearchField) sf[0];
						String tbName = csf.getTBName();
						key = "custom_" + tbName;
					}
				}
				else
				{
					// An empty array records the miss, so the next lookup of this key skips the
					// server call.
					addToSearchFieldCache(key, new SearchField[0]);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (isLink)
		{
			key = "link." + key;
		}
		return key;
	}

	public RavaRavaDataData getLastUpdatedData()
	{
		if (lastUpdate != null)
			return lastUpdate.getData();
		else
			return null;
	}

	public void setTreeColumn(String colName)
	{
		// Needs rtt, because the table is repainted at once.
		this.TREECOLUMN = colName;
		rtt.repaintAll();
	}

	public RavaData getTreeColumn()
	{
		return new RavaStringData("TreeColumn", TREECOLUMN);
	}

	public void addRavaDataFilter(String column, String value)
	{
		this.ravaDataFilters.add(new RavaDataFilter(column, value));
	}

	public RavaDataFilter[] getRavaDataFilters()
	{
		if (this.ravaDataFilters != null)
		{
			RavaDataFilter[] ret = new RavaDataFilter[this.ravaDataFilters.size()];
			for (int x = 0; x < this.ravaDataFilters.size(); x++)
				ret[x] = (RavaDataFilter) this.ravaDataFilters.get(x);
			return ret;
		}
		return null;
	}

	public boolean shouldFilter(RavaRavaDataData rrdd)
	{
		// A row with a "no_filters" attribute is never hidden; otherwise it is hidden when any
		// filter's matches returns true.
		if (rrdd.findAttribute("no_filters") != null)
			return false;
		for (int x = 0; ravaDataFilters != null && x < ravaDataFilters.size(); x++)
		{
			if (((RavaDataFilter) ravaDataFilters.get(x)).matches(rrdd))
				return true;
		}
		return false;
	}

	public void activateFilter(RavaDataFilter df, int index, boolean active)
	{
		// The root cache and its non-empty descendant caches are cleared so visibility is
		// recomputed on the next read.
		df.setActive(index, active);
		((RavaNode) rootNode).clearCache();
		fireTreeStructureChanged(this, ((RavaNode) rootNode).getPath(), null, null);
		rtt.repaintAll();
	}

	public void stopChildSearching()
	{
		this.childSearchRunning = false;
	}

	public void setRelationView(String relationView)
	{
		this.relationView = relationView;
	}

	public String getRelationView()
	{
		return this.relationView;
	}

	public void dumpModel()
	{
		if (DMSConstants.debug)
		{
		}
	}

	private void dumpModel(RavaNode node, int depth)
	{
		StringBuffer intent = new StringBuffer();
		for (int x = 0; x < depth; x++)
			intent.append("\t");
		// Prints each node with its row dump, walking the whole subtree.
		log(node + " " + node.getData().dump());
		RavaNode[] children = node.getChildArray();
		for (int x = 0; children != null && x < children.length; x++)
			dumpModel(children[x], depth++);
	}

	public void startBuffering()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void flushBuffer()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * One tree entry: a result row, its parent, all its children in offSpring (hidden ones too),
	 * and a cached list of the visible ones. nodeIndex gives fast duplicate lookup by
	 * "childDocKey,childLinkDocKey,thisDocKey".
	 */
	public class RavaNode
	{
		protected RavaNode parent;
		protected RavaRavaDataData data;
		protected ArrayList offSpring = new ArrayList();
		String strHeader;
		private boolean bLocked = false;
		protected boolean expanded = false;
		protected boolean childrenRead = false;
		protected boolean visible = true;
		/**
		 * Doc ID to highest revision among this node's children, filled by getLastRevisions.
		 */
		protected HashMap hmMaxRevs = new HashMap();
		private ArrayList visibleChildrenCache;
		private int uniqueID;
		private boolean searchingChildren = false;
		private boolean inAccurateData = false;
		private boolean hasChildren = false;
		int myCounter = 0;
		/**
		 * Built in the same format as the nodeIndex key, from the parent given at construction;
		 * removal deletes the index entry under this mask.
		 */
		private String myMask;
		private HashMap nodeIndex = new HashMap();

		public RavaNode(RavaRavaDataData rrdd)
		{
			// Defaults the parent to the root; addChild later replaces it with the node it is
			// added to.
			this(rrdd, (RavaNode) rootNode);
		}

		public RavaNode(RavaRavaDataData rrdd, RavaNode parent)
		{
			data = rrdd;
			this.parent = parent;
			strHeader = ((RavaData) rrdd).getName();

			// Adds Result_MaxRev false to the row itself, so the row object passed in is changed.
			setIsMaxRev(false);
			uniqueID = getNextUniqueID();
			myCounter = searchCounter;
			myMask = getDocKey() + "," + getLinkDocKey() + "," + (parent != null ? parent.getDocKey() : -1);
		}

		public final RavaData getData(String key)
		{
			// "link." keys read the link row. Both branches try the key first and then with
			// "seacri_", so getData("dockey") finds "seacri_dockey" when "dockey" is absent.
			if (key != null && key.toLowerCase().startsWith("link."))
				return data != null ? (data.getLinkData(key.substring("link.".length())) != null ? data.getLinkData(key.substring("link.".length())) : (data.getLinkData("seacri_" + key.substring("link.".length())))) : null;
			return data != null ? (data.get(key) != null ? data.get(key) : data.get("seacri_" + key)) : null;
		}

		public void updateData(RavaRavaDataData rrdd)
		{
			// Entries present in rrdd replace those in the row; an entry with a null value removes
			// the old one without adding a replacement.
			Iterator iter = rrdd.getRavaDataNames();
			while (iter.hasNext())
			{
				String name = (String) iter.next();
				if (data.contains(name))
					data.remove(name);
				if (rrdd.get(name) != null && rrdd.get(name).getSearchValue() != null)
					data.add(rrdd.get(name));
			}
			fireTreeNodesChanged(this, this.getPath(), null, null);
		}

		public int getClassKey(Object node)
		{
			// Unlike the outer getClassKey, only integer data is accepted here.
			return ((RavaIntegerData) ((RavaNode) node).getData("classkey")).getIntValue();
		}

		public int getLinkClassKey(Object node)
		{
			RavaIntegerData rid = (RavaIntegerData) ((RavaNode) node).getData("link.classkey");
			return rid != null ? rid.getIntValue() : -1;
		}

		private RavaNode childExists(int dockey, int linkDockey)
		{
			// Lookup is keyed with this node's own doc key, matching the key addChild stores.
			return (RavaNode) this.nodeIndex.get(dockey + "," + linkDockey + "," + this.getDocKey());
		}

		private boolean hasChildrenCertain()
		{
			return this.offSpring != null && this.offSpring.size() > 0;
		}

		/**
		 * Method used by the renderer to determine if a plus or minus sign should be drawn in front of this node.
		 */
		public boolean hasChildren()
		{

			// Checks in order: real children, the explicit flag, then SeaCri_HasChildren or
			// SeaCri_HasParents depending on the table's search direction. The root without a flag
			// counts as having children; an integer flag must equal 1, and any other non-null
			// value counts as true.
			if (hasChildrenCertain())
				return true;
			if (this.hasChildren)
				return true;
			com.sytaza.util.RavaData rd = null;
			if (rtt != null)
				if (rtt.getSearchForChildren())
				{
					rd = getData("SeaCri_HasChildren");
				}
				else
					rd = getData("SeaCri_HasParents");
			else
				rd = getData("SeaCri_HasChildren");
			if (rd == null && getRoot().equals(this))
				return true;
			if (rd == null)
				return false;
			if (rd.getSearchValue() != null)
			{
				if (RavaIntegerData.class.isAssignableFrom(rd.getClass()))
					return ((RavaIntegerData) rd).getIntValue() == 1;
				return true;
			}
			return false;
		}

		public String toString()
		{
			// Shows the tree column's value, or "null" when the row lacks it.
			return data.get(TREECOLUMN) != null ? this.data.get(TREECOLUMN).getSearchValue() : "null";
		}

		/**
		 * Return the value of a column of this node.
		 * @param col The name of the column value to get.
		 * @return The value or null if not found.
		 */
		public RavaData getValue(String col)
		{
			return getValue(col, true);
		}

		public RavaData getValue(String col, boolean fix)
		{
			// fix rewrites link prefixes to "link." and lower-cases the name through
			// replaceIgnoreCase.
			if (col == null)
				return null;
			if (fix)
			{
				col = replaceIgnoreCase(col, "seacri_linkobj.", "link.");
				col = replaceIgnoreCase(col, "linkobj.", "link.");
			}
			// The changed marker is computed from the main frame's edit state instead of read from
			// the row.
			if (col.equalsIgnoreCase("GuiTxt_Changed"))
			{
				if (app.mainFrame.isMetaEdited(((RavaIntegerData) (getData("dockey"))).getIntValue()))
					return new RavaStringData("GuiTxt_Changed", "GuiLbl_LocalChanges");
				else
					return new RavaStringData("GuiTxt_Changed", "");
			}
			RavaData ret = this.data.get(col);
			if (ret != null)
				return ret;

			// A value stored under the search field's table name is renamed to the column name and
			// re-added, so later lookups find it directly.
			String tbName = getSearchFieldName(col);
			ret = this.data.remove(tbName);

			if (ret != null)
			{
				ret.setName(col);
				this.data.add(ret);
			}
			return ret;
		}

		private synchronized ArrayList getVisibleChildren()
		{
			// Only a non-empty cache is reused, so an empty result is recomputed on every call.
			if (visibleChildrenCache != null && !visibleChildrenCache.isEmpty())
				return visibleChildrenCache;
			ArrayList ret = new ArrayList();
			for (int x = 0; x < offSpring.size(); x++)
			{
				RavaNode node = (RavaNode) offSpring.get(x);
				// A child is shown when it is visible, passes the relation test and is not matched
				// by a data filter.
				if (	node.isVisible() &&
						node.doRelationTest() &&
						!shouldFilter(node.data))
				{
					ret.add(node);
				}
			}
			visibleChildrenCache = ret;
			return ret;
		}

		private boolean needsFiltering(RavaNode rn)
		{
			// Without a table, the filter key list is just -1, which means no filtering.
			int[] relationFilter = rtt != null ? rtt.getRelationFilterKeys() : new int[]
			{
				-1
			};

			// Root children are exempt unless this is a relation display or a where-used panel; an
			// empty key list, a first key of -1 or a query-list model also disable filtering.
			if (childOfRoot(rn) && !isRelationDisplay && !isWhereUsedPanel)
				return false;
			if (relationFilter == null ||
					relationFilter.length == 0)
				return false;
			if (relationFilter.length > 0 && relationFilter[0] == -1)
				return false;
			if(queryListModel)
				return false;
			return true;
		}

		private boolean doRelationTest()
		{
			int[] relationFilter = rtt != null ? rtt.getRelationFilterKeys() : new int[]
			{
				-1
			};
			if (!needsFiltering(this))
				return true;

			// Rows marked "no_filters" pass. Other rows need a link class key among the filter
			// keys, so a row without a link is hidden. Example: keys [5, 8] and link class 8 pass.
			if (getData().findAttribute("no_filters") != null)
				return true;
			RavaIntegerData rid = (RavaIntegerData) getData("link.classkey");
			if (rid == null)
				return false;
			int i = rid.getIntValue();

			for (int x = 0; x < relationFilter.length; x++)
				if (i == relationFilter[x])
				{
					return true;
				}

			return false;
		}

		/**
		 * Get the child at index.
		 */
		public Object getChild(int index)
		{
			// Filtering is active in last-revision mode, when the first relation key is not -1, or
			// when any data filter exists; then the index refers to the visible list.
			// getChildCount uses the same condition so both agree on indices.
			int[] relationFilter = rtt != null ? rtt.getRelationFilterKeys() : new int[]	{-1};
			if (bShowLastRev || (relationFilter.length > 0 && relationFilter[0] != -1) ||
					(ravaDataFilters != null && ravaDataFilters.size() > 0))
			{
				ArrayList visibleChildren = getVisibleChildren();
				return index<visibleChildren.size()? visibleChildren.get(index):null;
			}
			else
			{
				// Out-of-range indices give null instead of throwing.
				return (index < offSpring.size() && index>=0) ? offSpring.get(index) : null;
			}
		}

		/**
		 * Get the child count for this node.
		 * @return Integer -- the child count.
		 */
		public int getChildCount()
		{
			if (offSpring == null || offSpring.isEmpty())
				return 0;

			int i = 0;
			int[] relationFilter = rtt != null ? rtt.getRelationFilterKeys() : new int[]
			{
				-1
			};
			if (bShowLastRev || (relationFilter.length > 0 && relationFilter[0] != -1)
					|| (ravaDataFilters != null && ravaDataFilters.size() > 0)
					)
				i = getVisibleChildren().size();
			else
			{
				if (offSpring != null)
					i = offSpring.size();
			}
			return i;
		}

		public RavaRavaDataData[] getAllChildren()
		{
			// Returns every child's row, hidden ones included; a failing entry is logged and left
			// null.
			RavaRavaDataData[] ret = new RavaRavaDataData[offSpring.size()];
			for (int x = 0; x < offSpring.size(); x++)
			{
				try
				{
					RavaNode temp = (RavaNode) offSpring.get(x);
					ret[x] = temp.getData();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ret[x] = null;
				}
			}

			return ret;
		}

		public ArrayList getChildArrayList()
		{
			// The live list is returned, and callers such as removeUnlockedChildren change it
			// directly.
			return this.offSpring;
		}

		public RavaNode[] getChildArray()
		{
			RavaNode[] ret;
			// Copies under the list's lock so the array is a stable snapshot.
			synchronized (this.offSpring)
			{
				ret = new RavaNode[this.offSpring.size()];
				for (int x = 0; x < ret.length; x++)
				{
					ret[x] = (RavaNode) this.offSpring.get(x);
				}
			}
			return ret;
		}

		public int getIndexOfChild(RavaNode child)
		{
			for (int x = 0; x < offSpring.size(); x++)
			{
				if (((RavaNode) offSpring.get(x)).equals(child))
					return x;
			}
			return -1;
		}

		public boolean hasChildKey(int dockey)
		{
			for (int x = 0; this.offSpring != null && x < this.offSpring.size(); x++)
			{
				RavaNode r = (RavaNode) this.offSpring.get(x);
				if (r.getDocKey() == dockey)
					return true;
			}
			return false;
		}

		public boolean hasChildKey(String dockey)
		{
			// Null or empty keys give false; a non-numeric key throws NumberFormatException.
			return dockey == null || dockey.length() < 1 ? false : hasChildKey(new Integer(dockey).intValue());
		}

		public RavaNode getChildByKey(int dockey)
		{
			for (int x = 0; this.offSpring != null && x < this.offSpring.size(); x++)
			{
				RavaNode r = (RavaNode) this.offSpring.get(x);
				if (r.getDocKey() == dockey)
					return r;
			}
			return null;
		}

		public RavaNode getChildByKey(String dockey)
		{
			return getChildByKey(new Integer(dockey).intValue());
		}

		public RavaNode getRavaNodeParent()
		{
			return parent != null ? parent : null;
		}

		public void fireStructure()
		{
			fireTreeStructureChanged(RavaRavaDataDataTreeTableModel.this, getPath(), null, null);
			rtt.repaintAll();
		}

		public void addChild(RavaNode n)
		{
			addChild(-1, n);
		}

		private void addChild(RavaNode n, boolean fireEvent)
		{
			addChild(-1, n, fireEvent);
		}

		public void addChild(int index, RavaNode n)
		{
			addChild(index, n, true);
		}

		/**
		 * Inserts at index, or appends when index is negative, then registers the child in
		 * nodeIndex and re-parents it. When relation filtering applies to the child, the event
		 * index becomes its position among visible children, and -1 there (hidden) suppresses the
		 * event. Example: under a non-root node with 4 children, one of them hidden, an appended
		 * visible child has raw index 4 but event index 3.
		 */
		private void addChild(int index, RavaNode n, boolean fireEvent)
		{
			if (index >= 0)
			{
				offSpring.add(index, n);
			}
			else
			{
				offSpring.add(n);
				index = offSpring.indexOf(n);
			}
			nodeIndex.put(n.getDocKey()+","+n.getLinkDocKey()+","+getDocKey(), n);
			n.setParent(this);
			if(needsFiltering(n))
			{
				visibleChildrenCache = null;
				index = this.getVisibleChildren().indexOf(n);
			}
			
			if (fireEvent)
				if (index >= 0)
					{
						fireTreeNodesInserted(RavaRavaDataDataTreeTableModel.this, getPath(), index, n);
					}

			// The visible list is emptied after the event so the next read rebuilds it.
			if (visibleChildrenCache != null)
				visibleChildrenCache.clear();

		}

		public TreePath getTreePath()
		{
			return new TreePath(getPathToRoot(this, 0));
		}

		public RavaNode[] getPath()
		{
			return getPathToRoot(this, 0);
		}

		/**
		 * The recursion counts the depth up to a null parent, allocates the array there, and fills
		 * it on the way back down. Example: C under B under a top node A gives depth 3 and [A, B,
		 * C].
		 */
		protected RavaNode[] getPathToRoot(RavaNode aNode, int depth)
		{
			RavaNode[] retNodes;

			/* Check for null, in case someone passed in a null node, or
			   they passed in an element that isn't rooted at root. */
			if (aNode == null)
			{
				if (depth == 0)
				{
					return null;
				}
				else
				{
					retNodes = new RavaNode[depth];
				}
			}
			else
			{
				depth++;
				retNodes = getPathToRoot(aNode.getRavaNodeParent(), depth);
				retNodes[retNodes.length - depth] = aNode;
			}
			return retNodes;
		}

		public void removeChildren()
		{
			removeChildren(true);
		}

		/**
		 * Children are removed one by one without events, and their descendants are detached with
		 * them. offSpring and nodeIndex are then replaced with empty ones. When dontFire is false,
		 * one removed event lists the formerly visible children with indices 0 to n-1.
		 */
		public void removeChildren(boolean dontFire)
		{
			ArrayList removed = new ArrayList();
			while (getChildCount() > 0)
			{
				RavaNode removee = (RavaNode) removeChild(0, true);
				if (removee.isVisible())
					removed.add(removee);
			}
			offSpring = new ArrayList();
			nodeIndex = new HashMap();
			if (!dontFire && removed.size() > 0)
			{
				int[] ind = new int[removed.size()];
				Object[] rem = new Object[removed.size()];
				for (int x = 0; x < removed.size(); x++)
				{
					ind[x] = x;
					rem[x] = removed.get(x);
				}
				fireTreeNodesRemoved(this, getPath(), ind, rem);
			}
			myTimer.start("Clear cache");
			clearCache();
			myTimer.stop("Clear cache");
		}

		public Object removeChild(int index)
		{
			return removeChild(index, false);
		}

		/**
		 * Descendants are removed from the last index down so earlier indices stay valid, and
		 * their lists are nulled. An event with the raw index fires unless removeAll is set; any
		 * exception is logged and yields null.
		 */
		public Object removeChild(int index, boolean removeAll)
		{
			try
			{
				RavaNode node = (RavaNode) offSpring.remove(index);
				nodeIndex.remove(node.myMask);
				ArrayList v = node.getChildArrayList();
				if (v != null && v.size() > 0)
				{
					for (int x = v.size() - 1; x >= 0; x--)
					{
						node.removeChild(x, removeAll);
					}
					node.nodeIndex = null;
					node.offSpring = null;
				}
				if (!removeAll)
					fireTreeNodesRemoved(this, getPath(), index, node);
				return node;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		private void removeChild(RavaNode node)
		{
			// The index is taken before removal so the event carries the former position; only
			// this node's cache is reset.
			int index = getIndexOfChild(node);
			offSpring.remove(node);
			nodeIndex.remove(node.myMask);
			clearCache(true);
			node.nodeIndex = null;
			node.offSpring = null;
			fireTreeNodesRemoved(this, getPath(), index, node);
		}

		public RavaRavaDataData getData()
		{
			return data;
		}

		public void setHasChildren(boolean value)
		{
			hasChildren = value;
		}

		private void setParent(RavaNode parent)
		{
			this.parent = parent;
		}

		public final int getDocKey()
		{
			// Reads "dockey" or "seacri_dockey" as integer data or parsed text; -1 means the row
			// has none.
			com.sytaza.util.RavaData dockey = data.get("dockey") != null ? data.get("dockey") : data.get("seacri_dockey");
			if (dockey != null && dockey.getSearchValue() != null)
			{
				if (RavaIntegerData.class.isAssignableFrom(dockey.getClass()))
					return ((RavaIntegerData) dockey).getIntValue();
				else
					return Integer.parseInt(dockey.getSearchValue());
			}
			return -1;
		}

		public final int getLinkDocKey()
		{
			// Reads the key from the link row; -1 when there is no link key.
			com.sytaza.util.RavaData dockey = data.getLink() != null && data.getLinkData("dockey") != null ? data.getLinkData("dockey") : data.getLinkData("seacri_dockey");
			if (dockey != null && dockey.getSearchValue() != null)
			{
				if (RavaIntegerData.class.isAssignableFrom(dockey.getClass()))
					return ((RavaIntegerData) dockey).getIntValue();
				else
					return Integer.parseInt(dockey.getSearchValue());
			}
			return -1;

		}

		public void sortChildNodes(String column)
		{
			// The comparator depends on the column's class; an unknown name falls back to column
			// 0. A date column that differs from the last sorted column forces descending order in
			// the shared descendingSort field.
			Class c = RavaRavaDataDataTreeTableModel.this.getColumnClass(RavaRavaDataDataTreeTableModel.this.getColumnIndexByName(column));
			if (RavaDateData.class.isAssignableFrom(c) && !column.equalsIgnoreCase(RavaRavaDataDataTreeTableModel.this.lastSortedColumn))
				descendingSort = true;
			Comparator comp;

			if (column.equalsIgnoreCase("seacri_docrev"))
			{
				comp = new RevisionComparator(column, descendingSort);
			}
			else if (c != null && RavaIntegerData.class.isAssignableFrom(c))
				comp = new IntegerComparator(column, descendingSort);
			else if (c != null && RavaDateData.class.isAssignableFrom(c))
				comp = new DateComparator(column, descendingSort);
			else
				comp = new NodeComparator(column, descendingSort);

			this.clearCache();
			// Children are sorted before their parent, with the same comparator rules, through the
			// whole subtree.
			for (Iterator iter = offSpring.iterator(); iter != null && iter.hasNext();)
			{
				RavaNode child = (RavaNode) iter.next();
				if (child.hasChildren() && child.getChildCount() > 0)
					child.sortChildNodes(column);
			}

			Collections.sort(offSpring, comp);

			if (visibleChildrenCache != null)
				visibleChildrenCache.clear();

			// Every recursive call also stores the column, so the last value written is this
			// column.
			lastSortedColumn = column;
		}

		public void setExpanded(boolean expanded)
		{
			this.expanded = expanded;
		}

		public boolean isExpanded()
		{
			return expanded;
		}

		/**
		 * Note, this method is used as a status flag denoting if the children has been read (i.e. search conducted for children)
		 * @param childrenRead
		 */
		public void setChildrenRead(boolean childrenRead)
		{
			this.childrenRead = childrenRead;
		}

		public boolean hasChildrenBeenRead()
		{
			return childrenRead;
		}

		public void setLocked(boolean value)
		{
			setLocked(value, true);
		}

		public void setLocked(boolean value, boolean fireEvent)
		{
			// The state is mirrored into the row's "node_locked" attribute, which addNode reads to
			// restore a lock.
			bLocked = value;
			if (fireEvent)
			{
				if (value)
					fireLockEvent(this);
				else
					fireUnLockEvent(this);
			}
			this.data.setAttribute("node_locked", Boolean.toString(value));
		}

		public void lockNode()
		{
			this.setLocked(true, false);
		}

		private void unlockNode()
		{
			this.setLocked(false, false);
		}

		public boolean isLocked()
		{
			return bLocked;
		}

		public void setData(RavaRavaDataData rrdd)
		{
			// Replacing the row also clears the inaccurate flag, so readRRDD may update this node
			// again.
			this.data = rrdd;
			setInaccurateData(false);
		}

		public Object getDocID()
		{
			// Prefers "docid" and then "seacri_docid", each also tried with the "seacri_" prefix
			// by getData; null when neither is present.
			RavaStringData ret = (RavaStringData) getData("docid");
			if (ret == null)
				ret = (RavaStringData) getData("seacri_docid");
			return (ret != null ? ret.getSearchValue() : null);
		}

		private Object getDocRev()
		{
			return ((RavaStringData) getData("docrev")).getValue();
		}

		private void setIsMaxRev(boolean value)
		{
			// Stored in the row so it travels with the data; getWantedColumns keeps result_maxrev
			// out of requested headers.
			this.data.add(new RavaBooleanData("Result_MaxRev", new Boolean(value)));
		}

		private boolean getIsMaxRev()
		{
			return this.data.get("Result_MaxRev") != null ? ((RavaBooleanData) this.data.get("Result_MaxRev")).getValue().booleanValue() : false;
		}

		public void setVisible(boolean visible)
		{
			// A locked node cannot be hidden. Only this node's own visible-children cache is
			// reset.
			if (bLocked && !visible)
				return;
			this.visible = visible;
			clearCache();
		}

		public boolean isVisible()
		{
			return visible;
		}

		public void clearCache()
		{
			clearCache(false);
		}

		private void clearCache(boolean removeAll)
		{
			// Unless removeAll is set, the reset spreads to children whose cache is non-empty; a
			// child with no cache stops the descent below it.
			visibleChildrenCache = null;
			if (!removeAll && offSpring != null && offSpring.size() > 0)
			{
				for (int x = 0; x < offSpring.size(); x++)
				{
					myTimer.start("For loop");
					RavaNode node = (RavaNode) offSpring.get(x);
					if (node.visibleChildrenCache != null && !node.visibleChildrenCache.isEmpty())
						node.clearCache();
					myTimer.stop("For loop");
				}
			}
		}

		public RavaData[] getMandatoryDatas()
		{
			// Entries absent from the row are null in the result.
			Vector v = getMandatoryWantedColumns(queryListModel, isWhereUsedPanel);
			RavaData[] ret = new RavaData[v.size()];
			for (int x = 0; x < v.size(); x++)
				ret[x] = data.get("" + v.get(x));
			return ret;
		}

		public int getUniqueID()
		{
			// A query-list model identifies nodes by doc key instead of by unique ID.
			if (queryListModel)
				return getDocKey();
			return uniqueID;
		}

		private void setLinkObject(RavaRavaDataData rrdd)
		{
			data.setLink(rrdd);
		}

		public int getFilteredChildCount()
		{
			// Hidden children are all children minus the cached visible ones, for example 10 and 7
			// give 3; without a cache the answer is 0.
			if (offSpring != null && visibleChildrenCache != null)
				return offSpring.size() - visibleChildrenCache.size();
			else
				return 0;
		}

		public void setAllChildrenVisibility(boolean visibility)
		{
			for (int x = 0; x < this.offSpring.size(); x++)
			{
				((RavaNode) this.offSpring.get(x)).setVisible(visibility);
			}
		}

		public void setSearchingChildren(boolean b)
		{
			this.searchingChildren = b;
		}

		public boolean getSearchingChildren()
		{
			return this.searchingChildren;
		}

		public void setInaccurateData(boolean b)
		{
			this.inAccurateData = b;
		}

		public boolean hasInaccurateData()
		{
			return this.inAccurateData;
		}

		public String getAttributeString()
		{
			return getDocID() + " vis:" + this.isVisible() + " child count:" + getChildCount() + " expanded:" + this.isExpanded() + " locked:" + this.isLocked();
		}
	}

	/**
	 * Locked nodes order before unlocked ones, and null before non-null; the comparators apply
	 * this before comparing values.
	 */
	private static int compareLocks(RavaNode rn1, RavaNode rn2)
	{
		if (rn1 == null && rn2 == null)
			return 0;
		else if (rn1 == null)
			return -1;
		else if (rn2 == null)
			return 1;
		if (rn1.isLocked() && rn2.isLocked())
			return 0;
		else if (rn1.isLocked())
			return -1;
		else if (rn2.isLocked())
			return 1;
		return 0;
	}

	/**
	 * In node mode it compares a column's rendered text, case-insensitively; in RavaData mode,
	 * used by getLastRevisions, it compares values directly. compare negates both the lock order
	 * and the value order when descending, while compare2 never negates.
	 */
	class NodeComparator implements Comparator
	{

		String strField;
		private boolean descending = false;
		private boolean useRavaData = false;

		public NodeComparator(boolean useRavaData, boolean descending)
		{
			this.useRavaData = useRavaData;
			this.descending = descending;
		}

		public NodeComparator(String strField, boolean descending)
		{
			this.strField = replaceIgnoreCase(strField, "seacri_linkobj.", "link.");
			this.descending = descending;
		}

		public int compare(Object o1, Object o2)
		{
			int locks = compareLocks((RavaNode) o1, (RavaNode) o2);
			if (locks != 0)
				return descending ? -1 * locks : locks;

			if (descending)
				return -1 * compare2(o1, o2);
			else
				return compare2(o1, o2);
		}

		private int compare2(Object o1, Object o2)
		{
			if (o1 == null && o2 == null)
				return 0;
			if (o1 == null)
				return -1;
			if (o2 == null)
				return 1;

			RavaData value1;
			RavaData value2;

			RavaNode node1 = null;
			RavaNode node2 = null;

			if (!useRavaData)
			{
				node1 = (RavaNode) o1;
				node2 = (RavaNode) o2;
				value1 = node1.getValue(strField, false);
				value2 = node2.getValue(strField, false);
			}
			else
			{
				value1 = (RavaData) o1;
				value2 = (RavaData) o2;
			}

			// Rows in diff mode that lack the field fall back to the copy under "DIFF".
			if (value1 == null)
			{
				String dm = getDiffMode(node1.getData());
				if (dm != null)
				{
					RavaRavaDataData dd = (RavaRavaDataData) node1.getData().get("DIFF");
					if (dd != null && strField != null)
					{
						value1 = dd.get(strField);
					}
				}
			}
			if (value2 == null)
			{
				String dm = getDiffMode(node2.getData());
				if (dm != null)
				{
					RavaRavaDataData dd = (RavaRavaDataData) node2.getData().get("DIFF");
					if (dd != null && strField != null)
					{
						value2 = dd.get(strField);
					}
				}

			}
			if (value1 == null && value2 == null)
				return 0;
			if (value1 == null)
				return -1;
			if (value2 == null)
				return 1;

			int colIndex = RavaRavaDataDataTreeTableModel.this.getColumnIndexByName(strField);
			// Values are compared as the table renders them for the column; a null rendering sorts
			// first.
			String s1 = rtt.getRenderedValue(value1, colIndex);
			String s2 = rtt.getRenderedValue(value2, colIndex);
			if (s1 == null && s2 == null)
				return 0;
			if (s1 == null)
				return -1;
			if (s2 == null)
				return 1;
			return s1.toLowerCase().compareTo(s2.toLowerCase());
		}
	}

	/**
	 * Compares integer field values after the lock order. The result is multiplied by desc, which
	 * the constructors set to 1 when descending is true and -1 otherwise. In RavaData mode it
	 * skips the lock order.
	 */
	class IntegerComparator implements Comparator
	{

		private String field;
		private int desc;
		private boolean useRavaData = false;

		public IntegerComparator(boolean useRavaData, boolean descending)
		{
			this.useRavaData = useRavaData;
			desc = descending ? 1 : -1;
		}

		public IntegerComparator(String field, boolean descending)
		{
			this.field = replaceIgnoreCase(field, "seacri_linkobj.", "link.");
			desc = descending ? 1 : -1;
		}

		/**
		 * Rethrows unchanged so getLastRevisions can catch the failure and switch to the text
		 * comparison.
		 */
		public int throwingCompare(Object o1, Object o2) throws Exception
		{
			try
			{
				return compare(o1, o2);
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		public int compare(Object o1, Object o2)
		{
			boolean b = false;
			int locks = useRavaData ? 0 : compareLocks((RavaNode) o1, (RavaNode) o2);
			if (locks != 0)
			{
				return desc * locks;
			}

			if (o1 == null && o2 == null)
			{
				return 0;
			}
			if (o1 == null)
				return desc * -1;
			if (o2 == null)
				return desc;

			Integer i1 = null;
			Integer i2 = null;

			RavaNode node1 = null;
			RavaNode node2 = null;

			if (!useRavaData)
			{
				node1 = (RavaNode) o1;
				node2 = (RavaNode) o2;
				i1 = getIntValue(node1.getData());
				i2 = getIntValue(node2.getData());
			}
			else
			{
				i1 = new Integer(RavaIntegerData.getInt((RavaData) o1, true));
				i2 = new Integer(RavaIntegerData.getInt((RavaData) o2, true));

				// A value of -1 means no integer; fail so the caller falls back to text comparison
				if (i1 != null && i1.intValue() == -1)
				{
					// The division by zero raises ArithmeticException, which is how a non-integer
					// value reaches throwingCompare's caller.
					int i = 1 / 0;
				}
				if (i2 != null && i2.intValue() == -1)
				{
					int i = 1 / 0;
				}
			}

			if (i1 == null)
			{
				String dm = getDiffMode(node1.getData());
				if (dm != null)
				{
					RavaRavaDataData diffData = (RavaRavaDataData) node1.getData().get("DIFF");
					i1 = getIntValue(diffData);
				}
			}
			if (i2 == null)
			{
				String dm = getDiffMode(node2.getData());
				if (dm != null)
				{
					RavaRavaDataData diffData = (RavaRavaDataData) node2.getData().get("DIFF");
					i2 = getIntValue(diffData);
				}
			}

			if (i1 == null && i2 == null)
				return 0;
			if (i1 == null)
				return desc * -1;
			if (i2 == null)
				return desc * 1;

			// The raw difference of the two values is the order, for example 3 and 5 give -2
			// before desc is applied.
			return desc * (i1.intValue() - i2.intValue());
		}

		/**
		 * A missing, null or empty value gives null and sorts first; a non-numeric value makes new
		 * Integer throw NumberFormatException out of compare.
		 */
		private Integer getIntValue(RavaRavaDataData data)
		{
			if (data == null)
				return null;
			if (data.get(field) == null)
				return null;
			if (data.get(field).getSearchValue() == null)
				return null;
			if (data.get(field).getSearchValue().equals(""))
				return null;
			return new Integer(data.get(field).getSearchValue());
		}
	}

	/**
	 * Rows without "DIFF_MODE" give null, which keeps the comparators from looking at "DIFF" data.
	 */
	private static String getDiffMode(RavaRavaDataData rrdd)
	{
		RavaData ret = rrdd.get("DIFF_MODE");
		if (ret != null)
			return ret.getSearchValue();
		return null;
	}

	/**
	 * Reads the column directly from each row with no "seacri_" fallback, and the value must be a
	 * RavaDateData.
	 */
	private class DateComparator implements Comparator
	{

		private int desc;
		private String column;

		public DateComparator(String column, boolean desc)
		{
			this.desc = desc ? 1 : -1;
			this.column = replaceIgnoreCase(column, "seacri_linkobj.", "link.");
		}

		public int compare(Object o1, Object o2)
		{
			int locks = compareLocks((RavaNode) o1, (RavaNode) o2);
			if (locks != 0)
				return desc * locks;
			if (o1 == null && o2 == null)
				return 0;
			if (o1 == null)
				return desc * -1;
			if (o2 == null)
				return desc;

			RavaNode node1 = (RavaNode) o1;
			RavaDateData rdd1 = (RavaDateData) node1.getData().get(column);
			RavaDate rd1 = rdd1 != null ? rdd1.getValue() : null;

			RavaNode node2 = (RavaNode) o2;
			RavaDateData rdd2 = (RavaDateData) node2.getData().get(column);
			RavaDate rd2 = rdd2 != null ? rdd2.getValue() : null;
			if (rd1 == null && rd2 == null)
				return 0;
			if (rd1 == null)
				return desc * -1;

			if (rd2 == null)
				return desc;
			return desc * (rd1.compareTo(rd2));
		}
	}

	/**
	 * Compares revisions numerically when both parse as integers, for example "2" and "10" give -8
	 * before desc is applied; otherwise RavaData.compareTo decides.
	 */
	private class RevisionComparator implements Comparator
	{

		private int desc;
		private String column;

		public RevisionComparator(String column, boolean desc)
		{
			this.desc = desc ? 1 : -1;
			this.column = replaceIgnoreCase(column, "seacri_linkobj.", "link.");
		}

		public int compare(Object o1, Object o2)
		{
			int locks = compareLocks((RavaNode) o1, (RavaNode) o2);
			if (locks != 0)
				return desc * locks;
			if (o1 == null && o2 == null)
				return 0;
			if (o1 == null)
				return desc * -1;
			if (o2 == null)
				return desc;

			RavaNode node1 = (RavaNode) o1;
			RavaData rd1 = node1.getData().get(column);

			RavaNode node2 = (RavaNode) o2;
			RavaData rd2 = node2.getData().get(column);
			if (rd1 == null && rd2 == null)
				return 0;
			if (rd1 == null)
				return desc * -1;

			if (rd2 == null)
				return desc;
			try
			{
				int i1 = Integer.parseInt(rd1.getSearchValue());
				int i2 = Integer.parseInt(rd2.getSearchValue());
				return desc * (i1 - i2);

			}
			catch (Exception e)
			{
				return desc * (rd1.compareTo(rd2));
			}
		}
	}
}
