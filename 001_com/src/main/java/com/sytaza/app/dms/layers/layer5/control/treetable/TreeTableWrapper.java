/*
 * Adapts a tree-shaped row model to Swing's TableModel so that two JTables, a row header table
 * holding the tree column and a result table holding the other columns, show the same rows through
 * one shared selection model. Tree model callbacks notify count and selection listeners and,
 * except for added intervals, send TableModelEvents to both tables; a full model change also
 * restores the saved selection, rebuilds baseline ranges and recomputes edit mode. Cell edits are
 * staged on each row or its link object as an EDITED entry plus flags such as edit_event,
 * modified, added and marked_for_removal. applyEdits, cancelEdits and revertSelected later submit
 * or strip those staged changes and release automatic locks.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.GroupInfo;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.ColumnSelectionListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.ResultTableMouseListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.RowHeaderColumnModelListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeColumnMouseListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableColumnModelListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableHeaderDropListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableHeaderMouseListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableHierarchyListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableKeyListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RRDDColumnModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RRDDTreeTableModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RowHeaderColumnModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.TreeTableFilterModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.TreeTableSelectionModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.TreeTableTransferHandler;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.BooleanRenderer;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.CacheRenderer;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.DateRenderer;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.StringRenderer;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.ThumbnailRenderer;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.TreeRenderer;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.TreeTableHeaderRenderer;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.UserRenderer;
import com.sytaza.app.dms.layers.layer5.gui.components.RelationHandlerPanel;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.GridView;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaRavaDataDataTreeTableModel;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaTreeTable;
import com.sytaza.app.dms.layers.layer5.gui.search.WorkSpace;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaDecimalData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.DynamicMenuProvider;
import com.sytaza.util.gui.RRDDEditor2;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaSelect2;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import solrivex.util.Log;

/*
 * This class is wrapping the JTable which actually holds the search result.
 * It does also take care handling the RavaTreeTable model changes and
 * mediating those with the JTable model requirements.
 *
 */
public class TreeTableWrapper implements TableModel, TreeTableModelInterface.TreeTableModelListener {

    /**
     * Shared by every instance and filled once, by the first constructor that finds it empty;
     * isFilterableColumn matches column names against it exactly and case-sensitively, for columns
     * whose class alone does not make them filterable.
     */
    private static final ArrayList<String> FILTERABLE_NAMES = new ArrayList<>();
    private final ThumbnailRenderer thumbRenderer;
    private final TreeRenderer treeRenderer;
    private final CacheRenderer cacheRenderer;
    private final MyDynamicMenuProvider menuProvider;
    private final TreeTableEditControllerPanel editController;
    private final JComponent myGlassPane = null;
    private final MyRelationHandlerPanel relationHandler;
    private final RavaRavaDataData editModel = new RavaRavaDataData("EDIT_MODEL");
    /**
     * Built as a TreeTableFilterModel but cast to RRDDTreeTableModel in many methods and to
     * TreeTableFilterModel in hasFilters, so whatever object is stored here has to be of both
     * types.
     */
    protected TreeTableModelInterface treeTableModel;
    protected RRDDColumnModel columnModel;
    protected RowHeaderColumnModel headerColumnModel;
    /**
     * Listeners registered through the TableModel interface are only kept in this list; the change
     * callbacks below push their TableModelEvents straight to tableChanged on the two tables
     * instead.
     */
    private ArrayList listeners = new ArrayList();
    protected ResultTableComponent tableComponent;
    protected RowHeaderTableComponent headerTable;
    /**
     * Holds copies of the selected rows between prepareModelChange and retainSelection, which
     * re-selects them after the model is rebuilt and then sets this back to null.
     */
    private RavaRavaDataData[] rowsSelected;
    protected TreeTableMediator mediator;
    private DragSource dragSource;
    protected Application app;
    /**
     * Two instances of the same header listener, one per table header; tthlResults also tracks the
     * column under the mouse, which the header popup menu and its actions read through
     * getHoveringColumnIndex.
     */
    private TreeTableHeaderMouseListener tthlResults;
    private TreeTableHeaderMouseListener tthlHeader;
    private TreeColumnMouseListener headerMouseListener;
    private ResultTableMouseListener resultTableMouseListener;
    /**
     * Stays null until initJVSizeListener is called with the viewport that hosts the row header
     * table.
     */
    private RowHeaderColumnModelListener rhml;
    // whether model changes notify the selection listeners
    protected boolean shouldPokeSelectionListeners = true;
    private TreeTableColumnModelListener ttcml;
    private ListSelectionListener lslsr;
    private ListSelectionListener lslht;
    private TreeTableKeyListener ttkl;
    private TreeTableHierarchyListener tthl;
    private RRDDEditor2 filterSelector;
    /**
     * Recomputed from the row attributes on every modelChanged call and null until the first one;
     * each entry is an inclusive row range of one baseline class.
     */
    ArrayList<BaselineRowSet> baselineRowSets;
    RelationAttributeEditor attributeEditor;
    /**
     * Kept as a string because it serves as the default of the "result_table_row_height" property
     * and is parsed together with the property value.
     */
    private static final String DEFAULT_ROW_HEIGHT = "16";
    /**
     * Written only by checkEditControllerVisibility; while it is false isCellEditablePrivate
     * refuses every cell, so no cell becomes editable until some row carries an edit flag.
     */
    private boolean inEditMode = false;

    /**
     * The order matters: models first, then the mediator that needs them, then the tables and the
     * renderers and editor built on the mediator, and only then the listeners and drag and drop
     * that need all of these.
     */
    public TreeTableWrapper(Application app) {
        this.app = app;
        treeTableModel = new TreeTableFilterModel();
        columnModel = new RRDDColumnModel();
        headerColumnModel = new RowHeaderColumnModel();
        // Registers this wrapper as the model's listener, which routes modelChanged, rowChanged
        // and the interval callbacks here.
        treeTableModel.setModelListener(this);

        mediator =
            new TreeTableMediator(this, (RRDDTreeTableModel)treeTableModel, columnModel, headerColumnModel,
                                  app);
        tableComponent = new ResultTableComponent(this, columnModel);
        headerTable = new RowHeaderTableComponent(this, headerColumnModel);
        tableComponent.setTableHeader(new TreeTableHeader(this, columnModel));
        thumbRenderer = new ThumbnailRenderer(app, this);
        treeRenderer = new TreeRenderer(mediator);
        cacheRenderer = new CacheRenderer(mediator);
        attributeEditor = new RelationAttributeEditor(this.app, mediator, this);
        attributeEditor.setAllowTextAreaEditing(true);

        // JTable picks a renderer by the class getColumnClass reports and falls back through its
        // superclasses, so the classes registered below get their own renderer and every other
        // class ends at cacheRenderer, registered for Object.
        tableComponent.setDefaultEditor(Object.class, attributeEditor);
        tableComponent.setDefaultRenderer(RavaImage.class, thumbRenderer);
        tableComponent.setDefaultRenderer(RavaBooleanData.class, new BooleanRenderer(mediator, app));
        tableComponent.setDefaultRenderer(RavaDateData.class, new DateRenderer(mediator, app));
        tableComponent.setDefaultRenderer(UserInfo.class, new UserRenderer(mediator, app));
        tableComponent.setDefaultRenderer(RavaStringData.class, new StringRenderer(mediator));
        tableComponent.setDefaultRenderer(Object.class, cacheRenderer);
        tableComponent.getTableHeader().setDefaultRenderer(new TreeTableHeaderRenderer());
        tableComponent.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableComponent.setFillsViewportHeight(true);

        // Both tables share this one selection model, so a row selected in either is highlighted
        // in both and getSelectedRows reads a single set of row indices from tableComponent.
        headerTable.setSelectionModel(new TreeTableSelectionModel(this));
        tableComponent.setSelectionModel(headerTable.getSelectionModel());
        // Keyed by TreeRenderer.class, matching the class that getColumnClass returns for column
        // 0, which is how the tree column gets treeRenderer.
        headerTable.setDefaultRenderer(TreeRenderer.class, treeRenderer);
        headerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        headerTable.setFillsViewportHeight(true);
        headerTable.getTableHeader().setReorderingAllowed(false);

        editController = new TreeTableEditControllerPanel(mediator, this);
        editController.setVisible(false);
        menuProvider = new MyDynamicMenuProvider();
        // The popup listener fills its menu on each right click through
        // MyDynamicMenuProvider.getMenuRRDD.
        tableComponent.getTableHeader().addMouseListener(menuProvider.getPopupListener());
        relationHandler = new MyRelationHandlerPanel();

        // With this Swing client property JTable stops or cancels the cell edit when focus moves
        // outside the table, instead of leaving the editor open.
        tableComponent.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);


