package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDataFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.event.RavaTreeTableModelEventListener;

import javax.swing.tree.TreeModel;

/**
 * Defines the requirements for a <code>RavaTreeTableModel</code> alternative to a 
 * <code>DefaultTreeTableModel</code>.
 */
public interface RavaTreeTableModel extends TreeModel {
    /** Returns the number of columns in the model. A
      * <code>JTreeTable</code> uses this method to determine how many columns it
      * should create and display by default.
      *
      * @return the number of columns in the model
      * @see #getColumnName
      * @see #getColumnClass
      */
    public int getColumnCount();
    
    /** Returns the name for the column labeled <code>column</code>.
      * <code>JTreeTable</code> uses this method to get the names of the column
      * labels.
      *
      * @param column the index of the column
      * @return the name of the column labeled <code>column</code>
      * @see #getColumnCount
      * @see #getColumnClass
      */
    public String getColumnName(int column);
    
    /**
     * Returns the index of the column with the given name.
     * @param name
     * @return -1 column does not exist
     */
    public int getColumnIndexByName(String name);
    
    /** Returns the type of the data in the column labeled
      * <code>column</code>. If the <code>column</code> is specified by its
      * column header, rather than by an <code>int</code>, the <code>column</code>
      * index is determined using <code>TableColumnModel.getColumnIndex</code>,
      * and this is used to look up the appropriate <code>TableColumn</code>
      * instance from which to obtain the column name.
      * <code>JTreeTable</code> uses this method to determine the default renderer
      * and editor for each cell. If your <code>JTreeTable</code> displays a
      * <code>Boolean</code> for any cell in the <code>column</code> it should
      * return <code>Boolean.class</code> from this method. If getColumnClass
      * (int column)  returns String.class or a subclass, a JTextField is used
      * for the editor. Otherwise, a JLabel is used. JTableHeader is used
      * for the column header.
      *
      * @param column the index of the column
      * @return the type of the data in the column labeled
      *         <code>column</code>
      * @see #getColumnCount
      * @see #getColumnName
      */
    public Class getColumnClass(int column);
    
    /** Returns the value for the cell in <code>column</code> labeled by
      * <code>node</code>. The <code>node</code> should be a value
      * returned by <code>getChild</code>, or a value in <code>treepath</code>
      * as returned by some <code>TreeModel</code> method.
      *
      * @param node a <code>java.lang.Object</code> specifying the node in the tree
      * @param column the index of the column
      * @return the value for the node in <code>column</code>
      * @see #setValueAt
      */
    public Object getValueAt(Object node, int column);
    
    /** Returns true if the cell in <code>column</code> labeled
      * by <code>node</code> is editable. The <code>node</code>
      * should be a value returned by <code>getChild</code>, or a value in
      * <code>treepath</code> as returned by some
      * <code>TreeModel</code> method. <code>JTreeTable</code> uses this method
      * to determine the default cell editor for each cell.
      *
      * @param node a <code>java.lang.Object</code> specifying the node in the tree
      * @param column the index of the column
      * @return true if the cell is editable
      * @see javax.swing.table.TableModel#isCellEditable
      */
    public boolean isCellEditable(Object node, int column);
    
    /** Sets the value for the cell in <code>column</code> labeled by
      * <code>node</code> to <code>aValue</code>. The <code>node</code>
      * should be a value returned by <code>getChild</code>, or a value in
      * <code>treepath</code> as returned by some <code>TreeModel</code> method.
      *
      * @param aValue  Object used to set the cell value
      * @param node a <code>java.lang.Object</code> specifying the node in the tree
      * @param column the index of the column
      * @see #getValueAt
      */
    public void setValueAt(Object aValue, Object node, int column);
    
    /**
     * Adds the <code>rrdd</code> to the <code>parent</code> which is a <code>RavaNode</code>.
     */
    public void addNode(RavaRavaDataDataTreeTableModel.RavaNode parent, RavaRavaDataData rrdd);
    
    /**
     * Reads the children of <code>RavaNode parent</code>. 
     */
    public boolean readNodesChildren(RavaRavaDataDataTreeTableModel.RavaNode parent, boolean reloadChildren, boolean ignorePermissionsForRootNode);
    
    /**
     * Removes all children. 
     */
    public void removeAllChildren();
    
    /**
     * Removes all children of <code>RavaNode parent</code>. 
     */
    public void removeAllChildren(RavaRavaDataDataTreeTableModel.RavaNode parent);
    
    /**
     * Sorts this RavaNode and its descendants' children (with TreeTableNodes below) according to columnIndex. TreeTableNodes will be on top.
     * @param columnIndex column to sort for
     * @return name of column sorted
     */
    public String sortByColumnIndex(int columnIndex);
    
