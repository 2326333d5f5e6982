/*
 * Builds one search tab as a split pane, with a criteria area (the object data panel or a simple
 * search panel) on one side and a result area on the other, where a ribbon, quick access toolbar,
 * count, quick search, grid view and relation filter panels surround a tree table. The constructor
 * reads two configuration trees: confRRDD for this tab, and defaultRRDD for fallback values. It
 * wires a SearchController, ActionMediator, DocumentController, BookmarksMenu and TreeTableWrapper
 * together, and the order matters because the ribbon select and the wrapper must exist before the
 * toolbar, menus and mediator attach to them. Actions from the ribbon, menus, count panel and tree
 * table flow into the mediator, while search results flow from the SearchController into the tree
 * table mediator. Each call to getTabExtra counts down an optional autorun search. A static list
 * shared by every instance records which document keys each workspace holds in edit.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.layer5.control.CountListener;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableActionListener;
import com.sytaza.app.dms.layers.layer5.gui.components.ActionMediator;
import com.sytaza.app.dms.layers.layer5.gui.components.GridViewPanel;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPanel;
import com.sytaza.app.dms.layers.layer5.gui.components.QuickAccessToolbar;
import com.sytaza.app.dms.layers.layer5.gui.components.QuickSearchPanel;
import com.sytaza.app.dms.layers.layer5.gui.components.RelationFilterPanel;
import com.sytaza.app.dms.layers.layer5.gui.components.WorkspaceMessageFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaRavaDataDataTreeTableModel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.DynamicMenuProvider;
import com.sytaza.util.gui.OrientationChanger;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.gui.RavaTabs;
import com.sytaza.util.text.StringList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents the main workspace where the application will do most of
 * its work.
 */
public class WorkSpace extends JSplitPane implements ActionListener, RavaTabs.TabExtra, OrientationChanger {

    /**
     * Supplies the Application, the glass pane provider, the status bar and URL loading of
     * configuration trees.
     */
    private MainFrame mf;

    private ActionMediator mediator;

    /**
     * Per-tab configuration, which this class changes: fixBookmark stores a "bookmark" node in it
     * and getRRDDLayout adds to that node.
     */
    private RavaRavaDataData confRRDD;

    /**
     * Ribbon select, created inside getRibbon; the QuickAccessToolbar, the dynamic menu provider
     * and the mediator all use it after that.
     */
    private RavaSelect2 rs;

    private QuickAccessToolbar qat;

    /**
     * Number of getTabExtra calls left before the next autorun search; -1 when autorun_seconds is
     * not configured.
     */
    private int autorunCounter = -1;

    /**
     * Period the counter is reset to after each autorun search; values of 0 or less disable the
     * countdown in getTabExtra.
     */
    private int autorunSeconds = -1;

    /**
     * Result limit passed only to the periodic autorun search; it is 100 unless
     * autorun_max_search_limit is set.
     */
    private int maxSearchLimit = -1;

    private SearchControllerTool sct;

    private boolean simpleSearch = false;

    private boolean showCount = false;

    private BookmarksMenu bm;

    private boolean sideSearch = false;

    /**
     * When true the search buttons sit under the criteria panel, otherwise left of the count
     * panel; nothing shown here sets it.
     */
    private boolean oldSearchButtons = false;

    private ObjectDataPanel odp;

    private SimpleSearchCriteriaPanel sscp;

    /**
     * Scroll pane holding the main table in its viewport and the header table in its row header;
     * built in initTreeTableWrapper.
     */
    private JScrollPane rttSP;

    /**
     * Row header viewport that shows the wrapper's header table beside the main table.
     */
    private JViewport jv;

    private RavaPanel criteria;

    private RavaPanel bottomPanel;

    private TreeTableWrapper wrapper;

    private SideView sideView;

    private SearchController sc;

    private RavaRavaDataDataTreeTableModel rrddttm;

    private String relationView;

    private String originalName;

    /**
     * Fallback configuration; the constructor reads several attributes from it without a null
     * check, so it must be non-null.
     */
    private RavaRavaDataData defaultRRDD;

    /**
     * Stays null until getFilterAndGridViewPanel runs; ravaActionPerformed checks for that before
     * updating the grid view name.
     */
    private GridViewPanel gridViewComponent;

    private QuickSearchPanel quickSearchPanel;

    private MyTreeTableActionListener myTreeTableActionListener;

    private RavaSelect2 treeTableMenu;

    private SearchCountPanel scp;

    private MyDynamicMenuProvider mdmp;

    /**
     * Kept so unregisterListeners can detach the scroll-sync listener from the row header.
     */
    private ChangeListener rttSPcl;

    private WorkspaceMessageFactory messages;

    /**
     * Filtered ribbon tree used by launch and ribbonList; stays null when no ribbon URL is
     * configured.
     */
    private RavaRavaDataData ribbonRRDD;

    /**
     * Shared by all workspaces; each token pairs a document key with the workspace that edits it,
     * and the static methods at the end of the class read and change it.
     */
    private static final List<EditLockToken> dockeysInEdit = new ArrayList<EditLockToken>();

