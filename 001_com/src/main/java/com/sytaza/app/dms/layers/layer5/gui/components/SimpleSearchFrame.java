/*
 * A dialog-style frame that puts a search-criteria panel above a result tree table, wiring both to
 * a SearchController: the controller reads criteria from the panel, feeds results into the table's
 * model and takes document keys from the table. Locking a result row copies it, locked, under the
 * root of the caller-supplied external model; unlocking removes the child with the same document
 * key. OK saves window geometry and bookmark state and keeps those changes; Cancel rolls both
 * trees back to the snapshot taken by cacheCurrentNodes. Registered ActionListeners are told after
 * every lock change and on OK or Cancel.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.gui.search.BookmarksMenu;
import com.sytaza.app.dms.layers.layer5.gui.search.DocumentCountListener;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaRavaDataDataTreeTableModel;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaTreeTable;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaTreeTableLockEvent;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaTreeTableLockEventListener;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaTreeTableModel;
import com.sytaza.app.dms.layers.layer5.gui.search.SearchControllerTool;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaSplitPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class SimpleSearchFrame extends RavaFrame {

    private Application app;

    private BookmarksMenu bookmarkMenu;

    protected SearchController seaControl;

    protected DocumentController docControl;

    protected ObjectDataPanel odp;

    protected RavaRavaDataDataTreeTableModel model;

    protected MyRavaTreeTable rtt;

    protected SearchControllerTool seaConTool;

    private RavaRavaDataDataTreeTableModel externalModel;

    /**
     * Snapshot of the external root's children made by cacheCurrentNodes and restored by
     * loadCachedNodes; it starts empty, so Cancel before any snapshot clears both trees.
     */
    private Vector nodeCache;

    /**
     * ActionListeners fired by notifyListeners, each with an event whose source is this frame, id
     * 0 and an empty command.
     */
    private Vector listeners = new Vector();

    private RavaRavaDataData rrddFullBookmark;

    private RavaRavaDataData rrddBookmark;

    private DocumentCountListener cl;

    private String name;

    private RavaSplitPane jsp;

    /**
     * When true, initBookmark() starts a search right after resetting the panel's search values.
     */
    private boolean cache;
    /**
     * Mark if multi or singleSelection should be enabled.
     */
    private boolean singleSelection = false;

    /**
     * wantedColumn needs at least one element, as only index 0 reaches the SearchController, and
     * rrddBookmark must be non-null because its "TreeTable" entry is read below. The controllers,
     * tool and count listener are built before initComponents, which uses seaConTool and cl, and
     * the panel, model and table are registered with seaControl only after initComponents has
     * created them.
     */
    public SimpleSearchFrame(String frameName, boolean modal, Application application,
            RavaRavaDataData rrddFullBookmark, RavaRavaDataData rrddBookmark,
            RavaRavaDataDataTreeTableModel modelImport, boolean cache, String[] wantedColumn, boolean singleSelection) {
        super(frameName, modal);
        name = frameName;
        this.app = application;
        bookmarkMenu = new BookmarksMenu(app);
        this.seaControl = new SearchController(app, name, wantedColumn[0]);
        docControl = new DocumentController(app, seaControl);
        seaConTool = new SearchControllerTool(app, seaControl, bookmarkMenu);
        externalModel = modelImport;
        this.rrddFullBookmark = rrddFullBookmark;
        this.rrddBookmark = rrddBookmark;
        this.cache = cache;
        this.singleSelection = singleSelection;

        cl = new DocumentCountListener();
        cl.addSearchControllerTool(seaConTool);
        seaControl.setMonitor(cl);

        initComponents();
        initListener();
        nodeCache = new Vector();

        seaControl.addSearchCriteriaProvider(odp);
        seaControl.addSearchResultConsumer(model);
        seaControl.addDocKeyProvider(rtt);

        // Wraps only the "TreeTable" entry in a new container, so the one-argument initBookmark
        // applies table state but not panel state at construction.
        RavaRavaDataData rrddTreeTable = new RavaRavaDataData("TreeTableBookmark");
        rrddTreeTable.add(rrddBookmark.get("TreeTable"));

        initBookmark(rrddTreeTable);
        this.setCloseOnDeactivation(false);
    }

    public synchronized void loadCache(String[][] searchValues) {
        seaControl.startSearching(false, searchValues);
    }

    /**
     * Sets the search value of every entry in the bookmark's "Panel" section to null, applies the
     * whole bookmark to the menu, then searches if caching is on; any exception is printed and the
     * remaining steps are skipped.
     */
    public synchronized void initBookmark() {
        log("init simple search bookmark");
        try {

            RavaRavaDataData rrddPanel = rrddBookmark.findRavaRavaDataData("Panel");
            Iterator names = rrddPanel.keys();
            while (names.hasNext()) {
                RavaData rd = rrddPanel.get((String) names.next());
                rd.setSearchValue(null);
            }

            bookmarkMenu.setBookmark(rrddBookmark);
            if (cache) seaControl.startSearching(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initBookmark(RavaRavaDataData rrddBookmark) {
        try { bookmarkMenu.setBookmark(rrddBookmark); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The table locks rows on selection, which drives the lock listener added in initListener.
     * When a full bookmark is given, its "TreeTable" part limits the table's allowed bookmark
     * entries and its "Panel" part configures the criteria panel.
     */
    private void initComponents() {
        model = new RavaRavaDataDataTreeTableModel(new Object(), app, false);
        model.setQueryListModel(true);
        rtt = new MyRavaTreeTable(model, app, singleSelection, false);
        if (rrddFullBookmark != null) {
            rtt.setAllowedBookmark((RavaRavaDataData) rrddFullBookmark.get("TreeTable"));
            rtt.updateHeaderMenu();
        }
        seaControl.bookmarkable = rtt;
        rtt.setLockOnSelect(true);

        odp = new ObjectDataPanel(app, 1, seaConTool, rrddFullBookmark != null ? rrddFullBookmark.findRavaRavaDataData("Panel") : null);
        odp.wide = true;
        odp.fastSearch = true;
        
        // The limit comes from the "cache_search_limit" property, defaulting to "100"; a
        // non-numeric value is printed and the limit is left unset.
        try { seaControl.setCacheSearchLimit(Integer.parseInt(app.uif.getProperty("cache_search_limit", "100"))); }
        catch (Exception e) { e.printStackTrace(); }

        bookmarkMenu.add(rtt);
        bookmarkMenu.add(odp);

        model.setTable(rtt);

        getContentPane().setLayout(new BorderLayout());

        jsp = new RavaSplitPane();
        jsp.allowOrientationSwitch = false;
        jsp.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jsp.setLeftComponent(odp);
        // Vertical split with the criteria panel on top and the scrollable result table below.
        jsp.setRightComponent(new JScrollPane(rtt));
        getContentPane().add(jsp, BorderLayout.CENTER);

        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout(new GridLayout());

        lowerPanel.add(createOKButton(this));
        lowerPanel.add(createCancelButton(this));
        lowerPanel.add(cl.getJComponent());

        getContentPane().add(lowerPanel, BorderLayout.SOUTH);
        this.setCloseOnDeactivation(false);
        this.pack();
    }

    private void initListener() {
        model.addLockListener(new RavaTreeTableLockEventListener() {
             // Builds a fresh node from the locked row's data, locks it and appends it to the
             // external root; externalModel must be non-null here, as this path has no null check.
             public void treeTableRowLocked(RavaTreeTableLockEvent evt) {
                 RavaRavaDataDataTreeTableModel.RavaNode node = (RavaRavaDataDataTreeTableModel.RavaNode) evt.getSource();
                 RavaRavaDataDataTreeTableModel.RavaNode root = (RavaRavaDataDataTreeTableModel.RavaNode) externalModel.getRoot();
                 RavaRavaDataDataTreeTableModel.RavaNode clone = model.createRavaNode(node.getData());
                 clone.lockNode();
                 root.addChild(clone);
                 root.fireStructure();
                 notifyListeners();
             }

             // Removes only the first external child whose document key matches; if none matches
             // nothing is removed, but listeners are still notified.
             public void treeTableRowUnLocked(RavaTreeTableLockEvent evt) {
                 RavaRavaDataDataTreeTableModel.RavaNode node = (RavaRavaDataDataTreeTableModel.RavaNode) evt.getSource();
                 RavaRavaDataDataTreeTableModel.RavaNode root = (RavaRavaDataDataTreeTableModel.RavaNode) externalModel.getRoot();
                 ArrayList children = root.getChildArrayList();
                 for (int x = 0; x < children.size(); x++) {
                     if (node.getDocKey() == ((RavaRavaDataDataTreeTableModel.RavaNode) children.get(x)).getDocKey()) {
                         root.removeChild(x);
                         root.fireStructure();
                         break;
                     }
                 }
                 notifyListeners();
             }

        });

        // A double click only hides the frame, without saving state or notifying listeners as OK
        // does.
        rtt.addDoubleClickListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
    }

    private void log(String s) {
        System.out.println("[SimpleSearchFrame] "+s);
    }

    /**
     * Hides the frame, saves state in the background and notifies; the node cache is left alone,
     * so rows locked meanwhile stay in the external model.
     */
    private RavaButton createOKButton(final SimpleSearchFrame ssf) {
        RavaButton ret = new RavaButton("OK") {
            public void actionPerformed(ActionEvent e) {
                ssf.setVisible(false);
                SimpleSearchFrame.this.saveState();
                SimpleSearchFrame.this.notifyListeners();
            }
        };
        return ret;
    }

    /**
     * Hides the frame and restores the cached snapshot into both the external model and this
     * frame's model before notifying.
     */
    private RavaButton createCancelButton(final SimpleSearchFrame ssf) {
        RavaButton ret = new RavaButton("Cancel") {
            public void actionPerformed(ActionEvent e) {
                ssf.setVisible(false);
                SimpleSearchFrame.this.loadCachedNodes();
                SimpleSearchFrame.this.notifyListeners();
            }
        };
        return ret;
    }

    public RavaRavaDataDataTreeTableModel getModel() {
        return model;
    }

    public RavaTreeTable getTableComponent() {
        return rtt;
    }

    public void clearCache() {
        nodeCache = new Vector();
    }

    /**
     * Rebuilds the snapshot from new nodes made from each external child's data, so later adds or
     * removes under the external root do not change the cached list; with no external model the
     * old cache is kept.
     */
    public void cacheCurrentNodes() {
        if (externalModel == null) return;
        nodeCache = new Vector();
        RavaRavaDataDataTreeTableModel.RavaNode root = (RavaRavaDataDataTreeTableModel.RavaNode) externalModel.getRoot();
        ArrayList children = root.getChildArrayList();
        for (int x = 0; x < children.size(); x++) {
            nodeCache.add(model.createRavaNode(((RavaRavaDataDataTreeTableModel.RavaNode) children.get(x)).getData()));
        }
    }

    /**
     * Empties both roots, then adds each cached node, locked, under both roots, so the same node
     * object sits in two trees, and fires one structure event per root. The cached nodes are
     * reused, not copied, on each call.
     */
    public void loadCachedNodes() {
        if (externalModel == null || nodeCache == null) return;
        RavaRavaDataDataTreeTableModel.RavaNode root = (RavaRavaDataDataTreeTableModel.RavaNode) externalModel.getRoot();
        RavaRavaDataDataTreeTableModel.RavaNode myRoot = (RavaRavaDataDataTreeTableModel.RavaNode) model.getRoot();

        root.removeChildren();
        myRoot.removeChildren();
        for (int x = 0; x < nodeCache.size(); x++) {
            RavaRavaDataDataTreeTableModel.RavaNode temp = (RavaRavaDataDataTreeTableModel.RavaNode) nodeCache.get(x);
            temp.lockNode();
            root.addChild(temp);
            myRoot.addChild(temp);
        }
        root.fireStructure();
        myRoot.fireStructure();
    }

    public void addActionListener(ActionListener al) {
        listeners.add(al);
    }

    /**
     * Listeners are called in the order they were added.
     */
    public void notifyListeners() {
        for (int x = 0; x < listeners.size(); x++) {
            ((ActionListener) listeners.get(x)).actionPerformed(new ActionEvent(this, 0, ""));
        }
    }

    /**
     * Each given name becomes a hidden wanted column of the result model.
     */
    public void setWantedColumn(String[] col) {
        for (int i = 0; i < col.length; i++) {
            model.addHiddenWantedColumn(col[i]);
        }
    }

    /**
     * Stores width, height, x, y and divider position under "SimpleSearch_<name>_..." keys, the
     * same keys setSizeAndWidth reads back, then saves bookmark state under the frame name; all of
     * it runs on a new thread so the OK handler returns at once.
     */
    private void saveState() {
        Thread t = new Thread() {
            public void run() {
                app.uif.setProperty("SimpleSearch_" + name + "_width", "" + getWidth());
                app.uif.setProperty("SimpleSearch_" + name + "_height", "" + getHeight());
                app.uif.setProperty("SimpleSearch_" + name + "_locationx", "" + getLocation().x);
                app.uif.setProperty("SimpleSearch_" + name + "_locationy", "" + getLocation().y);
                app.uif.setProperty("SimpleSearch_" + name + "_dividerLocation", "" + jsp.getDividerLocation());
                bookmarkMenu.saveState(name);
            }
        };
        t.start();
    }

    /**
     * Stops the search tool before the frame itself closes.
     */
    public void closeMe() {
        seaConTool.stop();
        super.closeMe();
    }

    /**
     * Missing keys fall back to 300 by 400 at (0, 0) with the divider at 200; for example, only
     * width "500" stored gives bounds (0, 0, 500, 400). A non-numeric value ends the method at
     * that point, so neither bounds nor divider are applied.
     */
    public void setSizeAndWidth() {
        try {
            String strWidth = app.uif.getProperty("SimpleSearch_" + name + "_width");
            String strHeight = app.uif.getProperty("SimpleSearch_" + name + "_height");
            String strLocationx = app.uif.getProperty("SimpleSearch_" + name + "_locationx");
            String strLocationy = app.uif.getProperty("SimpleSearch_" + name + "_locationy");
            String strDividerLocation = app.uif.getProperty("SimpleSearch_" + name + "_dividerLocation");

            int width = 300;
            if (strWidth != null) {
                width = Integer.parseInt(strWidth);
            }
            int height = 400;
            if (strHeight != null) {
                height = Integer.parseInt(strHeight);
            }
            int x = 0;
            if (strLocationx != null) {
                x = Integer.parseInt(strLocationx);
            }
            int y = 0;
            if (strLocationy != null) {
                y = Integer.parseInt(strLocationy);
            }
            int divider = 200;
            if (strDividerLocation != null) {
                divider = Integer.parseInt(strDividerLocation);
            }

            this.setBounds(x, y, width, height);
            jsp.setDividerLocation(divider);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }
    
    public void selectAll()
    {
        rtt.selectAll();
    }

    /**
     * Table passing fixed false values for the last two base flags and always requesting its
     * bookmark with true.
     */
    private class MyRavaTreeTable extends RavaTreeTable {

        public MyRavaTreeTable(RavaTreeTableModel model, Application app, boolean singleSelection, boolean hideHeaderMenu) {
            super(model, app, singleSelection, hideHeaderMenu, false, false);
        }

        public RavaRavaDataData getBookmark() {
            return super.getBookmark(true);
        }

    }

}