    /**
     * Sorts this RavaNode and its descendants' children (with TreeTableNodes below) according to <code>columnName</code>. TreeTableNodes 
     * will be on top.
     * @param columnName name of column to sort for
     * @return name of column sorted
     */
    public String sortByColumnName(String columnName);
    
    /**
     * Removes the column with the given key name.
     * @param keyName
     */
    public void removeColumn(String keyName);
    
    /**
     * Retrieves the index at which the tree column is.
     * @return
     */
    public int getTreeColumnIndex();
    
    /**
     * Given the <code>rava_object</code> it will traverse the tree and returns
     * the <code>RavaRavaDataData</code> for the node.
     * @param rava_object
     * @return <code>null</code> if <code>rava_object</code> not present, or <code>RavaRavaDataData</code>
     */
    public RavaRavaDataData getRRDD(Object rava_object);
    
    /**
     * Retrieves the bookmark active on the model
     * @return
     */
    public RavaRavaDataData getBookmark();
    
    /**
     * Sets the bookmark on the model
     * @param rrdd
     */
    public void setBookmark(RavaRavaDataData rrdd);
    
    /**
     * Sets the grid view information to be used on the model and may or may not notify the treeTable
     * to reflect the grid view information. If <code>updateTreeTable</code> is <code>true</code> then
     * the TreeTable will notify its listeners such as the TreeTableHeader to update accordingly.
     * @param rrdd <code>RavaRavaDataData</code>
     * @param updateTreeTable <code>boolean</code>
     */
    public void setGridView(RavaRavaDataData rrdd, boolean updateTreeTable);
    
    /**
     * Retrieves the grid view information on the model.
     * @return <code>RavaRavaDataData</code>
     */
    public RavaRavaDataData getGridView();
    /**
     * Notifies the model about an event.
     */
    public void notify(int event);
    
    /**
     * Retrieves the name of the column where the actual tree is drawn.
     * @return <code>String</code> name of the column
     */
    public String getTreeColumnName();    
    
    /**
     * Reindexes the columns between <code>begin</code> and <code>end</code>, e.g. when
     * a column was added, removed or moved.
     */
    public void reindex(int begin, int end);
    
    /**
     * Indicates whether the model should include the last revision of
     * relations in the tree structure.
	 */
	public void setShowLastRev(boolean showAll);
    
	/**
	 * Returns whether the treetable should include the last revision of
	 * relations in the tree structure.
	 */
	public boolean getShowLastRev();
	
    /**
     * Indicates whether the given node is a child of the root of the model.
     * @param node <code>Object</code>
     */
    public boolean childOfRoot(Object node);
    
    /**
     * Builds a node for rrdd of the kind that addNode and readNodesChildren take as a parent.
     */
    public RavaRavaDataDataTreeTableModel.RavaNode createRavaNode(RavaRavaDataData rrdd);
    
    /**
     * Sets a new name for the column on the given index.
     * 
     * @param index <code>int</code>
     * @param name <code>String</code>
     */
    public void setColumnName(int index, String name);
    
    /**
     * Used by the locking and unlocking mechanism.
     * @param onlyVisible whether should return indices of visible elements only or all.
     * @return <code>int[]</code> array of rows
     */
    public int[] getLockedNodes(boolean onlyVisible);
    
    /**
     * Updates the rows indicated of the <code>RavaTreeTableModel</code> implementation.
     * @param rows <code>int[]</code>
     */
    public void updateNodes(int[] rows);
    /**
     * onlyVisible has the same sense as in getLockedNodes, whose result can be passed here as
     * rows.
     */
    public void updateNodes(int[] rows, boolean onlyVisible);
    /**
     * considerUpdateFilter determines whether the filter returned by getUpdateFilter is applied
     * during the update.
     */
    public void updateNodes(int[] rows, boolean onlyVisible, boolean considerUpdateFilter);
    /**
     * Updates the node with RavaDataData "rrdd"
     */
    public void update(int[] rows, boolean onlyVisible, boolean considerUpdateFilter, RavaRavaDataData rrdd);
    /**
     * Updates the node with RavaDataData "rrdd"
     */
    public void update(int[] rows, boolean onlyVisible, boolean considerUpdateFilter, RavaRavaDataData rrdd, int from, boolean loadAllRows, boolean append);
    
    /**
     * Clears the node content and all its children in the TreeTable.
     * @param index <code>int</code> index of row of RavaNode to be cleared.
     */
    public void clear(int index);
    