    /**
     * This is the only constructor of this class. The hierarchical
     * RavaRavaDataData structure is needed to construct the workspace. The
     * structure contains all the information needed by the workspace, like
     * visible columns, gridviews, tree table setup, special filters, etc.
     * 
     * @param mf
     *            mainframe
     * @param confRRDD
     *            the conf rrdd
     * @param defaultRRDD
     *            rrdd that provides default values
     * @param myTabName
     *            name of the tab
     * @param originalName
     *            the name of the original conf rrdd
     * @throws Exception
     *             if the workspace cannot be built
     */
    public WorkSpace(MainFrame mf, RavaRavaDataData confRRDD, RavaRavaDataData defaultRRDD, String myTabName,
            String originalName) throws Exception {
        // A vertical split stacks the criteria above the results; setSideSearch may switch it to a
        // horizontal split.
        super(JSplitPane.VERTICAL_SPLIT);
        this.originalName = originalName;
        mf.getApplication().timer.start("workspace");
        mf.getApplication().timer.start("workspace conf");
        // A SideSearch boolean in confRRDD wins over the side_search attribute of defaultRRDD. At
        // this point criteria, bottomPanel and odp are still null, so only the flag and the
        // orientation take effect; the components are placed later.
        if (confRRDD != null && confRRDD.get("SideSearch") != null) {
            boolean b = ((RavaBooleanData) confRRDD.get("SideSearch")).getValue(false);
            setSideSearch(b);
        } else {
            setSideSearch(DMSConstants.getBoolean(defaultRRDD.getAttribute("side_search"), false));
        }
        this.mf = mf;
        this.confRRDD = confRRDD;
        this.defaultRRDD = defaultRRDD;
        mf.getApplication().timer.stop("workspace conf");
        mediator = new ActionMediator(mf.getApplication());
        sc = new SearchController(mf.getApplication());
        bm = new BookmarksMenu(mf.getApplication());
        final DocumentController dc = new DocumentController(mf.getApplication(), sc);
        // The relation view comes from defaultRRDD first and from confRRDD as a fallback; if
        // neither sets it, the controller is not told and the wrapper receives null.
        relationView = defaultRRDD != null ? defaultRRDD.getAttribute("relation_view") : null;
        if (relationView != null) {
            sc.setRelationView(relationView);
        } else {
            relationView = confRRDD != null ? confRRDD.getAttribute("relation_view") : null;
            if (relationView != null) {
                sc.setRelationView(relationView);
            }
        }
        sct = new SearchControllerTool(mf.getApplication(), sc, bm);
        odp = new ObjectDataPanel(mf.getApplication(), 1, false, sct, bm);
        // Repeats the side-search flag for odp, because the earlier setSideSearch call ran before
        // odp existed and skipped it.
        odp.setSideSearch(sideSearch);
        mf.getApplication().timer.start("workspace load caches");
        RavaPanel searchButtons = sct.getSearchButtons();
        scp = new SearchCountPanel();
        scp.addRavaActionListener(mediator);
        // initTreeTableWrapper registers the wrapper's tree table mediator as a result consumer of
        // sc, so sc must already exist; result counts go to scp.
        wrapper = initTreeTableWrapper(scp);
        mediator.setWrapper(wrapper);
        wrapper.setRelationView(relationView);
        mf.getApplication().timer.stop("workspace load caches");
        // getRibbon assigns rs as a side effect, so it must run before the QuickAccessToolbar is
        // built and before rs gets the dynamic menu provider.
        RavaPanel ribbon = getRibbon();
        this.qat = new QuickAccessToolbar(mediator, rs);
        treeTableMenu = new RavaSelect2(QuickAccessToolbar.getRRDD(), mediator);
        mdmp = new MyDynamicMenuProvider();
        treeTableMenu.setDynamicProvider(mdmp);
        // One provider serves both the ribbon and the tree table popup menu, so both see the
        // wrapper's edit items.
        rs.setDynamicProvider(mdmp);
        // Right-clicking either the main table or the header table opens the "TreeTable" popup of
        // treeTableMenu.
        wrapper.getTableComponent().addMouseListener(
                treeTableMenu.getPopupMenuInstance("TreeTable").getPopupListener(false, treeTableMenu));
        wrapper.getHeaderTableComponent().addMouseListener(
                treeTableMenu.getPopupMenuInstance("TreeTable").getPopupListener(false, treeTableMenu));
        sideView = new SideView(mf);
        messages = new WorkspaceMessageFactory(mf.getApplication());
        messages.setFrame(mf.getGlassPaneProvider());
        // The mediator and the search controller each get their own MessagesController, and both
        // use the same message factory and frame.
        mediator.messages = new MessagesController(mf.getApplication(), messages);
        sc.messages = new MessagesController(mf.getApplication(), messages);
        // Registers the tree table mediator with the application's command listeners;
        // unregisterListeners removes it again so the application stops calling this tab.
        mf.getApplication().messages.addCommandListener(wrapper.getTreeTableMediator());
        mediator.wmf = messages;
        mf.getApplication().timer.start("workspace connect components");
        sc.addSearchCriteriaProvider(odp);
        mediator.setDocumentController(dc);
        mediator.addRavaActionListener(searchButtons);
        mediator.addRavaActionListener(scp);
        mediator.setRibbon(ribbon);
        mediator.setQuickAccessToolbar(qat);
        mediator.addRavaSelect(treeTableMenu);
        mediator.bm = bm;
        mediator.sct = sct;
        mediator.sideView = sideView;
        mediator.addRavaSelect(rs);
        mediator.setDocKeyProvider(wrapper.getTreeTableMediator());
        dc.setDocKeyProvider(wrapper.getTreeTableMediator());
        dc.addLinkKeyProvider(wrapper.getTreeTableMediator());
        bm.add(odp);
        bm.add(wrapper.getTreeTableMediator());
        // The first call settles the main bookmark and loads it into bm. The second, with view
        // set, gives the side view its bookmark, which is why sideView is created earlier.
        fixBookmark(bm);
        fixBookmark(bm, false, true);
        simpleSearch = DMSConstants.getBoolean(defaultRRDD.getAttribute("simple_search"), false);
        showCount = DMSConstants.getBoolean(defaultRRDD.getAttribute("show_count"), false);
        boolean autorun = DMSConstants.getBoolean(defaultRRDD.getAttribute("autorun"), false);
        boolean favorites = DMSConstants.getBoolean(defaultRRDD.getAttribute("favorites"), false);
        if (simpleSearch) {
        }
        if (favorites) {
            // favorites_limit defaults to "10"; a non-numeric value throws NumberFormatException
            // out of the constructor.
            String sFavLimit = defaultRRDD.getAttribute("favorites_limit", "10");
            sct.favLimit = Integer.parseInt(sFavLimit);
            sct.onlyFavorites = favorites;
        }
        // Autorun runs one search during construction, before the UI is placed; the results reach
        // the tree table mediator registered in initTreeTableWrapper.
        if (autorun) {
            sct.search();
        }
        // For example, autorun_seconds "30" sets both the counter and the period to 30, so every
        // thirtieth getTabExtra call starts a search.
        String sAutorunSeconds = defaultRRDD.getAttribute("autorun_seconds");
        if (sAutorunSeconds != null) {
            autorunCounter = Integer.parseInt(sAutorunSeconds);
            autorunSeconds = autorunCounter;
        }
        String sMaxSearchLimit = defaultRRDD.getAttribute("autorun_max_search_limit");
        if (sMaxSearchLimit != null) {
            maxSearchLimit = Integer.parseInt(sMaxSearchLimit);
        } else {
            maxSearchLimit = 100;
        }
        log("maximum serach limit: " + maxSearchLimit);
        mf.getApplication().timer.stop("workspace connect components");
        mf.getApplication().timer.start("workspace place ui");
        setOpaque(false);
        setOneTouchExpandable(true);
        setContinuousLayout(true);
        // Reads confRRDD without a null check, so from here on the tab configuration must be
        // non-null.
        criteria = new RavaPanel(confRRDD.getName() + " - top");
        criteria.setOpaque(false);
        criteria.setLayout(new BorderLayout());
        // In simple mode the simple search panel fills the criteria area and becomes a second
        // criteria provider next to odp. In favorites mode the centre stays empty.
        if (simpleSearch) {
            sscp = new SimpleSearchCriteriaPanel(mf);
            criteria.add(sscp, BorderLayout.CENTER);
            sc.addSearchCriteriaProvider(sscp);
        } else {
            if (!favorites) {
                criteria.add(odp, BorderLayout.CENTER);
            }
        }
        if (oldSearchButtons) {
            criteria.add(searchButtons, BorderLayout.SOUTH);
        }
        // A malformed alpha value is printed and ignored, and the panel keeps its default
        // transparency.
        criteria.setBackGroundImage(confRRDD.getSearchValue("background_image"));
        String sAlpha = confRRDD.getSearchValue("alpha");
        if (sAlpha != null) {
            try {
                criteria.setAlpha(Float.parseFloat(sAlpha));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bottomPanel = new RavaPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(ribbon, BorderLayout.NORTH);
        RavaPanel quickSearchAndCount = new RavaPanel(new BorderLayout());
        RavaPanel quickAccessAndFilters = new RavaPanel(new BorderLayout());
        RavaPanel resultPanel = new RavaPanel(new BorderLayout());
        quickAccessAndFilters.add(qat, BorderLayout.CENTER);
        mediator.connect(wrapper.getTreeTableMediator());
        String initialGridName = "GridView_Default";
        // Grid view name precedence, lowest first: "GridView_Default", then default_gridview of
        // confRRDD or else of defaultRRDD, then GridViewName inside SearchResults. For example,
        // defaultRRDD "GridView_A" and SearchResults "GridView_B" give "GridView_B".
        RavaStringData rd = (RavaStringData) confRRDD.findRavaData("default_gridview");
        if (rd == null) {
            rd = (RavaStringData) defaultRRDD.findRavaData("default_gridview");
        }
        if (rd != null) {
            initialGridName = rd.getSearchValue();
        }
        RavaRavaDataData resultConf = getSearchConf();
        if (resultConf != null && resultConf.findRavaData("GridViewName") != null) {
            initialGridName = ((RavaStringData) resultConf.findRavaData("GridViewName")).getSearchValue();
        }
        // InitialKeys are loaded only when no search result configuration was applied; a failure
        // there is printed and does not stop construction.
        boolean initialLoaded = wrapper.getTreeTableMediator().setSearchResultConfiguration(new RavaStringData("default_gridview", initialGridName), resultConf);
        if (!initialLoaded) {
            try {
                RavaListData rld = (RavaListData) confRRDD.findRavaData("InitialKeys");
                if (rld != null && rld.size() > 0) {
                    wrapper.getTreeTableMediator().loadInitial(rld.getIntArray());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The split pane uses the table's transfer handler, so transfers onto the workspace behave
        // as they do on the table.
        setTransferHandler(wrapper.getTableComponent().getTransferHandler());
        quickSearchPanel = new QuickSearchPanel(wrapper);
        quickSearchPanel.addActionListener(wrapper.getHighlightActionListener());
        quickAccessAndFilters.add(getFilterAndGridViewPanel(initialGridName, mf.getApplication(), wrapper),
                BorderLayout.EAST);
        quickSearchAndCount.add(quickSearchPanel, BorderLayout.EAST);
        // In the newer layout the search buttons sit left of the count panel, and favorites mode
        // hides them.
        if (!oldSearchButtons) {
            RavaPanel rapa = new RavaPanel();
            rapa.setLayout(new BorderLayout());
            if (!favorites) {
                rapa.add(searchButtons, BorderLayout.WEST);
            }
            rapa.add(scp, BorderLayout.CENTER);
            quickSearchAndCount.add(rapa, BorderLayout.WEST);
        } else {
            quickSearchAndCount.add(scp, BorderLayout.WEST);
        }
        quickSearchAndCount.add(quickAccessAndFilters, BorderLayout.CENTER);
        resultPanel.add(quickSearchAndCount, BorderLayout.NORTH);
        // The side view wraps the scroll pane, so the tree table and the side view share the
        // centre of the result panel.
        resultPanel.add(sideView.attachEast(rttSP), BorderLayout.CENTER);
        resultPanel.add(wrapper.getEditController(this), BorderLayout.SOUTH);
        bottomPanel.add(resultPanel, BorderLayout.CENTER);
        // the workspace is split into the criteria area and the result area
        setTopComponent(criteria);
        setBottomComponent(bottomPanel);
        mf.getApplication().timer.stop("workspace place ui");
        mf.getApplication().timer.start("workspace legacy");
        mf.getStatusBar();
        sc.setMonitor(mediator);
        // Restores sizes saved earlier through getPanelSizes and getSideViewSizes.
        if (confRRDD != null && confRRDD.get("PanelSizes") != null) {
            String panelSizes = ((RavaStringData) confRRDD.get("PanelSizes")).getSearchValue();
            odp.setPreferredSizes(panelSizes);
        }
        if (confRRDD != null && confRRDD.get("SideViewSizes") != null) {
            sideView.setSizes((RavaRavaDataData) confRRDD.get("SideViewSizes"));
        }
        mf.getApplication().timer.stop("workspace legacy");
        mf.getApplication().timer.stop("workspace");
    }

    /**
     * Gets the search conf rrdd.
     * 
     * @return RavaRavaDataData
     */
    private RavaRavaDataData getSearchConf() {
        // Takes SearchResults directly under confRRDD if present, otherwise searches defaultRRDD
        // for it; it may return null, and the constructor checks for that.
        RavaRavaDataData searchConf = ((RavaRavaDataData) confRRDD.get("SearchResults")) != null ? (RavaRavaDataData) confRRDD
                .get("SearchResults") : (RavaRavaDataData) defaultRRDD.findRavaData("SearchResults");
        return searchConf;
    }

    /**
     * Init tree table wrapper.
     * 
     * @param cl
     *            the cl
     * @return the tree table wrapper
     */
    private TreeTableWrapper initTreeTableWrapper(final CountListener cl) {
        TreeTableWrapper ret = new TreeTableWrapper(mf.getApplication());
        jv = new JViewport();
        // The header table sits in the row header viewport at its maximum size, so it stays fixed
        // beside the horizontally scrolling main table.
        jv.setView(ret.getHeaderTableComponent());
        jv.setPreferredSize(ret.getHeaderTableComponent().getMaximumSize());
        ret.initJVSizeListener(jv);
        jv.setAutoscrolls(true);
        rttSP = new JScrollPane(ret.getTableComponent());
        rttSP.setRowHeader(jv);
        rttSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Places the header table's column header in the upper-left corner so it lines up with the
        // main table's header row.
        rttSP.setCorner("UPPER_LEFT_CORNER", ret.getHeaderTableComponent().getTableHeader());
        // The "..." corner button opens the frame for adding a bookmark.
        rttSP.setCorner("UPPER_RIGHT_CORNER", new RavaButton("...") {

            @Override
            public void actionPerformed(ActionEvent e) {
                BookmarksMenu.showAddFrame(mf.getApplication());
            }
        });
        rttSP.setCorner("LOWER_RIGHT_CORNER", new RavaButton(">") {

            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        rttSP.setVisible(true);
        rttSP.setAutoscrolls(true);
        // Copies only the row header's vertical position to the main viewport, so both tables
        // scroll together while the main table keeps its horizontal offset. For example, header at
        // y 240 and main at (60, 200) moves main to (60, 240).
        rttSPcl = new ChangeListener() {

            JViewport main = rttSP.getViewport();

            @Override
            public void stateChanged(ChangeEvent ev) {
                Point header_pt = ((JViewport) ev.getSource()).getViewPosition();
                Point main_pt = main.getViewPosition();
                if (header_pt.y != main_pt.y) {
                    main_pt.y = header_pt.y;
                    main.setViewPosition(main_pt);
                }
            }
        };
        rttSP.getRowHeader().addChangeListener(rttSPcl);
        rttSP.setTransferHandler(ret.getTransferHandler());
        // Results go from sc to the tree table mediator, counts go from it to cl, and tree table
        // actions go back through MyTreeTableActionListener to the mediator.
        sc.addSearchResultConsumer(ret.getTreeTableMediator());
        ret.getTreeTableMediator().addCountListener(cl);
        myTreeTableActionListener = new MyTreeTableActionListener();
        ret.getTreeTableMediator().addActionListener(myTreeTableActionListener);
        return ret;
    }

    /**
     * Gets the tree table mediator.
     * 
     * @return the tree table mediator
     */
    public TreeTableMediator getTreeTableMediator() {
        return wrapper.getTreeTableMediator();
    }

    /**
     * Gets the ribbon.
     * 
     * @return the ribbon
     * @throws Exception
     *             the exception
     */
    private RavaPanel getRibbon() throws Exception {
        // The ribbon URL in defaultRRDD wins over the one in confRRDD. With neither, the select
        // shows its demo content and ribbonRRDD stays null.
        String menuURL = defaultRRDD.getSearchValue("ribbon") != null ? defaultRRDD.getSearchValue("ribbon") : confRRDD
                .getSearchValue("ribbon");
        rs = new RavaSelect2("Button Bar");
        rs.addRavaActionListener(mediator);
        if (menuURL != null) {
            try {
                // A failure while loading or filtering the ribbon is rethrown and aborts the
                // workspace constructor.
                ribbonRRDD = mf.getRRDDFromURLSpeed(menuURL);
                // Group filtering happens before the tree reaches the select, so entries a user
                // may not see never become buttons.
                filterRRDD(ribbonRRDD, mf.getApplication().getSessionInformation());
                rs.setRRDD(ribbonRRDD);
            } catch (Exception e) {
                throw e;
            }
        } else {
            rs.doDemo();
        }
        return rs.getContainerInstance();
    }

    /**
     * Gets the default grid view.
     * 
     * @return the default grid view
     */
    @SuppressWarnings("unused")
    private String getDefaultGridView() {
        try {
            String s = confRRDD.getSearchValue("default_gridview");
            return s != null ? s : "GridView_Default";
        } catch (Exception e) {
            return "GridView_Default";
        }
    }

    /**
     * Filter rrdd.
     * 
     * @param rrdd
     *            the rrdd
     * @param si
     *            the si
     */
    public static void filterRRDD(RavaRavaDataData rrdd, SessionInfo si) {
        // The loop condition also guards against a null tree, which leaves the method doing
        // nothing.
        for (int i = 0; rrdd != null && i < rrdd.size(); i++) {
            RavaData rd = rrdd.get(i);
            String s = rd.getAttribute("for_group");
            String[] sa = StringList.stringToArray(s);
            // An entry without for_group passes this check; one with it stays only if some session
            // group matches one of the listed names, ignoring case.
            if (s != null) {
                boolean found = false;
                // With no session or no groups, found stays false, so every entry carrying
                // for_group is removed. For example, groups {"Editor"} keep an entry whose
                // for_group lists "admin" and "editor".
                for (int y = 0; si != null && si.groups != null && y < si.groups.length && !found; y++) {
                    for (String s2 : sa) {
                        if (s2.equalsIgnoreCase(si.groups[y])) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    // Stepping i back makes the next pass read the same index, which now holds the
                    // entry after the removed one.
                    rrdd.remove(i);
                    i--;
                }
            }
            // Nested groups are filtered whether or not they carry the attribute themselves.
            if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
                WorkSpace.filterRRDD((RavaRavaDataData) rd, si);
            }
        }
        // Second pass: an entry is removed when any session group matches its not_for_group list;
        // with no groups nothing is removed.
        for (int i = 0; rrdd != null && i < rrdd.size(); i++) {
            RavaData rd = rrdd.get(i);
            String s = rd.getAttribute("not_for_group");
            String[] sa = StringList.stringToArray(s);
            if (s != null) {
                boolean found = false;
                for (int y = 0; si != null && si.groups != null && y < si.groups.length && !found; y++) {
                    for (String s2 : sa) {
                        if (s2.equalsIgnoreCase(si.groups[y])) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    rrdd.remove(i);
                    i--;
                }
                // Here recursion only reaches entries that carry not_for_group, because nested
                // nodes already ran both passes through the recursion in the first loop.
                if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
                    WorkSpace.filterRRDD((RavaRavaDataData) rd, si);
                }
            }
        }
    }

    /**
     * Fix bookmark.
     * 
     * @param fullReset
     *            the full reset
     * @throws Exception
     *             the exception
     */
    public void fixBookmark(boolean fullReset) throws Exception {
        fixBookmark(bm, fullReset);
    }

    /**
     * Fix bookmark.
     * 
     * @param bm
     *            the bm
     * @throws Exception
     *             the exception
     */
    private void fixBookmark(BookmarksMenu bm) throws Exception {
        fixBookmark(bm, false);
    }

    /**
     * Fix bookmark.
     * 
     * @param bm
     *            the bm
     * @param reset
     *            the reset
     * @throws Exception
     *             the exception
     */
    private void fixBookmark(BookmarksMenu bm, boolean reset) throws Exception {
        fixBookmark(bm, reset, false);
    }

    /**
     * Fix bookmark.
     * 
     * @param bm
     *            the bm
     * @param reset
     *            the reset
     * @param view
     *            the view
     * @throws Exception
     *             the exception
     */
    private void fixBookmark(BookmarksMenu bm, boolean reset, boolean view) throws Exception {
        // The view flag picks between the "bookmark" and "view_bookmark" keys, and between their
        // "default_" counterparts.
        RavaRavaDataData bookmark = (RavaRavaDataData) confRRDD.get((view ? "view_" : "") + "bookmark");
        // A reset, or a missing bookmark, rebuilds it from the configured default.
        if (reset || bookmark == null) {
            RavaData rdDefault = confRRDD.get("default_" + (view ? "view_" : "") + "bookmark");
            if (rdDefault != null) {
                String s = rdDefault.getSearchValue();
                // A value containing ".xml" after its first character is loaded as a URL, for
                // example "conf/search.xml"; anything else, such as "42", is looked up as a
                // bookmark ID.
                if (s.indexOf(".xml") > 0) {
                    bookmark = mf.getRRDDFromURLSpeed(s);
                    if (!view) {
                        bm.setBookmark(bookmark);
                    }
                } else {
                    bookmark = BookmarksMenu.getRRDDByID(mf.getApplication(), s);
                }
            } else {
                // With no configured default, the BookmarksMenu default bookmark is used.
                bookmark = BookmarksMenu.getDefaultBookmark();
            }
            // The main bookmark is renamed and stored in confRRDD so later calls and getRRDDLayout
            // find it there; the view bookmark is not stored.
            if (!view) {
                bookmark.setName("bookmark");
                confRRDD.add(bookmark);
            }
        }
        if (view) {
            sideView.setBookmark(bookmark);
        } else {
            bm.setBookmark(bookmark);
        }
    }

    /**
     * Sets the bookmark.
     * 
     * @param criteria
     *            the criteria
     * @throws Exception
     *             the exception
     */
    public void setBookmark(RavaRavaDataData criteria) throws Exception {
        odp.setValues(criteria);
    }

    /**
     * Gets the bookmark.
     * 
     * @return the bookmark
     */
    public RavaRavaDataData getBookmark() {
        // Adds the tree table's state to the criteria bookmark taken from bm, so one tree holds
        // both.
        RavaRavaDataData ret = bm.getBookmark();
        ret.add(mediator.getTreeTableBookmark());
        return ret;
    }

    /**
     * Gets the rRDD layout.
     * 
     * @return the rRDD layout
     */
    public RavaRavaDataData getRRDDLayout() {
        // Adds the criteria as "BasicSearch" and the tree table state into the stored "bookmark"
        // node, then returns confRRDD itself. It relies on fixBookmark having stored that node.
        RavaRavaDataData rrddBookmark = odp.getBookmarkForConf();
        rrddBookmark.setName("BasicSearch");
        ((RavaRavaDataData) confRRDD.get("bookmark")).add(rrddBookmark);
        ((RavaRavaDataData) confRRDD.get("bookmark")).add(mediator.getTreeTableBookmark());
        return confRRDD;
    }

    /**
     * Log.
     * 
     * @param s
     *            the s
     */
    public static void log(String s) {
        System.out.println("[Workspace] " + s);
    }

    /**
     * Action performed.
     * 
     * @param event
     *            the event
     */
    public void actionPerformed(ActionEvent event) {
        // Any plain action event refreshes the toolbar's active state and the mediator's enabled
        // actions.
        qat.setActive();
        mediator.sendEnable();
    }

    /**
     * Gets the tab extra.
     * 
     * @return the tab extra
     */
    public String getTabExtra() {
        // For example, with a period of 3 the counter goes 3, 2, 1, 0; the third call searches
        // with maxSearchLimit and resets the counter to 3.
        if (autorunSeconds > 0) {
            autorunCounter--;
            if (autorunCounter <= 0) {
                autorunCounter = autorunSeconds;
                sct.search(true, maxSearchLimit, true);
            }
        }
        // The tab shows the result count only when show_count is on and the count is positive;
        // null means no extra text.
        return showCount && mediator.getResultCount() > 0 ? "" + mediator.getResultCount() : null;
    }

    /**
     * Rava action performed.
     * 
     * @param name
     *            the name
     * @param rd
     *            the rd
     */
    public void ravaActionPerformed(String name, RavaData rd) {
        try {
            // Tabs_ResetTab without a bookmark attribute clears the criteria. Otherwise the
            // numbered bookmark is applied, with either its own tree table state or, from the
            // workspace menu, the default grid view and SearchResults of defaultRRDD.
            if (name.equalsIgnoreCase("Tabs_ResetTab")) {
                String bookmark = rd.getAttribute("bookmark");
                boolean fromWSMenu = rd.getBooleanAttribute("from_workspace_menu", false);
                if (bookmark == null) {
                    sct.clearCriteria();
                } else if (!fromWSMenu) {
                    bm.setBookmark(Integer.parseInt(bookmark));
                    wrapper.getTreeTableMediator().setLegacyBookmark(bm.getRRDD(Integer.parseInt(bookmark)));
                } else {
                    bm.setBookmark(Integer.parseInt(bookmark));
                    wrapper.getTreeTableMediator().setSearchResultConfiguration(
                            (RavaStringData) defaultRRDD.findRavaData("default_gridview"),
                            (RavaRavaDataData) defaultRRDD.findRavaData("SearchResults"));
                    if (gridViewComponent != null) {
                        gridViewComponent.setGridViewName(wrapper.getTreeTableMediator().getCurrentGridViewName());
                    } else {
                        log("Grid view component == null");
                    }
                }
            } else {
                // Every other action name goes to the mediator; exceptions from either branch,
                // including a non-numeric bookmark, are printed and swallowed.
                mediator.ravaActionPerformed(name, rd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the side search.
     * 
     * @param b
     *            the new side search
     */
    public void setSideSearch(boolean b) {
        setSideSearch(b, false);
    }

    /**
     * Sets the side search.
     * 
     * @param b
     *            the b
     * @param rightCriteria
     *            the right criteria
     */
    public void setSideSearch(boolean b, boolean rightCriteria) {
        // In a horizontal split, rightCriteria swaps the sides so the criteria sit on the right; a
        // vertical split always puts the criteria on top and ignores it.
        sideSearch = b;
        if (sideSearch) {
            setOrientation(HORIZONTAL_SPLIT);
            if (rightCriteria) {
                setTopComponent(bottomPanel);
                setBottomComponent(criteria);
            } else {
                setTopComponent(criteria);
                setBottomComponent(bottomPanel);
            }
        } else {
            setOrientation(VERTICAL_SPLIT);
            setTopComponent(criteria);
            setBottomComponent(bottomPanel);
        }
        // odp is null when the constructor calls this before building the panels.
        if (odp != null) {
            odp.setSideSearch(b);
        }
    }

    /**
     * Orientation changed.
     * 
     * @param sideSearch
     *            the side search
     * @param rightCriteria
     *            tells if the criteria component should be placed to the right
     */
    public void orientationChanged(boolean sideSearch, boolean rightCriteria) {
        setSideSearch(sideSearch, rightCriteria);
        // Passing -1 makes optimizeDivider size the divider from the preferred size of the top
        // component.
        optimizeDivider(-1);
    }

    /**
     * Optimizes the size of the divider.
     * 
     * @param location
     *            the location
     */
    public void optimizeDivider(int location) {
        Component top = getTopComponent();
        if (top != null && location < 0) {
            // Uses the smaller preferred dimension plus 4 pixels; for example, a top component
            // preferring 380 by 150 puts the divider at 154.
            setDividerLocation(Math.min(top.getPreferredSize().height, top.getPreferredSize().width) + 4);
        } else {
            setDividerLocation(location);
        }
    }

    /**
     * Checks if it is side search.
     * 
     * @return true, if it is side search
     */
    public boolean isSideSearch() {
        return sideSearch;
    }

    /**
     * Gets the panel sizes.
     * 
     * @return the panel sizes
     */
    public String getPanelSizes() {
        return odp.getPanelSizes();
    }

    /**
     * Gets the side view sizes.
     * 
     * @return the side view sizes
     */
    public RavaRavaDataData getSideViewSizes() {
        return sideView.getSizes();
    }

    /**
     * Sets the side view sizes.
     * 
     * @param rrddSizes
     *            the new side view sizes
     */
    public void setSideViewSizes(RavaRavaDataData rrddSizes) {
        sideView.setSizes(rrddSizes);
    }

    /**
     * Sets the preferred sizes.
     * 
     * @param s
     *            the new preferred sizes
     */
    public void setPreferredSizes(String s) {
        odp.setPreferredSizes(s);
    }

    /**
     * Start search.
     */
    public void startSearch() {
        mediator.ravaActionPerformed("SeaBtn_AddSearch", null);
    }

    /**
     * Gets the document controller.
     * 
     * @return the document controller
     */
    public DocumentController getDocumentController() {
        return mediator.getDocumentController();
    }

    /**
     * Gets the current grid view name.
     * 
     * @return the current grid view name
     */
    public String getCurrentGridViewName() {
        return wrapper.getTreeTableMediator().getCurrentGridViewName();
    }

    /**
     * Unregister listeners.
     */
    public void unregisterListeners() {
        // Listeners are removed first, then the components, and then the fields are nulled, so
        // this must be the last call: later methods that use mediator, odp, rs or sideView would
        // dereference null.
        sc.removeSearchResultConsumer(rrddttm);
        wrapper.getTreeTableMediator().removeActionListener(myTreeTableActionListener);
        wrapper.unregisterListeners();
        scp.removeRavaActionListener(mediator);
        quickSearchPanel.removeActionListener(wrapper.getHighlightActionListener());
        mf.getApplication().messages.removeCommandListener(wrapper.getTreeTableMediator());
        setTopComponent(null);
        setBottomComponent(null);
        rs.setDynamicProvider(null);
        treeTableMenu.setDynamicProvider(null);
        mediator.removeMe();
        jv.removeAll();
        rttSP.getRowHeader().removeChangeListener(rttSPcl);
        rttSP.setCorner("UPPER_LEFT_CORNER", null);
        rttSP.setCorner("UPPER_RIGHT_CORNER", null);
        rttSP.setCorner("LOWER_RIGHT_CORNER", null);
        rttSP.removeAll();
        jv = null;
        rttSP = null;
        rttSPcl = null;
        odp = null;
        messages = null;
        mediator.wmf = null;
        mediator.messages = null;
        mediator = null;
        sideView = null;
        bottomPanel = null;
        criteria = null;
        treeTableMenu = null;
        rs = null;
        super.removeAll();
    }

    /**
     * Quick search panel returns the criteria from the text field that is used
     * to highlight the tree table.
     * 
     * @return the quick search panel criteria
     */
    public String getHighLightText() {
        // Returns an empty string instead of null when the panel is missing or hidden, so callers
        // can use the result directly.
        return quickSearchPanel != null && quickSearchPanel.isVisible() ? quickSearchPanel.getCriteria() : "";
    }

    /**
     * Adds the high light action listener.
     * 
     * @param al
     *            the al
     */
    public void addHighLightActionListener(ActionListener al) {
        quickSearchPanel.addActionListener(al);
    }

    /**
     * my TreeTable Action Listener class.
     * 
     */
    private class MyTreeTableActionListener implements TreeTableActionListener {

        /**
         * Forwards a tree table action to the mediator by its string name, with no data attached.
         */
        public void actionPerformed(RavaAction ra) {
            mediator.ravaActionPerformed(ra.getString(), null);
        }
    }

    /**
     * Gets the original name.
     * 
     * @return the original name
     */
    String getOriginalName() {
        return originalName;
    }

    /**
     * Gets the filter and grid view panel.
     * 
     * @param initialGridName
     *            the initial grid name
     * @param app
     *            the app
     * @param wrapper
     *            the wrapper
     * 
     * @return the filter and grid view panel
     */
    public RavaPanel getFilterAndGridViewPanel(String initialGridName, Application app, TreeTableWrapper wrapper) {
        RavaPanel ret = new RavaPanel();
        RavaGridLayout rgl = new RavaGridLayout(2, 1, 0, 0);
        rgl.widthStretch = true;
        rgl.widthOverflow = false;
        ret.setLayout(rgl);
        // Also stores the grid view panel in the field that ravaActionPerformed updates on a
        // workspace-menu reset.
        gridViewComponent = new GridViewPanel(wrapper.getTreeTableMediator(), initialGridName);
        ret.add(gridViewComponent);
        ret.add(new RelationFilterPanel(app, wrapper.getTreeTableMediator()));
        ret.setQuickAccessToolbar(true);
        return ret;
    }

    /**
     * Gets the search result configuration.
     * 
     * @return the search result configuration
     */
    public RavaData getSearchResultConfiguration() {
        return mediator.getSearchResultConfiguration();
    }

    /**
     * Sets the values.
     * 
     * @param criteria
     *            the new values
     */
    public void setValues(RavaRavaDataData criteria) {
        if (criteria != null) {
            odp.setValues(criteria);
        }
    }

    /**
     * Gets the selected rrdds.
     * 
     * @return the selected rrdds
     */
    public RavaRavaDataData[] getSelectedRRDDs() {
        return wrapper.getTreeTableMediator().getSelectedRRDDs();
    }

    /**
     * Gets the selected type.
     * 
     * @return the selected type
     */
    public String[] getSelectedType() {
        return odp != null ? odp.getSelectedTypePath() : null;
    }

    /**
     * Checks for active edits.
     * 
     * @return true, if successful
     */
    boolean hasActiveEdits() {
        return wrapper.isEditedInAnyway();
    }

    /**
     * The Class MyDynamicMenuProvider.
     */
    private class MyDynamicMenuProvider implements DynamicMenuProvider {

        /**
         * Gets the menu rrdd.
         * 
         * @param name
         *            the name
         * @param rd
         *            the rd
         * 
         * @return the menu rrdd
         */
        @Override
        public RavaRavaDataData getMenuRRDD(String name, RavaData rd) {
            // A null name gives no menu. "treetable" in any case gets the toolbar menu tree, and
            // other names come from the mediator; the wrapper then adds its edit items to either
            // one.
            if (name == null) {
                return null;
            }
            RavaRavaDataData menu;
            if (name.equalsIgnoreCase("treetable")) {
                menu = QuickAccessToolbar.getRRDD();
            } else {
                menu = mediator.getMenuRRDD(name, rd);
            }
            wrapper.fillEditMenuItems(menu);
            return menu;
        }
    }

    /**
     * The Class EditLockToken.
     */
    private static class EditLockToken {

        /** The ws. */
        private final WorkSpace ws;

        /** The dockey. */
        private final int dockey;

        /**
         * Instantiates a new edit lock token.
         * 
         * @param dockey
         *            the dockey
         * @param ws
         *            the ws
         */
        public EditLockToken(int dockey, WorkSpace ws) {
            this.ws = ws;
            this.dockey = dockey;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            // Only EditLockToken instances can be equal. The workspace is compared with equals,
            // which WorkSpace does not override, so (42, wsA) and (42, wsB) are different tokens.
            if (o == null || !o.getClass().isAssignableFrom(EditLockToken.class)) {
                return false;
            }
            EditLockToken el = (EditLockToken) o;
            return el.dockey == dockey && el.ws.equals(ws);
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "dockey: " + dockey + " Workspace: " + ws.getOriginalName();
        }
    }

    /**
     * Runs the ribbon action that matches the given name.
     */
    public void launch(String s) throws Exception {
        System.out.println("launch: " + s);
        System.out.println("->");
        // Finds the ribbon entry by name; its action_name attribute, if present, replaces the
        // given name, and the whole ribbon tree is passed as the action data.
        RavaData rd = ribbonRRDD.fuzzyGet(s, true);
        System.out.println("rd: " + rd);
        String name = rd.getAttribute("action_name");
        if (name == null) {
            name = s;
        }
        mediator.ravaActionPerformedNoThread(name, ribbonRRDD);
        System.out.println("done: " + s);
    }

    /**
     * Returns the currently enabled ribbon entries.
     */
    public RavaRavaDataData ribbonList() throws Exception {
        // Keeps only the ribbon entries that the mediator currently reports as enabled.
        return ribbonRRDD.select(mediator.getEnabled());
    }

    /**
     * Refreshes and selects the document with the given key in the tree table.
     */
    public void select(int docKey) {
        System.out.println("select: " + docKey);
        int[] ia = { docKey };
        // Has the search controller update this one document, then selects its row by key in the
        // wrapper.
        sc.updateDocuments(ia);
        wrapper.setSelectedRowsByDocKey(ia);
    }

    /**
     * Activates the GlassPane on the workspace.
     */
    public void activateGlassPane() {
        mediator.activateGlassPane();
    }

    /**
     * Deactivates the GlassPane on the workspace.
     */
    public void deActivateGlassPane() {
        mediator.deActivateGlassPane();
    }

    /**
     * Gets the messages controller of this workspace.
     * 
     * @return the messages controller
     */
    public MessagesController getMessageController() {
        return mediator.messages;
    }

    /**
     * Checks if the dockey is locked for editing by the given workspace.
     */
    public static boolean isDockeyInEditInCurrentWorkspace(int dockey, WorkSpace ws) {
        // Matches only a token with the same key and the same workspace instance.
        EditLockToken elt = new EditLockToken(dockey, ws);
        return dockeysInEdit.contains(elt);
    }

    /**
     * Checks if the dockey is locked for editing by any workspace.
     */
    public static boolean isDockeyInEditInAnyWorkspace(int dockey) {
        // Compares keys only, so a lock held by any workspace counts.
        Iterator<EditLockToken> iter = dockeysInEdit.iterator();
        while (iter.hasNext()) {
            EditLockToken elt = iter.next();
            if (elt.dockey == dockey) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Marks the dockey as being edited by the workspace.
     */
    public static void addDockeyInEdit(int dockey, WorkSpace ws) {
        // The contains check keeps at most one token for each key and workspace pair.
        EditLockToken elt = new EditLockToken(dockey, ws);
        if (!dockeysInEdit.contains(elt)) {
            dockeysInEdit.add(elt);
        }
    }
    
    /**
     * Removes the dockey from edit by the workspace.
     */
    public static void removeDockeyFromEdit(int dockey, WorkSpace ws) {
        EditLockToken elt = new EditLockToken(dockey, ws);
        // Removes the first equal token; a key that is not in edit is ignored.
        int index = dockeysInEdit.indexOf(elt);
        if (index >= 0) {
            dockeysInEdit.remove(index);
        }
    }

    /**
     * Clears all dockeys in edit by the workspace.
     */
    public static void clearEditKeys(WorkSpace ws) {
        Iterator<EditLockToken> iter = dockeysInEdit.iterator();
        while (iter.hasNext()) {
            // Compares workspaces by identity and removes through the iterator, so removal does
            // not disturb the loop.
            if (iter.next().ws == ws) {
                iter.remove();
            }
        }
    }
}