        initListeners();
        initDragDrop();
        // The static list is empty only for the first instance, so later wrappers reuse the names
        // without adding them again.
        if (FILTERABLE_NAMES.isEmpty()) {
            initFilterableNames();
        }
    }


    public int getRowCount() {
        // One table row per entry the tree model reports through size, shared by both tables.
        return treeTableModel.size();
    }

    public int getColumnCount() {
        return columnModel.getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return getColumnName(columnIndex, false);
    }

    public String getColumnName(int columnIndex, boolean ignoreHeader) {
        return getColumnName(columnIndex, ignoreHeader, false);
    }

    /**
     * With ignoreHeader false, index 0 names the tree column from headerColumnModel. Any other
     * index is read as a model index and turned into a result table view index, unless
     * noConversion says it already is one; a column not in view gives null. Example: if model
     * column 3 is shown at view position 1, convertColumnIndexToView(3) returns 1 and the header
     * value of columnModel.getColumn(1) is returned.
     */
    public String getColumnName(int columnIndex, boolean ignoreHeader, boolean noConversion) {
        if (columnIndex == 0 && !ignoreHeader) {
            return headerColumnModel.getColumnName();
        }
        // if noConversion is set to true, the columnIndex value is used as the view index
        // else the view index is computed from the model index
        int headerIndex = (noConversion) ? columnIndex : tableComponent.convertColumnIndexToView(columnIndex);
        if (headerIndex < 0) {
            // column not in view
            return null;
        }
        return (String)columnModel.getColumn(headerIndex).getHeaderValue();
    }

    /**
     * Returns array of columns that are in view.
     * The first element, 0, represents the row header column.
     *
     * @return array of columns that are in view.
     */
    public String[] getColumnsInView() {
        // Positions are the view index plus one, clamped to the list length because the list grows
        // during the loop, and names whose view index is negative go to the front; the first pass
        // always inserts at 0 since the list is still empty. The loop runs to getColumnCount()
        // inclusive, one index past the result columns.
        ArrayList al = new ArrayList<>();
        for (int x = 0; x < getColumnCount() + 1; x++) {
            int index = tableComponent.convertColumnIndexToView(x);
            String s = getColumnName(x);
            if (index >= 0) {
                index = index + 1;
                al.add(index > al.size() ? al.size() : index, s);
            } else {
                al.add(0, s);
            }
        }
        return (String[])al.toArray(new String[al.size()]);
    }

    public Class getColumnClass(int columnIndex) {
        String colName = getColumnName(columnIndex);
        // Column 0 is the tree column in the header table, whose renderer is registered under
        // TreeRenderer.class.
        if (columnIndex == 0) {
            return TreeRenderer.class;
        }
        // The "seacri_linkobj." prefix is 15 characters long, so substring(15) classes a link
        // column by its own field; "SeaCri_LinkObj.SeaCri_Thumbnail" becomes "SeaCri_Thumbnail"
        // and hits the thumbnail check below.
        if (colName.toLowerCase().startsWith("seacri_linkobj.")) {
            colName = colName.substring(15);
        }
        if (colName.equalsIgnoreCase("SeaCri_Thumbnail")) {
            return RavaImage.class;
        }
        int type = -1;
        boolean multiValue = false;
        // Errors while looking up the mapping are swallowed and leave type at -1, which, like a
        // column without a SearchField, falls through to String.
        try {
            RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(colName);
            if (m != null) {
                SearchField sf = (SearchField)m.getConfig();
                if (sf != null) {
                    type = sf.getSearchType();
                    multiValue = sf.isMultiValue();
                }
            }
        } catch (Exception e) {
            // ignore errors
        }
        // Maps the SearchField search type to the value class. Type 0 is a list only when the
        // field is multi-valued, so a single-valued type 0 column ends up as String, like any type
        // not listed here.
        if (type == 6) {
            return UserInfo.class;
        } else if (type == 4) {
            return RavaBooleanData.class;
        } else if (type == 2) {
            return RavaIntegerData.class;
        } else if (type == 5 ||
                   (type == 0 && multiValue)) {
            return RavaListData.class;
        } else if (type == 7) {
            return RavaTreeTable.QueryListRenderer.class;
        } else if (type == 1) {
            return RavaDateData.class;
        } else if (type == 3) {
            return RavaDecimalData.class;
        } else if (type == 8 || type == 12) {
            return RavaStringData.class;
        } else if (type == 13) {
            return GroupInfo.class;
        } else {
            // all other types are shown as strings
            return String.class;
        }
    }

    /**
     * List and boolean columns are filterable whatever their name; every other column only if its
     * displayed name is in FILTERABLE_NAMES, compared exactly as List.contains does.
     */
    public boolean isFilterableColumn(int index) {
        Class c = getColumnClass(index);
        if (RavaListData.class.isAssignableFrom(c)) {
            return true;
        }
        if (RavaBooleanData.class.isAssignableFrom(c)) {
            return true;
        }
        String columnName = getColumnName(index);
        return FILTERABLE_NAMES.contains(columnName);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return isCellEditablePrivate(rowIndex, columnIndex);
    }

    /**
     * Checks run in this order: a row must exist and the wrapper must be in edit mode; a relation
     * column may then be allowed by the parent lock rule; otherwise the user must be an editor,
     * the column must have a mapping and the document must not be in edit in another workspace.
     * Custom fields need a matching field on the row's type. Checks that reach no verdict fall
     * through to the basic-data rule and the lock rule at the end.
     */
    public boolean isCellEditablePrivate(int rowIndex, int columnIndex) {
        try {
            RavaRavaDataData rowData = getRow(rowIndex);
            if (rowData == null) {
                return false;
            }

            // row has to be in edit mode
            if (!inEditMode) {
                return false;
            }

            Log.log(TreeTableWrapper.class, 10, "************************ has Edit on Row ***********************");
            String colName = getColumnName(columnIndex, true);
            // Applies only when app.isBom() holds, to relation columns on rows with a link object
            // and a parent, and only while the link's document is not in edit in another
            // workspace.
            if (app.isBom() && columnModel.isRelationColumn(colName) && (rowData.getLink() != null) &&
                (rowData.getAttribute("parent_name") != null) && canEditInCurrentWorkspace(rowData.getLink())) {
                RavaRavaDataData parentData =
                    ((RRDDTreeTableModel)treeTableModel).getRowByName(rowData.getAttribute("parent_name"));
                ClassData cd = getClassData(rowData.getLink());
                if (cd != null) {
                    boolean needsLock = cd.getLockParent();
                    boolean isCO = isLockedByMe(parentData);
                    // The class's lockParent setting must match whether the parent is checked out
                    // by the current user: a checked-out parent is tested with event 5, an
                    // unlocked one with EVENT_LINK. On a mismatch, or without class data, the
                    // editor checks below still apply.
                    if (needsLock == isCO) {
                        return RelationPanelTreeTableWrapper.allowAttributeEditing(app, isCO ? 5 :
                                                                  DMSConstants.EVENT_LINK, parentData) &&
                               (relationHandler.isAllowedData(cd.getKey(), getColumnName(columnIndex, true)));
                    }
                }
            }
            if (!app.isEditor()) {
                return false;
            }
            String name = getColumnName(columnIndex, true);
            RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(name);
            if (m == null || !canEditInCurrentWorkspace(rowData)) {
                return false;
            }
            // Custom, non-virtual fields other than search type 11 are editable only if the row's
            // type declares a field with the same table name; the type's fields come from
            // TYPE_DATA_CACHE keyed by the integer typekey. Without a typekey the cell is refused,
            // and if no declared field matches, the basic-data check below decides.
            if (m.getConfig().isCustom() && !m.getConfig().isVirtual() &&
                !(m.getConfig().getSearchType() == 11)) {
                if (rowData.fuzzyGet("typekey") == null) {
                    return false;
                }
                SearchField[] sfa = (SearchField[])app.cache.get(Application.TYPE_DATA_CACHE,
                                                                 new Integer(rowData.fuzzyGet("typekey").getSearchValue()));
                for (SearchField sf : sfa) {
                    if (sf.getTBName().equalsIgnoreCase(m.getConfig().getTBName())) {
                        // A cell is editable in a limbo row, in a row that already has an edit
                        // event, or in a row checked out by the current user when no other row of
                        // the same document holds edits.
                        return (rowData.getBooleanAttribute("limbo", false) == true) ||
                               rowData.getAttribute("edit_event", null) != null ||
                               (isLockedByMe(rowData) && !isAlreadyEdited(rowData));
                    }
                }
            }
            // check column names that are not be editable
            if (!getRelationHandler().isEditableBasicData(name)) {
                return false;
            }
            return (rowData.getBooleanAttribute("limbo", false) == true) || 
                   rowData.getAttribute("edit_event", null) != null ||
                   (isLockedByMe(rowData) && !isAlreadyEdited(rowData));
        } catch (Exception e) {
            // Any exception, such as a row without a dockey failing to parse, is printed and the
            // cell is treated as not editable.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Editable when the document is in edit in the active workspace or in no workspace at all, so
     * a document being edited in another workspace blocks it. Integer.parseInt throws when the row
     * has no numeric dockey, which callers catch.
     */
    private boolean canEditInCurrentWorkspace(RavaRavaDataData rd) {
        int dockey = Integer.parseInt(rd.fuzzyGet("dockey").getSearchValue());
        return (WorkSpace.isDockeyInEditInCurrentWorkspace(dockey, getActiveWorkspace())) ||
               !WorkSpace.isDockeyInEditInAnyWorkspace(dockey);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        RavaRavaDataData rrdd = treeTableModel.getRow(rowIndex);
        if (rrdd == null) {
            return null;
        }
        String name = getColumnName(columnIndex);
        if (name == null) {
            return null;
        }
        if (name != null && name.equals("@name")) {
            return rrdd.getName();
        }
        if (name != null && name.startsWith("@")) {
            return rrdd.getAttribute(name.substring(1));
        }
        if (name != null && name.toLowerCase().startsWith("seacri_linkobj.")) {
            // A link column named "SeaCri_LinkObj.X" with a staged X on the link object shows the
            // staged value; without one it shows the link's stored X.
            if (rrdd.getLink() != null && rrdd.getLink().get("EDITED") != null) {
                RavaData ret = ((RavaRavaDataData)rrdd.getLink().get("EDITED")).fuzzyGet(name.substring(15));
                if (ret != null) {
                    return ret;
                }
            }
            return rrdd.fuzzyGetLinkData(name.substring(15));
        }
        if (rrdd.get("EDITED") != null) {
            RavaData ret = ((RavaRavaDataData)rrdd.get("EDITED")).fuzzyGet(name);
            if (ret != null) {
                return ret;
            }
        }
        RavaData rd = rrdd.fuzzyGet(name);
        return (rd != null) ? rd.getFullCopy() : rd;
    }

    public RavaRavaDataData getRow(int index) {
        return treeTableModel.getRow(index);
    }

    /**
     * Edits are staged rather than written: the new value goes into an EDITED entry on the row, or
     * on its link object for relation columns, and the row gets modified and edit_event flags so
     * applyEdits can later send it. Limbo rows take the value directly into their own data.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        String columnName = getColumnName(columnIndex);
        boolean isRelation = columnModel.isRelationColumn(columnName);
        if (isRelation && columnName.toLowerCase().startsWith("seacri_linkobj.")) {
            columnName = columnName.substring(15);
        }
        // The value is named after the column, with the link prefix stripped for relation columns,
        // so it sits under the same name as the field it is compared with and replaces.
        RavaData val = RavaData.objectToRavaData(aValue, columnName).getFullCopy();
        RavaRavaDataData row = getRow(rowIndex);
        if (row.getAttribute("limbo") != null) {
            row.add(val);
        } else {
            // For relation columns the staged entry lives on the link object, otherwise on the row
            // itself; it is null until a first change.
            RavaRavaDataData edited = (RavaRavaDataData)((isRelation) ? row.getLink().get("EDITED") : row.get("EDITED"));
            // A changed relation value flags the parent row as modified and gives it an edit
            // event, event 5 if the parent is checked out by the current user and META_REPLACE
            // otherwise, without replacing an event the parent already has. The value is staged on
            // the link and the link's document is registered as in edit in the active workspace.
            if (isRelation && checkEdit(row.getLink(), val)) {
                if (edited == null) {
                    edited = new RavaRavaDataData("EDITED");
                }
                RavaRavaDataData parent = ((RRDDTreeTableModel)treeTableModel).getRowByName(row.getAttribute("parent_name"));
                String event = isLockedByMe(parent) ? DMSConstants.getEvent(5) :
                               DMSConstants.getEvent(DMSConstants.EVENT_META_REPLACE);
                parent.setAttribute("modified", "true");
                if (parent.getAttribute("edit_event") == null) {
                    parent.setAttribute("edit_event", event);
                }
                // remove possible removing flag
                row.setAttribute("removed", null);
                row.setAttribute("marked_for_removal", null);
                // if its not the link relation and not added
                if (!isRelation && !row.getBooleanAttribute("added", false)) {
                    row.setAttribute("modified", "true");
                    row.setAttribute("edit_event", isLockedByMe(row) ?
                                                   DMSConstants.getEvent(5) :
                                                   DMSConstants.getEvent(DMSConstants.EVENT_META_REPLACE));
                }
                edited.add(val);
                row.getLink().add(edited);
                int dockey = Integer.parseInt(row.getLink().fuzzyGet("dockey").getSearchValue());
                WorkSpace.addDockeyInEdit(dockey, getActiveWorkspace());
            } else if (!isRelation && checkEdit(row, val)) {
                Log.log("JavaUi", 10, "Set Value at model column: " + columnIndex + " , table column: " +
                         tableComponent.convertColumnIndexToView(columnIndex) + " name: " + columnName + " , value: " + val);
                if (edited == null) {
                    edited = new RavaRavaDataData("EDITED");
                }
                edited.add(val);
                row.add(edited);
                // remove possible removing flag
                row.setAttribute("removed", null);
                row.setAttribute("marked_for_removal", null);
                row.setAttribute("modified", "true");
                row.setAttribute("edit_event", isLockedByMe(row) ?
                                               DMSConstants.getEvent(5) :
                                               DMSConstants.getEvent(DMSConstants.EVENT_META_REPLACE));
                int dockey = Integer.parseInt(row.fuzzyGet("dockey").getSearchValue());
                WorkSpace.addDockeyInEdit(dockey, getActiveWorkspace());
            } else {
                Log.log("JavaUi", 10, "Set Value at column: " + columnName + " , value: " + val + " , edited: " + edited);
                if (edited != null) {
                    edited.remove(columnName);
                    if (edited.size() == 0) {
                        if (isRelation) {
                            row.getLink().remove("EDITED");
                        } else {
                            row.remove("EDITED");
                        }
                    }
                }
            }
        }
        // Repaints the row in both tables and recomputes edit mode, which can show or hide the
        // edit controller.
        rowChanged(rowIndex);
        checkEditControllerVisibility();
    }

    /**
     * True when the new value differs from the row's field of the same name according to
     * compareTo; a null edit always counts as a change.
     */
    private boolean checkEdit(RavaRavaDataData row, RavaData edit) {
        if (edit == null) {
            return true;
        }
        int compare = edit.compareTo(row.fuzzyGet(edit.getName()));
        return (compare == 0) ? false : true;
    }

    public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }

    public RavaRavaDataData[] getSelectedRows() {
        // Returns copies, not the live rows; see getSelectedRows(boolean).
        return getSelectedRows(true);
    }

    public int[] getSelectedRowIndices() {
        return tableComponent.getSelectedRows();
    }

    public int getRowIndex(RavaRavaDataData row) {
        return treeTableModel.getRowIndex(row);
    }

    public boolean treeHasFocus() {
        return headerTable.hasFocus();
    }

    /**
     * With nothing selected the tree column's name is returned. A selection only in the result
     * table is converted from view to model index and named without the header mapping; otherwise
     * the header table's column is named with it.
     */
    public String getSelectedColumnName() {
        int header = headerTable.getSelectedColumn();
        int results = tableComponent.getSelectedColumn();

        if (header < 0 && results < 0) {
            return getColumnName(0);
        } else if (header < 0) {
            return getColumnName(tableComponent.convertColumnIndexToModel(results), true);
        }
        return getColumnName(header, false);
    }

    /**
     * Unlike getSelectedColumnName, a result table column is returned as its view index without
     * conversion to a model index, and nothing selected gives 0.
     */
    public int getSelectedColumnIndex() {
        int header = headerTable.getSelectedColumn();
        int results = tableComponent.getSelectedColumn();

        if (header < 0 && results < 0) {
            return 0;
        } else if (header < 0) {
            return results;
        }
        return header;
    }

    /**
     * With getCopy true each selected row is copied, its nested RavaRavaDataData entries are
     * removed and "table_row" holds its table index. With getCopy false the live rows are returned
     * and "row" is written onto them with their position in the selection. Example: selected table
     * rows 4 and 9 give copies with table_row "4" and "9", or live rows with row "0" and "1".
     */
    protected RavaRavaDataData[] getSelectedRows(boolean getCopy) {
        int[] iRows = tableComponent.getSelectedRows();
        RavaRavaDataData[] rows = new RavaRavaDataData[iRows.length];
        for (int i = 0; i < rows.length; i++) {
            RavaRavaDataData rrdd;
            if (getCopy) {
                rrdd = treeTableModel.getRow(iRows[i]).copy();
                rrdd.removeRavaDataClass(RavaRavaDataData.class);
                rrdd.setAttribute("table_row", "" + iRows[i]);
            } else {
                rrdd = treeTableModel.getRow(iRows[i]);
                rrdd.setAttribute("row", "" + i);
            }
            rows[i] = rrdd;
        }
        return rows;
    }

    public void clearSelection() {
        tableComponent.clearSelection();
    }

    /**
     * Adds to the current selection without clearing it first; rows the model cannot find give a
     * negative index and are skipped.
     */
    public void setSelectedRows(RavaRavaDataData[] rows) {
        int[] iRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            iRows[i] = treeTableModel.getRowIndex(rows[i]);
            if (iRows[i] >= 0) {
                tableComponent.getSelectionModel().addSelectionInterval(iRows[i], iRows[i]);
            }
        }
    }

    /**
     * Clears first, then selects for each key the first row whose DocKey matches; further rows of
     * the same document stay unselected and keys without a row are ignored. Each key scans all
     * rows.
     */
    public void setSelectedRowsByDocKey(int[] docKeys) {
        clearSelection();
        for (int i = 0; i < docKeys.length; i++) {
            for (int x = 0; x < getRowCount(); x++) {
                RavaRavaDataData rrdd = treeTableModel.getRow(x);
                int ident = RavaIntegerData.getInt(rrdd.fuzzyGet("DocKey"));
                if (docKeys[i] == ident) {
                    tableComponent.getSelectionModel().addSelectionInterval(x, x);
                    break;
                }
            }
        }
    }

    // select by identifier
    public void setSelectedRowsByIdentifier(int[] idents) {

        // Same scheme by the "identifier" attribute; a row whose identifier is missing or not a
        // number makes Integer.parseInt throw and stops the whole selection.
        clearSelection();
        for (int i = 0; i < idents.length; i++) {
            for (int x = 0; x < getRowCount(); x++) {
                RavaRavaDataData rrdd = treeTableModel.getRow(x);
                int ident = Integer.parseInt(rrdd.getAttribute("identifier"));

                if (idents[i] == ident) {
                    tableComponent.getSelectionModel().addSelectionInterval(x, x);
                    break;
                }
            }
        }
    }

    /**
     * The row height comes from the thumbnail column's configured value, then from the link
     * thumbnail column, then from the "result_table_row_height" property, defaulting to 16. It
     * sets the thumbnail width and the row height of both tables, keeping their rows aligned.
     * Example: with no thumbnail column and no property set, rows are 16 pixels high.
     */
    public void updateScale() {
        RavaIntegerData rid =
            (RavaIntegerData)columnModel.getColumnConfiguration().findRavaData("seacri_thumbnail");
        if (rid == null) {
            rid =
                (RavaIntegerData)columnModel.getColumnConfiguration().findRavaData("seacri_linkobj.seacri_thumbnail");
        }
        if (rid == null) {
            rid =
                new RavaIntegerData("", Integer.parseInt(app.uif.getProperty("result_table_row_height",
                                                                             DEFAULT_ROW_HEIGHT)));
        }
        if (rid != null && thumbRenderer != null) {
            thumbRenderer.setWidth(rid.getIntValue());
            tableComponent.setRowHeight(rid.getIntValue());
            headerTable.setRowHeight(rid.getIntValue());
        } else {
            headerTable.setRowHeight(Integer.parseInt(app.uif.getProperty("result_table_row_height",
                                                                          DEFAULT_ROW_HEIGHT)));

        }
    }

    public RRDDTreeTableModel getTreeTableModel() {
        return (RRDDTreeTableModel)treeTableModel;
    }

    /**
     * Creates each listener once and registers it; unregisterListeners removes these registrations
     * one by one, so a listener added here needs a matching removal there.
     */
    private void initListeners() {
        tthlResults = new TreeTableHeaderMouseListener(this, mediator, tableComponent);
        tthlHeader = new TreeTableHeaderMouseListener(this, mediator, headerTable);

        ttkl = new TreeTableKeyListener(mediator, this);

        headerMouseListener = new TreeColumnMouseListener(headerTable, mediator, this);
        resultTableMouseListener = new ResultTableMouseListener(tableComponent, mediator, this);
        ttcml = new TreeTableColumnModelListener(mediator, headerColumnModel, this);

        tthl = new TreeTableHierarchyListener(this);

        ColumnSelectionListener csl = new ColumnSelectionListener(this);
        lslsr = csl.getSearchResultInstance();
        lslht = csl.getHeaderInstance();

        // Row height changes in the result table are passed on to the header table so the two stay
        // row-aligned.
        tableComponent.addRowHeightListener(headerTable);
        tableComponent.getTableHeader().addMouseListener(tthlResults);
        tableComponent.getTableHeader().addMouseMotionListener(tthlResults);
        tableComponent.addMouseListener(resultTableMouseListener);
        tableComponent.getColumnModel().addColumnModelListener(ttcml);
        headerTable.addMouseListener(headerMouseListener);
        headerTable.addMouseMotionListener(headerMouseListener);
        headerTable.getTableHeader().addMouseListener(tthlHeader);
        headerTable.getTableHeader().addMouseMotionListener(tthlHeader);
        tableComponent.getColumnModel().getSelectionModel().addListSelectionListener(lslsr);
        headerTable.getColumnModel().getSelectionModel().addListSelectionListener(lslht);

        tableComponent.addKeyListener(ttkl);
        headerTable.addKeyListener(ttkl);
        tableComponent.addHierarchyListener(tthl);
        // Registers the mediator with GridView statically, so grid view changes reach it.
        GridView.addListener(mediator);
    }

    /**
     * The drop target is built for tableComponent but then installed on its header, where drops
     * reach TreeTableHeaderDropListener. Both tables drop onto existing rows (DropMode.ON) through
     * separate TreeTableTransferHandler instances.
     */
    protected void initDragDrop() {
        DropTarget dtHeader =
            new DropTarget(tableComponent, DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE, new TreeTableHeaderDropListener(tableComponent, mediator));
        tableComponent.getTableHeader().setDropTarget(dtHeader);
        tableComponent.setDropMode(DropMode.ON);
        tableComponent.setTransferHandler(new TreeTableTransferHandler(this, app));
        headerTable.setDropMode(javax.swing.DropMode.ON);
        headerTable.setTransferHandler(new TreeTableTransferHandler(this, app));
    }


    /**
     * Names are matched exactly, case included, against the column names that getColumnName
     * returns.
     */
    private static void initFilterableNames() {
        FILTERABLE_NAMES.add("SeaCri_DocRev");
        FILTERABLE_NAMES.add("SeaCri_ReleaseStatus");

        FILTERABLE_NAMES.add("SeaCri_StatusName");
        FILTERABLE_NAMES.add("SeaCri_StatusDescription");
        FILTERABLE_NAMES.add("SeaCri_FmtDescr");
        FILTERABLE_NAMES.add("SeaCri_SecFmtDescr");
        FILTERABLE_NAMES.add("SeaCri_TypeDescr");
        FILTERABLE_NAMES.add("SeaCri_OrigRev");
        FILTERABLE_NAMES.add("SeaCri_FeedbackStr");
        FILTERABLE_NAMES.add("SeaCri_RevDescr");
        FILTERABLE_NAMES.add("SeaCri_Origin");
        FILTERABLE_NAMES.add("SeaCri_ClassName");
        FILTERABLE_NAMES.add("SeaCri_IsFolder");

        FILTERABLE_NAMES.add("SeaCri_LatestRelease");
        FILTERABLE_NAMES.add("SeaCri_IsParent");
        FILTERABLE_NAMES.add("SeaCri_IsChild");
        FILTERABLE_NAMES.add("SeaCri_StatLevel");
        FILTERABLE_NAMES.add("SeaCri_HasChildren");
        FILTERABLE_NAMES.add("SeaCri_HasParents");
        FILTERABLE_NAMES.add("SeaCri_RevNoChg");
    }

    public JTable getTableComponent() {
        return tableComponent;
    }

    public JTable getHeaderTableComponent() {
        return headerTable;
    }

    public TreeTableMediator getTreeTableMediator() {
        return mediator;
    }

    public RavaRavaDataData getTableConfiguration() {
        return null;
    }

    /**
     * getForCopy chooses the header column model's copy configuration over its live one.
     */
    public RavaRavaDataData getHeaderConfiguration(boolean getForCopy) {
        return getForCopy ? headerColumnModel.getColumnCopyConfiguration()
                          : headerColumnModel.getColumnConfiguration();
    }

    /**
     * Column 0 is measured in the header table; any other index goes unchanged to the result
     * table, so the rectangle is in the coordinates of whichever table owns the column.
     */
    public Rectangle getCellRect(int row, int col, boolean includeSpacing) {
        return col == 0 ? headerTable.getCellRect(row, col, includeSpacing) :
               tableComponent.getCellRect(row, col, includeSpacing);
    }

    /**
     * The mediator and the tree renderer are kept on the same relation view name.
     */
    public void setRelationView(String s) {
        mediator.setRelationView(s);
        treeRenderer.setRelationView(s);
    }

    /**
     * Must be called before a model change that should keep the selection; it saves copies, so
     * retainSelection can only re-select rows that getRowIndex still finds for those copies.
     */
    public void prepareModelChange() {
        rowsSelected = getSelectedRows();
    }

    public void retainSelection() {
        if (rowsSelected != null) {
            setSelectedRows(rowsSelected);
        }
        rowsSelected = null;
    }

    /**
     * Both tables get a full-structure change first, so the selection is restored against the new
     * rows; then the count and selection listeners are told, baseline ranges are rebuilt and edit
     * mode is recomputed.
     */
    public void modelChanged() {
        app.messages.showLogMessage("treetable: model changed");
        TableModelEvent tme = new TableModelEvent(this);
        tableComponent.tableChanged(tme);
        headerTable.tableChanged(tme);
        retainSelection();
        mediator.notifyCountListenerCount(getRowCount());
        pokeSelectionListeners();
        updateBaseLineRowSets();
        checkEditControllerVisibility();
    }

    public void rowChanged(int index) {
        app.messages.showLogMessage("treetable: row changed " + index);
        rowChanged(index, index);
    }

    /**
     * Sends an UPDATE event for rows first to last over all columns to both tables, so they
     * repaint those rows without a full rebuild.
     */
    public void rowChanged(int first, int last) {
        app.messages.showLogMessage("treetable: row changed " + first + "-" + last);
        TableModelEvent tme = new TableModelEvent(this, first, last, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
        tableComponent.tableChanged(tme);
        headerTable.tableChanged(tme);
        mediator.notifyCountListenerCount(getRowCount());
        pokeSelectionListeners();
    }

    /**
     * Only the count and selection listeners are told here; neither table receives a
     * TableModelEvent.
     */
    public void intervalAdded(int first, int last) {
        app.messages.showLogMessage("treetable: interval added " + first + "-" + last);
        mediator.notifyCountListenerCount(getRowCount());
        pokeSelectionListeners();
    }

    /**
     * A DELETE event for the range keeps both tables' row counts and selection in step with the
     * model.
     */
    public void intervalRemoved(int first, int last) {
        app.messages.showLogMessage("treetable: interval removed " + first + "-" + last);
        TableModelEvent tme = new TableModelEvent(this, first, last, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
        tableComponent.tableChanged(tme);
        headerTable.tableChanged(tme);
        pokeSelectionListeners();
        mediator.notifyCountListenerCount(getRowCount());
    }

    /**
     * Called with the viewport holding the row header table; the listener it creates is removed
     * again by unregisterListeners.
     */
    public void initJVSizeListener(JViewport jv) {
        rhml = new RowHeaderColumnModelListener(headerTable, jv, mediator);
        headerTable.getColumnModel().addColumnModelListener(rhml);
        headerColumnModel.setRowHeaderColumnModelListener(rhml);
    }

    public void setRoot(RavaRavaDataData root) {
        getTreeTableModel().setRoot(root);
    }

  
    /**
     * A selection change goes through when the tree column's mouse listener allows it, or while
     * the tree is opening and no search is running.
     */
    public boolean allowSelectionChange() {
        return headerMouseListener.isSelectionAllowed() || (mediator.treeOpening && !mediator.searchInProgress);
    }

    /**
     * Skipped while shouldPokeSelectionListeners is false; the cast holds because the constructor
     * installs a TreeTableSelectionModel on the header table, which the result table shares.
     */
    protected void pokeSelectionListeners() {
        if (shouldPokeSelectionListeners) {
            ((TreeTableSelectionModel)headerTable.getSelectionModel()).pokeSelectionListeners();
        }
    }

    public String getRenderedValue(RavaData rd) {
        return cacheRenderer.getString(rd, 0);
    }

    /**
     * The width is stored in the current grid view, which is then selected again so the column
     * layout is applied from it.
     */
    protected void setColumnWidth(String colName, int width) {
        GridView.setToGridView(mediator.getCurrentGridViewName(), colName, mediator, width);
        mediator.gridViewSelected(mediator.getCurrentGridViewName());
    }

    void setEnabled(boolean b) {
        tableComponent.setEnabled(b);
        tableComponent.getTableHeader().setEnabled(b);
        headerTable.setEnabled(b);
        headerTable.getTableHeader().setEnabled(b);
    }

    public void scrollToVisible(Rectangle rect) {
        tableComponent.scrollRectToVisible(rect);
    }

    /**
     * Each returned listener repaints both tables, so highlighting shows in the tree column and
     * the result columns alike.
     */
    public ActionListener getHighlightActionListener() {
        return new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tableComponent.repaint();
                    headerTable.repaint();
                }
            };
    }

    protected boolean hasThumbnail(int row) {
        return true;
    }

    /**
     * Returns null unless this object is a RelationPanelTreeTableWrapper or a
     * WhereUsedPanelTreeTableWrapper, in which case that type's getHighLightText is called.
     */
    public String getHighLightText() {
        if (RelationPanelTreeTableWrapper.class.isAssignableFrom(getClass())) {
            return ((RelationPanelTreeTableWrapper)this).getHighLightText();
        } else if (WhereUsedPanelTreeTableWrapper.class.isAssignableFrom(getClass())) {
            return ((WhereUsedPanelTreeTableWrapper)this).getHighLightText();
        }
        return null;
    }

    /**
     * Removes the listeners added by initListeners and initJVSizeListener and asks the mediator to
     * remove its own.
     */
    public void unregisterListeners() {
        tableComponent.removeRowHeightListener(headerTable);
        tableComponent.getTableHeader().removeMouseListener(tthlResults);
        tableComponent.getTableHeader().removeMouseMotionListener(tthlResults);
        tableComponent.removeMouseListener(resultTableMouseListener);
        tableComponent.getColumnModel().removeColumnModelListener(ttcml);
        headerTable.removeMouseListener(headerMouseListener);
        headerTable.removeMouseMotionListener(headerMouseListener);
        headerTable.getTableHeader().removeMouseListener(tthlHeader);
        headerTable.getTableHeader().removeMouseMotionListener(tthlHeader);
        tableComponent.getColumnModel().getSelectionModel().removeListSelectionListener(lslsr);
        headerTable.getColumnModel().getSelectionModel().removeListSelectionListener(lslht);

        tableComponent.removeKeyListener(ttkl);
        headerTable.removeKeyListener(ttkl);
        tableComponent.removeHierarchyListener(tthl);
        headerTable.getColumnModel().removeColumnModelListener(rhml);
        headerColumnModel.setRowHeaderColumnModelListener(null);
        mediator.removeListeners();
    }

    public int getHoveringColumnIndex() {
        return tthlResults.getCurrentColumnIndex();
    }

    /**
     * The view column is turned into a model index and a name, then the column's filter list from
     * the filter model is compared with the values the mediator reports as present; true as soon
     * as a filter value is not among them. Example: present values A and B with filter list C give
     * true; filter list A gives false. No present values, or any exception, gives false.
     */
    public boolean hasFilters(int column) {
        try {
            int index = tableComponent.convertColumnIndexToModel(column);
            String col = getColumnName(index);

            RavaRavaDataData rrdd = ((TreeTableFilterModel)treeTableModel).getSearchResultFilters();
            RavaListData rld = (RavaListData)rrdd.findRavaData(col);
            ArrayList<String> values = mediator.getUniqueValues(col);
            if (values == null || values.isEmpty()) {
                return false;
            }
            for (int x = 0; (rld != null && x < rld.size()); x++) {
                String filter = "" + rld.get(x);
                if (!values.contains(filter)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public RelationHandlerPanel getRelationHandler() {
        return relationHandler;
    }

    /**
     * Only rows with a staged value on the row or on its link object are checked. The link prefix
     * is stripped without regard to case, and the cell counts as missing when its field is custom
     * and required and the value from getValueAt is null or equals "".
     */
    boolean isMissingMandatory(int row, int column) {
        RavaRavaDataData rrdd = getRow(row);
        if (rrdd.get("EDITED") == null && rrdd.getLinkData("EDITED") == null) {
            return false;
        }
        try {
            String columnName = getColumnName(column);
            if (columnName != null && columnName.toLowerCase().startsWith("SeaCri_LinkObj.".toLowerCase())) {
                columnName = columnName.substring("SeaCri_LinkObj.".length());
            }
            RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(columnName);
            if (m == null || m.getConfig() == null) {
                return false;
            }
            Object value = getValueAt(row, column);
            return m.getConfig().isCustom() && m.getConfig().isRequired() &&
                   (value == null || value.equals(""));
        } catch (Exception e) {
            Log.e("JavaUI", 10, "Error checking missing mandatory values", e);
        }
        return false;
    }

    /**
     * An inclusive row range in table order plus the class name of its first row; for start 3 and
     * end 5, containsRow is true for 3, 4 and 5.
     */
    protected static class BaselineRowSet {
        public int start;
        public int end;
        public String className;

        public boolean containsRow(int row) {
            return row >= start && row <= end;
        }

        @Override
        public String toString() {
            return "Rows: " + start + " => " + end + " Class name:" + className;
        }
    }

    /**
     * Null until the first modelChanged has built the ranges.
     */
    protected ArrayList getBaselineRows() {
        return baselineRowSets;
    }

    /**
     * Walks the rows in order: a run of rows with baseline "true" opens a range at its first row,
     * a baseline-class row of another class inside the run closes the range one row before and
     * opens a new one, and a row without the flag closes the open range. Example: flags
     * F,T,T,T,F,T with rows 1 and 3 of two different baseline classes give ranges 1-2, 3-3 and
     * 5-5. A row that opens a range needs a classname field.
     */
    private void updateBaseLineRowSets() {
        if (baselineRowSets == null) {
            baselineRowSets = new ArrayList<>();
        }
        baselineRowSets.clear();
        boolean inBaseline = false;
        int x = 0;
        String currentClass = null;
        for (; x < treeTableModel.size(); x++) {
            RavaRavaDataData rrdd = treeTableModel.getRow(x);
            String s = rrdd.getAttribute("baseline");
            RavaData rd = rrdd.fuzzyGet("classname");
            String className = (rd == null) ? null : rd.getSearchValue();
            if (s != null && s.equalsIgnoreCase("true") && !inBaseline) {
                inBaseline = true;
                BaselineRowSet blrs = new BaselineRowSet();
                blrs.start = x;
                blrs.className = rrdd.fuzzyGet("classname").getSearchValue();
                currentClass = blrs.className;
                baselineRowSets.add(blrs);
            } else if (s != null && s.equalsIgnoreCase("true")) {
                if (TreeTableMediator.isBaselineClass(className) && !className.equals(currentClass)) {
                    baselineRowSets.get(baselineRowSets.size() - 1).end = x - 1;
                    BaselineRowSet blrs = new BaselineRowSet();
                    blrs.start = x;
                    blrs.className = rrdd.fuzzyGet("classname").getSearchValue();
                    currentClass = blrs.className;
                    baselineRowSets.add(blrs);
                }
            } else {
                if (inBaseline) {
                    baselineRowSets.get(baselineRowSets.size() - 1).end = x - 1;
                }
                inBaseline = false;
            }
        }
        if (inBaseline) {
            baselineRowSets.get(baselineRowSets.size() - 1).end = x - 1;
        }
    }

    /**
     * Returns a flat list of row indices in start and end pairs: a level-1 baseline row starts a
     * pair and ends the previous one at the row before, and the first row without the flag ends
     * the open one. Example: rows 0 (baseline, level 1), 1 (baseline, level 2), 2 (baseline, level
     * 1) and 3 (no flag) give 0, 1, 2, 2.
     */
    protected ArrayList getBaselineRowsByStructure() {
        ArrayList<Integer> al = new ArrayList<>();
        boolean first = true;
        boolean inBaseline = false;
        int x = 0;
        for (; x < treeTableModel.size(); x++) {
            RavaRavaDataData rrdd = treeTableModel.getRow(x);
            String s = rrdd.getAttribute("baseline");
            int level = ((RRDDTreeTableModel)treeTableModel).getLevel(rrdd);
            if (s != null && s.equals("true")) {
                inBaseline = true;
                if (level == 1) {
                    if (first) {
                        al.add(Integer.valueOf(x));
                        first = false;
                    } else {
                        al.add(Integer.valueOf(x - 1));
                        al.add(Integer.valueOf(x));
                    }
                }
            } else {
                if (inBaseline) {
                    al.add(Integer.valueOf(x - 1));
                }
                inBaseline = false;
            }
        }
        if (inBaseline) {
            al.add(Integer.valueOf(x - 1));
        }
        return al;
    }

    /*
     * Returns the message key prefix for the values of the given column,
     * or null if the column has none.
     */
    public String getPrefixForColumn(int column) {
        // The column is converted from view to model index and named without the header mapping.
        // Two fixed status names give "Status_" and the class name column gives "Class_";
        // otherwise the mapping type List or User picks the prefix. A column without a mapping
        // fails on m.getType() and, like any other error, ends in the empty catch with null.
        try {
            int index = tableComponent.convertColumnIndexToModel(column);
            String name = getColumnName(index, true);
            if (name.equals(DMSConstants.SEARCH_GUI_NAME[7])) {
                return "Status_";
            } else if (name.equals(DMSConstants.SEARCH_GUI_NAME[6])) {
                return "Status_";
            } else if (name.equals(DMSConstants.SEARCH_GUI_NAME[33])) {
                return "Class_";
            }
            RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(name);
            if (m.getType().equals("List")) {
                return "List_";
            } else if (m.getType().equals("User")) {
                return "User_";
            }

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Every workspace gets the same panel instance, retargeted to the given workspace on each
     * call.
     */
    public RavaPanel getEditController(WorkSpace ws) {
        editController.setWS(ws);
        return editController;
    }

    /**
     * Edit mode is on if any row is in limbo, has an edit event, is added or marked for removal,
     * has staged values on itself or its link, or has added or removal-marked direct children; the
     * scan stops at the first such row. With none found, edit mode turns off and the active
     * workspace's edit keys are cleared, and the edit controller's visibility follows.
     */
    public void checkEditControllerVisibility() {
        boolean vis = false;
        for (int x = 0; x < getRowCount(); x++) {
            RavaRavaDataData row = getRow(x);
            if ((row.getAttribute("limbo", null) != null) || (row.getAttribute("edit_event", null) != null) ||
                row.getBooleanAttribute("added", false) || row.getBooleanAttribute("marked_for_removal", false) ||
                hasEditOnRow(row) || hasEditOnLinkObject(row) || hasEditInStructure(row)) {
                inEditMode = true;
                vis = true;
                break;
            }
        }
        if (!vis) {
            inEditMode = false;
            WorkSpace.clearEditKeys(getActiveWorkspace());
        }
        editController.setVisible(vis);
    }

    public boolean hasRowInEditMode() {
        return getRowInEditMode() > -1;
    }

    /**
     * Index of the first row with an edit event, or -1 when no row has one.
     */
    public int getRowInEditMode() {
        int rowInEditMode = -1;
        for (int rowIdx = 0; rowIdx < getRowCount(); rowIdx++) {
            RavaRavaDataData row = getRow(rowIdx);
            if (row.getAttribute("edit_event", null) != null) {
                rowInEditMode = rowIdx;
                break;
            }
        }
        return rowInEditMode;
    }
    
    /**
     * Save-selected is enabled only when every selected row is edited in some way; an empty
     * selection leaves it enabled. The live rows are read, so their "row" attributes are rewritten
     * as a side effect.
     */
    public void checkEditControllerButtons() {
        boolean saveSelected = true;
        RavaRavaDataData[] rrdd = getSelectedRows(false);
        if (rrdd != null) {
            for (RavaRavaDataData rd : rrdd) {
                if (!isEditedInAnyway(rd)) {
                    saveSelected = false;
                    break;
                }
            }
        }
        editController.setSaveSelectedEnabled(saveSelected);
    }

    /**
     * Ends the open cell edit in attributeEditor and detaches its criteria change listener.
     */
    public void stopCellEditing() {
        attributeEditor.stopCellEditing();
        attributeEditor.removeCriteriaChangeListener();
    }

    /**
     * Runs on a new thread and returns at once, so callers cannot wait for it and its errors are
     * shown in the workspace instead of thrown. Order: limbo rows first, then staged row edits
     * with event 5, then those with META_REPLACE, then relation edits; each non-empty set is
     * applied through the mediator and collected for the final refresh.
     */
    protected void applyEdits(final boolean onlySelected, final boolean leaveLock) throws Exception {
        new Thread() {
            public void run() {
                try {
                    toggleGlassPane(true);
                    RavaRavaDataData limbos =
                        ((RRDDTreeTableModel)treeTableModel).getByAttribute("Limbos", "limbo", "true");
                    if (limbos != null) {
                        Log.log("JavaUI", 10, "Limbo objects " + limbos.dumpAllToString());
                        mediator.applyLimbos(limbos);
                    }
                    RavaRavaDataData updates = new RavaRavaDataData("Updates");
                    // Passing includeByEvent false keeps only rows with staged values or the limbo
                    // flag; a row without an edit event counts as event 5, because getSingleEdits
                    // defaults to it.
                    RavaRavaDataData singlEditsReplace =
                        getSingleEdits(DMSConstants.getEvent(5), onlySelected,
                                       false);
                    Log.log("JavaUI", 10, "Only selected = " + onlySelected + " leave lock= " +
                            leaveLock);
                    Log.log("JavaUI", 10, "Edits for replace " + singlEditsReplace);
                    if (singlEditsReplace != null) {
                        mediator.applyEdits(singlEditsReplace, 5, leaveLock,
                                            onlySelected);
                        updates.append(singlEditsReplace);
                    }
                    RavaRavaDataData singleEditsMeta =
                        getSingleEdits(DMSConstants.getEvent(DMSConstants.EVENT_META_REPLACE), onlySelected,
                                       false);
                    Log.log("JavaUI", 10, "Edits for meta replace " + singleEditsMeta);
                    if (singleEditsMeta != null) {
                        mediator.applyEdits(singleEditsMeta, DMSConstants.EVENT_META_REPLACE, leaveLock,
                                            onlySelected);
                        updates.append(singleEditsMeta);
                    }
                    RavaRavaDataData relationEdits = getRelationEdits(onlySelected);
                    Log.log("JavaUI", 10, "Relation edits " + relationEdits);
                    if (relationEdits != null) {
                        mediator.applyEdits(relationEdits, 5, leaveLock,
                                            onlySelected);
                        updates.append(relationEdits);
                    }

                    // Flags are cleared only after all three sets were applied, so an exception in
                    // any apply leaves every staged edit in place; relation edits are cleaned
                    // together with their children.
                    cleanEdits(singlEditsReplace, false, leaveLock);
                    cleanEdits(singleEditsMeta, false, leaveLock);
                    cleanEdits(relationEdits, true, leaveLock);

                    mediator.updateVisible(updates);
                    checkEditControllerVisibility();
                } catch (Exception e) {
                    // Errors are logged, the glass pane is dropped and the message is shown in the
                    // active workspace; an RFException is made modal first.
                    Log.e("JavaUI", 10, "Error commiting edits", e);
                    toggleGlassPane(false);
                    if (RFException.class.isAssignableFrom(e.getClass())) {
                        ((RFException)e).setModal(true);
                        getActiveWorkspace().getMessageController().showErrorMessage((RFException)e);
                    } else {
                        getActiveWorkspace().getMessageController().showErrorMessage(e.getMessage());
                    }
                } finally {
                    // The finally block turns the glass pane off on every path, so the earlier
                    // call in the catch block only hides it before the message appears.
                    toggleGlassPane(false);
                }
            }
        }.start();
    }

    public void toggleGlassPane(boolean activate) {
        if (activate) {
            getActiveWorkspace().activateGlassPane();
        } else {
            getActiveWorkspace().deActivateGlassPane();
        }
    }


    public MessagesController getMessagesController() {
        return getActiveWorkspace().getMessageController();
    }

    /**
     * Collects every row with staged values or an edit event, plus relation edits, and strips
     * their flags and staged values together with children and link objects, releasing any
     * automatic locks. Rows added as new children are then removed from their parents and limbo
     * rows are dropped through the mediator.
     */
    protected void cancelEdits() throws Exception {
        Log.log("JavaUI", 10, "Cancel edits");
        RavaRavaDataData edits = getSingleEdits(null, false, true);
        if (edits == null) {
            edits = getRelationEdits(false);
        } else {
            edits.append(getRelationEdits(false));
        }
        if (edits != null) {
            Iterator<String> iter = edits.getRavaRavaDataDataNames();
            while (iter.hasNext()) {
                RavaRavaDataData rrdd = (RavaRavaDataData)edits.get(iter.next());
                cleanEdits(rrdd, true, false);
                if (rrdd.getLink() != null) {
                    cleanEdits(rrdd.getLink(), false, false);
                }
            }
        }
        mediator.updateVisible(edits);
        //// ADDED LINKS ////
        // check for added links
        for (int x = 0; x < getRowCount(); x++) {
            // Rows flagged added exist only locally, so canceling removes them from their parent
            // rather than resetting them.
            RavaRavaDataData rrdd = getRow(x);
            if (rrdd.getBooleanAttribute("added", false)) {
                RavaRavaDataData parent = ((RRDDTreeTableModel)treeTableModel).getRowByName(rrdd.getAttribute("parent_name"));
                ((RRDDTreeTableModel)treeTableModel).removeChild(parent, rrdd);
            }
        }
        mediator.cleanLimbos(((RRDDTreeTableModel)treeTableModel).getByAttribute("Limbos", "limbo", "true"));
        checkEditControllerVisibility();
    }

    /**
     * Works on the live selected rows: added children are removed and every child and its link is
     * cleaned with locks kept, an added row is removed from its parent, and the row is cleaned
     * with its children, releasing its own automatic lock. For a relation row the link is cleaned
     * too, and the parent as well once it has no staged values or structural changes left.
     */
    protected void revertSelected() throws Exception {
        RavaRavaDataData[] selection = getSelectedRows(false);
        for (RavaRavaDataData rrdd : selection) {
            if (hasEditInStructure(rrdd)) {
                // clean added children
                Iterator<String> iter = rrdd.getRavaRavaDataDataNames();
                while (iter.hasNext()) {
                    RavaRavaDataData child = rrdd.getRRDD(iter.next());
                    if (child.getBooleanAttribute("added", false)) {
                        ((RRDDTreeTableModel)treeTableModel).removeChild(rrdd, child);
                    }
                    cleanEdits(child, false, true);
                    cleanEdits(child.getLink(), false, true);
                }
            }
            if (rrdd.getBooleanAttribute("added", false)) {
                RavaRavaDataData parent =
                    ((RRDDTreeTableModel)treeTableModel).getRowByName(rrdd.getAttribute("parent_name"));
                ((RRDDTreeTableModel)treeTableModel).removeChild(parent, rrdd);
            }
            cleanEdits(rrdd, true, false);
            if (rrdd.getLink() != null) {
                cleanEdits(rrdd.getLink(), false, true);
                RavaRavaDataData parent =
                    ((RRDDTreeTableModel)treeTableModel).getRowByName(rrdd.getAttribute("parent_name"));
                if (!hasEditOnRow(parent) && !hasEditInStructure(parent)) {
                    cleanEdits(parent, false, true);
                }
            }
            mediator.updateVisible(rrdd);
        }
        checkEditControllerVisibility();
    }

    /**
     * Does nothing for null or for an EDITED entry itself. Clears every edit flag and the staged
     * values, releases the document lock when the row was locked automatically and leaveLock is
     * false, recurses into children and their link objects when cleanRelations is set, and finally
     * takes the dockey out of the workspace's edit set.
     */
    private void cleanEdits(RavaRavaDataData rrdd, boolean cleanRelations, boolean leaveLock) {
        if (rrdd == null || rrdd.getName().equals("EDITED")) {
            return;
        }
        rrdd.setAttribute("added", null);
        rrdd.setAttribute("removed", null);
        rrdd.setAttribute("modified", null);
        rrdd.setAttribute("marked_for_removal", null);
        rrdd.setAttribute("edit_event", null);

        // auto_locked is read before it is cleared, so the release decision below still sees the
        // row's earlier state.
        boolean b = rrdd.getBooleanAttribute("auto_locked", false);
        rrdd.setAttribute("auto_locked", null);
        rrdd.remove("EDITED");

        if (b && !leaveLock) {
            try {
                mediator.releaseLocks(new int[] { Integer.parseInt(rrdd.fuzzyGet("dockey").getSearchValue()) });
            } catch (Exception e) {
                Log.e("JavaUI", 10, "Error releasing lock", e);
            }
        }
        if (cleanRelations) {
            List<RavaRavaDataData> list = rrdd.getRRDDs();
            Iterator<RavaRavaDataData> iter = list.iterator();
            while (iter.hasNext()) {
                RavaRavaDataData child = iter.next();
                cleanEdits(child, cleanRelations, leaveLock);
                cleanEdits(child.getLink(), false, leaveLock);
            }
        }
        // A row without a numeric dockey only logs here; the cleaning above has already happened.
        try {
            int dockey = Integer.parseInt(rrdd.fuzzyGet("dockey").getSearchValue());
            WorkSpace.removeDockeyFromEdit(dockey, getActiveWorkspace());
        } catch (Exception e) {
            Log.e("JavaUI", 10, "Error releasing client edit lock", e);
            Log.log("JavaUI", 10, "Caused by " + rrdd);
        }
    }

    private int getMaxLevel() {
        int ret = 0;
        for (int x = 0; x < getRowCount(); x++) {
            int level = Integer.parseInt(getRow(x).getAttribute("level"));
            ret = Math.max(ret, level);
        }
        return ret;
    }

    /**
     * Compares against the copies from getSelectedRows(), so a match relies on
     * RavaRavaDataData.equals accepting a copy; each call copies the whole selection, once per row
     * in the loops that call it.
     */
    private boolean isSelected(RavaRavaDataData row) {
        RavaRavaDataData[] rrdd = getSelectedRows();
        if (row == null || rrdd == null) {
            return false;
        }
        for (RavaRavaDataData rd : rrdd) {
            if (rd.equals(row)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers rows in table order into a container named "edits", or returns null when none
     * qualify. A row qualifies with staged values or the limbo flag when forEvent is null or
     * equals its edit event, read as event 5 if unset; with includeByEvent, any row with an edit
     * event qualifies too. Example: a row with staged values and no edit event is returned for
     * event 5 but not for META_REPLACE.
     */
    private RavaRavaDataData getSingleEdits(String forEvent, boolean onlySelected,
                                            boolean includeByEvent) {
        RavaRavaDataData ret = null;
        for (int x = 0; x < getRowCount(); x++) {
            RavaRavaDataData rrdd = getRow(x);
            if (onlySelected && !isSelected(rrdd)) {
                continue;
            }
            if (hasEditOnRow(rrdd) && (forEvent == null ||
                forEvent.equalsIgnoreCase(rrdd.getAttribute("edit_event",
                                                            DMSConstants.getEvent(5))))) {
                if (ret == null) {
                    ret = new RavaRavaDataData("edits");
                }
                ret.add(rrdd);
            } else if (includeByEvent && rrdd.getAttribute("edit_event") != null) {
                if (ret == null) {
                    ret = new RavaRavaDataData("edits");
                }
                ret.add(rrdd);
            }
        }
        return ret;
    }

    /**
     * A row is taken when it has added or removal-marked children or children with staged link
     * values, and each row is added once by name. A taken row whose own link has staged values
     * also adds its parent; a row edited only on its own link is skipped here and is reached, if
     * at all, as a child of its parent.
     */
    private RavaRavaDataData getRelationEdits(boolean onlySelected) {
        RavaRavaDataData ret = null;
        for (int x = 0; x < getRowCount(); x++) {
            RavaRavaDataData row = getRow(x);
            if ((onlySelected && !isSelected(row)) ||
                (!hasEditInStructure(row) && !hasEditedLinkAttributesInStructure(row))) {
                continue;
            }
            if (ret == null) {
                ret = new RavaRavaDataData("edits");
            }
            if ((hasEditInStructure(row) || hasEditedLinkAttributesInStructure(row)) &&
                !ret.contains(row.getAttribute("name", ""))) {
                ret.add(getRow(x));
            }
            if (hasEditOnLinkObject(row)) {
                String parentName = row.getAttribute("parent_name", "");
                if (!ret.contains(parentName)) {
                    ret.add(((RRDDTreeTableModel)treeTableModel).getRowByName(row.getAttribute("parent_name")));
                }
            }
        }
        return ret;
    }

    public boolean isEditedInAnyway() {
        for (int x = 0; x < treeTableModel.size(); x++) {
            if (isEditedInAnyway(getRow(x))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A row counts as edited when it has staged values or is in limbo, when its link has staged
     * values, when a direct child is added, marked for removal or modified, or when a direct
     * child's link has staged values.
     */
    protected boolean isEditedInAnyway(RavaRavaDataData rrdd) {
        return hasEditOnRow(rrdd) || hasEditOnLinkObject(rrdd) || hasEditInStructure(rrdd) ||
               hasEditedLinkAttributesInStructure(rrdd) || hasEditedChildren(rrdd);
    }

    private boolean hasEditOnRow(RavaRavaDataData rrdd) {
        return rrdd.get("EDITED") != null || rrdd.getBooleanAttribute("limbo", false);
    }

    private boolean hasEditOnLinkObject(RavaRavaDataData rrdd) {
        return (rrdd.getLink() != null && rrdd.getLink().get("EDITED") != null);
    }

    /**
     * Looks only at direct children, not deeper levels.
     */
    public boolean hasEditInStructure(RavaRavaDataData rrdd) {
        Iterator<String> iter = rrdd.getRavaRavaDataDataNames();
        while (iter.hasNext()) {
            String name = iter.next();
            RavaRavaDataData child = rrdd.getRRDD(name);
            if (child.getBooleanAttribute("added", false)) {
                return true;
            } else if (child.getBooleanAttribute("marked_for_removal", false)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEditedChildren(RavaRavaDataData rrdd) {
        Iterator<String> iter = rrdd.getRavaRavaDataDataNames();
        while (iter.hasNext()) {
            String name = iter.next();
            RavaRavaDataData child = rrdd.getRRDD(name);
            if (child.getBooleanAttribute("modified", false)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEditedLinkAttributesInStructure(RavaRavaDataData rrdd) {
        Iterator<String> iter = rrdd.getRavaRavaDataDataNames();
        while (iter.hasNext()) {
            RavaRavaDataData child = rrdd.getRRDD(iter.next());
            if (child.getLink() != null && child.getLink().get("EDITED") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The row is marked as limbo and given SeaCri_HasChildren false unless it has one, then
     * attached under the root, after which the model is invalidated and a full modelChanged
     * refresh runs, which also turns edit mode on.
     */
    public void addLimboRow(RavaRavaDataData rrdd) {
        rrdd.setAttribute("limbo", "true");
        if (rrdd.fuzzyGet("seacri_haschildren") == null) {
            rrdd.add(new RavaBooleanData("SeaCri_HasChildren", false));
        }
        mediator.addChildToRoot(rrdd);
        ((RRDDTreeTableModel)treeTableModel).invalidate();
        modelChanged();
        checkEditControllerVisibility();
    }

    public TransferHandler getTransferHandler() {
        return new TreeTableTransferHandler(this, app);
    }

    /**
     * Each row's band spans from x 0 across both tables' widths, with its y and height taken from
     * column 1 of the result table; the first band containing p wins and null means no row is
     * there.
     */
    public RavaRavaDataData getRowAtLocation(Point p) {
        for (int x = 0; x < getRowCount(); x++) {
            Rectangle rect = getCellRect(x, 1, true);
            rect.setRect(0, rect.y, headerTable.getWidth() + tableComponent.getWidth(),
                         rect.getHeight());
            if (rect.contains(p)) {
                return getRow(x);
            }
        }
        return null;
    }

    /**
     * The x position picks a view column, which is then turned into a model index; with no column
     * at x both steps give -1.
     */
    public int getColumnIndexAtLocation(Point p) {
        return tableComponent.convertColumnIndexToModel(columnModel.getColumnIndexAtX(p.x));
    }

    /**
     * Reads the index without the header mapping, so 0 means the first result column rather than
     * the tree column.
     */
    public boolean isRelationColumn(int index) {
        return isRelationColumn(index, true);
    }

    public boolean isRelationColumn(int index, boolean ignoreHeader) {
        return columnModel.isRelationColumn(getColumnName(index, ignoreHeader));
    }

    protected boolean isRelationEditingAllowed() {
        return app.isEditor() || app.isBom();
    }

    public boolean isLinkEditingAllowed() {
        return app.isEditor();
    }

    /**
     * Rows without a parent name or with "ROOT-00000" have no parent row to check and report
     * false.
     */
    protected boolean isParentLockedByMe(RavaRavaDataData rrdd) {
        String pn = rrdd.getAttribute("parent_name");
        if (pn == null || pn.length() == 0 || pn.equals("ROOT-00000")) {
            return false;
        }
        RavaRavaDataData parent = ((RRDDTreeTableModel)treeTableModel).getRowByName(pn);
        return isLockedByMe(parent);
    }

    /**
     * checkoutby is parsed as a user key and compared with the current user's key; a value that
     * does not parse becomes -1. Example: checkoutby "42" is true only for user key 42, and a row
     * without checkoutby is never locked by the current user.
     */
    public boolean isLockedByMe(RavaRavaDataData rrdd) {
        if (rrdd == null) {
            return false;
        }
        RavaData rd = rrdd.fuzzyGet("checkoutby");
        if (rd != null) {
            int cou = -1;
            try {
                cou = Integer.parseInt(rd.getSearchValue());
            } catch (Exception e) {
                ;
            }
            return (app.getUserKey() == cou);
        }
        return false;
    }

    public boolean idExists(String id) {
        return false;
    }

    /**
     * Checks at most the first five selected rows and adds a separator and two relation actions if
     * one of them has a parent checked out by the current user while link editing is allowed.
     */
    public void fillEditMenuItems(RavaRavaDataData rrdd) {
        if (rrdd == null) {
            return;
        }
        RavaRavaDataData[] selection = getSelectedRows(true);
        boolean add = false;
        int counter = 0;
        for (RavaRavaDataData sel : selection) {
            if (counter++ >= 5) {
                break;
            }
            if (isParentLockedByMe(sel) && isLinkEditingAllowed()) {
                add = true;
                break;
            }
        }
        if (add) {
            rrdd.add(new RavaStringData("Separator", "Separator"));
            rrdd.add(new RavaStringData("Rib_WithLatestRevision","Rib_WithLatestRevision"));
            rrdd.add(new RavaStringData("Rib_RemoveSelectedRelations",  "Rib_RemoveSelectedRelations"));
        }
    }

    /**
     * Reads the edit controller's visibility, which mirrors the result of the last
     * checkEditControllerVisibility call.
     */
    public boolean containsEdits() {
        return editController.isVisible();
    }

    /**
     * True when a differently named row with the same dockey has staged values or an edit event,
     * meaning the same document appears in another row that is already being edited. Rows without
     * a numeric dockey make Integer.parseInt throw.
     */
    public boolean isAlreadyEdited(RavaRavaDataData rrdd) {
        if (rrdd != null) {
            String name = rrdd.getName();
            int dockey = Integer.parseInt(rrdd.fuzzyGet("dockey").getSearchValue());
            RavaRavaDataData edits = getSingleEdits(null, false, true);
            if (edits == null) {
                return false;
            }
            Iterator<String> iter = edits.getRavaRavaDataDataNames();
            while (iter.hasNext()) {
                RavaRavaDataData edit = edits.getRRDD(iter.next());
                String rowName = edit.getName();
                int rowKey = Integer.parseInt(edit.fuzzyGet("dockey").getSearchValue());
                if (rowKey == dockey && !rowName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects all rows first so removals do not disturb the iteration, then removes each row that
     * is neither flagged locked nor edited in any way, and invalidates the model once at the end.
     */
    protected void removeAlmostAll() {
        ArrayList<RavaRavaDataData> all = new ArrayList<>();
        ((RRDDTreeTableModel)treeTableModel).getAll(all);
        Iterator<RavaRavaDataData> iter = all.iterator();
        while (iter.hasNext()) {
            RavaRavaDataData row = iter.next();
            if (!row.getBooleanAttribute("locked", false) && !isEditedInAnyway(row)) {
                ((RRDDTreeTableModel)treeTableModel).removeRow(row);
            }

        }
        ((RRDDTreeTableModel)treeTableModel).invalidate();
    }

    /**
     * Any failure, such as a missing or non-numeric classkey, returns null rather than throwing.
     */
    public ClassData getClassData(RavaRavaDataData rowData) throws Exception {
        try {
            Integer classkey = Integer.parseInt(rowData.fuzzyGet("classkey").getSearchValue());
            return (ClassData)app.cache.get(Application.CLASS_DATA_CACHE, classkey);
        } catch (Exception e) {
            return null;
        }
    }

   
    public WorkSpace getActiveWorkspace() {
        return app.mainFrame.getActiveWorkSpace();
    }

    /**
     * Supplies the result table header's right-click menu: RavaSelect2 gets its entries from
     * getMenuRRDD as its dynamic provider and reports the chosen entry to ravaActionPerformed,
     * both working on the column under the mouse.
     */
    private class MyDynamicMenuProvider implements DynamicMenuProvider, RavaActionListener {

        private RavaPopupMenu rpm;
        private RavaSelect2 rs2 = new RavaSelect2(new RavaRavaDataData("HeaderRightClickMenu"), this);

        private MyDynamicMenuProvider() {
            rs2.setDynamicProvider(this);
            rpm = rs2.getPopupMenuInstance();
        }

        public MouseListener getPopupListener() {
            return rpm.getPopupListener(false, rs2);
        }

        /**
         * Remove and toggle-link entries are always present. For a filterable hovered column, the
         * present values and the filtered-out ones are merged and sorted; with more than one
         * value, a clear-filters entry, a separator and one checkbox per non-empty value follow,
         * checked when the value is not filtered. Example: present A and B with C filtered give A
         * and B checked and C unchecked.
         */
        public RavaRavaDataData getMenuRRDD(String name, RavaData rd) {
            RavaRavaDataData menuRRDD = new RavaRavaDataData("HeaderRightClickMenu");
            RavaStringData rsd = new RavaStringData("TreeTable_RemoveColumn");
            menuRRDD.add(rsd);
            rsd = new RavaStringData("TreeTable_ToggleLinkColumn");
            menuRRDD.add(rsd);
            try {
                int index = getHoveringColumnIndex();
                if (isFilterableColumn(index)) {
                    String columnName = getColumnName(index);
                    ArrayList<String> fil = mediator.getFilteredValues(columnName);
                    ArrayList<String> val = mediator.getUniqueValues(columnName);
                    if (fil != null) {
                        val.addAll(fil);
                    }
                    Collections.sort(val);
                    if (val != null && val.size() > 1) {
                        rsd = new RavaStringData("TreeTable_ClearFilters");
                        rsd.setAttribute("action_name", "TreeTable_ClearFilters");
                        rsd.setAttribute("column_name", columnName);
                        menuRRDD.add(rsd);
                        menuRRDD.add(new RavaStringData("separator", "separator"));

                        for (Iterator<String> iter = val.iterator(); iter.hasNext(); ) {
                            String s = iter.next();
                            if (s.length() < 1) {
                                continue;
                            }
                            RavaBooleanData rbd =
                                new RavaBooleanData(s, (fil == null || fil.isEmpty() || !fil.contains(s)));
                            rbd.setAttribute("action_name", "TreeTable_Filter");
                            rbd.setAttribute("column_name", columnName);
                            rbd.setAttribute("filter_value", s);

                            menuRRDD.add(rbd);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return menuRRDD;
        }

        /**
         * Acts on the column under the mouse when the action arrives and ignores it when there is
         * none. Removing the last remaining column is refused with a message. Filter checkboxes
         * carry their column and value from when the menu was built. Every action that gets past
         * the column check ends by updating the grid view.
         */
        public void ravaActionPerformed(String name, RavaData rd) {
            int colIndex = tthlResults.getCurrentColumnIndex();
            String actionString = rd.getAttribute("action_string");
            if (colIndex < 0) {
                return;
            }
            Log.log("JavaUI", 10, "Remove column: " + name + " , index: " + colIndex);
            if (name.equalsIgnoreCase("TreeTable_RemoveColumn")) {
                if (tableComponent.getTableHeader().getColumnModel().getColumnCount() == 1) {
                    app.messages.showErrorMessage("GuiDia_RemovingAllHeadersNotAllowed");
                    return;
                } else {
                    columnModel.removeColumn(getColumnName(colIndex));
                }
            } else if (name.equalsIgnoreCase("TreeTable_ToggleLinkColumn")) {
                columnModel.toggleRelationCol(getColumnName(colIndex));
                tableComponent.getTableHeader().repaint();
                tableComponent.repaint();
            } else if (name.equalsIgnoreCase("TreeTable_Filter") ||
                       (actionString != null && actionString.equalsIgnoreCase("TreeTable_Filter"))) {
                RavaBooleanData rbd = (RavaBooleanData)rd;
                mediator.toggleFilter(rbd.getAttribute("column_name"), rbd.getAttribute("filter_value"),
                                      rbd.getValue());
                tableComponent.getTableHeader().repaint();
            } else if (name.equalsIgnoreCase("TreeTable_ClearFilters")) {
                RavaStringData rsd = (RavaStringData)rd;
                mediator.clearFilters(rsd.getAttribute("column_name"));
            }

            mediator.updateGridView();
        }
    }

    /**
     * Adds children straight into the tree model; checkLock accepts a parent checked out by any
     * user, unlike isLockedByMe.
     */
    private class MyRelationHandlerPanel extends RelationHandlerPanel {

        public MyRelationHandlerPanel() {
            super(TreeTableWrapper.this.app, TreeTableWrapper.this);
        }

        public void addChild(RavaRavaDataData parent, RavaRavaDataData child) throws Exception {
            getTreeTableModel().add(parent, child, true);
        }

        public RavaRavaDataDataTreeTableModel getModel() {
            throw new UnsupportedOperationException("Not supported yet. getModel()");
        }

        public void addToAdded(RavaRavaDataData rddd) {
            throw new UnsupportedOperationException("Not supported yet. addToAdded()");
        }

        public boolean checkLock(RavaRavaDataData parent, boolean showError) {
            return parent.fuzzyGet("checkoutby") != null;
        }

        public boolean selectRelationClass() {
            return false;
        }
    }
}
