/*
 * Shows and edits the relations of one document as a Swing tree table, with a row-header table
 * that scrolls vertically with the main table. A top bar holds a document-id field with add and
 * replace buttons, a grid-view selector, a relation filter and a quick search. setRRDD loads the
 * child rows from a stylesheet or a database search, then sorts and refreshes the model. Edit
 * methods first check the flags that setUpEditing sets on the wrapper, then hand the work to the
 * inner MyRelationHandlerPanel, which puts each new child straight under the root. The
 * broken-relation checks read the class held in cd, so classChanged must have run before them.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.treetable.RelationPanelTreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.search.BookmarksMenu;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaRavaDataDataTreeTableModel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.RavaDataExecutor;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solrivex.util.Log;

public class RelationPanel extends JPanel
{
    /**
     * Class data set by classChanged; it is passed to every add call and dereferenced by
     * isRelationOk, so a null value makes the broken-relation checks throw.
     */
    private ClassData cd;
    private Application app;
    /**
     * Supplies the application, the shown document, its configuration and the message display that
     * this panel uses throughout.
     */
    public DocFrameMediator dfm;
    /**
     * Used both as the name of the data saved by saveState and as its bookmark key.
     */
    private String searchName = "Relations";
    /**
     * Column name under which setRRDD stores the parsed document key on the root data, next to
     * DocKey.
     */
    private String wantedColumn = "SeaCri_DocKey";
    private String wantedClassKey = "SeaCri_ClassKey";
    private RelationPanelTreeTableWrapper wrapper;
    /**
     * Trigger event code from the constructor; checked with wrapper.verifyEvent and compared with
     * the literal codes 2, 4 and 5 in setRRDD, getRemoved and checkLock.
     */
    public int event;
    private HashMap defaultValues;
    /**
     * Static counter shared by every instance; it starts at -1000000 and only counts down, so the
     * keys it hands out stay negative.
     */
    private static int KEY_SEQUENCE = -1000000;
    private RavaDataExecutor rdExecutor;
    private RavaPanel topPanel;
    private RavaPanel addReplacePanel;
    private GridViewPanel gridViewComponent;
    private QuickSearchPanel quickSearchPanel;
    /**
     * Receives every add, replace and remove request from this panel; it is created last in the
     * constructor, after the editing flags are set.
     */
    private MyRelationHandlerPanel relationHandler;

    public RelationPanel(DocFrameMediator dfm, int triggerEvent)
    {
        // The application is taken from the mediator before anything else because the wrapper and
        // every sub-panel below need it.
        app = dfm.getApplication();
        this.dfm = dfm;
        event = triggerEvent;
        wrapper = new RelationPanelTreeTableWrapper(app, this);
        // The header table sits in its own viewport, used as the row header, so it stays fixed
        // when the main table scrolls sideways.
        JViewport jv = new JViewport();
        jv.setView(wrapper.getHeaderTableComponent());
        jv.setPreferredSize(wrapper.getHeaderTableComponent().getMaximumSize());
        // The wrapper keeps this header viewport's size in step with the header table.
        wrapper.initJVSizeListener(jv);
        JScrollPane rttSP = new JScrollPane(wrapper.getTableComponent());
        rttSP.setRowHeader(jv);
        rttSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        rttSP.setCorner(JScrollPane.UPPER_LEFT_CORNER, wrapper.getHeaderTableComponent().getTableHeader());
        // The upper-right corner button opens the frame for adding a bookmark.
        rttSP.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new RavaButton("...")
        {

            public void actionPerformed(ActionEvent e)
            {
                BookmarksMenu.showAddFrame(RelationPanel.this.app);
            }
        });
        rttSP.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new RavaButton(">")
        {

            private int LastScrolled = -1;

            public void actionPerformed(ActionEvent e)
            {
            }
        });
        rttSP.setTransferHandler(wrapper.getTransferHandler());
        rttSP.setVisible(true);
        // Only the row header's vertical offset is copied to the main viewport, so horizontal
        // scrolling of the main table stays independent. The copy runs only in this direction,
        // from header to main.
        rttSP.getRowHeader().addChangeListener(new ChangeListener()
        {
            // The main viewport is captured once, when the listener is built; later calls reuse
            // that same viewport object.
            JViewport main = rttSP.getViewport();

            public void stateChanged(ChangeEvent e)
            {
                // Sync the scroll pane scrollbar with the row header
                Point header_pt = ((JViewport) e.getSource()).getViewPosition();
                Point main_pt = main.getViewPosition();
                // Setting the position only when the offsets differ avoids a needless
                // setViewPosition call when both already match.
                if (header_pt.y != main_pt.y)
                {
                    main_pt.y = header_pt.y;
                    main.setViewPosition(main_pt);
                }
            }
        });
        defaultValues = new HashMap();
        ObjectDataPopup odp = new ObjectDataPopup(app);
        rdExecutor = new RavaDataExecutor(odp);

        addReplacePanel = new RavaPanel(new GridLayout(1, 0));
        AddReplacePanel arp = new AddReplacePanel(this);
        addReplacePanel.add(arp);
        // The add/replace bar is switched off when the wrapper rejects the trigger event, so no
        // relation can be typed in for that event.
        if (!wrapper.verifyEvent(event))
            arp.setEnabled(false);
        // Fallback grid view name used when asking the active workspace throws; the exception is
        // printed and construction goes on.
        String gridViewName = "GridView_Default";
        try
        {
            gridViewName = ((app.mainFrame.getActiveWorkSpace()).getCurrentGridViewName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The mediator gets the grid view before the grid-view panel is built with the same name,
        // so both start out in agreement.
        wrapper.getTreeTableMediator().setGridView(gridViewName);
        RavaPanel quickAccessAndFilters = new RavaPanel(new BorderLayout());
        quickAccessAndFilters.add(addReplacePanel, BorderLayout.WEST);

        quickAccessAndFilters.add(getFilterAndGridViewPanel(gridViewName, app, wrapper), BorderLayout.EAST);

        topPanel = new RavaPanel(new BorderLayout());
        quickSearchPanel = new QuickSearchPanel(wrapper);
        quickSearchPanel.addActionListener(wrapper.getHighlightActionListener());
        topPanel.add(quickSearchPanel, BorderLayout.EAST);
        topPanel.add(quickAccessAndFilters, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(rttSP, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);
        // Runs after the wrapper exists and before the handler is built, because it writes the
        // wrapper's editing flags.
        setUpEditing();
        RelationHandlerPanel.CacheProvider cp = new RelationHandlerPanel.CacheProvider(app);
        relationHandler = new MyRelationHandlerPanel(app, wrapper);

    }

    /**
     * Clears both editing flags, then grants them in one of three cases. First: the event is
     * accepted, it is not a link or where-used event, and the origins pass. Second: a link event
     * where no other user holds the checkout. Third: a link event where the document is not
     * checked out. Each granted case turns link editing on and makes attribute editing follow the
     * BOM session check.
     */
    public void setUpEditing()
    {
        try
        {
            boolean eventOK = wrapper.verifyEvent(event);
            boolean originsOK = wrapper.verifyOrigins(app, dfm.getDocument().getOrigin());
            boolean isBOM = app.layer.layer4.isBOMSession(app.session);
            boolean isWhereUsedEvent = dfm.config.isWhereUsedEvent();
            boolean isLinkEvent = (event == DMSConstants.EVENT_LINK);
            boolean coByMe = checkoutByMe();
            // True only when someone other than the current user holds the checkout. If nobody
            // holds it, or the current user does, it is false and a link event gets editing in the
            // second branch.
            boolean isCo = !coByMe && dfm.getDocument().getCoBy() != null;
            // Both flags are reset first, so a case that grants nothing leaves editing off rather
            // than keeping earlier values.
            wrapper.setAllowAttributeEditing(false);
            wrapper.setAllowLinkEditing(false);

            if (eventOK && !isLinkEvent && !isWhereUsedEvent && originsOK)
            {
                Log.log("JavaUI", 10, "Link and attribute editing allowed");
                wrapper.setAllowAttributeEditing(isBOM);
                wrapper.setAllowLinkEditing(true);
            }
            else if (isLinkEvent && !isCo)
            {
                Log.log("JavaUI", 10, "Link and attribute editing allowed");
                wrapper.setAllowAttributeEditing(isBOM);
                wrapper.setAllowLinkEditing(true);
            }
            else if (isLinkEvent && !dfm.getDocument().isCo())
            {
                Log.log("JavaUI", 10, "Link editing allowed, attribute editing "
                        + (isBOM ? "allowed" : "not allowed") + " in " + DMSConstants.EVENT_LABELS[event] + " event");
                wrapper.setAllowAttributeEditing(isBOM);
                wrapper.setAllowLinkEditing(true);
            }
            else
                Log.log("JavaUI", 10, "link and link attribute editing forbidden");
        }
        catch (RemoteException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Compares the checkout holder's user key with the current user's key using ==; a document
     * with no holder gives false.
     */
    public boolean checkoutByMe()
    {
        return ((dfm.getDocument().getCoBy() != null) && (dfm.getDocument().getCoBy().userKey == app.getUserKey()));
    }

    public TreeTableMediator getTreeTableMediator()
    {
        return wrapper.getTreeTableMediator();
    }

    /**
     * Makes rrdd the tree root and stores its document key as an integer under two names. It then
     * fills the children from a stylesheet or a search, adds work-copy children for event 5 and
     * runs the executor over the root. Any exception inside is printed and loading stops, but the
     * sort and refresh after the try still run.
     */
    public void setRRDD(RavaRavaDataData rrdd, int event, Document d)
    {
        try
        {
            wrapper.setRoot(rrdd);
            RavaData rd = rrdd.get("DocKey");
            String sDocKey = rd.getSearchValue();
            int docKey = -1;
            // A null, empty or literal "null" search value keeps docKey at -1. A value such as
            // "42" parses to 42, and a non-numeric value throws into the outer catch.
            if ((sDocKey != null) && (sDocKey.length() > 0) && !sDocKey.equals("null"))
            {
                docKey = Integer.parseInt(sDocKey);
            }
            rrdd.add(new RavaIntegerData(wantedColumn, docKey));
            rrdd.add(new RavaIntegerData("DocKey", docKey));
            // Stylesheet loading applies only when the configuration flag is set and the event is
            // 4 or 2; the model is emptied first so the stylesheet links replace the old rows.
            if (dfm.config.DOC_DATA_FROM_XSL && ((event == 4) || (event == 2)))
            {
                wrapper.getTreeTableModel().removeAll();
                RRDDSetter.linksFromStylesheet(app, rrdd, event, d, wrapper.getTreeTableMediator(), RRDDSetter.LINK_DIRECTION_CHILD);
            }
            else
            {
                log("No links from stylesheet. Going for DB");

                RavaRavaDataData sac = new RavaRavaDataData("Criteria");
                // The criteria are built so that entries with the same name may repeat, and the
                // single entry asks for objects linked to docKey.
                sac.setAcceptSameName(true);
                sac.add(new RavaIntegerData("SeaCri_LinkTo", "" + docKey));

                RavaRavaDataData sah = new RavaRavaDataData("Headers");
                // The header list starts with the class key column at -1, followed by the
                // mediator's wanted columns; a null column array adds nothing more.
                sah.add(new RavaIntegerData("SeaCri_ClassKey", -1));

                String[] cols = wrapper.getTreeTableMediator().getWantedColumns();
                for (int i = 0; cols != null && i < cols.length; i++)
                {
                    sah.add(new RavaStringData(cols[i]));
                }
                SearchArguments sa = new SearchArguments(sac, sah);
                RRDDSetter.searchAndAddChildData(app, sa, null, event, wrapper.getTreeTableMediator(), RRDDSetter.LINK_DIRECTION_CHILD,
                        rrdd, null);
            }

            // For event 5 with work-copy data turned on, each child in the document's
            // updatedChilds list goes straight under the root; a null list is skipped.
            if (dfm.config.DOC_DATA_FROM_WORK_COPY && event == 5)
            {
                RavaRavaDataData added = d.getDocumentData().updatedChilds;
                for (int x = 0; added != null && x < added.size(); x++)
                {
                    wrapper.getTreeTableMediator().addChildToRoot((RavaRavaDataData) added.get(x));
                }
                RavaRavaDataData removed = d.getDocumentData().removedChilds;
                for (int x = 0; removed != null && x < removed.size(); x++)
                {
                    log("REMOVING " + (RavaRavaDataData) removed.get(x));
                    log("Wait a minute, this operation has not been implemented...");
                    int i = (1/0);
                }
            }
            // The executor runs over the root after all children are added, so it sees the full
            // set of rows.
            rdExecutor.execute(rrdd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // These run outside the try, so the table is sorted and refreshed even when loading failed
        // part way.
        wrapper.getTreeTableMediator().sort();
        wrapper.modelChanged();
    }

    public void removeTableFromHash()
    {
    }

    /**
     * Returns the wrapper's added-relations list and logs its dump; the list is not copied.
     */
    public RavaRavaDataData getAdded()
    {
        RavaRavaDataData ret = wrapper.getAdded();
        log(ret.dump());
        return ret;
    }

    /**
     * For event 4, an entry named PREVENT_AUTOMATIC_COPYING_OF_CHILDREN is appended to the
     * wrapper's removed list before it is logged and returned.
     */
    public RavaRavaDataData getRemoved()
    {
        RavaRavaDataData ret = wrapper.getRemoved();
        if (event == 4)
            ret.add(new RavaRavaDataData("PREVENT_AUTOMATIC_COPYING_OF_CHILDREN"));
        log(ret.dump());
        return ret;
    }

    /**
     * Builds a two-row grid, with the grid-view selector above the relation filter, both bound to
     * the given wrapper's mediator. It also stores the selector in gridViewComponent.
     */
    public RavaPanel getFilterAndGridViewPanel(String initialGridName, Application app, TreeTableWrapper wrapper)
    {
        RavaPanel ret = new RavaPanel();
        RavaGridLayout rgl = new RavaGridLayout(2, 1, 0, 0);
        rgl.widthStretch = true;
        rgl.widthOverflow = false;
        ret.setLayout(rgl);
        gridViewComponent = new GridViewPanel(wrapper.getTreeTableMediator(), initialGridName);
        ret.add(gridViewComponent);
        ret.add(new RelationFilterPanel(app, wrapper.getTreeTableMediator()));
        ret.setQuickAccessToolbar(true);
        return ret;
    }

    public void classChanged(ClassData cd)
    {
        this.cd = cd;
    }

    public static void log(String s)
    {
        System.out.println("[RelationPanel] " + s);
    }

    /**
     * Decides whether a row's relation may be removed, using its link data. It returns true when
     * there is no link data, when the class key is zero or less, and when the link type is unknown
     * or found without a failing lock check. It returns false when no class key can be read, when
     * checkLock refuses, or when the cache lookup throws.
     */
    public boolean allowRelationRemove(RavaRavaDataData rrdd)
    {
        log("RRDD from remove event: " + rrdd.dump());
        RavaRavaDataData rrddLink = rrdd.getLink();
        if (rrddLink != null)
        {
            RavaIntegerData rid = null;
            try
            {
                // The class key is read as integer data under ClassKey, then under
                // SeaCri_ClassKey. If a cast fails because it is stored as text, the catch reads
                // it as string data instead; for example, the text "12" becomes integer data 12.
                rid = (RavaIntegerData) rrddLink.get("ClassKey");
                if (rid == null)
                {
                    rid = (RavaIntegerData) rrddLink.get("SeaCri_ClassKey");
                }
            }
            catch (Exception e)
            {
                RavaStringData rsd = (RavaStringData) rrddLink.get("ClassKey");
                if (rsd == null)
                {
                    rsd = (RavaStringData) rrddLink.get("SeaCri_ClassKey");
                }
                if (rsd != null)
                    rid = new RavaIntegerData("ClassKey", new Integer(rsd.getSearchValue()));
            }
            if (rid == null)
            {
                log("no link class");
                return false;
            }
            int linkKey = rid.getIntValue();
            if (linkKey > 0)
            {
                try
                {
                    // The link-type list is fetched from the application cache with the key
                    // "-1,-1". Only a matching type whose class data asks to lock the parent goes
                    // through checkLock, which shows its own error.
                    LinkType[] plt = (LinkType[]) app.cache.get("RelationHandler_LinkType", "-1,-1");
                    boolean found = false;
                    for (int i = 0; i < plt.length; i++)
                    {
                        if (plt[i].getKey() == linkKey)
                        {
                            LinkType lt = plt[i];
                            if (lt.getCD().getLockParent())
                            {
                                if (!relationHandler.checkLock(rrdd, true))
                                    return false;
                            }
                            found = true;
                            log("link ok");
                            break;
                        }
                    }
                    // A link type not found in the list is only logged, and removal is still
                    // allowed.
                    if (!found)
                    {
                        log("unknown link type");
                    }
                    return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saves an empty data object named after searchName as a single bookmark under the same name.
     */
    public void saveState()
    {
        RavaRavaDataData rrdd = new RavaRavaDataData(searchName);
        Application.ApplicationBookmarkable.addSingleBookmark(searchName, rrdd);
    }

    public void stopEditing()
    {
    }

    /**
     * Returns the current value, then decrements it: the first call gives -1000000 and the next
     * gives -1000001.
     */
    public static int getNextKeySequence()
    {
        return KEY_SEQUENCE--;
    }

    /**
     * Does nothing when link editing is off. Otherwise it resets the handler's static
     * apply-for-all choice so an earlier batch's answer does not carry over, adds every id, and
     * shows any unresolved ids in one error dialog.
     */
    public void addNodes(String[] ids) throws Exception
    {
        if (!wrapper.isLinkEditingAllowed())
            return;
        RelationHandlerPanel.applyForAllB = false;
        String[] err = addNodes(ids, true);
        if (err != null)
        {
            // The glass pane is raised around the message so the frame stays blocked while the
            // error is shown.
            dfm.activateGlassPane();
            dfm.getMessageController().showException(new AuricException(60105, err));
            dfm.deActivateGlassPane();
        }
    }

    /**
     * Searches for each id in turn and hands every found key set to the handler, passing latestRev
     * on. Unresolved ids are gathered one per line. Returns null when every id resolves, including
     * for an empty array.
     */
    private String[] addNodes(String[] ids, boolean latestRev) throws Exception
    {
        StringBuffer sbErr = null;
        int errs = 0;
        for (int x = 0; x < ids.length; x++)
        {
            RavaRavaDataData[] keys = RRDDSetter.searchObject(app, ids[x], true, null, wrapper.getTreeTableMediator().getHeadersForSearch());
            if (keys != null)
            {
                relationHandler.addRelations(null, keys, latestRev, false, cd);
            }
            else
            {
                if (sbErr == null)
                    sbErr = new StringBuffer();
                errs++;
                sbErr.append(ids[x] + "\n");
            }
        }
        String[] param;
        if (sbErr != null)
        {
            // Up to 19 failures come back as one newline-separated string of the ids; 20 or more
            // come back only as a count, such as "25 Errors".
            if (errs < 20)
                param = new String[]
                {
                    sbErr.toString()
                };
            else
                param = new String[]
                {
                    errs + " Errors"
                };
            return param;
        }
        return null;
    }

    public RavaRavaDataData getSearchSelect(RavaData rd) throws Exception
    {
        return relationHandler.getSearchSelect(rd);
    }

    public void close()
    {
    }

    public void setEnabled(boolean b)
    {
    }

    /**
     * Replaces every selected row with a copy of replacee. A null replacee is only logged. The
     * selection is read before the rows are deleted from the model, because the deletion empties
     * it.
     */
    public void replaceSelectedRelations(RavaRavaDataData replacee) throws Exception
    {
        if (replacee == null)
        {
            log("Replacing object not found");
            return;
        }
        // The name is cleared so the added copies are not tied to whatever name the search result
        // carried.
        replacee.setName(null);
        RavaRavaDataData[] selectedRows = wrapper.getSelectedRows();
        // When link editing is off, the method returns before anything is deleted, so the table
        // stays unchanged.
        if (!wrapper.isLinkEditingAllowed())
        {
            log("Link editing not allowed");
            return;
        }
        RelationHandlerPanel.applyForAllB = false;
        wrapper.getTreeTableMediator().deleteSelectedRowsFromModel();
        for (RavaRavaDataData rrdd : selectedRows)
        {
            // Each old row's link data is copied onto replacee before a copy of replacee is added.
            // Three selected rows therefore yield three new rows, each carrying one of the old
            // links.
            replacee.setLink((rrdd.getLink() != null) ? rrdd.getLink().copy() : null);
            relationHandler.addRelations(null, new RavaRavaDataData[]
            {
                replacee.copy()
            }, false, false, cd);
            wrapper.getTreeTableMediator().sort();
        }
    }

    /**
     * Looks up the object for the key first, and throws before any row is deleted if it is
     * missing.
     */
    public void replaceSelectedRelations(int key) throws Exception
    {
        RavaRavaDataData replacee = getSelectedReplacee(key);
        replaceSelectedRelations(replacee);
    }

    /**
     * Searches for one object with the given key under the criterion Dockey, using the mediator's
     * wanted columns as headers. It takes the first result or throws when there is none.
     */
    private RavaRavaDataData getSelectedReplacee(int key) throws Exception
    {
        String[] sa = wrapper.getTreeTableMediator().getWantedColumns();
        RavaRavaDataData headers = new RavaRavaDataData("headers");
        for (String s : sa)
            headers.add(new RavaStringData(s));
        RavaRavaDataData criteria = new RavaRavaDataData("criteria");
        criteria.add(new RavaIntegerData("Dockey", key));
        Enumeration enume = SearchAdapter.search(app, criteria, headers, 1, true);
        RavaRavaDataData replacee = null;
        if (enume.hasMoreElements())
        {
            replacee = (RavaRavaDataData) enume.nextElement();
        }
        if (replacee == null)
            throw new Exception("Unable to find replacing object " + key);
        return replacee;
    }

    /**
     * Single-row form of the replacement: there is no permission check and no deletion here, and a
     * null replacee does nothing. The old row's link is copied over, and the handler is called
     * with its fourth argument true.
     */
    public void replaceSelectedRelation(RavaRavaDataData replacee, RavaRavaDataData selectedRow) throws Exception
    {
        if (replacee != null)
        {
            replacee.setName(null);
            replacee.setLink((selectedRow.getLink() != null) ? selectedRow.getLink().copy() : null);
            relationHandler.addRelations(null, new RavaRavaDataData[]
            {
                replacee.copy()
            }, false, true, cd);
            wrapper.getTreeTableMediator().sort();
        }
    }

    /**
     * Deletes all selected rows from the model first. Then, for each row, it asks the document
     * module for the key of "<docid>.[LAST]" (for example "A100.[LAST]") and adds that revision
     * with the old row's link. Rows already deleted stay deleted if a later lookup throws.
     */
    public void replaceSelectedWithLatestRevision() throws Exception
    {
        RavaRavaDataData[] selectedRows = wrapper.getSelectedRows();
        wrapper.getTreeTableMediator().deleteSelectedRowsFromModel();
        for (int row = 0; selectedRows != null && selectedRows.length > row; row++)
        {
            int lastRev = app.layer.layer4.getDocumentModule().getDocKey(app.session,
                    "" + selectedRows[row].fuzzyGet("docid") + ".[LAST]");
            log("last rev: " + lastRev);
            replaceSelectedRelation(getSelectedReplacee(lastRev), selectedRows[row]);
        }
    }

    /**
     * Does nothing when link editing is off; otherwise it resets the apply-for-all choice and
     * passes ignoreLinks to the handler as its third argument.
     */
    public void addRelations(RavaRavaDataData[] rrdd, boolean ignoreLinks) throws Exception
    {
        if (!wrapper.isLinkEditingAllowed())
        {
            log("Link editing not allowed");
            return;
        }
        RelationHandlerPanel.applyForAllB = false;
        relationHandler.addRelations(null, rrdd, ignoreLinks, false, cd);
    }

    public RavaRavaDataData getAddFromClipboardRRDD() throws Exception
    {
        return relationHandler.getAddFromClipboardRRDD();
    }

    public RavaRavaDataData getAddFromOtherDisplaysRRDD()
    {
        return relationHandler.getAddFromOtherDisplaysRRDD();
    }

    public void removeSelectedRelations() throws Exception
    {
        relationHandler.removeSelectedRelations();
    }

    /**
     * The quick-search criteria double as the text the table highlights.
     */
    public String getHighLightText()
    {
        return quickSearchPanel.getCriteria();
    }

    /**
     * Counts broken relations
     * @return 0 if all ok.
     */
    public int getBrokenRelations() throws Exception
    {
        // Runs isRelationOk over every row gathered from the model and sums its results, which
        // counts one per broken row. A total of zero also clears any marked_for_removal attributes
        // left by an earlier handleBrokenRelations.
        ArrayList<RavaRavaDataData> al = new ArrayList<RavaRavaDataData>();
        wrapper.getTreeTableModel().getAll(al);
        RavaRavaDataData child;
        int broken = 0;
        for (Iterator<RavaRavaDataData> iter = al.iterator(); iter.hasNext();)
        {
            child = iter.next();
            broken += isRelationOk(child);
        }
        if (broken == 0)
        {
            Log.log("JavaUI", 10, "All relations ok. Remove remaining marks");
            removeMarks();
        }
        return broken;
    }

    /**
     * Returns 1 for a broken relation and 0 otherwise. Only rows at level "0" are checked, and a
     * negative class key counts as fine. The cache key pairs the current class with the row's
     * class; a class key of 7 and a row class of 12 give "7,12". A null or empty link-type list
     * means broken.
     */
    private int isRelationOk(RavaRavaDataData rrdd) throws Exception
    {
        if (!rrdd.getAttribute("level").equals("0"))
        {
            return 0;
        }
        int to = RavaIntegerData.getInt(rrdd.fuzzyGet("classkey"));
        if (to < 0)
        {
            return 0;
        }
        LinkType[] lts = (LinkType[]) app.cache.get("RelationHandler_LinkType", cd.getKey() + "," + to);
        if (lts == null || lts.length == 0)
            return 1;
        return 0;
    }

    /**
     * Works over the list filled by getAll, so deleting a row from the model does not disturb the
     * loop. A broken row is either marked with marked_for_removal="true" or deleted through the
     * wrapper, depending on onlyMark. A row that is fine has its mark cleared.
     */
    public void handleBrokenRelations(boolean onlyMark) throws Exception
    {
        ArrayList<RavaRavaDataData> al = new ArrayList<RavaRavaDataData>();
        wrapper.getTreeTableModel().getAll(al);
        RavaRavaDataData child;
        for (Iterator<RavaRavaDataData> iter = al.iterator(); iter.hasNext();)
        {
            child = iter.next();
            if (isRelationOk(child) > 0)
            {
                if (onlyMark)
                    child.setAttribute("marked_for_removal", "true");
                else
                    wrapper.deleteRow(child);
            }
            else
            {
                child.setAttribute("marked_for_removal", null);
            }
        }
    }

    /**
     * Sets marked_for_removal to null on every row in the model, whether it was marked or not.
     */
    public void removeMarks() throws Exception
    {
        ArrayList<RavaRavaDataData> al = new ArrayList<RavaRavaDataData>();
        wrapper.getTreeTableModel().getAll(al);
        RavaRavaDataData child;
        for (Iterator<RavaRavaDataData> iter = al.iterator(); iter.hasNext();)
        {
            child = iter.next();
            child.setAttribute("marked_for_removal", null);
        }
    }

    /**
     * A RavaAction that also carries whether link data should be ignored; the one-argument
     * constructor sets this to false.
     */
    private class RelationRavaAction extends RavaAction
    {

        private boolean ignoreLinkDatas = false;

        public RelationRavaAction(String s)
        {
            this(s, false);
        }

        public RelationRavaAction(String s, boolean ignoreLinkDatas)
        {
            super(s);
            this.ignoreLinkDatas = ignoreLinkDatas;
        }

        public boolean shouldIgnoreLinkDatas()
        {
            return ignoreLinkDatas;
        }
    } // end inner class;
    /**
     * Lets the user type a document id. Each key release searches for it, stores the match in rrdd
     * and enables the add and replace buttons only while a match is found. Every button action
     * runs on a new thread and reads rrdd as it stands when the thread runs.
     */
    private class AddReplacePanel extends RavaPanel
    {

        private RelationPanel rp;
        private JTextField textField;
        private RavaRavaDataData rrdd;
        private RavaButton addButton;
        private RavaButton replaceButton;
        private RavaLabel lb;

        public AddReplacePanel(RelationPanel rp)
        {
            // A single-cell grid layout with fixed height and width, so the field and buttons keep
            // the sizes set in initComponents.
            RavaGridLayout layout = new RavaGridLayout(1, 1, 4, 5);
            layout.addHeight = false;
            layout.heightStretch = false;
            layout.widthStretch = false;
            setLayout(layout);
            setQuickAccessToolbar(true);
            this.rp = rp;
            initComponents();
            add(textField);
            add(addButton);
            add(replaceButton);
        }

        private void initComponents()
        {
            lb = new RavaLabel(" ");
            textField = new JTextField();
            textField.setForeground(Color.RED);
            textField.addKeyListener(new KeyListener()
            {

                public void keyReleased(KeyEvent e)
                {
                    // This Enter branch runs before objectIdExists is called for the same key
                    // release, so the add uses the match stored by an earlier keystroke. Any
                    // exception in the worker thread, including a missing match, is logged.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        // The add runs on a new thread and asks confirmDuplicate, using the
                        // match's docid and the class folder, before adding one relation with
                        // apply-for-all set to false.
                        new Thread()
                        {

                            public void run()
                            {
                                try
                                {
                                    RelationHandlerPanel.applyForAllB = false;
                                    if (relationHandler.confirmDuplicate(
                                                "" + AddReplacePanel.this.rrdd.fuzzyGet("seacri_docid"), cd.getFolder()))
                                        relationHandler.addRelation(null, AddReplacePanel.this.rrdd,
                                                new RavaBooleanData("GuiLbl_ApplyForAll", false), cd);
                                }
                                catch (Exception e)
                                {
                                    Log.e("JavaUI", 10, "Unable to add relation", e);
                                }
                            }
                        }.start();
                    }
                    if (objectIdExists(textField))
                    {
                        enableButtons(true);
                        textField.setForeground(Color.BLACK);
                    }
                    else
                    {
                        enableButtons(false);
                        textField.setForeground(Color.RED);
                    }
                }

                public void keyPressed(KeyEvent e)
                {
                }

                public void keyTyped(KeyEvent e)
                {
                }
            });
            // The match is copied before it is handed to the handler, so the added row does not
            // share the object that the next search replaces.
            addButton = new RavaButton("GuiBtn_AddRelation")
            {

                public void actionPerformed(ActionEvent e)
                {
                    new Thread()
                    {

                        public void run()
                        {
                            try
                            {
                                RavaRavaDataData[] rrdds = new RavaRavaDataData[]
                                {
                                    AddReplacePanel.this.rrdd.copy()
                                };
                                RelationHandlerPanel.applyForAllB = false;
                                relationHandler.addRelations(null, rrdds, false, false, cd);
                            }
                            catch (Exception e)
                            {
                                Log.e("JavaUI", 10, "Unable to add relation", e);
                            }
                        }
                    }.start();
                }
            };
            // Sends the current match to replaceSelectedRelations, which only logs when the match
            // is null.
            replaceButton = new RavaButton("GuiBtn_ReplaceRelation")
            {

                public void actionPerformed(ActionEvent e)
                {
                    new Thread()
                    {

                        public void run()
                        {
                            try
                            {
                                RelationPanel.this.replaceSelectedRelations(AddReplacePanel.this.rrdd);
                            }
                            catch (Exception ex)
                            {
                                Log.e("JavaUI", 10, "Unable to replace relations", ex);
                            }
                        }
                    }.start();
                }
            };
            addButton.setInQuickSearch(true);
            replaceButton.setInQuickSearch(true);
            // The field and both buttons share one height: the height of an empty label plus 6
            // pixels.
            textField.setPreferredSize(new Dimension(200, lb.getPreferredSize().height + 6));
            addButton.setPreferredSize(new Dimension(addButton.getPreferredSize().width + 10, lb.getPreferredSize().height + 6));
            replaceButton.setPreferredSize(new Dimension(replaceButton.getPreferredSize().width + 10, lb.getPreferredSize().height + 6));
            // Both buttons start disabled until a typed id finds a match.
            enableButtons(false);
        }

        private void enableButtons(boolean b)
        {
            addButton.setEnabled(b);
            replaceButton.setEnabled(b);
        }

        /**
         * Text that is empty or contains "*" returns false without searching and without changing
         * rrdd, so the earlier match stays stored. Otherwise it runs a one-result search on docid
         * and stores the result in rrdd, or null when nothing is found. An exception is printed,
         * gives false and leaves rrdd unchanged.
         */
        private boolean objectIdExists(JTextField source)
        {
            try
            {
                String s = source.getText().trim();
                if (s.length() <= 0)
                    return false;
                if (s.indexOf("*") >= 0)
                    return false;
                RavaRavaDataData criteria = new RavaRavaDataData("Criteria");
                RavaRavaDataData headers = RelationPanel.this.wrapper.getTreeTableMediator().getHeadersForSearch();
                criteria.add(new RavaStringData("docid", s));
                // Adds a boolean criterion named by entry 5 of the search name table, set to
                // "true".
                criteria.add(new RavaBooleanData(DMSConstants.SEARCH_DB_NAME[5], "true"));
                Enumeration enume = SearchAdapter.search(RelationPanel.this.app, criteria, headers, 1, true);
                boolean ret = false;
                if (enume.hasMoreElements())
                {
                    rrdd = (RavaRavaDataData) enume.nextElement();
                }
                else
                {
                    rrdd = null;
                    return false;
                }
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Handler bound to this panel's wrapper: addChild ignores the parent and always adds under the
     * root, and selectRelationClass reads the configuration. getModel and addToAdded throw
     * UnsupportedOperationException when called.
     */
    private class MyRelationHandlerPanel extends RelationHandlerPanel
    {
        public MyRelationHandlerPanel(Application app, TreeTableWrapper wrapper)
        {
            super(app, wrapper);
        }

        public void addChild(RavaRavaDataData parent, RavaRavaDataData child) throws Exception
        {
            RelationPanel.this.wrapper.getTreeTableMediator().addChildToRoot(child);
        }

        public RavaRavaDataDataTreeTableModel getModel()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void addToAdded(RavaRavaDataData rddd)
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Event 2 always passes. Otherwise the check passes only while the document is checked
         * out. When it fails and showError is set, the modal message is shown on a new thread, so
         * false is returned without waiting for it.
         */
        public boolean checkLock(RavaRavaDataData parent, boolean showError)
        {
            if (RelationPanel.this.event == 2)
                return true;
            if (!RelationPanel.this.dfm.getDocument().isCo())
            {
                if (showError)
                {
                    new Thread()
                    {
                        public void run()
                        {
                            AuricException e = new AuricException(60104);
                            e.setModal(true);
                            RelationPanel.this.dfm.activateGlassPane();
                            RelationPanel.this.dfm.getMessageController().showException(e);
                            RelationPanel.this.dfm.deActivateGlassPane();
                        }
                    }.start();
                }
                return false;
            }
            else
            {
                return true;
            }
        }

        public boolean selectRelationClass()
        {
            return RelationPanel.this.dfm.config.SELECT_RELATION_CLASS;
        }
    }
}
