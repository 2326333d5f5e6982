package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaSortedTreeModel;
import com.sytaza.util.gui.RavaTabs;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.text.RavaEncodedString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import solrivex.util.Log;

/**
 * Administration of <i>Document Types</i>.
 */
public class DocumentTypesPanel
        extends JPanel
        implements ClipboardOwner {

    //------------------------------------------------------------------

    /**
     * The main controller of the client side.
     */
    private AdminController controller;

    /**
     * The status bar.
     */
    private StatusBarInterface statusBar;

    /**
     * Visualisation of the <i>Type Tree</i>.
     */
    private JTree typeTree;

    /**
     * Contains the <i>Sub Panels</i> for the informations of a <i>Type</i>.
     */
    private RavaTabs tabbedPane;

    /**
     * Panel for the editing of the <i>Type Administration</i>.
     */
    private TypeTypePanel typeTypePanel;

    // ------------------------------------------------------------------------------

    /**
     * Panel for the editing of a <i>Revisioning</i>.
     */
    private TypeRevisioningPanel2 typeRevisioningPanel;
    private TypeStatusesPanel typeStatusesPanel;
    private TypeTriggersPanel typeTriggersPanel;
    private TypeDatasPanel typeDatasPanel;
    private TypeIdentifiersPanel typeIdentifiersPanel;
    private TypeDataBasketPanel typeDataBasketPanel;

    /**
     * The current active <i>Sub Panel</i>.
     */
    private TypeSubPanelInterface activePanel;

    // ------------------------------------------------------------------------------

    /**
     * The <i>Type Administration</i>.
     */
    private TypeAdmin typeAdmin;

    /**
     * The <i>Tree Model</i> containing the <i>Types</i>.
     */
    private TreeModel typeTreeModel;

    /**
     * Contains the <i>Listeners</i> of the <i>Tree Model</i>.
     */
    private Vector typeTreeModelListeners;

    /**
     * The current selected <i>Tree Path</i>.
     */
    private TreePath selection;


    private TreeCopyPasteMenu copyPasteMenu;

    //------------------------------------------------------------------

    /**
     * Creates a new <i>DocumentTypesPanel</i> for administration of <i>Document Types</i>.
     * The created panel handles all administration tasks graphically.
     *
     * @param controller the main controller of the client side
     * @param statusBar  the status bar
     */
    public DocumentTypesPanel(AdminController controller, StatusBarInterface statusBar) {
        this.controller = controller;
        this.statusBar = statusBar;
        typeAdmin = controller.getTypeAdmin();

        // create left panel
        typeTreeModel = new TypeTreeModel();
        // typeTreeModel.addTreeModelListener stores listeners in this vector, so the vector must
        // exist before the model is handed to any tree or wrapping model that may register itself.
        typeTreeModelListeners = new Vector();

        typeTree = new JTree(new RavaSortedTreeModel(typeTreeModel));
        typeTree.putClientProperty("JTree.lineStyle", "Angled");
        typeTree.setCellRenderer(new TypeTreeCellRenderer());
        typeTree.setSelectionModel(new TypeTreeSelectionModel());
        typeTree.setAutoscrolls(true);
        // Expanding a row adds its children as new rows, and the loop re-reads getRowCount on each
        // pass. Because of that, the whole tree ends up expanded, not just the first level.
        for (int i = 0; i < typeTree.getRowCount(); i++) {
            typeTree.expandRow(i);
        }

        JScrollPane scrollPane = new JScrollPane(typeTree);
        // A preferred height of 0 leaves the height to the split pane. The 200 pixel width also
        // sets the divider position below.
        scrollPane.setPreferredSize(new Dimension(200, 0));

        // create right panel
        typeTypePanel = new TypeTypePanel(this.controller, this.statusBar, this);
        typeRevisioningPanel = new TypeRevisioningPanel2(this.controller, this.statusBar, this);
        typeStatusesPanel = new TypeStatusesPanel(this.controller, this.statusBar, this);
        typeTriggersPanel = new TypeTriggersPanel(this.controller, this.statusBar, this);
        typeDatasPanel = new TypeDatasPanel(this.controller, this.statusBar, this);
        typeIdentifiersPanel = new TypeIdentifiersPanel(this.controller, this.statusBar, this);
        typeDataBasketPanel = new TypeDataBasketPanel(this.controller, this.statusBar, this);

        tabbedPane = new RavaTabs();
        tabbedPane = new RavaTabs();

        tabbedPane.addTab("AdmTyp_TabType", typeTypePanel);
        tabbedPane.addTab("AdmTyp_TabRevisioning", typeRevisioningPanel);
        tabbedPane.addTab("AdmTyp_TabStatuses", typeStatusesPanel);
        tabbedPane.addTab("AdmTyp_TabTriggers", typeTriggersPanel);
        tabbedPane.addTab("AdmTyp_TabDatas", typeDatasPanel);
        tabbedPane.addTab("AdmTyp_TabIdentifiers", typeIdentifiersPanel);
        tabbedPane.addTab("AdmTyp_TabDataBaskets", typeDataBasketPanel);

        // This must come after all tabs are added, because it reads the selected tab. It sets
        // activePanel, which the cell renderer needs before it can mark types bold.
        selectPanel();

        // create main layout
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        JPanel panelTree = new JPanel();
        panelTree.setBorder(new EmptyBorder(0, 5, 5, 5));
        panelTree.setLayout(new BorderLayout());
        JPanel expandCollapsePanel = new JPanel(new GridLayout(1,2));
        JButton expand = new JButton("+");
        JButton collapse = new JButton("-");

        expandCollapsePanel.add(expand);
        expandCollapsePanel.add(collapse);

        panelTree.add(expandCollapsePanel, BorderLayout.NORTH);
        panelTree.add(scrollPane, BorderLayout.CENTER);
        JPanel panelTab = new JPanel();
        panelTab.setBorder(new EmptyBorder(0, 5, 5, 5));
        panelTab.setLayout(new GridLayout());
        panelTab.add(tabbedPane);

        setBorder(new RavaTitleBorder("AdmTyp_LblDocumentTypes"));
        setLayout(new BorderLayout());

        splitPane.setLeftComponent(panelTree);
        splitPane.setRightComponent(panelTab);
        add(splitPane, BorderLayout.CENTER);
        // The divider starts at the tree panel's preferred width, which is the 200 pixel scroll
        // pane plus the border insets.
        splitPane.setDividerLocation(panelTree.getPreferredSize().width);

        copyPasteMenu = new TreeCopyPasteMenu(typeTree);

        // add listeners
        typeTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Selection events raised while the type panel is modifying a type are ignored.
                // The inSelect flag lets that panel tell that the following setType calls come
                // from a selection and not from an edit.
                if (!typeTypePanel.inModify) {
                    typeTypePanel.inSelect = true;
                    selectType();
                    typeTypePanel.inSelect = false;
                }
            }
        });

        // When the tab changes, the current type is passed to all sub panels again. selectPanel
        // then installs a new renderer, so the bold marks follow the new active panel's hasData.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                typeTypePanel.inSelect = true;
                selectType();
                typeTypePanel.inSelect = false;

                selectPanel();
            }
        });

        // forward type administration changes to the tree model listeners
        typeAdmin.addTypeAdminListener(new TypeAdminListener() {
            public void typeAdded(TypeAdminEvent e) {
                // The new type is assumed to be a child of the selected node, which is used as the
                // parent path of the event. Its index is looked up after insertion, so it matches
                // the position typeAdmin now reports.
                int index = typeAdmin.getIndexOfChild(e.getParentName(), e.getTypeName());
                String child = typeAdmin.getChildName(e.getParentName(), index);

                TreeModelEvent event = new TreeModelEvent(typeTreeModel, selection, new int[]{index}, new Object[]{child});

                for (int i = 0; i < typeTreeModelListeners.size(); ++i) {
                    TreeModelListener listener = (TreeModelListener) typeTreeModelListeners.elementAt(i);
                    listener.treeNodesInserted(event);
                }

                // Selecting the new node fires the selection listener, which updates selection and
                // the sub panels.
                TreePath newPath = selection.pathByAddingChild(child);
                typeTree.scrollPathToVisible(newPath);
                typeTree.setSelectionPath(newPath);
                Log.log("DocumentTypesPanel", 10, "############### changeType added, selection typeName: " + selection);
            }

            public void typeRemoved(TypeAdminEvent e) {
                // The parent path is rebuilt from names, because the removed node may not be
                // selected. For example, the branch {"A","B"} becomes the path {root, "A", "B"}.
                String[] branch = typeAdmin.getTypeTreePath(e.getParentName());
                Object[] path = new Object[branch.length + 1];
                path[0] = typeTreeModel.getRoot();
                for (int i = 0; i < branch.length; ++i) {
                    path[i + 1] = branch[i];
                }
                // The index comes from the event, because the child can no longer be looked up in
                // typeAdmin.
                int index = e.getIndex();
                String child = e.getTypeName();

                // The sub panels are cleared before the tree listeners are told, so none of them
                // keeps showing the removed type.
                setType(null);

                TreeModelEvent event = new TreeModelEvent(typeTreeModel, path, new int[]{index}, new Object[]{child});

                for (int i = 0; i < typeTreeModelListeners.size(); ++i) {
                    TreeModelListener listener = (TreeModelListener) typeTreeModelListeners.elementAt(i);
                    listener.treeNodesRemoved(event);
                }
            }

            // The renamed type is assumed to be the selected node. Its index is looked up under
            // the new name, below the parent of the current selection.
            public void typeChanged(TypeAdminEvent e) {
                int index = typeAdmin.getIndexOfChild(e.getParentName(), e.getNewName());
                String child = typeAdmin.getChildName(e.getParentName(), index);

                TreeModelEvent event = new TreeModelEvent(typeTreeModel, selection.getParentPath(), new int[]{index}, new Object[]{child});

                for (int i = 0; i < typeTreeModelListeners.size(); ++i) {
                    TreeModelListener listener = (TreeModelListener) typeTreeModelListeners.elementAt(i);
                    listener.treeNodesChanged(event);
                }

                TreePath newPath = selection.getParentPath().pathByAddingChild(child);
                typeTree.scrollPathToVisible(newPath);
                typeTree.setSelectionPath(newPath);
                // This is set explicitly because the selection listener skips selectType while the
                // type panel is in modify mode. Without it, selection would keep the old name.
                selection = newPath;
                Log.log("DocumentTypesPanel", 10, "############### changeType added, selection typeName: " + selection);
            }
        });

        expand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandTree();
            }
        });

        collapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                collapseTree();
            }
        });

        // The popup opens on release of the right button, at the pointer position.
        typeTree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent me) {
                // if right mouse button clicked
                if (SwingUtilities.isRightMouseButton(me)) {
                    copyPasteMenu.show(typeTree, me.getX(), me.getY());

                }
            }
        });

        // Ctrl+C and Ctrl+V act on the selected node, the same way as the popup menu items.
        typeTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.isControlDown()) {
                    if (e.getKeyCode() == KeyEvent.VK_C) {
                        copyPasteMenu.copy();
                    }
                    if (e.getKeyCode() == KeyEvent.VK_V) {
                        copyPasteMenu.paste();
                    }
                }
            }
        });


        // This loads data into every sub panel, not only the one on the visible tab.
        refresh();
    }

    /**
     * Sets the <i>Type</i> selected in the <i>Tree View</i> to the
     * <i>Sub Panels</i>. Uses the method {@link #setType setType()} to propagate
     * the <i>Type</i> to the different <i>Sub Panels</i>.
     */
    private void selectType() {
        selection = typeTree.getSelectionPath();
        if (selection == null) {
            setType(null);
            return;
        }
        // The root stands for all types. It is passed on as "", the same name the tree model uses
        // when asking typeAdmin for the root's children.
        if (selection.getLastPathComponent() == typeTreeModel.getRoot()) {
            setType("");
            return;
        }
        setType(selection.getLastPathComponent().toString());

        // The status is only set when a real type is selected. Both early returns skip it.
        statusBar.setStatus();
    }

    /**
     * Sets the <i>Type</i> of the <i>Sub Panels</i> to handle it.
     *
     * @param typeName the <i>Name</i> of the <i>Type</i> which is to be handled
     */
    public void setType(String typeName) {
        System.out.println("setType: " + typeName);
        typeTypePanel.setType(typeName);
        typeRevisioningPanel.setType(typeName);
        typeStatusesPanel.setType(typeName);
        typeTriggersPanel.setType(typeName);
        typeDatasPanel.setType(typeName);
        typeIdentifiersPanel.setType(typeName);
        typeDataBasketPanel.setType(typeName);
    }

    /**
     * Sets the active <i>Sub Panel</i> which uses the <i>Type Specification</i> for
     * their data handling and reloads its data into its visualisation.
     */
    private void selectPanel() {
        // Every tab component must implement TypeSubPanelInterface, or this cast fails.
        activePanel = (TypeSubPanelInterface) tabbedPane.getTabComponent(tabbedPane.getSelectedName());
        // A new renderer instance makes the tree paint its cells again, so the bold marks follow
        // the newly active panel.
        typeTree.setCellRenderer(new TypeTreeCellRenderer());
        statusBar.setStatus();
        activePanel.refresh();
    }

    /**
     * Reloads all data of all <i>sub panels</i>.
     */
    public void refresh() {
        typeTypePanel.refresh();
        typeRevisioningPanel.refresh();
        typeStatusesPanel.refresh();
        typeTriggersPanel.refresh();
        typeDatasPanel.refresh();
        typeIdentifiersPanel.refresh();
        typeDataBasketPanel.refresh();
    }

    /**
     * Refreshes the visualisation of the <i>Type</i> <i>Tree</i> by updating the
     * renderer.
     *
     * @param source the <i>Component</i> which initiated the refresh
     */
    protected void refreshTree(Object source) {
        refreshTree(source, null);
    }

    /**
     * Refreshes the visualisation of the <i>Type</i> <i>Tree</i> by updating the
     * renderer.
     *
     * @param source   the <i>Component</i> which initiated the refresh
     * @param typeName the <i>Name</i> of the <i>Type</i> to be refreshed
     */
    protected void refreshTree(Object source, String typeName) {
        // Replacing the renderer makes all cells render again, so every node is refreshed whatever
        // source or typeName says.
        typeTree.setCellRenderer(new TypeTreeCellRenderer());
    }

    /**
     * Expand all nodes in the tree.
     */
    public void expandTree() {
        // This starts at row 1 because row 0 is the root, which stays expanded. Rows revealed
        // during the loop are counted and expanded too.
        for (int row = 1; row < typeTree.getRowCount(); row++) {
            typeTree.expandRow(row);
        }
    }

    /**
     * Collaps all nodes in the tree.
     */
    public void collapseTree() {
        // This runs bottom-up, so collapsing a row never shifts the indices of rows not yet
        // visited. It stops at row 1, so the root stays expanded and its children stay visible.
        for (int row = typeTree.getRowCount() - 1; row >= 1; row--) {
            typeTree.collapseRow(row);
        }
    }

    public void pasteAsNewType(String type) {
        typeTypePanel.pasteType(type);
    }

    public RavaRavaDataData copyType(String typeName) {
        return typeAdmin.dumpSingleType(typeName);
    }

    public void pasteType(RavaRavaDataData rrddType, String parentType) {
        typeAdmin.pasteSingleType(rrddType, parentType);
    }

    /**
     * Losing clipboard ownership needs no action. The copied XML is not kept here.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {

    }

    /**
     * Returns the <i>Symbolic Root</i> of the <i>Type Tree</i> as text.
     */
    public String getRoot() {
        // String concatenation turns the root object into its text.
        return "" + typeTreeModel.getRoot();
    }

    //------------------------------------------------------------------

    /**
     * Renderes the <i>Cell</i>s of the <i>Type Tree</i>. To mark <i>Types</i> with
     * <i>Data</i> they name is shown bold, others normal.
     */
    private class TypeTreeCellRenderer
            implements TreeCellRenderer {

        /**
         * The <i>Cell Renderer</i> used to renderer the <i>Cells</i> of the
         * <i>Type Tree</i>.
         *
         * @see #getTreeCellRendererComponent
         */
        private DefaultTreeCellRenderer cr;

        /**
         * Creates the renderer without node icons.
         */
        public TypeTreeCellRenderer() {
            cr = new DefaultTreeCellRenderer();
            cr.setClosedIcon(null);
            cr.setOpenIcon(null);
            cr.setLeafIcon(null);
        }

        /**
         * Checks if the <i>Type</i> contains <i>Data</i> and marks it at the
         * <i>Tree</i> with their name bold.
         *
         * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent
         */
        public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            String typeName = value.toString();
            // The root shows its own text, while other nodes show their description. The type
            // name, not the description, is what hasData receives.
            String typeDescr = (value == typeTreeModel.getRoot()) ? typeName : controller.getTypeDescr(typeName);

            Component component = cr.getTreeCellRendererComponent(tree, typeDescr, sel, expanded, leaf, row, hasFocus);

            if (activePanel != null) {   // only if activePanel is set (may be not at startup!)
                Font font = component.getFont();

                if (font != null) {
                    if (activePanel.hasData(typeName)) {
                        // The bold bit is ORed into the current style, so italic or other style
                        // bits are kept.
                        component.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
                        Log.log("DocumentTypesPanel", 10, "Bold Cell renderer type name: " + typeName);

                    } else {
                        // The DefaultTreeCellRenderer component is reused for every cell. Bold
                        // must be cleared explicitly, or it would carry over from the previous
                        // cell.
                        component.setFont(font.deriveFont(font.getStyle() & ~Font.BOLD));
                        Log.log("DocumentTypesPanel", 10, "Simple Cell renderer type name: " + typeName);
                    }
                }
            }

            return component;
        }
    }

    //------------------------------------------------------------------

    /**
     * The <i>Selection Model</i> of the <i>Document Type Tree</i> allowing only
     * a single selection.
     */
    private class TypeTreeSelectionModel
            extends DefaultTreeSelectionModel {

        //------------------------------------------------

        /**
         * Creates a new <i>TypeTreeSelectionModel</i> for the <i>DocumentTypesPanel</i>.
         */
        public TypeTreeSelectionModel() {
            // The sub panels handle one type at a time, and the add and rename handlers build
            // paths from one selection path.
            setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        }
    }

    //------------------------------------------------------------------

    /** The <i>Tree Model</i> of the <i>Document Type Tree</i>. */
    private class TypeTreeModel
            implements TreeModel {

        //------------------------------------------------

        /** The <i>Symbolic Root</i> of this <i>Tree Model</i>. */
        private final RavaString root;

        //------------------------------------------------

        /**
         * Creates a new <i>TypeTreeModel</i> for the <i>DocumentTypesPanel</i>
         */
        public TypeTreeModel() {
            // The root is compared by identity (==) throughout, so only this instance counts as
            // the root.
            root = new RavaString("AdmTyp_LblDocumentTypes");
        }

        //------------------------------------------------

        /**
         * Returns the <i>Symbolic Root</i>.
         *
         * @see javax.swing.tree.TreeModel#getRoot()
         */
        public Object getRoot() {
            return root;
        }

        /**
         * Returns the <i>Child Count</i> of the specified <i>Node</i>.
         *
         * @see javax.swing.tree.TreeModel#getChildCount
         */
        public int getChildCount(Object node) {
            // The root is queried as "". Every other node is its type name.
            return typeAdmin.getChildCount((node == root) ? "" : node.toString());
        }

        /**
         * Returns the requested child of the specified <i>Node</i>.
         *
         * @see javax.swing.tree.TreeModel#getChild
         */
        public Object getChild(Object parent, int index) {
            return typeAdmin.getChildName((parent == root) ? "" : parent.toString(), index);
        }

        /**
         * Returns the <i>Index</i> of requested <i>Child Node</i> of the specified
         * <i>Node</i>.
         *
         * @see javax.swing.tree.TreeModel#getIndexOfChild
         */
        public int getIndexOfChild(Object parent, Object child) {
            return typeAdmin.getIndexOfChild((parent == root) ? "" : parent.toString(), child.toString());
        }

        /**
         * Returns wether the specified node is a <i>Leaf</i> or not.
         *
         * @see javax.swing.tree.TreeModel#isLeaf
         */
        public boolean isLeaf(Object node) {
            // A node is a leaf exactly when typeAdmin reports no children for it, so an empty type
            // shows as a leaf.
            return (getChildCount(node) == 0);
        }

        /**
         * Changes of the <i>Values</i> of <i>Nodes</i> are ignored at this level.
         *
         * @see javax.swing.tree.TreeModel#valueForPathChanged
         */
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        /**
         * Adds a <i>Listener</i> to this model which will be informed about changes.
         *
         * @see javax.swing.tree.TreeModel#addTreeModelListener
         */
        public void addTreeModelListener(TreeModelListener listener) {
            // The outer panel's TypeAdminListener iterates this same vector to fire insert, remove
            // and change events.
            typeTreeModelListeners.add(listener);
        }

        /**
         * Removes a <i>Listener</i> from this model which will then no longer informed
         * about the changes.
         *
         * @see javax.swing.tree.TreeModel#removeTreeModelListener
         */
        public void removeTreeModelListener(TreeModelListener listener) {
            typeTreeModelListeners.remove(listener);
        }
    }

    /**
     * Popup menu of the tree offering <i>Copy</i> and <i>Paste</i> of <i>Types</i>.
     */
    private class TreeCopyPasteMenu
            extends JPopupMenu {
        private Object copied;
        private JTree tree;

        private Clipboard clipboard;

        public TreeCopyPasteMenu(JTree treeComponent) {
            tree = treeComponent;

            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

            JMenuItem copy = new JMenuItem("Copy");
            copy.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    copy();
                }
            });
            JMenuItem paste = new JMenuItem("Paste");
            paste.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    paste();
                }
            });
            add(copy);
            add(paste);
        }

        protected void copy() {
            // This needs a selected node. Its last path component is taken as the type name,
            // exported as XML and placed on the system clipboard with this panel as owner.
            TreePath path = tree.getSelectionPath();
            if (path == null || !(path.getLastPathComponent() instanceof String)) {
                setVisible(false);
                return;
            }
            RavaRavaDataData typeData = copyType((String) path.getLastPathComponent());
            RavaEncodedString res = controller.getXML(typeData, "admin/default_export");
            System.out.println(res.toString());


            StringSelection ss = new StringSelection(res.toString());
            clipboard.setContents(ss, DocumentTypesPanel.this);

            // The popup is hidden here because copy can also be reached from the keyboard
            // shortcut.
            setVisible(false);

        }

        protected void paste() {
            try {
                // The clipboard text is parsed back into type data and pasted under the selected
                // type. Any failure, such as non-text contents, is printed and the popup is closed
                // anyway.
                String xml = (String) clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);
                RavaRavaDataData rrdd = controller.getRRDD(xml);
                pasteType(rrdd, (String) tree.getSelectionPath().getLastPathComponent());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setVisible(false);
        }
    }


}
