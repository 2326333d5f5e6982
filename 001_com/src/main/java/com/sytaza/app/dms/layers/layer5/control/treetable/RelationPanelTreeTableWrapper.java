/*
 * Adapts the tree table to a RelationPanel. It decides which link attributes may be edited, stores
 * edits in rows as "link." entries flagged modified, and collects added, modified and removed rows
 * for the caller. Cell editability combines the allowAttributeEditing flag, each row's level and
 * removal flags, a per-class check by the relation handler, and isEditableClass. isEditableClass
 * uses a static cached LinkType list, the panel's event, the lock-parent setting and the checkout
 * state. Static helpers decide from a parent row's event, origin and checkout whether attribute
 * editing should be enabled at all. The constructor uses both transfer handlers right after
 * super(app), so initDragDrop must already have created them by then.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableHeaderDropListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RRDDTreeTableModel;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RelationPanelTransferHandler;
import com.sytaza.app.dms.layers.layer5.gui.components.RelationPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.util.Iterator;

import javax.swing.DropMode;
import javax.swing.TransferHandler;

import solrivex.util.Log;

public class RelationPanelTreeTableWrapper extends TreeTableWrapper {
    private RelationPanelTransferHandler rpthTableComponent;
    private RelationPanelTransferHandler rpthHeaderTable;
    private RelationPanel relationPanel;
    /**
     * Both editing flags start off and change only through their setters.
     */
    protected boolean allowAttributeEditing = false;
    protected boolean allowLinkEditing = false;
    /**
     * Static, so every instance shares one list of link types; it is loaded on first use by
     * isEditableClass.
     */
    private static LinkType[] LINK_TYPES = null;

    public RelationPanelTreeTableWrapper(Application app, RelationPanel rp) {
        super(app);
        // The handlers are created in initDragDrop, not here; if they do not exist yet, these
        // calls throw NullPointerException.
        rpthTableComponent.setRelationPanel(rp);
        rpthHeaderTable.setRelationPanel(rp);
        this.relationPanel = rp;
    }

    public int getEvent() {
        // Gives -1 when no panel is attached.
        return relationPanel != null ? relationPanel.event : -1;
    }

    /**
     * The header gets a DropTarget driven by TreeTableHeaderDropListener. The table and the header
     * table both use DropMode.ON, and each gets its own RelationPanelTransferHandler bound to this
     * wrapper.
     */
    public void initDragDrop() {
        //This table accepts drag and drop on headers
        DropTarget dtHeader = new DropTarget(tableComponent,
                                             DnDConstants.ACTION_COPY_OR_MOVE,
                                             new
                                             TreeTableHeaderDropListener(tableComponent,
                mediator));
        tableComponent.getTableHeader().setDropTarget(dtHeader);
        tableComponent.setDropMode(DropMode.ON);
        rpthTableComponent = new RelationPanelTransferHandler(this);
        tableComponent.setTransferHandler(rpthTableComponent);
        headerTable.setDropMode(DropMode.ON);
        rpthHeaderTable = new RelationPanelTransferHandler(this);
        headerTable.setTransferHandler(rpthHeaderTable);

    }

    /**
     * A cell is editable only if attribute editing is on, the row is at level 0, it is not removed
     * or marked for removal, and its class key is positive. The relation handler must also allow
     * the column for that class, and the link's class must pass isEditableClass.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (!allowAttributeEditing)
            return false;
        RavaRavaDataData rrdd = this.getRow(rowIndex);
        // A missing level defaults to "-1" and so counts as not top level; a non-numeric level
        // throws NumberFormatException.
        if (Integer.parseInt(rrdd.getAttribute("level",
                "-1")) !=0)
            return false;
        if (rrdd.getBooleanAttribute("removed", false)) {
            return false;
        }
        if (rrdd.getBooleanAttribute("marked_for_removal",
                false)) {
            return false;
        }
        // seacri_classkey is tried first and classkey second; with neither, the cell is not
        // editable.
        RavaData rd = rrdd.fuzzyGetLinkData("seacri_classkey");
        if (rd == null)
            rd = rrdd.fuzzyGetLinkData("classkey");
        if (rd == null) {
            System.out.println(
                    "[RelationPanelTreeTableWrapper] Unable to determine classkey for link");
            return false;
        }
        // A class key of zero or below returns false here, even -1001, which isEditableClass would
        // accept.
        int classKey = Integer.parseInt(rd.getSearchValue());
        if (classKey > 0) {
            String colName = mediator.getColumnNameForIndex(columnIndex);
            boolean ret = getRelationHandler().isAllowedData(classKey, colName);
            boolean ret2 = isEditableClass(rrdd.getLink());
            return ret && ret2;
        }
        return false;
    }

    /**
     * Gives app.isBom() in two cases. In the first, the event is 2, 4 or 5, the parent is checked
     * out by the current user and the origin is accepted. In the second, the event is EVENT_LINK
     * and the parent has no checkoutby entry. Every other case, and a null parent, gives false.
     */
    public static boolean allowAttributeEditing(Application app, int event,
            RavaRavaDataData parent) {
        if (parent == null) {
            Log.log("JavaUI", 10, "********* parent NULL ************");
            return false;
        }
        boolean eventOK = RelationPanelTreeTableWrapper.verifyEvent(event);
        boolean originsOK = RelationPanelTreeTableWrapper.verifyOrigins(app,
                parent.fuzzyGet("origin") +
                "");
        boolean isBOM = app.isBom();
        boolean isWhereUsedEvent = false;
        boolean isLinkEvent = false;
        if (event == DMSConstants.EVENT_LINK)
            isLinkEvent = true;
        boolean checkOutByMe = RelationPanelTreeTableWrapper.checkoutByMe(
                app, parent);
        boolean isCo = parent.fuzzyGet("checkoutby") != null;
        // For example, event 5 with the parent checked out by this user and an accepted origin
        // gives isBom(); EVENT_LINK on a checked-out parent gives false.
        if (eventOK && checkOutByMe && !isLinkEvent &&
            !isWhereUsedEvent && originsOK)
            return isBOM;

        else if (isLinkEvent && !isCo)
            return isBOM;

        else if (isLinkEvent && isCo)
            return false;
        return false;
    }

    public static boolean verifyOrigins(Application app, String origin) {
        // The parameter defaults to "true". Boolean(String) reads any value other than a
        // case-insensitive "true" as false, and in that case the origin must equal the session's
        // database ID, ignoring case.
        boolean flag = new Boolean(app.uif.
                                   getParameter("ALLOW_BOM_EDITING_FROM_ANY_ORIGIN",
                "true")).booleanValue();
        if (!flag)
            return app.session.databaseID.equalsIgnoreCase(origin);
        return true;
    }

    public static boolean verifyEvent(int event) {
        // Accepts events 2, 5 and 4 as well as EVENT_LINK.
        return (event == 2 ||
                event == 5 ||
                event == 4 ||
                event == DMSConstants.EVENT_LINK);
    }

    /**
     * Compares the parent's checkoutby value, parsed as an integer, with the current user key. A
     * missing entry, a null value or a non-numeric value gives false, the last also being logged.
     */
    private static boolean checkoutByMe(Application app, RavaRavaDataData rrdd) {
        RavaData rd = rrdd.fuzzyGet("checkoutby");
        try {
            if (rd == null)
                return false;
            if (rd.getSearchValue() == null)
                return false;
            return Integer.parseInt(rd.getSearchValue()) == app.getUserKey();
        } catch (Exception e) {
            Log.e("JavaUI", 10, "Error reading userkey ", e);
            return false;
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The value is converted under the column's name. A "SeaCri_LinkObj." prefix is renamed,
        // so "SeaCri_LinkObj.Qty" is stored as "link.Qty".
        RavaData val = RavaData.objectToRavaData(aValue,
                getColumnName(columnIndex));
        if (val != null && val.getName() != null &&
            val.getName().toLowerCase().startsWith(
                "SeaCri_LinkObj.".toLowerCase())) {
            val.setName("link." +
                        val.getName().substring(
                    "SeaCri_LinkObj.".length()));
        }
        // Only names starting with "link." (case-sensitive) are stored; values for other columns
        // are dropped without notice.
        if (val == null || val.getName() == null ||
            !val.getName().startsWith("link.")) {
            return;
        }
        // The value is added to the row, and the row is then flagged modified with its added and
        // removed flags cleared. rowChanged runs last, so the view refreshes after the flags are
        // set.
        getRow(rowIndex).add(val);
        getRow(rowIndex).setAttribute("removed", null);
        getRow(rowIndex).setAttribute("added", null);
        getRow(rowIndex).setAttribute("modified", "true");
        rowChanged(rowIndex);
    }

    public RavaRavaDataData getAdded() {
        // Rows flagged added and rows flagged modified are merged under the name "added". An added
        // row that was later edited shows up once, through its modified flag, because setValueAt
        // clears added.
        RavaRavaDataData added = mediator.getByAttribute("added", "added",
                "true");
        added.append(mediator.getByAttribute("modified", "modified", "true"));
        added.setName("added");
        return added;
    }

    public RavaRavaDataData getRemoved() {
        // Rows marked for removal are deleted from the tree
        RavaRavaDataData rrddMarked = mediator.getByAttribute(
                "marked_for_removal", "marked_for_removal",
                "true", false);
        // Each marked row is deleted on its own; a failure is logged and the remaining rows are
        // still deleted.
        if (rrddMarked != null && rrddMarked.size() > 0) {
            Iterator<String> iter = rrddMarked.getRavaRavaDataDataNames();
            while (iter.hasNext()) {
                String s = iter.next();
                try {
                    deleteRow((RavaRavaDataData)rrddMarked.get(s));
                } catch (Exception e) {
                    Log.e("JavaUI", 10, "Unable to remove rows", e);
                }
            }
        }
        // Only after the marked rows are deleted are the rows flagged removed collected and
        // returned.
        RavaRavaDataData rrddRemoved = mediator.getByAttribute(
                "removed", "removed", "true");
        return rrddRemoved;

    }

    public void setAllowAttributeEditing(boolean b) {
        this.allowAttributeEditing = b;
    }

    public void setAllowLinkEditing(boolean b) {
        this.allowLinkEditing = b;
    }

    public boolean isLinkEditingAllowed() {
        return allowLinkEditing;
    }

    public boolean idExists(String id) {
        // Requires the tree table model to be an RRDDTreeTableModel; any other model throws
        // ClassCastException.
        return ((RRDDTreeTableModel)this.treeTableModel).idExists(id);
    }

    public boolean allowRelationRemove(RavaRavaDataData rrdd) {
        // Removing a relation needs both link editing turned on and an editable link class.
        return this.isLinkEditingAllowed() &&
               this.isEditableClass(rrdd.getLink());
    }

    /**
     * Overridden with an empty body, so calling it on this wrapper does nothing.
     */
    protected void pokeSelectionListeners() {

    }

    public String getHighLightText() {
        return relationPanel.getHighLightText();
    }

    /**
     * Reads the class key from ClassKey, or from SeaCri_ClassKey if that is missing. If both are
     * missing or the value is not numeric, the stack trace is printed and the result is false. A
     * positive key must match a cached LinkType whose rules pass, -1001 is always editable, and
     * any other key is not.
     */
    private boolean isEditableClass(RavaRavaDataData link) {
        if (link == null)
            return false;
        RavaIntegerData rid = null;
        try {
            RavaData data = link.fuzzyGet("ClassKey");
            if (data == null)
                data = link.fuzzyGet("SeaCri_ClassKey");
            rid =
                    new RavaIntegerData("ClassKey",
                                        Integer.parseInt(data.getSearchValue()));
        } catch (Exception e) {
            e.printStackTrace();
            rid = null;
        }
        if (rid != null) {
            int classKey = rid.getIntValue();
            if (classKey > 0) {
                try {
                    if (LINK_TYPES == null) {
                        getPossibleLinkTypes();
                    }
                    // Types are scanned in order, and the first matching type whose rules pass
                    // returns true; a match whose rules fail does not stop the scan.
                    for (int x = 0; x < LINK_TYPES.length; x++) {
                        LinkType lt = LINK_TYPES[x];
                        if (classKey == lt.getKey()) {
                            // Event 2 alone is enough for a matching type. Otherwise, with an
                            // event in the parent-lock set, any one of three cases passes: the
                            // type does not lock the parent and the document is not checked out;
                            // the type locks the parent and the current user holds the checkout;
                            // or the type does not lock the parent, the event is not EVENT_LINK
                            // and the current user holds the checkout.
                            if (relationPanel.event == 2) {
                                return true;
                            }
                            if (!lt.getCD().getLockParent() && //lock parent not set
                                checkParentLockEvent() &&
                                relationPanel.dfm.getDocument().
                                getCoBy() == null) { //not checked out
                                return true;
                            }
                            if (lt.getCD().getLockParent() && //lock parent set
                                checkParentLockEvent() &&
                                relationPanel.checkoutByMe()) { //checked out by user
                                return true;
                            }
                            if (!lt.getCD().getLockParent() && //lock parent not set
                                checkParentLockEvent() &&
                                relationPanel.event != DMSConstants.EVENT_LINK &&
                                relationPanel.checkoutByMe()) { //checked out by user
                                return true;
                            }
                        }
                    }
                    // No matching type, or no matching type whose rules pass, means the class is
                    // not editable.
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else if (classKey == -1001) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same event set as verifyEvent, but read from the attached panel's event.
     */
    private boolean checkParentLockEvent() {
        return
                relationPanel.event == 2 ||
                relationPanel.event == 5 ||
                relationPanel.event == 4 ||
                relationPanel.event == DMSConstants.EVENT_LINK;
    }

    /**
     * Loads the list once. If loading fails, it becomes an empty array, which is never reloaded
     * because it is no longer null, so later lookups find no type.
     */
    private void getPossibleLinkTypes() {
        try {
            if (this.LINK_TYPES == null)
                this.LINK_TYPES = app.getPossibleLinkTypes();
        } catch (Exception e) {
            e.printStackTrace();
            LINK_TYPES = new LinkType[]{

            };
        }
    }

    public void deleteRow(RavaRavaDataData rrdd) throws Exception {
        mediator.deleteRow(rrdd);
    }

    /**
     * Gives the table component's handler, not the header table's.
     */
    public TransferHandler getTransferHandler() {
        return rpthTableComponent;
    }

    /*
     *  If value true glass pane will be activated
     */
    public void toggleGlassPane(boolean activate) {

        // true activates the panel's glass pane and false deactivates it.
        if (activate)
            relationPanel.dfm.activateGlassPane();
        else
            relationPanel.dfm.deActivateGlassPane();
    }

    public MessagesController getMessagesController() {
        return relationPanel.dfm.getMessageController();
    }

    public void stopCellEditing() {
    }
}