    /**
     * Determines whether RavaNode <code>node</code> can be deleted.
     * @param node
     */
    public boolean allowRemoval(RavaRavaDataDataTreeTableModel.RavaNode node);
    
    /**
     * Toggles the node between locked and unlocked.
     * 
     * @param editable <code>boolean</code>
     * @param onlyVisibleRows <code>boolean</code> 
     */
    public void toggleNodeLock(boolean editable, boolean onlyVisibleRows);
    
    /**
     * Returns the update filter.
     */
    public RavaRavaDataData getUpdateFilter();
    
    /**
     * Determines whether data with the given <code>columnNames</code> and <code>values</code> already exists.
     * @return <code>boolean</code> true data exists, false data does not exist. 
     */
    public boolean dataExists(String[] columnNames, String[] values);
    
    /**
     * Filter the <code>RavaRelationData</code> objects connected to the rows <code>int[]</code> <code>showWhereRemoved</code>.
     */
    public void filterRelations(int[] showWhereRemoved);
    
    /**
     * Deletes the rows identified on the View by the index in the parameter <code>rows</code>.
     * @param rows <code>int[]</code>
     */
    public void removeNodes(int[] rows);
    
    /**
     * Deletes the given nodes.
     * @param nodes <code>Object[]</code>
     */
    public void removeNodes(Object[] nodes);
    
    /**
     * Sets whether the relation links can be edited.
     * @param toggle
     */
    public void setLinksEditable(boolean toggle);
    
    /**
     * Sets to true/false whether the TreeTable is a whereUsedPanel.
     */
    public void setIsWhereUsedPanel(boolean toggle);
    
    /**
     * Indicates whether the whole table is a whereUsedPanel or not.
     */
    public boolean isWhereUsedPanel();
    
    /**
     * Retrieves the order <code>true</code> for Ascending <code>false</code> for Descending
     * @return <code>boolean</code>
     */
    public boolean getSortingOrder();
  
    /**
     * Retrieves the name of the sorting column.
     * @return <code>String</code>
     */
    public String getSortingColumn();
    
    /**
     * Sets the sorting order: <code>true</code> for Ascending <code>false</code> for Descending
     *
     */
    public void setSortingOrder(boolean ascending);
    
    
    /**
     * Executes the sorting on the sorting column in the order given by {@link #getSortingOrder}.
     */
    public void sort();
    
    /**
     * Indicates whether the <code>RavaRelationData</code> relations of the nodes can be edited.
     * @return <code>boolean</code>
     */
    public boolean isLinksEditable();
    
    /**
     * Determines if a token should be drawn for the node in the given column.
     * @param obj <code>RavaNode</code>
     * @param column
     */
    public boolean shouldDrawToken(RavaRavaDataDataTreeTableModel.RavaNode obj,int column);
    
    /**
     * Returns whether the given node has a function in the given column.
     */
    public boolean isFunction(RavaRavaDataDataTreeTableModel.RavaNode fromNode, int column);
    
    /**
     * Sets the column name for the tree. The column name indicated is what will become the tree column.
     * @param filterName
     */
    public void setTreeColumn(String filterName);
    
    /**
     * retrieves the tree column not Attribute values but the tree column
     *
     * @return RavaData
     */
    public RavaData getTreeColumn();
    
    /** Filter Declarations **/
    /**
     * Adds a RavaDataFilter object to this TreeTableModel
     * @param filterName <code>String</code>
     * @param transform <code>String</code>
     */
    public void addRavaDataFilter(String filterName, String transform);
    
    /**
     * retrieves the RavaDataFilter objects to this TreeTableModel
     *
     * @return RavaDataFilter[]
     */
    public RavaDataFilter[] getRavaDataFilters();
    
    /**
     * Activates the given RavaDataFilter on the given column.
     * @param filter
     */
    public void activateFilter(RavaDataFilter filter, int column, boolean forceReload);
    
    /**
     * Sets whether text area editing is allowed.
     * @param toggle
     */
    public void setAllowTextAreaEditing(boolean toggle);
    
    /**
     * Returns whether text area editing is allowed.
     */
    public boolean getAllowTextAreaEditing();
    
    /**
     * stops the search for child documents.
     */
    public void stopChildSearching();
    
    /**
     * Sets the listener on the TreeTableModel to get notification from the RavaNode and 
     * make changes on the Gui instantly without the need to load the Gui with more CPU-cycles
     * than needed.
     * @param listener
     */
    public void addTreeTableModelListener(RavaTreeTableModelEventListener listener);
    
    /**
     * Returns whether the model is currently searching.
     */
    public boolean isSearching();    
    
    /**
     * Returns the relation view.
     * @return <code>String</code>
     */
    public String getRelationView();
}
