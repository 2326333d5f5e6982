/*
 * Connects a Swing tree table, reached through its wrapper, with its tree-table, column and
 * row-header models. It loads search results and child rows into the tree and keeps the sort and
 * grid-view settings in step with the shared GridView store. It also carries selections, locks,
 * deletions and edits back to the active workspace's document controller. Results whose subtree
 * field holds comma-separated 'dockey:linkkey' paths are copied once per ';'-separated path,
 * ordered by path length and hung under their ancestors; during search reads, missing ancestors
 * are fetched by dockey. Most model-changing methods switch off the wrapper's selection-listener
 * pokes and turn them back on in finally blocks, and the callUpdate and ignoreSort flags stop
 * half-applied grid views from being published or re-sorted.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocKeyProvider;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.SearchResultKeyProvider;
import com.sytaza.app.dms.layers.layer5.control.CountListener;
import com.sytaza.app.dms.layers.layer5.control.DMSCommand;
import com.sytaza.app.dms.layers.layer5.control.messages.CommandListener;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.search.Bookmarkable;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.search.SearchResultConsumer;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableActionListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RRDDColumnModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RRDDTreeTableModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RowHeaderColumnModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.TreeTableFilterModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.TreeTableTransferable;
import com.sytaza.app.dms.layers.layer5.gui.components.GridViewPanel;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.GridView;
import com.sytaza.app.dms.layers.layer5.gui.search.WorkSpace;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.gui.RavaDataTable;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.StringArrayTools;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaEnable;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.StringList;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ListSelectionListener;

import solrivex.util.ArrayTools;
import solrivex.util.Log;
import solrivex.util.RRDDArrayEnumeration;

public class TreeTableMediator implements DocKeyProvider, SearchResultKeyProvider, Bookmarkable, SearchResultConsumer, RavaDataTable,
        GridView.GridViewListener,
        GridViewPanel.GridViewComponentListener, CommandListener {

    /**
     * Name of the block built by getSearchResultConfiguration; bookmarks themselves are published
     * and read under the legacy name below.
     */
    private final static String BOOKMARK_NAME = "SearchResults";
    private final static String LEGACY_BOOKMARK_NAME = "TreeTable";
    /**
     * Column-name prefix for values taken from a row's link object; it is matched
     * case-insensitively and, for lookups, replaced by 'link.' or stripped before fuzzyGetLinkData
     * is called.
     */
    public static final String LINK_PREFIX = "SeaCri_LinkObj.";
    /**
     * Lower-cased class names treated as baselines, shared by all instances and filled once, by
     * the first constructor call, from the BASELINE_CLASSES parameter.
     */
    private static ArrayList<String> BASELINE_CLASSES;
    
    private final TreeTableWrapper wrapper;
    private final RRDDTreeTableModel treeTableModel;
    private final RRDDColumnModel columnModel;
    private final RowHeaderColumnModel headerColumnModel;
    private final Application app;
    private final String subtreeField;
    private final ArrayList<CountListener> countListeners;
    private final ArrayList<TreeTableActionListener> actionListeners;
    
    /**
     * Column the model is sorted by; while it is null, sort() without a column returns without
     * sorting.
     */
    protected String sortCol;
    /**
     * Direction flag passed to the model's sort; flipped when the same column is sorted again and
     * overwritten from a grid view's SortingOrder.
     */
    protected boolean descSort = true;
    /**
     * Name of the grid view being shown; it keeps the requested name even when setGridView falls
     * back to GridView_Default.
     */
    private String currentGridView = "GridView_Default";
    /**
     * While false, updateGridView publishes nothing. It starts false, and setGridView and
     * setBookmarkToHeaders clear it while they apply settings, so a half-applied layout is never
     * written back.
     */
    private boolean callUpdate = false;
    protected boolean treeOpening = false;
    /**
     * Relation view name handed to every search made here; a non-null value makes isRelationView
     * true.
     */
    private String relationView = null;
    /**
     * Direction passed to SearchAdapter.searchChilds when a row's children are fetched.
     */
    private int searchDirection = SearchAdapter.DIRECTION_CHILDREN;
    /**
     * True while readRRDD is reading results; notifyCountListenerCount drops counts during that
     * time.
     */
    protected boolean searchInProgress = false;
    /**
     * Non-null between startBuffering and flushBuffer; during that window readRRDD collects plain
     * results here instead of adding them to the model.
     */
    private ArrayList<RavaRavaDataData> searchResultBuffer;
    /**
     * Set by gridViewChanged so that the sort started inside setGridView returns at once.
     */
    private boolean ignoreSort = false;

    /**
     * Constructor.
     */
    public TreeTableMediator(TreeTableWrapper wrapper,
            RRDDTreeTableModel treeTableModel,
            RRDDColumnModel columnModel,
            RowHeaderColumnModel headerColumnModel,
            final Application app) {
        this.wrapper = wrapper;
        this.treeTableModel = treeTableModel;
        this.columnModel = columnModel;
        this.headerColumnModel = headerColumnModel;
        this.app = app;
        // SUBTREE_NAME names the field that holds ancestor paths; when it is null, results and
        // children are added flat and no path placement happens.
        this.subtreeField = app.uif.getParameter("SUBTREE_NAME");
        this.countListeners = new ArrayList<CountListener>();
        this.actionListeners = new ArrayList<TreeTableActionListener>();
        // The static list is built only once; later mediators reuse it, whatever their own
        // Application reports.
        if(BASELINE_CLASSES==null){
            initBaselineClasses(app);
        }
    }

    /**
     * Re-sorts by the current column without flipping the direction, for example after rows were
     * added.
     */
    public void sort() {
        sort(sortCol, true);
    }

    /**
     * Sort requested from the UI: choosing the current column again flips the direction.
     */
    public void sort(String columnName) {
        sort(columnName, false);
    }

    /**
     * Worked example: with sortCol 'Name' and descSort true, sort('name', false) flips descSort to
     * false because the match ignores case; sort('Date', false) keeps true and switches to Date;
     * sort(null, true) re-sorts by Name unchanged.
     */
    public void sort(final String columnName, final boolean ignoreDirectionChange) {
        // Blocked while gridViewChanged applies another mediator's view, so this table is not
        // re-sorted by that change.
        if(ignoreSort){
            return;
        }
        try {
            // Selection listeners are muted while rows move; the finally block turns them back on,
            // also after the early return below.
            wrapper.shouldPokeSelectionListeners = false;

            if (sortCol == null && columnName==null) {
                return;
            }
            if (!ignoreDirectionChange && columnName != null && columnName.equalsIgnoreCase(sortCol)) {
                descSort = !descSort;
            }
            if (columnName != null) {
                sortCol = columnName;
            }
            treeTableModel.sort(sortCol, descSort);
            // The new column and direction are then stored in the grid view through
            // updateGridView(true), which does nothing while callUpdate is false.
            updateGridView(true);
        } finally {
            wrapper.shouldPokeSelectionListeners = true;
        }
    }

    /**
     * Sorts only the level directly under parent, using the current column and direction; it is
     * called after one row's children have been loaded or replaced.
     */
    public void sortLevel(RavaRavaDataData parent) {
        try {
            wrapper.shouldPokeSelectionListeners = false;
            treeTableModel.sort(parent, sortCol, descSort);
        } finally {
            wrapper.shouldPokeSelectionListeners = true;
        }
    }

    /**
     * Expands or collapses a row and loads its children first when needed. With shift set it does
     * a deep load instead: children are found by a search on the subtree field and placed along
     * their full paths, and the row's expansion state is not toggled.
     */
    public void toggleRowExpansion(final int row, final int col, Boolean opened, final boolean shift) throws Exception {
        final RavaRavaDataData rrdd = getRow(row);
        
        boolean hasChildren = RavaBooleanData.getBoolean(rrdd.fuzzyGet("seacri_haschildren").getSearchValue(), false);
        RavaData cn = rrdd.fuzzyGet("seacri_classname");
        if(cn!=null){
            boolean isBaseline = isBaselineClass(cn.getSearchValue());
            if(isBaseline){
                hasChildren = true;
            }
        }

        try {
            app.uif.setCursor(false);
            treeOpening = true;
            wrapper.shouldPokeSelectionListeners = false;

            // A row counts as loaded when its children were fetched or when path placement marked
            // it 'inaccurate'; either way it is not fetched again unless shift is held.
            final boolean loaded = rrdd.getBooleanAttribute("loaded", false) 
                    || rrdd.getBooleanAttribute("inaccurate", false);
            if (!loaded || shift) {
                Enumeration ea = getChildEnumeraton(rrdd, shift);
                // Non-positive when the row is not part of a baseline; otherwise it is copied
                // below onto each path-placed child as baseline_key, so deeper levels inherit it
                // through getBaselineDockey.
                int baseKey = getBaselineDockey(rrdd);
                ArrayList<String> paths = new ArrayList<String>();
                ArrayList<RavaRavaDataDataComparable> resultNodes = new ArrayList<RavaRavaDataDataComparable>();
                while (ea != null && ea.hasMoreElements()) {
                    RavaRavaDataData child = (RavaRavaDataData) ea.nextElement();
                    RavaRavaDataData node;
                    //check for duplicate paths nodes for other parents
                    if (subtreeField != null && child.fuzzyGet(subtreeField) != null) {
                        String[] relPaths = child.fuzzyGet(subtreeField).getSearchValue().split(";");
                        for (String relPath : relPaths) {
                            node = child.copy();
                            for (Object linkObj : child.getLinks()) {
                                RavaRavaDataData rrddLink = (RavaRavaDataData) linkObj;
                                if (rrddLink != null && relPath.endsWith(":" + rrddLink.get("DocKey").getSearchValue())) {
                                    node.setLink(rrddLink.copy());
                                    node.remove(subtreeField);
                                    node.add(new RavaStringData(subtreeField, relPath));
                                    resultNodes.add((new RavaRavaDataDataComparable(node)));
                                    log( "add to resultNodes: object ID: " + child.fuzzyGet("DocKey"));
                                    break;
                                }
                            }
                        }
                    } else {
                        log("add to resultNodes: object ID: " + child.fuzzyGet("DocKey"));
                        // Children without a path go straight under the row being expanded.
                        treeTableModel.add(rrdd, child, true);
                    }

                }
                int errorCount=0;
                if (resultNodes != null && resultNodes.size() > 0) {
                    // Shorter paths first, so ancestors are in the tree before their descendants
                    // are placed.
                    Collections.sort(resultNodes);
                    for(RavaRavaDataDataComparable resultNode:resultNodes){
                        RavaRavaDataData child = resultNode.getNode();
                        if(baseKey>0){
                            child.setAttribute("baseline_key", ""+baseKey);
                        }
                        log("****** add to treeTableModel: object ID: " + child.fuzzyGet("DocKey") + ", shift: " + shift);
                        // In deep mode each copy is hung along its full path below rrdd. A Later
                        // means an ancestor is not in the tree yet; that copy is skipped and
                        // counted, and other exceptions are printed.
                        if (shift) {
                            try{
                                writePathToModelFull(rrdd, child, paths);
                            }catch(Later l){
                                errorCount++;
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else{
                            treeTableModel.add(rrdd, child, true);
                        }
                    }
                }
                if(errorCount>20000){
                    System.out.println("Expand all can not find path for "+(errorCount-20000)+" child nodes");
                }
            }

            log("****** Open shift:" + shift + " ,opened:" + opened + " , row:" + row);

            // Deep loads leave the expansion state alone; otherwise a non-null opened sets the
            // state and null flips it.
            if(!shift){
                if (opened != null) {
                    treeTableModel.toggleRowExpand(row, opened.booleanValue());
                } else {
                    treeTableModel.toggleRowExpand(row);
                }
            }
            // The level is sorted even when nothing was fetched.
            sortLevel(rrdd);
        } finally {
            // Flags, listener pokes and the cursor are restored even when a search throws.
            treeOpening = false;
            wrapper.shouldPokeSelectionListeners = true;
            app.uif.setCursor(true);
        }
    }
    
    public void addChildToRoot(RavaRavaDataData rrdd){
        addChildToRoot(rrdd, false);
    }

    /**
     * trustName adds through addTrustName; relation panels insert with index argument 0; all other
     * views use the plain add.
     */
    public void addChildToRoot(RavaRavaDataData rrdd, boolean trustName){
        if(trustName){
            treeTableModel.addTrustName(rrdd);
        }else if(RelationPanelTreeTableWrapper.class.isAssignableFrom(wrapper.getClass())){
            treeTableModel.add(rrdd, 0);
        } else{
            treeTableModel.add(rrdd);
        }
    }

    /**
     * Toggles the lock of the clicked row and, when that row is part of the selection, copies its
     * new state to the other selected rows. Example: rows 2, 3 and 5 are selected and 3 is
     * unlocked; clicking 3 locks 3, then 2 and 5. Clicking unselected row 7 changes only row 7.
     */
    public void toggleRowLock(int row, int col) {

        try {
            wrapper.shouldPokeSelectionListeners = false;
            treeTableModel.toggleRowLock(row);
            // apply the new lock state to the other selected rows too
            int[] ia = wrapper.tableComponent.getSelectedRows();
            if (ia == null || ia.length == 0) {
                return;
            }
            if (!wrapper.tableComponent.getSelectionModel().isSelectedIndex(row)) {
                return;
            }
            boolean lock = treeTableModel.getRow(row).getBooleanAttribute("locked", false);
            for (int i : ia) {
                if (i == row) {
                    continue;
                }
                treeTableModel.setRowLock(i, lock);
            }
        } finally {
            wrapper.shouldPokeSelectionListeners = true;
        }
    }

    public RavaRavaDataData getRow(int row) {
        return wrapper.getRow(row);
    }

    /**
     * return selected row (first if several rows are selected)
     */
    public RavaRavaDataData getSelectedRow() {

        // The minimum selection index is the topmost selected row; -1, meaning no selection, gives
        // null.
        int i = wrapper.tableComponent.getSelectionModel().getMinSelectionIndex();
        return i >= 0 ? wrapper.getRow(i) : null;
    }

    /**
     * return selected rows
     */
    public RavaRavaDataData[] getSelectedRows() {
        // A null index array is treated as an empty selection, so the result is never null.
        int[] ia = getSelectedRowIndices();
        if (ia == null) {
            ia = new int[0];
        }
        RavaRavaDataData[] ret = new RavaRavaDataData[ia.length];
        for (int i = 0; i < ia.length; i++) {
            ret[i] = wrapper.getRow(ia[i]);
        }

        return ret;
    }

    /**
     * return indices of the selected rows
     */
    public int[] getSelectedRowIndices() {
        return wrapper.getSelectedRowIndices();
    }

    /**
     * Get table selection in string format - used with copy function
     *
     */
    public StringBuffer getContentsForClipboard(boolean includeHeaders) {
        // Builds tab-separated text: an optional header line of translated column names, then one
        // line per selected row. Each value, the last included, is followed by a tab.
        StringBuffer ret = new StringBuffer();
        try {
            String[] colsInView = wrapper.getColumnsInView();
            if (includeHeaders) {
                for (int x = 0; x < colsInView.length; x++) {
                    String colName = colsInView[x];
                    if (colName != null) {
                        // Link columns such as 'SeaCri_LinkObj.X' (any case) are shown as the
                        // translated first dot-part, a '.', then the second dot-part.
                        if (colName.toLowerCase().startsWith(LINK_PREFIX.toLowerCase())) {
                            String[] splitter = colName.split("\\.");
                            ret.append(Messages.get(splitter[0])).append(".").append(splitter[1]);
                        } else {
                            ret.append(Messages.get(colName));
                        }
                        ret.append("\t");
                    }
                }
                ret.append("\n");
            }
            RavaRavaDataData conf = wrapper.getHeaderConfiguration(true);
            int[] rows = wrapper.getTableComponent().getSelectedRows();
            for (int x = 0; rows != null && x < rows.length; x++) {
                RavaRavaDataData rrdd = wrapper.getRow(rows[x]);
                for (int y = 0; y < colsInView.length; y++) {
                    String value = null;
                    // Column 0 takes its text from TreeTableTransferable using the header
                    // configuration; the other columns are looked up by name.
                    if (y == 0) {
                        value = TreeTableTransferable.getText(conf, rrdd);
                    } else {
                        String colName = colsInView[y];
                        if (colName == null) {
                            continue;
                        }

                        if (colName.toLowerCase().startsWith(LINK_PREFIX.toLowerCase())) {
                            // Link columns are read as 'link.<name>', for example
                            // 'SeaCri_LinkObj.Title' becomes 'link.Title'.
                            colName = "link." + colName.substring((LINK_PREFIX).length());
                        }
                        value = RavaDataRenderer.getRenderedString(rrdd.get(colName), false);
                        // When rendering yields nothing, the raw search value is used; a value
                        // still missing becomes an empty cell so the columns stay aligned.
                        if (value == null || value.length() == 0) {
                            RavaData rd = rrdd.get(colName);
                            if (rd != null && rd.getSearchValue() != null) {
                                value = rd.getSearchValue();
                            }
                        }

                    }
                    if (value == null) {
                        value = "";
                    }
                    ret.append(value);
                    ret.append("\t");
                }
                ret.append("\n");
            }
        } catch (Exception e) {
            // Any failure is printed and the text built so far is returned.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * return selected rows, possibly edits
     */
    public RavaRavaDataData[] getSelectedRRDDs() {
        return getSelectedRRDDs(true);
    }

    /**
     * return selected rows, possibly edits
     */
    public RavaRavaDataData[] getSelectedRRDDs(boolean getCopy) {
        return wrapper.getSelectedRows(getCopy);
    }

    public int getRowCount() {
        return wrapper.getRowCount();
    }

    /**
     * delete selected rows from model
     */
    public void deleteSelectedRowsFromModel() throws Exception {
        // Rows are fetched with getCopy false and each one goes through deleteRow's rules; an
        // exception from deleteRow ends the loop and skips the repaint.
        RavaRavaDataData[] rrdd = getSelectedRRDDs(false);
        if (rrdd != null) {
            for (RavaRavaDataData data : rrdd) {
                deleteRow(data);
            }
        }
        wrapper.tableComponent.repaint();
        wrapper.headerTable.repaint();
    }

    /**
     * Delete row from model
     */
    public void deleteRow(RavaRavaDataData data) throws Exception {
        // Relation display needs special handling
        final boolean isRelationDisplay = RelationPanelTreeTableWrapper.class.isAssignableFrom(wrapper.getClass());
        // Set for the plain search view, where the row is flagged marked_for_removal for a later
        // commit instead of being flagged removed.
        boolean markOnly = false;
        // Limbo rows are removed from the model directly, before any permission check.
        if (data.getBooleanAttribute("limbo", false)) {
            treeTableModel.removeRow(data);
            treeTableModel.invalidate();
            wrapper.modelChanged();
            return;
        }

        // In a relation panel, a relation the wrapper allows to be removed can only be removed at
        // level 0 or when no level attribute is set. A relation the wrapper refuses goes on only
        // when the panel's event equals 2; otherwise the call returns quietly.
        if (isRelationDisplay) {
            if (((RelationPanelTreeTableWrapper) wrapper).allowRelationRemove(data)) {
                if (data.getAttribute("level") != null && !data.getAttribute("level").equals("0")) {
                    System.out.println("Can only delete from first level " + data.getAttribute("level") + " != 0");
                    return;
                }
            } else if (((RelationPanelTreeTableWrapper) wrapper).getEvent() != 2) {
                System.out.println("Can't delete relation");
                return;
            }

        } else if (!wrapper.isRelationEditingAllowed() || !wrapper.isParentLockedByMe(data)) {
            // In other views removal needs relation editing to be enabled and the parent to be
            // locked by the current user; failing either throws.
            Log.log("JavaUI", 10, "Relation removal not allowed");
            throw new Exception("Relation removal not allowed");
        } else {
            markOnly = true;
        }


        // Rows flagged added are removed from their parent, found through the parent_name
        // attribute; in a relation panel, an added row without a known parent is removed as a top
        // row.
        if (data.getBooleanAttribute("added", false)) {
            Log.log("JavaUI", 10, "Remove added row");
            RavaRavaDataData parent = treeTableModel.getRowByName(data.getAttribute("parent_name"));
            if (parent == null) {
                if (isRelationDisplay) {
                    treeTableModel.removeRow(data);
                }
            } else {
                treeTableModel.removeChild(parent, data);
            }
        } else {
            // Existing rows stay in the model and are only flagged. In a relation panel the link
            // is first cut down to its dockey, docid, docrev and classkey fields.
            if (isRelationDisplay) {
                // keep only the key columns of the link
                RavaRavaDataData link = new RavaRavaDataData(data.getLink().getName());
                link.add(data.fuzzyGetLinkData("dockey"));
                link.add(data.fuzzyGetLinkData("docid"));
                link.add(data.fuzzyGetLinkData("docrev"));
                link.add(data.fuzzyGetLinkData("classkey"));
                data.setLink(link);
            }
            if (markOnly) {
                data.setAttribute("marked_for_removal", "true");
            } else {
                data.setAttribute("removed", "true");
            }
            data.setAttribute("added", null);
            data.setAttribute("modified", null);
        }

        // Both model-changing exits end with invalidate and modelChanged so the view recomputes
        // its rows.
        treeTableModel.invalidate();
        wrapper.modelChanged();
    }

    /**
     * dockeys of the selected rows
     */
    @Override
    public Enumeration keys() {
        // Enumerates the dockey field of each selected row.
        RavaRavaDataData[] rrdd = wrapper.getSelectedRows();
        return new RRDDArrayEnumeration(rrdd, "dockey");
    }

    @Override
    public void stop() {
    }

    @Override
    public Vector getLinkKeys() {
        return null;
    }

    @Override
    public String getBookmarkName() {
        // Bookmarks are kept under the legacy name, and getBookmark returns only the column
        // configuration.
        return LEGACY_BOOKMARK_NAME;
    }

    @Override
    public RavaRavaDataData getBookmark() {
        return columnModel.getColumnConfiguration();
    }

    /**
     * Does nothing here; setLegacyBookmark is the method that applies stored column settings.
     */
    @Override
    public void setBookmark(RavaRavaDataData bookmark) {
    }

    public void setLegacyBookmark(RavaRavaDataData bookmark) {
        // Picks the block stored under the legacy name out of a larger bookmark and applies it to
        // both column models.
        setBookmarkToHeaders((RavaRavaDataData) bookmark.findRavaData(LEGACY_BOOKMARK_NAME));
    }

    public RavaRavaDataData getSearchResultConfiguration() {
        // Snapshot for saving: the grid view name, the keys of locked rows and the model's
        // filter-older flag as ShowLatest.
        RavaRavaDataData ret = new RavaRavaDataData(BOOKMARK_NAME);
        ret.add(new RavaStringData("GridViewName", currentGridView));
        ret.add(treeTableModel.getLockedRowKeys());
        ret.add(new RavaBooleanData("ShowLatest", ((TreeTableFilterModel) treeTableModel).getFilterOlder()));
        return ret;
    }

    /**
     * @return true if the configuration contained locked keys
     */
    public boolean setSearchResultConfiguration(RavaStringData gridview, RavaRavaDataData resultConf) {
        // Returns false at once when gridview is null. A GridViewName stored in resultConf takes
        // priority over the parameter. ShowLatest is read from the grid view definition, not from
        // resultConf, and defaults to false. The result is true whenever resultConf has a
        // LockedKeys entry, even an empty one; a non-empty list is reloaded as locked rows.
        boolean ret = false;
        if (gridview == null) {
            return ret;
        }
        if (resultConf != null && resultConf.findRavaData("GridViewName") != null) {
            gridview = (RavaStringData) resultConf.findRavaData("GridViewName");
        }
        setGridView(gridview.getSearchValue());
        RavaRavaDataData rrdd = GridView.getGridView(gridview.getSearchValue());
        RavaBooleanData rb = rrdd != null ? (RavaBooleanData) rrdd.get("ShowLatest") : new RavaBooleanData("ShowLatest", false);
        ((TreeTableFilterModel) treeTableModel).setFilterOlder(rb != null ? rb.getValue(false) : false);
        if (resultConf != null) {
            RavaListData rld = (RavaListData) resultConf.get("LockedKeys");
            ret = rld != null;
            if (rld != null && rld.size() > 0) {
                loadInitial(rld.getIntArray());
            }
        }
        return ret;
    }

    public void setBookmarkToHeaders(RavaRavaDataData rrdd) {
        // callUpdate stays off while both column models are reconfigured, so their changes are not
        // published as a half-applied layout.
        callUpdate = false;
        columnModel.setColumnConfiguration(rrdd);
        headerColumnModel.setColumnConfiguration((RavaRavaDataData) rrdd.get("TreeColumnConfiguration"), (RavaRavaDataData) rrdd.get("TreeColumnCopyConfiguration"));
        updateScale();
        wrapper.headerTable.repaint();
        callUpdate = true;
    }

    /**
     * Applies a named grid view: column layouts, sort column and direction, class filters and
     * search-result filters. An unknown name falls back to GridView_Default, but currentGridView
     * keeps the requested name, so a later updateGridView stores the layout under that name.
     */
    public void setGridView(String name) {
        currentGridView = name;
        RavaRavaDataData grid = GridView.getGridView(currentGridView);
        if (grid == null) {
            grid = GridView.getGridView("GridView_Default");

        }

        callUpdate = false;
        RavaRavaDataData colConf = (RavaRavaDataData) grid.get("TreeTable");
        columnModel.setColumnConfiguration(colConf);
        headerColumnModel.setColumnConfiguration((RavaRavaDataData) grid.get("TreeColumnConfiguration"), (RavaRavaDataData) grid.get("TreeColumnCopyConfiguration"));

        // SortingOrder and SortingColumn come from the TreeTable column configuration first and
        // from the grid view as a fallback; a missing order leaves descSort false.
        RavaBooleanData rb = (RavaBooleanData) colConf.get("SortingOrder");
        if (rb == null) {
            rb = (RavaBooleanData) grid.get("SortingOrder");
        }
        descSort = rb != null ? rb.getValue(false) : false;

        RavaStringData rsd = (RavaStringData) colConf.get("SortingColumn");
        if (rsd == null) {
            rsd = (RavaStringData) grid.get("SortingColumn");
        }

        // The sort keeps the stored direction because direction changes are ignored; when no
        // column is stored, sortCol keeps its old value and no sort runs.
        if (rsd != null) {
            sort(rsd.getSearchValue(), true);
        }

        RavaRavaDataData classFilters = (RavaRavaDataData) grid.get("TreeTable_ResultFilters");
        // setClassFilterKeys calls updateGridView, which does nothing here because callUpdate is
        // false.
        setClassFilterKeys(classFilters);
        RavaRavaDataData filters = (RavaRavaDataData) grid.get("SearchResultFilters");
        setSearchResultFilters(filters);
        updateScale();
        wrapper.headerTable.repaint();
        callUpdate = true;
    }
    
    /**
     * Reapplies the current grid view once after setUpdateNeeded has marked it stale, then clears
     * the flag.
     */
    public void updateGridViewIfNeeded(){
        if(updateNeeded){
            setGridView(currentGridView);
        }
        updateNeeded = false;
    }

    public void updateGridView() {
        updateGridView(false);
    }

    /**
     * Publishes the full current layout under currentGridView to GridView, with this mediator as
     * the source: both header configurations, the column configuration, sort column and order,
     * class filters and search-result filters.
     */
    public void updateGridView(boolean silent) {
        if (callUpdate) {
            RavaRavaDataData grid = new RavaRavaDataData(currentGridView);
            grid.add(headerColumnModel.getColumnConfiguration());
            grid.add(headerColumnModel.getColumnCopyConfiguration());
            RavaRavaDataData colConf = columnModel.getColumnConfiguration();
            grid.add(colConf);
            grid.add(new RavaStringData("SortingColumn", sortCol));
            grid.add(new RavaBooleanData("SortingOrder", descSort));

            grid.add(((TreeTableFilterModel) treeTableModel).getClassFilterKeys());
            grid.add(((TreeTableFilterModel) treeTableModel).getSearchResultFilters());
            GridView.updateGridView(currentGridView, grid, this, silent);
        }
    }

    public String getCurrentGridViewName() {
        return currentGridView;
    }

    protected void setRelationView(String s) {
        relationView = s;
    }

    public void setSearchDirection(int direction) {
        searchDirection = direction;
    }

    @Override
    public void clear() {
        // When the wrapper holds edits, it decides what to keep through removeAlmostAll; otherwise
        // the model is emptied.
        if (wrapper.containsEdits()) {
            wrapper.removeAlmostAll();
        } else {
            treeTableModel.removeAll();
        }
    }

    /**
     * Removes the rows of the given document keys from the view
     */
    @Override
    public void clear(int[] dockeys) {
        // Each key's rows are removed, and the model is invalidated once after the loop rather
        // than once per row.
        for (int dockey : dockeys) {
            treeTableModel.removeRow(dockey, false, true);
        }
        treeTableModel.invalidate();
        wrapper.modelChanged();
    }

    /**
     * Deep-load placement. For each path in the result's subtree field (a single string or a list
     * of strings), a copy with a copied link is attached below knownParent by noSearchAndAddPath,
     * which throws Later when an ancestor is missing. With a list, the first entry that throws
     * ends the loop for the remaining entries.
     */
    private void writePathToModelFull(RavaRavaDataData knownParent, RavaRavaDataData result, ArrayList<String> paths) throws Exception {
        RavaData parentPath = result.fuzzyGet(subtreeField);
        if (parentPath == null || parentPath.getSearchValue() == null) {
            return;
        }
        if (RavaStringData.class.isAssignableFrom(parentPath.getClass())) {
            RavaRavaDataData tmp = result.copy();
            if (result.getLink() != null) {
                tmp.setLink(result.getLink().copy());
            }
            noSearchAndAddPath(knownParent, parentPath.getSearchValue(), tmp, paths);
        } else if (RavaListData.class.isAssignableFrom(parentPath.getClass())) {
            RavaListData list = (RavaListData) parentPath;
            RavaStringData rsd;
            for (int x = 0; x < list.size(); x++) {
                rsd = (RavaStringData) list.get(x);
                RavaRavaDataData tmp = result.copy();
                if (result.getLink() != null) {
                    tmp.setLink(result.getLink().copy());
                }
                noSearchAndAddPath(knownParent, rsd.getSearchValue(), tmp, paths);
            }
        }
    }

    /**
     * Search-result placement: the string and list values are split as in writePathToModelFull,
     * but each path starts at the tree root and missing ancestors are fetched by searchAndAddPath.
     * Each path gets its own copy, so one row object never sits at two positions in the tree.
     */
    private void writePathToModel(RavaRavaDataData result, ArrayList<String> paths) throws Exception {
        RavaData parentPath = result.fuzzyGet(subtreeField);
        if (parentPath == null || parentPath.getSearchValue() == null) {
            return;
        }
        if (RavaStringData.class.isAssignableFrom(parentPath.getClass())) {
            RavaRavaDataData tmp = result.copy();
            if (result.getLink() != null) {
                tmp.setLink(result.getLink().copy());
            }
            searchAndAddPath(parentPath.getSearchValue(), tmp, paths);
        } else if (RavaListData.class.isAssignableFrom(parentPath.getClass())) {
            RavaListData list = (RavaListData) parentPath;
            RavaStringData rsd;
            for (int x = 0; x < list.size(); x++) {
                rsd = (RavaStringData) list.get(x);
                RavaRavaDataData tmp = result.copy();
                if (result.getLink() != null) {
                    tmp.setLink(result.getLink().copy());
                }
                searchAndAddPath(rsd.getSearchValue(), tmp, paths);
            }
        }
    }

    /**
     * Orders path copies by the number of comma-separated parts in their subtree value, shortest
     * first. Example: '10:5' (one part) sorts before '10:5,20:7' (two parts), so a row is added
     * before the rows that need it as an ancestor. A node without a subtree value counts as zero
     * parts.
     */
    public class RavaRavaDataDataComparable
            implements Comparable<RavaRavaDataDataComparable> {

        private RavaRavaDataData node;
        private int pathLength;

        public RavaRavaDataDataComparable(RavaRavaDataData node) {
            this.node = node;
        }

        public RavaRavaDataData getNode() {
            return node;
        }

        @Override
        public int compareTo(RavaRavaDataDataComparable comparableRRDD) {
            RavaRavaDataData rrdd = comparableRRDD.getNode();
            // The other node's length is kept in a local variable, while this node's length is
            // cached in the field.
            int pathLength = 0;
            if (subtreeField != null && rrdd.fuzzyGet(subtreeField) != null) {
                pathLength = rrdd.fuzzyGet(subtreeField).getSearchValue().split(",").length;
            }
            if (subtreeField != null && node.fuzzyGet(subtreeField) != null) {
                this.pathLength = node.fuzzyGet(subtreeField).getSearchValue().split(",").length;
            }
            return this.pathLength - pathLength;
        }
    }

    /**
     * Read RRDD's from enumeration into the table
     */
    @Override
    public void readRRDD(Enumeration enume) {

        // loading overlay	
        app.uif.setCursor(false);
        // The cursor, the disabled table and the counting state are set first. Each exit below
        // restores the cursor and the table, and the normal and empty exits also stop the count
        // listeners.
        searchInProgress = true;
        wrapper.setEnabled(false);
        notifyCountListenerStartCounting();

        RavaRavaDataData result;
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<RavaRavaDataDataComparable> resultNodes = new ArrayList<RavaRavaDataDataComparable>();
        boolean something = false;
        RavaRavaDataData node;
        log("reading search results, with Subtree: " + subtreeField );
        // Same per-path copying as in toggleRowExpansion: one copy per ';'-separated path, each
        // keeping only the link whose DocKey ends the path. A result with no links keeps only its
        // paths ending in ':-1001', without a link.
        while (enume.hasMoreElements()) {
            something = true;
            result = (RavaRavaDataData) enume.nextElement();
            //check for duplicate paths nodes for other parents
            if (subtreeField != null && result.fuzzyGet(subtreeField) != null) {
                String[] relPaths = result.fuzzyGet(subtreeField).getSearchValue().split(";");
                for (String relPath : relPaths) {
                    node = result.copy();
                    if (result.getLinks() != null) {
                        for (Object linkObj : result.getLinks()) {
                            RavaRavaDataData rrddLink = (RavaRavaDataData) linkObj;
                            if (rrddLink != null && relPath.endsWith(":" + rrddLink.get("DocKey").getSearchValue())) {
                                node.setLink(rrddLink.copy());
                                node.remove(subtreeField);
                                node.add(new RavaStringData(subtreeField, relPath));
                                resultNodes.add((new RavaRavaDataDataComparable(node)));
                                log("add to resultNodes: object ID: " + result.fuzzyGet("DocKey"));
                                break;
                            }
                        }
                    } else if (relPath.endsWith(":-1001")) {
                        node.remove(subtreeField);
                        node.add(new RavaStringData(subtreeField, relPath));
                        resultNodes.add((new RavaRavaDataDataComparable(node)));
                        log("Folder relation add to resultNodes: object ID: " + result.fuzzyGet("DocKey"));
                    }
                }
            } else {
                // While buffering, results without a path go into the buffer; otherwise they are
                // added as top rows.
                if (searchResultBuffer != null) {
                    searchResultBuffer.add(result);
                } else {
                    treeTableModel.add(result);
                }
            }
        }
        // Path copies are placed shortest path first, and missing ancestors are searched for; a
        // copy that fails is printed and skipped.
        if (resultNodes != null && resultNodes.size() > 0) {
            Collections.sort(resultNodes);
            for (RavaRavaDataDataComparable resultNode : resultNodes) {
                result = resultNode.getNode();
                try {
                    writePathToModel(result, paths);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // buffered results are added later by flushBuffer
        if (searchResultBuffer != null) {
            // Buffering mode returns here, without searchDone, sorting or stopping the count
            // listeners.
            wrapper.setEnabled(true);
            searchInProgress = false;

            app.uif.setCursor(true);
            return;
        }

        // With no results the model is left untouched, and the listeners stop counting.
        if (!something) {
            notifyCountListenerStopCounting();
            wrapper.setEnabled(true);
            searchInProgress = false;
            app.uif.setCursor(true);
            return;
        }
        // After a non-empty read, the model is told the search is done, re-sorted by the current
        // column and invalidated, and the root is marked.
        treeTableModel.searchDone();
        sort();
        treeTableModel.invalidate();
        treeTableModel.markRow(treeTableModel.getRoot());
        searchInProgress = false;
        notifyCountListenerStopCounting();
        wrapper.setEnabled(true);
        app.uif.setCursor(true);
    }

    /**
     * Columns to request in a search: those of the row header and the column model, plus,
     * depending on the property load_meta_from_other_gridviews, those of every stored grid view.
     * 'all' or an unset value adds every grid-view column, 'non-virtual' skips columns whose
     * renderer mapping is virtual, and any other value adds none. Link prefixes are stripped with
     * removeLink, and duplicates are removed.
     */
    @Override
    public String[] getWantedColumns() {
        String[] header = headerColumnModel.getWantedColumns();
        String[] columns = columnModel.getWantedColumns();
        String[] grid = new String[0];

        String rule = app.uif.getProperty("load_meta_from_other_gridviews", "all");
        if (rule == null || rule.equalsIgnoreCase("all") || rule.equalsIgnoreCase("non-virtual")) {
            final boolean ignoreVirtual = rule != null && rule.equalsIgnoreCase("non-virtual");

            final RavaRavaDataData rrdd = GridView.getRRDD().flatten();

            grid = new String[rrdd.size()];
            int i = 0;
            for (RavaData rd : rrdd) {
                final String s = RRDDColumnModel.removeLink(rd.getName());

                if (ignoreVirtual) {
                    try {
                        final RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(s);
                        if (m != null && m.getConfig() != null && m.getConfig().isVirtual()) {
                            System.out.println("[TreeTableMediator] ignore column '" + s + "'");
                            continue;
                        }
                    } catch (Exception e) {
                        log("Unable to get mapping for " + s, 10);
                    }
                }

                grid[i] = s;
                i++;
            }
            // Skipped virtual columns leave unused slots, so the array is cut to the i names that
            // were filled.
            grid = Arrays.copyOf(grid, i);
        }
        return StringArrayTools.removeDuplicates(ArrayTools.mergeArrys(new String[][]{header, columns, grid}), true);
    }

    @Override
    public void startBuffering() {
        // Starts keeping plain search results in memory; readRRDD fills this list and flushBuffer
        // empties it.
        searchResultBuffer = new ArrayList<RavaRavaDataData>();
    }

    @Override
    public void flushBuffer() {
        // Adds each buffered row with its link removed, through the model's add with index
        // argument 0. The finally block runs even when adding fails: it invalidates, marks the
        // root, reports the model change and ends buffering.
        try {
            wrapper.prepareModelChange();
            Iterator<RavaRavaDataData> iter = searchResultBuffer.iterator();
            int[] keys = new int[searchResultBuffer.size()];
            while (iter.hasNext()) {
                RavaRavaDataData rrdd = iter.next();
                rrdd.setLink(null);
                treeTableModel.add(rrdd, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            treeTableModel.invalidate();
            treeTableModel.markRow(treeTableModel.getRoot());
            wrapper.modelChanged();
            searchResultBuffer = null;
        }
    }

    /**
     * Builds a Headers block for a search: one entry with a null value per wanted column.
     */
    public RavaRavaDataData getHeadersForSearch() {
        String[] full = getWantedColumns();
        RavaRavaDataData ret = new RavaRavaDataData("Headers");
        for (String s : full) {
            ret.add(new RavaStringData(s, null));
        }
        return ret;
    }

    /**
     * Reloads the selected rows that are not being edited.
     */
    public void updateSelectedRows() {
        // Refreshes the selected rows from the server and skips rows that are being edited. update
        // is called with searchMissing and skipExisting both false, so only rows already shown are
        // refreshed.
        app.uif.setCursor(false);
        RavaRavaDataData[] selectedRows = wrapper.getSelectedRows(false);
        if (selectedRows == null) {
            app.uif.setCursor(true);
            return;
        }
        wrapper.prepareModelChange();
        int[] keys = new int[selectedRows.length];
        for (int x = 0; x < selectedRows.length; x++) {

            if (wrapper.isEditedInAnyway(selectedRows[x])) {
                continue;
            }
            try {
                int dockey = Integer.parseInt("" + selectedRows[x].fuzzyGet("dockey"));
                keys[x] = dockey;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        update(keys, false, false);
        app.uif.setCursor(true);
    }

    /**
     * @param keys - keys of documents to update
     * @param searchMissing - if no match and true, run search and add row
     * @param skipExisting - if at least one row matches, skip the key
     */
    @Override
    public void update(int[] keys, boolean searchMissing, boolean skipExisting) {
        // Decision per key, with m meaning rows already shown: m without skipExisting refreshes
        // them; m with skipExisting skips the key; no m with searchMissing searches for the
        // document and inserts it; no m without searchMissing does nothing. Selection pokes are
        // off during the loop.
        wrapper.shouldPokeSelectionListeners = false;
        for (int key : keys) {
            try {
                Log.log("JavaUI", 10, "Update key " + key + " " + searchMissing + " " + skipExisting);
                RavaRavaDataData[] rrddMatches = treeTableModel.getMatchingRows(key);
                if ((rrddMatches != null && rrddMatches.length >= 1 || searchMissing)
                        && (rrddMatches == null || rrddMatches.length <= 0 || !skipExisting)) {
                    // The search returns current data for this dockey, with all wanted columns.
                    Enumeration enume = getSearchResultForDockey(key);
                    while (enume.hasMoreElements()) {
                        RavaRavaDataData updateData = (RavaRavaDataData) enume.nextElement();
                        if (rrddMatches != null && rrddMatches.length > 0) {
                            for (RavaRavaDataData rrdd : rrddMatches) {
                                // Fresh values are merged into each shown copy of the document. A
                                // copy not in edit mode whose children were loaded gets those
                                // children fetched again and replaced, and that level is
                                // re-sorted.
                                rrdd.append(updateData);
                                wrapper.rowChanged(treeTableModel.getRowIndex(rrdd));
                                if (!wrapper.isEditedInAnyway(rrdd)) {
                                    if (rrdd.getBooleanAttribute("loaded", false)) {
                                        ArrayList children = new ArrayList();
                                        Enumeration<RavaRavaDataData> en = getChildEnumeraton(rrdd, false);
                                        while (en.hasMoreElements()) {
                                            RavaRavaDataData child = en.nextElement();
                                            children.add(child);
                                        }
                                        treeTableModel.replaceChildren(rrdd, children, false);
                                        sortLevel(rrdd);
                                    }
                                }
                                treeTableModel.markRow(rrdd);
                            }
                        } else {
                            // A document not shown yet is inserted with index argument 0, between
                            // prepareModelChange and modelChanged.
                            wrapper.prepareModelChange();
                            treeTableModel.add(updateData, 0);
                            treeTableModel.invalidate();
                            wrapper.modelChanged();
                        }
                    }
                }
            } catch (Exception e) {
                // A failing key is printed, and the loop moves on to the next key.
                e.printStackTrace();
            }

        }
        // The old selection is cleared and pokes are turned back on before rows are selected by
        // dockey, so listeners see only the final selection, made of the rows of these keys.
        wrapper.clearSelection();
        wrapper.shouldPokeSelectionListeners = true;
        wrapper.setSelectedRowsByDocKey(keys);
        wrapper.headerTable.repaint();
        wrapper.tableComponent.repaint();
    }

    /**
     * Variant of the update where identifier used
     */
    public void updateByIdentifier(int identifier, boolean clearDiffs) {
        // Like update, but rows are matched by identifier (getMatchingRows with true) and no
        // search runs. Rows are only marked and repainted, and loaded rows get their children
        // fetched again; clearDiffs is passed to replaceChildren.
        try {
            RavaRavaDataData[] rrddMatches = treeTableModel.getMatchingRows(identifier, true);
            if (rrddMatches == null || rrddMatches.length < 1) {
                return;
            }
            for (int x = 0; x < rrddMatches.length; x++) {
                treeTableModel.markRow(rrddMatches[x]);
                wrapper.rowChanged(treeTableModel.getRowIndex(rrddMatches[x]));
                if (rrddMatches[x].getBooleanAttribute("loaded", false)) {
                    Enumeration<RavaRavaDataData> enume = getChildEnumeraton(rrddMatches[x], false);
                    if (enume != null) {
                        ArrayList al = new ArrayList();
                        while (enume.hasMoreElements()) {
                            al.add(enume.nextElement());
                        }
                        treeTableModel.replaceChildren(rrddMatches[x], al, clearDiffs);
                        sortLevel(rrddMatches[x]);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        wrapper.headerTable.repaint();
        wrapper.tableComponent.repaint();
    }

    /**
     * update only visible rows
     */
    @Override
    public void localUpdate(final int[] keys, final RavaRavaDataData rrddUpdate) {
        // Applies rrddUpdate locally without searching. Each row with a listed key gets the
        // values, and so does every row found by the same seacri_docid when more than one row
        // shares that docid.
        wrapper.prepareModelChange();
        RavaRavaDataData[] rrddMatches;
        for (int key : keys) {
            rrddMatches = treeTableModel.getMatchingRows(key);
            for (RavaRavaDataData rrdd : rrddMatches) {
                rrdd.append(rrddUpdate);
                RavaRavaDataData searchCriteria = new RavaRavaDataData(
                        "SAC");
                searchCriteria.add(rrdd.fuzzyGet("seacri_docid"));
                RavaRavaDataData[] otherRevs = treeTableModel.searchByRRDD(searchCriteria);
                if (otherRevs != null && otherRevs.length > 1) {
                    for (RavaRavaDataData otherRev : otherRevs) {
                        RavaIntegerData rid = (RavaIntegerData) otherRev.fuzzyGet("seacri_dockey");
                        rrddMatches = treeTableModel.getMatchingRows(rid.getIntValue());
                        for (RavaRavaDataData rrddOther : rrddMatches) {
                            rrddOther.append(rrddUpdate);
                        }
                    }
                }
            }
        }
        wrapper.modelChanged();
        wrapper.pokeSelectionListeners();
    }

    /**
     * only update rows in view
     */
    @Override
    public boolean updateVisible(final RavaRavaDataData update) {
        // Each named block of update is matched to shown rows: by seacri_dockey when present,
        // otherwise by searching the model with the block's values and using the first hit's
        // integer dockey. Matched keys are refreshed through update, which also resets the
        // selection. The result is true when at least one key was refreshed.
        boolean ret = false;
        if (update != null) {
            Iterator iter = update.getRavaRavaDataDataNames();
            while (iter.hasNext()) {
                RavaRavaDataData rrdd = (RavaRavaDataData) update.get("" + iter.next());
                RavaData rd = rrdd.fuzzyGet("seacri_dockey");
                if (rd != null) {
                    int dockey = Integer.parseInt(rd.getSearchValue());
                    RavaRavaDataData[] temp = treeTableModel.getMatchingRows(dockey);
                    if (temp != null && temp.length > 0) {
                        update(new int[]{dockey}, false, false);
                        ret = true;
                    }
                } else {
                    // no dockey, find the row by its values
                    RavaRavaDataData[] tmp = treeTableModel.searchByRRDD(rrdd);
                    if (tmp != null && tmp.length > 0) {
                        rd = tmp[0].fuzzyGet("seacri_dockey");
                        if (rd != null && RavaIntegerData.class.isAssignableFrom(rd.getClass())) {
                            int dockey = ((RavaIntegerData) rd).getIntValue();
                            update(new int[]{dockey}, false, false);
                            ret = true;
                        }
                    }
                }
            }
            wrapper.pokeSelectionListeners();
        }
        return ret;
    }

    @Override
    public void removeVisible(int[] dockey) {
        // Removes the rows of each key through removeRow with the flag true; a null array does
        // nothing.
        if (dockey != null) {
            for (int key : dockey) {
                System.out.println("Remove visible " + key);
                treeTableModel.removeRow(key, true);
            }
        }
    }

    /**
     * Fetches each document by key and adds it as a locked row; errors are printed per key, and
     * the wrapper is told of the change once at the end.
     */
    public void loadInitial(int[] keys) {
        for (int key : keys) {
            try {
                Enumeration enume = getSearchResultForDockey(key);
                while (enume.hasMoreElements()) {
                    RavaRavaDataData res = (RavaRavaDataData) enume.nextElement();
                    res.setAttribute("locked", "true");
                    treeTableModel.add(res);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        wrapper.modelChanged();
    }

    @Override
    public void setWidth(int column, int width) {
        // Width changes are not handled here; fitColumnToValue sets widths through the wrapper
        // instead.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public RavaRavaDataData getRRDD(final int row) {
        return treeTableModel.getRow(row);
    }

    @Override
    public boolean isEditable(int row, int column) {
        return wrapper.isCellEditable(row, column);
    }


    @Override 
    public boolean isRelationDisplay(){
        return RelationPanelTreeTableWrapper.class.isAssignableFrom(wrapper.getClass());
    }

    @Override
    public String getColumnNameForIndex(int column) {
        return wrapper.getColumnName(column, true);
    }
    
    @Override 
    public boolean isWhereUsedDisplay(){
        return WhereUsedPanelTreeTableWrapper.class.isAssignableFrom(wrapper.getClass());
    }
    
    /**
     * A token is drawn only in where-used panels, and there only on rows whose level attribute is
     * '1'.
     */
    @Override 
    public boolean shouldDrawToken(int row, int column){
        return  WhereUsedPanelTreeTableWrapper.class.isAssignableFrom(wrapper.getClass()) && 
                getRow(row).getAttribute("level").equals("1");
    }
    
    @Override
    public boolean isMissingMandatory(int row, int column){
        return wrapper.isMissingMandatory(row, column);
    }
       
    @Override
    public boolean isFunction(int row, int column){
        return false;
    }
    
    @Override
    public boolean isRelationView(){
        return relationView!=null;
    }
    
    public String getRelationView(){
        return relationView;
    }
    
    @Override
    public String getPrefixForColumn(int column){
        return wrapper.getPrefixForColumn(column);
    }
    
    /**
     * Relation and where-used panels supply their own highlight text; other views take it from the
     * active workspace, or use '' when there is none.
     */
    @Override
    public String getHighLightText(){
        if(RelationPanelTreeTableWrapper.class.isAssignableFrom(wrapper.getClass()) ||
                WhereUsedPanelTreeTableWrapper.class.isAssignableFrom(wrapper.getClass())){
            return wrapper.getHighLightText();
        } else if(app.mainFrame.getActiveWorkSpace()!=null){
            return app.mainFrame.getActiveWorkSpace().getHighLightText();
        }
        return "";
    }
    
    @Override
    public void addHighLightActionListener(ActionListener al){
        //no-op
    }

    /**
     * Set by setUpdateNeeded; updateGridViewIfNeeded reapplies the current grid view and clears
     * it.
     */
    private boolean updateNeeded = false;
    @Override
    public void gridViewChanged(TreeTableMediator source, String name) {
        // Reacts only to changes made by another mediator to the grid view this one shows; its own
        // broadcasts from updateGridView come back with source equal to this and are ignored.
        if(source==null || source.equals(this) || !name.equalsIgnoreCase(currentGridView)){
            return;
        }
        try{
            // ignoreSort makes the sort inside setGridView return at once, so this table keeps its
            // row order and sortCol, while descSort still takes the stored value.
            ignoreSort = true;
            setGridView(name);
        } finally{
            ignoreSort = false;
        }
    }
    
    @Override
    public boolean isVisible(){
        return wrapper.tableComponent.isShowing();
    }
    
    @Override
    public void setUpdateNeeded(){
        updateNeeded = true;
    }

    public boolean hasRowInEditMode() {
        return wrapper.hasRowInEditMode();
    }

    public int getRowInEditMode() {
        return wrapper.getRowInEditMode();
    }
    
    @Override
    public void gridViewSelected(String gridViewName){
        // A grid view chosen by the user is applied in full, including its sort.
        System.out.println("Grid view selected "+gridViewName);
        setGridView(gridViewName);
    }

    public void setFilterOlder(boolean b) {
        ((TreeTableFilterModel)treeTableModel).setFilterOlder(b);
    }

    public void addTableSelectionListener(ListSelectionListener listener){
        wrapper.tableComponent.getSelectionModel().addListSelectionListener(listener);
    }


    /**
    * Create strings about the selection, for enabling/disabling buttons
    */
    public String getSelectionModifiers(){
        // Builds a string of bracketed tags that describe the selection, used to enable or disable
        // actions; each tag appears once, however many rows produce it. Example: one row checked
        // out by the current user plus one row not checked out gives
        // '[locked][locked_by_me][not_locked_by_others][not_locked][not_locked_by_me]', then the
        // file, class, flag and status tags, and finally '[selected_two][selected_one_or_more]'.
        String ret = "";
        int[] ia = wrapper.getTableComponent().getSelectedRows();
        boolean checkedOut;
        boolean checkedOutByMe;
        boolean checkedOutByOthers;
        boolean file;
        String className;
        String relClassName;
        String status;
        int count=0;
        boolean globalEditDisable=false;
        for (int i = 0; ia != null && i < ia.length; i++) {
            count++;
            RavaRavaDataData selectedRow = wrapper.getRow(ia[i]);

            RavaData rd = selectedRow.fuzzyGet("CheckOutBy");
            checkedOut = rd!=null && rd.getSearchValue()!=null;
            // A row is checked out by the current user when CheckOutBy holds the user key as text.
            checkedOutByMe = checkedOut && rd.getSearchValue().equals(""+app.getUserKey());
            checkedOutByOthers = checkedOut && !checkedOutByMe;

            if(checkedOut){
                if(ret.indexOf("[locked]")<0){
                    ret += "[locked]";
                }
            }else {
                if(ret.indexOf("[not_locked]")<0){
                    ret += "[not_locked]";
                }
            }
            if(checkedOutByMe){
                if(ret.indexOf("[locked_by_me]")<0){
                    ret += "[locked_by_me]";
                }
            } else {
                if(ret.indexOf("[not_locked_by_me]")<0){
                    ret += "[not_locked_by_me]";
                }
            }
            if(checkedOutByOthers){
                if(ret.indexOf("[locked_by_others]")<0){
                    ret += "[locked_by_others]";
                }
            } else{
                if(ret.indexOf("[not_locked_by_others]")<0){
                    ret += "[not_locked_by_others]";
                }
            }

            rd = selectedRow.fuzzyGet("FmtDescr");
            // A row with a FmtDescr value counts as having a file.
            file = rd!=null && rd.getSearchValue()!=null;
            if(file && ret.indexOf("[file]")<0){
                ret += "[file]";
            }
            if(!file && ret.indexOf("[nofile]")<0){
                ret += "[nofile]";
            }

            rd = selectedRow.fuzzyGet("ClassName");
            className = rd!=null ? rd.getSearchValue() : null;
            if(className!=null){
                className = className.toLowerCase();
                if(ret.indexOf("[class_"+className+"]")<0){
                    ret += "[class_"+className+"]";
                }
            }
            rd = selectedRow.fuzzyGetLinkData("ClassName");
            relClassName = rd!=null ? rd.getSearchValue() : null;
            if(relClassName!=null){
                relClassName = relClassName.toLowerCase();
                if(ret.indexOf("[relation_class_"+relClassName+"]")<0){
                    ret += "[relation_class_"+relClassName+"]";
                }
            }

            // Each true boolean field adds a tag named after it; the check looks for the bare name
            // anywhere in the string, so a name already contained in earlier text adds nothing.
            RavaBooleanData[] booleans = (RavaBooleanData[])selectedRow.getByClass(RavaBooleanData.class);
            for(RavaBooleanData rb:booleans){
                if(rb.getValue(false)){
                    ret += (ret.indexOf(rb.getName())>=0 ? ""  :    "[" + rb.getName() + "]" );
                }
            }        

            rd = selectedRow.fuzzyGet("statusname");
            status = rd!=null ? rd.getSearchValue() : null;
            if(status!=null && status.length()>0){
                status = "[status_"+status.toLowerCase()+"]";
                if(ret.indexOf(status)<0){
                    ret += status;
                }
            }

            if(wrapper.isEditedInAnyway(selectedRow) && ret.indexOf("[edit_mode]")<0){
                ret += "[edit_mode]";
            }

            // If any selected document, or the document its link points to, is being edited in any
            // workspace, global editing is disabled. The flag is written after the loop, so it is
            // reset to false when no such document is found.
            int dockey = Integer.parseInt(selectedRow.fuzzyGet("dockey").getSearchValue());
            
            if(WorkSpace.isDockeyInEditInAnyWorkspace(dockey)){
                globalEditDisable = true;
            }
            
            rd = selectedRow.fuzzyGetLinkData("dockey");
            if(rd!=null && WorkSpace.isDockeyInEditInAnyWorkspace(Integer.parseInt(rd.getSearchValue()))){
                globalEditDisable = true;
            }

        }
        
        // Count tags: zero rows gives selected_none, one row adds selected_one, two rows add
        // selected_two, and any count above zero adds selected_one_or_more.
        if(count==0){
            ret += "[selected_none]"; 
        }
        if(count==1){
            ret += "[selected_one]"; 
        }
        if(count==2){
            ret += "[selected_two]"; 
        }
        if(count>0){
            ret += "[selected_one_or_more]"; 
        }
        RavaEnable.GlobalDisable.setGlobalDisable(globalEditDisable);
        return ret;
    }
    
    
    /**
     * Key of the first selected row: a text dockey gives a one-element array, and an integer
     * dockey gives the key followed by -1. No selection gives null.
     */
    public int[] getSelectionKey() {
        int[] selection = wrapper.tableComponent.getSelectedRows();
        if (selection != null && selection.length >= 1) {
            RavaData rd = wrapper.getRow(selection[0]).fuzzyGet("dockey");
            if (RavaStringData.class.isAssignableFrom(rd.getClass())) {
                return new int[]{Integer.parseInt(rd.getSearchValue())};
            } else {
                int key = ((RavaIntegerData) rd).getIntValue();
                return new int[]{key, -1};
            }
        }
        return null;
    }
    
    
    /**
     * Passes copy as true.
     */
    public RavaRavaDataData getByAttribute(String retName, String attribute, String value) {
        return treeTableModel.getByAttribute(retName, attribute, value, true);
    }

    public RavaRavaDataData getByAttribute(String retName, String attribute, String value, boolean copy) {
        return treeTableModel.getByAttribute(retName, attribute, value, copy);
    }

    /**
     * Writes to the JavaUI channel at the given level.
     */
    private static void log(String s, int level) {
        Log.log("JavaUI", level, "" + s);
    }

    /**
     * Returns a copy of the named row, or null with a console message when no row has that name.
     */
    public RavaRavaDataData getRowByRowName(String rowName) {
        RavaRavaDataData row = treeTableModel.getRowByName(rowName);
        if (row == null) {
            System.out.println("Unable to locate row by the name " + rowName);
            return null;
        }
        return row.copy();
    }
    
    public void updateScale(){
        wrapper.updateScale();
    }

    /**
     * Runs a search for one document by dockey, with ClassKey, DocKey and all wanted columns as
     * headers, inside the current relation view.
     */
    private Enumeration getSearchResultForDockey(int dockey) throws Exception {
        RavaRavaDataData sac = new RavaRavaDataData("Criteria");
        RavaRavaDataData sah = new RavaRavaDataData("Headers");

        sah.add(new RavaStringData("SeaCri_ClassKey", null));
        sah.add(new RavaStringData("SeaCri_DocKey", null));
        String[] sa = getWantedColumns();
        for (String s : sa) {
            sah.add(new RavaStringData(s, null));
        }

        sac.add(new RavaIntegerData("SeaCri_Dockey", dockey));

        return SearchAdapter.search(app, sac, sah, -1, true, relationView, -1);

    }

    /**
     * Fetches the children of rrdd in searchDirection, within the relation view and the row's
     * baseline. With shift, a criterion 'Custom_<SUBTREE_NAME>' equal to the row's DocKey is added
     * for the deep load. The search may return an Enumeration or a Vector; any other result gives
     * null.
     */
    private Enumeration getChildEnumeraton(RavaRavaDataData rrdd, boolean shift) throws Exception {

        RavaRavaDataData criteria = null;
        if (shift) {
            criteria = new RavaRavaDataData();
            RavaStringData rsd = new RavaStringData("Custom_" + app.uif.getParameter("SUBTREE_NAME"), "" + rrdd.fuzzyGet("DocKey"));
            criteria.add(rsd);
        }
        
        Object o = SearchAdapter.searchChilds(app, 
                Integer.parseInt(rrdd.fuzzyGet("dockey").getSearchValue()), 
                rrdd, 
                searchDirection, 
                false, 
                relationView,
                getBaselineDockey(rrdd),
                criteria);
        if (Enumeration.class.isAssignableFrom(o.getClass())) {
            return (Enumeration) o;
        } else if (Vector.class.isAssignableFrom(o.getClass())) {
            return ((Vector) o).elements();
        }
        return null;
    }

    /**
     * Walks fullPath from the root, creating missing ancestors by search, then hangs newNode under
     * the last one. Each part is 'dockey' or 'dockey:linkkey', and a part's link key is used to
     * find or label the next part. Example '10:5,20:7': 10 is looked up under the root with link
     * key -1, 20 under 10 with link key 5, and newNode goes under 20.
     */
    private void searchAndAddPath(String fullPath, RavaRavaDataData newNode, ArrayList<String> paths) throws Exception {
        RavaRavaDataData knownParent = treeTableModel.getRoot();
        int dockey;
        String[] parts = fullPath.split(",");
        int linkdockey = -1;
        log("search path nodes: " + fullPath);
        for (String part : parts) {
            String[] splitter = part.split(":");
            dockey = Integer.parseInt(splitter[0]);
            RavaRavaDataData parent = treeTableModel.getRowByDockey(knownParent, dockey, linkdockey);

            if (parent != null) {
                log("parent is known with relation: " + parent.get("DocKey"));
                knownParent = parent;
            } else {
                if (part == null || part.length() < 1) {
                    continue;
                }
                Enumeration enume = getSearchResultForDockey(dockey);
                while (enume.hasMoreElements()) {
                    RavaRavaDataData rrdd = (RavaRavaDataData) enume.nextElement();
                    log("new parent created: " + rrdd.get("DocKey"));
                    // A newly fetched ancestor gets an artificial link that carries the previous
                    // part's link key, the same key used when this part was looked up.
                    if (linkdockey > 0) {
                        RavaRavaDataData link = new RavaRavaDataData("Artificial link object " + linkdockey);
                        link.add(new RavaIntegerData("SeaCri_Dockey", linkdockey));
                        rrdd.setLink(link);
                    }
                    // The path part is kept on the new row as search_part.
                    rrdd.setAttribute("search_part", part);
                    treeTableModel.add(knownParent, rrdd, true);
                    // Parents filled this way are marked opened and inaccurate with loaded false.
                    // They hold only the rows that lie on search paths, and because
                    // toggleRowExpansion treats inaccurate rows as loaded, only a shift expand
                    // fetches their children.
                    knownParent.setAttribute("loaded", "false");
                    knownParent.setAttribute("opened", "true");
                    knownParent.setAttribute("inaccurate", "true");
                    knownParent = rrdd;
                }
            }
            linkdockey = splitter.length > 1 ? Integer.parseInt(splitter[1]) : -1;
        }
        treeTableModel.add(knownParent, newNode, true);
        knownParent.setAttribute("loaded", "false");
        knownParent.setAttribute("opened", "true");
        knownParent.setAttribute("inaccurate", "true");
        paths.add(fullPath);
    }

    /**
     * Deep-load variant that never searches. The walk starts at knownParent: a part naming
     * knownParent itself keeps it, and other parts are looked up from it among existing rows. A
     * missing ancestor throws Later. The final parent is marked loaded and opened. Example:
     * knownParent 10 with path '10:5,20:7' stays on 10, then finds 20 with link key 5.
     */
    private void noSearchAndAddPath(RavaRavaDataData knownParent, final String fullPath, RavaRavaDataData newNode, ArrayList<String> paths) throws Exception {
        int dockey;
        String[] parts = fullPath.split(",");
        int linkdockey = -1;
        for (String part : parts) {
            String[] splitter = part.split(":");
            dockey = Integer.parseInt(splitter[0]);
            RavaRavaDataData parent = knownParent;
            if (dockey != RavaIntegerData.getInt(knownParent.fuzzyGet("DocKey"))) {
                parent = treeTableModel.getRowByDockey(knownParent, dockey, linkdockey);
            }
            if (parent == null) {
                log("WRONG ORDER... )push later");
                throw new Later(newNode);
            }
            knownParent = parent;
            linkdockey = splitter.length > 1 ? Integer.parseInt(splitter[1]) : -1;
        }
        treeTableModel.add(knownParent, newNode, true);
        knownParent.setAttribute("loaded", "true");
        knownParent.setAttribute("opened", "true");
        paths.add(fullPath);
    }

    /**
     * Thrown by noSearchAndAddPath when an ancestor of rrdd is not in the tree; toggleRowExpansion
     * counts these instead of failing.
     */
    public static class Later extends Exception {

        RavaRavaDataData rrdd;

        public Later(RavaRavaDataData rrdd) {
            this.rrdd = rrdd;
        }
    }

    /**
     * Class filters belong to the grid view, so changing them also publishes the view, when
     * callUpdate allows it.
     */
    public void setClassFilterKeys(RavaRavaDataData classKeys) {
        ((TreeTableFilterModel) treeTableModel).setClassFilterKeys(classKeys);
        updateGridView();
    }

    /**
     * Search-result filters go to the model only; updateGridView stores them the next time it
     * publishes.
     */
    public void setSearchResultFilters(RavaRavaDataData filters) {
        ((TreeTableFilterModel) treeTableModel).setSearchResultFilters(filters);
    }

    public RavaRavaDataData getClassFilterKeys() {
        return ((TreeTableFilterModel) treeTableModel).getClassFilterKeys();
    }

    /**
     * Sets the column's width to the widest rendered value over all rows, measured with the
     * table's font and without padding; link columns are read from the link object. With no rows
     * the width is 0.
     */
    public void fitColumnToValue(String colName) {
        int rowCount = wrapper.getRowCount();
        int maxWidth = 0;
        int width;
        FontMetrics fm = wrapper.tableComponent.getFontMetrics(wrapper.tableComponent.getFont());
        for (int x = 0; x < rowCount; x++) {
            RavaRavaDataData rrdd = wrapper.getRow(x);
            RavaData rd = colName.toLowerCase().startsWith(LINK_PREFIX.toLowerCase())
                    ? rrdd.fuzzyGetLinkData(colName.substring(LINK_PREFIX.length()))
                    : rrdd.fuzzyGet(colName);
            String s = wrapper.getRenderedValue(rd);
            width = (int) fm.getStringBounds(s, null).getWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        wrapper.setColumnWidth(colName, maxWidth);
    }
    
    /**
     * The old row first takes in the new row's values, then it is removed and newRow is added
     * through the model's plain add.
     */
    public void replaceRow(RavaRavaDataData row, RavaRavaDataData newRow){
        row.append(newRow);
        treeTableModel.removeRow(row);
        treeTableModel.add(newRow);
    }

    /**
     * Parses the identifier attribute of each selected row; nothing selected gives an empty array.
     */
    public int[] getSelectedNodeIdentifiers() {
        RavaRavaDataData[] rrdd = getSelectedRRDDs();
        int[] ret = new int[rrdd!=null ? rrdd.length : 0];
        for (int x = 0; rrdd != null && x < rrdd.length; x++) {
            ret[x] = Integer.parseInt(rrdd[x].getAttribute("identifier"));
        }
        return ret;
    }

    public void addCountListener(CountListener cl) {
        countListeners.add(cl);
    }

    public void addActionListener(TreeTableActionListener ttal) {
        actionListeners.add(ttal);
    }
    
    public void removeActionListener(TreeTableActionListener ttal){
        actionListeners.remove(ttal);
    }
    
    /**
     * Drops all count and action listeners.
     */
    public void removeListeners(){
        countListeners.clear();
        actionListeners.clear();
    }

    /**
     * Counts are dropped while readRRDD runs, so listeners get a count only after the read has
     * finished.
     */
    public void notifyCountListenerCount(int count) {
        if (searchInProgress) {
            return;
        }
        Iterator<CountListener> iter = countListeners.iterator();
        while (iter.hasNext()) {
            iter.next().setCount(count);
        }
    }

    public void notifyCountListenerStartCounting() {
        Iterator<CountListener> iter = countListeners.iterator();
        while (iter.hasNext()) {
            iter.next().startCounting();
        }
    }

    /**
     * Stopping also reports the current row count.
     */
    public void notifyCountListenerStopCounting() {
        Iterator<CountListener> iter = countListeners.iterator();
        while (iter.hasNext()) {
            iter.next().stopCounting();
        }
        notifyCountListenerCount(getRowCount());
    }

    public void notifyCountListenerClear() {
        Iterator<CountListener> iter = countListeners.iterator();
        while (iter.hasNext()) {
            iter.next().clear();
        }
    }
    
    /**
     * Each action listener receives a new RavaAction built from action and source.
     */
    public void notifyActionListeners(Component source, String action){
        Iterator<TreeTableActionListener> iter = actionListeners.iterator();
        while(iter.hasNext()){
            iter.next().actionPerformed(new RavaAction(action, source));
        }
    }

    /**
     * Handles update commands named 'TreeTable': the URL carries a list of dockeys, which are
     * refreshed if shown. The list is parsed before the name check, and any exception ends the
     * call with no update and no message.
     */
    @Override
    public void commandSet(DMSCommand comm) {
        try {
            String s = comm.getURL();
            System.out.println("Update request recived " + s);
            String[] array = StringList.stringToArray(s);
            if (comm.getName() == null || !comm.getName().equals(getListenerName())) {
                return;
            }
            int[] keys = new int[array.length];
            for (int x = 0; x < array.length; x++) {
                keys[x] = Integer.parseInt(array[x]);
            }
            update(keys, false, false);
        } catch (Exception e) {
        }
    }

    @Override
    public String getListenerName() {
        return "TreeTable";
    }
    
    /**
     * Baseline key of a row: its baseline_key attribute when set; otherwise its own dockey when
     * its classname is a baseline class; otherwise -1.
     */
    public int getBaselineDockey(RavaRavaDataData rrdd){
        if(rrdd.getAttribute("baseline_key")!=null){
            return Integer.parseInt(rrdd.getAttribute("baseline_key"));
        }
        RavaStringData rsd = (RavaStringData)rrdd.fuzzyGet("classname");
        String className = rsd!=null ? rsd.getSearchValue() : null;
        if(className!=null && BASELINE_CLASSES!=null && BASELINE_CLASSES.contains(className.toLowerCase())){
            RavaIntegerData rid = (RavaIntegerData)rrdd.fuzzyGet("dockey");
            return rid!=null ? rid.getIntValue() : -1;
        } else{
            return -1;
        }
    }
    
    /**
     * Reads the comma-separated BASELINE_CLASSES parameter, trimmed and lower-cased; for example '
     * Baseline, Config' gives 'baseline' and 'config'. Without the parameter the list holds only
     * 'baseline class'.
     */
    private static final void initBaselineClasses(Application app){
        BASELINE_CLASSES = new ArrayList<String>();
        String blc = app.uif.getParameter("BASELINE_CLASSES", null);
        if(blc!=null){
            String [] sa = blc.split(",");
            for(String s:sa){
                BASELINE_CLASSES.add(s.toLowerCase().trim());
            }
        }else{
            BASELINE_CLASSES.add("baseline class");
        }
        log("Baseline classes "+BASELINE_CLASSES, 10);
    }
    
    public static ArrayList<String> getBaselineClasses(){
        return BASELINE_CLASSES;
    }
    
    public static boolean isBaselineClass(String className){
        return isBaselineClass(className, null);
    }
    
    /**
     * A baseline_key attribute decides first, with a positive value meaning baseline; otherwise
     * the lower-cased class name is looked up. A null name or list gives false.
     */
    public static boolean isBaselineClass(String className, RavaRavaDataData rrdd){
        if(rrdd!=null&&rrdd.getAttribute("baseline_key")!=null){
            return Integer.parseInt(rrdd.getAttribute("baseline_key"))>0;
        }else if(BASELINE_CLASSES!=null&&className!=null){
            return BASELINE_CLASSES.contains(className.toLowerCase());
        }
        return false;
    }
    
    /**
     * Returns the third '_'-separated part shared by the names of all selected rows, as a number.
     * Example: 'a_55_120' and 'b_56_120' give 120. An empty selection, a null name, a name without
     * exactly three parts, or differing third parts give -1.
     */
    public int getSelectionCommonParent(){
        RavaRavaDataData[] rrdd = getSelectedRRDDs();
        if(rrdd==null || rrdd.length==0){
            return -1;
        }
        
        String lastName = null;
        for(int x=0;x<rrdd.length;x++){
            String childName = rrdd[x].getName();
            if(childName==null){
                return -1;
            }
            String [] split = childName.split("_");
            if(split==null || split.length!=3){
                return -1;
            }
            if(lastName==null){
                lastName = split[2];
            }else if(!lastName.equals(split[2])){
                return -1;
            }else{
                lastName = split[2];
            }
        }
        return Integer.parseInt(lastName);
    }
    
    /**
     * Joins with commas the second '_'-separated part of each selected row's name. Names that are
     * null or lack exactly three parts are skipped, as are parts that are 'null' or start with
     * '-'. Example: 'a_55_120', 'b_null_120' and 'c_-3_120' give '55'. An empty selection gives
     * null; no usable part gives ''.
     */
    public String getSelectionLinkKeys(){
        RavaRavaDataData[] rrdd = getSelectedRRDDs();
        if(rrdd==null || rrdd.length==0){
            return null;
        }
        StringBuilder ret = new StringBuilder();
        for(int x=0;x<rrdd.length;x++){
            String childName = rrdd[x].getName();
            if(childName==null){
                continue;
            }
            String [] split = childName.split("_");
            if(split==null || split.length!=3){
                continue;
            }
            if(split[1].equalsIgnoreCase("null") || split[1].startsWith("-")){
                continue;
            }
            ret.append(split[1]).append(",");
        }
        String s = ret.toString();
        if(s.length()>0 && s.endsWith(",")){
            s = s.substring(0, s.length()-1);
        }
        return s;
    }
    
    public ArrayList getUniqueValues(String colName) throws Exception{
        ArrayList<String> arr = new ArrayList<String>();
        RavaRavaDataData rrdd;
        int rows = wrapper.getRowCount();
        for(int x=0;x<rows;x++){
            rrdd = wrapper.getRow(x);
            if(rrdd==null || colName==null){
                continue;
            }
            if(colName.toLowerCase().startsWith(LINK_PREFIX.toLowerCase())){
                colName = "link."+colName.substring((LINK_PREFIX).length());
            }
            String value = RavaDataRenderer.getRenderedString(rrdd.get(colName), false, false, "\u00a6");
            String [] values = value.split("\u00a6");
            for(String s:values){
                if(!arr.contains(s)){
                    arr.add(s);
                }
            }
        }
        return arr;
    }
    /**
     * Values currently hidden in column, as strings, or null when the column has no filter list.
     */
    public ArrayList getFilteredValues(String column){
        RavaRavaDataData filters = ((TreeTableFilterModel)wrapper.getTreeTableModel()).getSearchResultFilters();
        RavaListData rd = (RavaListData)filters.findRavaData(column);
        if(rd==null){
            return null;
        }
        ArrayList<String> arr = new ArrayList<String>();
        for(int x=0;x<rd.size();x++){
            arr.add("" + rd.get(x));
        }
        return arr;
    }
    
    /**
     * A column's list holds hidden values: visible false adds filterValue and visible true removes
     * it. With no list, showing a value needs nothing and hiding one creates the list. Example:
     * hiding 'Draft' in 'Status' with no list creates ['Draft']. The filters are then handed back
     * to the model.
     */
    public void toggleFilter(String column, String filterValue, boolean visible){
        RavaRavaDataData filters = ((TreeTableFilterModel)wrapper.getTreeTableModel()).getSearchResultFilters();
        RavaListData rd = (RavaListData)filters.findRavaData(column);
        if(rd==null && visible){
            return;
        }
        if(rd==null){
            rd = new RavaListData(column, filterValue);
            filters.add(rd);
        }else if(visible){
            rd.remove(filterValue);
        }else{
            rd.add(filterValue);
        }
        
        setSearchResultFilters(filters);
    }
    
    /**
     * Empties the column's list so every value shows again; the list itself stays in place.
     */
    public void clearFilters(String column){
        RavaRavaDataData filters = ((TreeTableFilterModel)wrapper.getTreeTableModel()).getSearchResultFilters();
        RavaListData rd = (RavaListData)filters.findRavaData(column);
        if(rd!=null){
            rd.removeAll();
        }
        setSearchResultFilters(filters);
    }
    
    /**
     * Class name of the first baseline row set that contains row, or null.
     */
    @Override
    public String getBaselineClass(int row){
        ArrayList baselineRowSets = wrapper.getBaselineRows();
        Iterator<TreeTableWrapper.BaselineRowSet> iter = baselineRowSets.iterator();
        while(iter.hasNext()){
            TreeTableWrapper.BaselineRowSet blrs = iter.next();
            if(blrs.containsRow(row)){
                return blrs.className;
            }
        }
        return null;
    }


    /**
     * Apply modified or added rows of edits.
     */
    protected void applyEdits(RavaRavaDataData edits, final int event, final boolean leaveLock, final boolean onlySelected) throws Exception {
        // Sends all edited documents in one replaceDocumentMany call: each entry's EDITED block
        // becomes a DocumentData for its dockey, with added or link-edited children and children
        // marked for removal attached. Only when the controller reports success are EDITED and the
        // edit attributes stripped from the rows; otherwise the rows keep their edit state.
        Iterator<String> iter = edits.getRavaRavaDataDataNames();
        RavaRavaDataData rrdd;
        int key;
        ArrayList<DocumentData> dds = new ArrayList<DocumentData>();
        while (iter.hasNext()) {
            String s = iter.next();
            rrdd = edits.getRRDD(s);
            key = Integer.parseInt(rrdd.fuzzyGet("dockey").getSearchValue());


            DocumentData clientdd = new DocumentData(rrdd.getRRDD("EDITED"));
            clientdd.docKey = key;

            // if added rows exist, add them as children
            clientdd.updatedChilds = getChildEdits(rrdd);
            clientdd.removedChilds = getChildRemoves(rrdd);
            dds.add(clientdd);

        }

        if (app.mainFrame.getActiveWorkSpace().getDocumentController().replaceDocumentMany(leaveLock, new int[0], false, dds.toArray(new DocumentData[dds.size()]), event, app.mainFrame.getActiveWorkSpace().getMessageController(), true)) {
            // clear the edit state of the applied rows
            iter = edits.getRavaRavaDataDataNames();
            while (iter.hasNext()) {
                rrdd = edits.getRRDD(iter.next());
                rrdd.remove("EDITED");
                rrdd.setAttribute("auto_locked", null);
                rrdd.setAttribute("modified", null);
                rrdd.setAttribute("edit_event", null);
            }
        }
    }

    /**
     * Frees the checked-out documents of keys through the active workspace's document controller
     * and reports through the wrapper's messages controller.
     */
    protected void releaseLocks(int[] keys) throws Exception {
        app.mainFrame.getActiveWorkSpace().getDocumentController().freeChecked(keys, false, wrapper.getMessagesController());
    }

    /**
     * Insert limbo objects
     */
    protected void applyLimbos(RavaRavaDataData limbos) throws Exception {
        // Commits the limbo objects first and removes their rows from the model only after the
        // commit returns; a failing commit throws before any row is removed.
        app.mainFrame.getActiveWorkSpace().getDocumentController().commitLimboObject(limbos, app.mainFrame.getActiveWorkSpace().getMessageController());
        cleanLimbos(limbos);
    }

    protected void cleanLimbos(RavaRavaDataData limbos) {
        // check & clean limbo objects
        Iterator<String> iter = limbos.getRavaRavaDataDataNames();
        RavaRavaDataData rrdd;
        while (iter.hasNext()) {
            rrdd = limbos.getRRDD(iter.next());
            treeTableModel.removeRow(rrdd);
        }
    }

    /**
     * Collect added or link-edited child rows of the parent row.
     */
    private RavaRavaDataData getChildEdits(RavaRavaDataData parent) {
        // Collects child rows flagged added or whose link has an EDITED block. The link is
        // replaced by a full copy merged with its EDITED values and stripped of EDITED, so the
        // child carries its final link values. Returns null when no child qualifies; the block is
        // named after the first qualifying child.
        RavaRavaDataData ret = null;
        Iterator<String> iter = parent.getRavaRavaDataDataNames();
        String childName;
        RavaRavaDataData childRow;
        while (iter.hasNext()) {
            childName = iter.next();
            childRow = parent.getRRDD(childName);

            if (childRow.getBooleanAttribute("added", false)) {
                if (ret == null) {
                    ret = new RavaRavaDataData("Edits of " + childName);
                }
                RavaRavaDataData link = (RavaRavaDataData) childRow.getLink().getFullCopy();
                link.append((RavaRavaDataData) childRow.getLink().get("EDITED"));
                link.remove("EDITED");
                childRow.setLink(link);
                ret.add(childRow);
            } else if (childRow.getLink() != null && childRow.getLink().get("EDITED") != null) {
                if (ret == null) {
                    ret = new RavaRavaDataData("Edits of " + childName);
                }
                RavaRavaDataData link = (RavaRavaDataData) childRow.getLink().getFullCopy();
                link.append((RavaRavaDataData) childRow.getLink().get("EDITED"));
                link.remove("EDITED");
                childRow.setLink(link);
                ret.add(childRow);
            }
        }
        return ret;
    }

    /**
     * Collects children flagged marked_for_removal, which deleteRow sets in the search view, with
     * their links cut down to the four key fields; returns null when there are none.
     */
    private RavaRavaDataData getChildRemoves(RavaRavaDataData parent) {
        RavaRavaDataData ret = null;
        Iterator<String> iter = parent.getRavaRavaDataDataNames();
        String childName;
        RavaRavaDataData childRow;
        while (iter.hasNext()) {
            childName = iter.next();
            childRow = parent.getRRDD(childName);

            if (childRow.getBooleanAttribute("marked_for_removal", false)) {
                if (ret == null) {
                    ret = new RavaRavaDataData("Edits of " + childName);
                }
                if (childRow.getLink() != null) {
                    String linkName = childRow.getLink().getName();
                    RavaRavaDataData link = new RavaRavaDataData(linkName);
                    link.add(childRow.fuzzyGetLinkData("dockey"));
                    link.add(childRow.fuzzyGetLinkData("docid"));
                    link.add(childRow.fuzzyGetLinkData("docrev"));
                    link.add(childRow.fuzzyGetLinkData("classkey"));
                    childRow.setLink(link);
                }
                ret.add(childRow);
            }
        }
        return ret;
    }

    /**
     * Check out single document
     */
    public void checkoutSelection(RavaRavaDataData row) throws Exception {
        // Checks out one document, tags the row with an edit event and auto_locked, and registers
        // the dockey as in edit for the wrapper's workspace; getSelectionModifiers then reports it
        // through the global edit disable.
        int dockey = Integer.parseInt(row.fuzzyGet("dockey").getSearchValue());
        wrapper.app.mainFrame.getActiveWorkSpace().getDocumentController().checkOutDocument(new int[]{dockey}, wrapper.getMessagesController());
        row.setAttribute("edit_event", DMSConstants.getEvent(5));
        row.setAttribute("auto_locked", "true");
        WorkSpace.addDockeyInEdit(dockey, wrapper.getActiveWorkspace());
    }
    
    public void runActionToActionMediator(String name, RavaData rd){
        app.mainFrame.getActiveWorkSpace().ravaActionPerformed(name, rd);
    }
    
    public MessagesController getMessagesController(){
        return app.mainFrame.getActiveWorkSpace().getMessageController();
    }

    /**
     * Debug output goes to the SearchEngine channel at level 10, while the static log writes to
     * JavaUI.
     */
    public void log(String s) {
        Log.log("SearchEngine", 10, s);
    }
}
