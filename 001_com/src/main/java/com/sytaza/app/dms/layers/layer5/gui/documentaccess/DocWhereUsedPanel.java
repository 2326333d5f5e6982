/*
 * Hosts a lazily built WhereUsedPanel that lists the current document's parent relations. Nothing
 * heavy is created until activate runs. Before that, disableAll and classChanged only store their
 * arguments in enabled and cd, and activate replays them once the panel exists. activate can also
 * add two controls: a read-only "replace with" field that accepts drag-and-drop of a tree-table
 * row, and an "add parent" button that opens a search frame. Row loading is deferred through the
 * LOADED flag. getTabExtra supplies the tab's row count, querying layer 4 once for the number of
 * parent relations while the table is still empty. docAssign writes the parents added in the panel
 * into DocumentData.updatedParents.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.TreeTableTransferable;
import com.sytaza.app.dms.layers.layer5.gui.components.TreeSearchFrame;
import com.sytaza.app.dms.layers.layer5.gui.components.WhereUsedPanel;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaTabs;
import com.sytaza.util.gui.RavaTextField;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.swing.JPanel;

public class DocWhereUsedPanel extends JPanel implements DocPanel,
        RavaTabs.TabExtra {

    public WhereUsedPanel panel;
    /**
     * Holds a disableAll request made before the panel exists. It stays null when no such request
     * was made.
     */
    private Boolean enabled;
    private DocFrameMediator dfm;
    private Document d;
    /**
     * Holds a class change received before the panel exists, to be applied in activate.
     */
    private ClassData cd;
    private JPanel replacer;
    private JPanel adder;
    private RavaTextField replaceWith;
    /**
     * The document key of the last row dropped on the replace field, or -1 until a drop succeeds.
     */
    private int droppedKey = -1;
    private TreeSearchFrame tsp;
    /**
     * LOADED records whether rows were handed to the panel through setRRDD. ROW_COUNT and rowCount
     * cache the server-side parent count that getTabExtra uses before loading.
     */
    private boolean LOADED = false;
    private boolean ROW_COUNT = false;
    private int rowCount = 0;

    public DocWhereUsedPanel(DocFrameMediator dfm) {
        super();
        this.dfm = dfm;
    }

    @Override
    public void docAssign(Document d) {
        // When the tab was never activated, nothing is written to the document.
        if (panel != null) {
            DocumentData dd = d.getDocumentData();
            dd.updatedParents = panel.getAdded();
            log("ADDED " + dd.updatedParents.dump());
            // The panel's state is saved right after its additions are read out.
            panel.saveState();
        }
    }

    @Override
    public void panelAssign(Document d) {
        // The document is kept even without a panel, so that activate can load it later.
        this.d = d;
        if (panel != null) {
            RavaRavaDataData rrdd = d.getDocumentData().getRavaData();
            // For a document with no valid key that derives from an existing one, the old key is
            // used. For example, docKey -1 with oldDocKey 42 makes the search key 42.
            if (d.getDocumentData().docKey < 0 && d.getDocumentData().oldDocKey > 0) {
                rrdd.add(new RavaIntegerData("Seacri_DocKey", d.getDocumentData().oldDocKey));
            } else {
                rrdd.add(new RavaIntegerData("Seacri_DocKey", d.getDocumentData().docKey));
            }
            panel.setRRDD(rrdd, dfm.config.getTriggerEvent(), d);
        }
        LOADED = true;
    }

    public void disableAll(boolean b) {
        if (panel != null) {
            panel.setEnabled(!b);
        } else {
            enabled = new Boolean(!b);
        }
    }

    public void classChanged(ClassData cd) {
        if (panel != null) {
            panel.classChanged(cd);
        } else {
            this.cd = cd;
        }
    }

    public void setDocument(Document d) {
        this.d = d;
    }

    public void activate(int currentTab) {
        // Runs only on the first activation. Later calls skip straight to the deferred loading
        // below.
        if (panel == null) {
            // The cursor is switched with setCursor(false) here and restored with setCursor(true)
            // once construction finishes.
            dfm.getApplication().uif.setCursor(false);
            panel = new WhereUsedPanel(dfm);
            // The mediator is connected to the panel's tree-table mediator before any data is set.
            dfm.dfam.connectWhereUsed(panel.getTreeTableMediator(), this);
            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);

            // new Boolean(String) is true only for "true", ignoring case. The default "true"
            // therefore allows replacement when the parameter is absent.
            Boolean b = new Boolean(dfm.getApplication().uif.getParameter("ALLOW_PARENT_REPLACE", "true"));

            final String s = dfm.getApplication().uif.getParameter("PROJECT_SEARCH", null);

            RavaGridLayout rgl = new RavaGridLayout(1, 1, 0, 0);
            rgl.addHeight = false;
            rgl.heightStretch = false;
            rgl.widthStretch = false;
            rgl.widthOverflow = false;
            rgl.heightOverflow = false;
            rgl.center = true;
            RavaPanel addReplace = new RavaPanel(rgl);

            // The replace field appears only when where-used is not read-only, replacement is
            // allowed, and the trigger event is EVENT_LINK.
            if (!dfm.config.whereUsedReadOnly && b && dfm.getTriggerEvent() == DMSConstants.EVENT_LINK) {
                log("Parent replace allowed");
                replacer = new JPanel(new BorderLayout());

                String label = Messages.get("GuiLbl_ReplaceInSelected", new String[]{dfm.getDocument().getId(), dfm.getDocument().getRevision()});
                RavaLabel rl = new RavaLabel(label);
                replacer.add(rl, BorderLayout.WEST);
                replaceWith = new RavaTextField(20);
                replaceWith.setPreferredSize(new Dimension(
                        replaceWith.getPreferredSize().width,
                        rl.getPreferredSize().height));
                // The field is disabled, so its text changes only through a drop handled by
                // ReplaceWithDropListener.
                replaceWith.setEnabled(false);
                replacer.add(replaceWith, BorderLayout.CENTER);
                replaceWith.setDropTarget(new DropTarget(replaceWith, DnDConstants.ACTION_COPY, new ReplaceWithDropListener()));
                addReplace.add(replacer, BorderLayout.CENTER);
            } else {
                log("No Parent replacer");
            }

            // The add-parent button needs a PROJECT_SEARCH criterion and a trigger event equal to
            // 2.
            if (s != null && dfm.getTriggerEvent() == 2) {
                log("Parent add criteria " + s);
                adder = new JPanel(new BorderLayout());
                adder.add(new RavaButton("GuiBtn_AddParent") {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The search frame is created on the first click and reused afterwards, so
                        // it keeps its state between openings.
                        if (tsp == null) {
                            tsp = new TreeSearchFrame(dfm.getApplication(), s);
                            tsp.setWhereUsedPanel(panel);
                        }
                        tsp.setVisible(true);
                    }
                }, BorderLayout.BEFORE_LINE_BEGINS);
                addReplace.add(adder, BorderLayout.WEST);
            }
            addReplace.add(panel.getTopPanel(), BorderLayout.EAST);
            add(addReplace, BorderLayout.NORTH);

            // Replays the class change and the enable state recorded before the panel existed.
            if (cd != null) {
                panel.classChanged(cd);
            }
            if (enabled != null) {
                panel.setEnabled(enabled);
            }
            // With DOC_DATA_FROM_XSL, the rows are set at once from the document's own data,
            // without the row-count check below.
            if (d != null && dfm.config.DOC_DATA_FROM_XSL) {
                RavaRavaDataData rrdd = d.getDocumentData().getRavaData();
                panel.setRRDD(rrdd, dfm.config.getTriggerEvent(), d);
                LOADED = true;
            }
            dfm.getApplication().uif.setCursor(true);
        }
        // Deferred loading runs only while tab 5 is current, the document is known and not yet
        // loaded, and XSL data is not used.
        if (d != null && !LOADED && currentTab == 5 && !dfm.config.DOC_DATA_FROM_XSL) {
            int maxRows = 0;
            // When WHERE_USED_MAX_ROWS is absent, nothing is loaded here. A non-numeric value
            // throws NumberFormatException, which the catch below does not handle.
            String smaxRows = dfm.getApplication().uif.getParameter("WHERE_USED_MAX_ROWS");
            try {
                if (smaxRows != null) {

                    maxRows = Integer.parseInt(smaxRows.trim());
                    LocalLayer5 layer = dfm.getApplication().layer;
                    int rows = LocalLayer5.layer4.getDocumentModule()
                            .getNumberOfParentRel(dfm.getApplication().session, d.getDocumentData().docKey);
                    boolean answer = true;
                    // For example, with a limit of 100 and 250 parent relations, the user is asked
                    // first. Declining leaves LOADED false, so the question comes again on the
                    // next activation.
                    if (rows > maxRows) {
                        answer = dfm.getApplication().messages.askQuestion("Loading Parents might be slower. Are you sure to continue?");
                    }
                    if (answer) {
                        RavaRavaDataData rrdd = d.getDocumentData().getRavaData();
                        panel.setRRDD(rrdd, dfm.config.getTriggerEvent(), d);
                        LOADED = true;
                    }
                }
            } catch (RFException | RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public RavaRavaDataData[] getSelectedRRDDs() {
        // Collects the rows whose temp attribute "locked" is "true". The method returns null when
        // there are none.
        RavaRavaDataData rrdd = panel.getTreeTableMediator().getByAttribute("temp", "locked", "true");
        if (rrdd != null && rrdd.size() > 0) {
            Iterator iter = rrdd.getRavaRavaDataDataNames();
            // The array has one slot per named entry and is filled in the iteration order of the
            // names.
            RavaRavaDataData[] ret = new RavaRavaDataData[rrdd.size()];
            int x = 0;
            while (iter.hasNext()) {
                ret[x] = (RavaRavaDataData) rrdd.get((String) iter.next());
                x++;
            }
            return ret;
        } else {
            return null;
        }
    }

    public int getDroppedKey() {
        return droppedKey;
    }

    public void close() {
        if (panel != null) {
            panel.close();
        }
    }

    private void log(String s) {
        if (!DMSConstants.debug) {
            return;
        }
        System.out.println("[DocWhereUsedPanel] " + s);
    }

    @Override
    public String getTabExtra() {
        if (panel == null || panel.getTreeTableMediator() == null) {
            return null;
        }
        // Before loading, the cached server count is reported instead of the empty table's count.
        if (!LOADED && ROW_COUNT) {
            return "" + rowCount;
        }
        int rows = panel.getTreeTableMediator().getRowCount();
        // The server is queried at most once, because ROW_COUNT stays true after the first
        // successful query.
        if (rows <= 0 && d != null && d.getDocumentData() != null && !ROW_COUNT) {
            try {
                LocalLayer5 layer = dfm.getApplication().layer;
                rows = LocalLayer5.layer4.getDocumentModule()
                        .getNumberOfParentRel(dfm.getApplication().session, d.getDocumentData().docKey);
                log("[DocWhereUsedPanel] Number of  parents: " + rows);
                rowCount = rows;
                ROW_COUNT = true;
            } catch (RFException | RemoteException e) {
                e.printStackTrace();
            }
        }
        // A count of zero or below yields null, so the tab shows no extra text.
        return rows > 0 ? rows + "" : null;
    }

    private class ReplaceWithDropListener implements DropTargetListener {

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            try {
                Transferable t = dtde.getTransferable();
                // Only tree-table row data is accepted. Any other flavour is rejected.
                if (t.isDataFlavorSupported(TreeTableTransferable.RAVADATA_FLAVOR)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    RavaRavaDataData[] rrdd = (RavaRavaDataData[]) t.getTransferData(TreeTableTransferable.RAVADATA_FLAVOR);
                    // The drop is reported complete before the rows are examined, so a row without
                    // a key still counts as a finished drop.
                    dtde.getDropTargetContext().dropComplete(true);
                    if (rrdd != null && rrdd.length > 0) {
                        // Only the first dropped row is used.
                        RavaRavaDataData data = rrdd[0];
                        if (data.fuzzyGet("seacri_dockey") != null) {
                            droppedKey = Integer.parseInt(data.fuzzyGet("seacri_dockey").getSearchValue());
                            // The text is the ID and the revision joined by a dot, for example
                            // "A1.B", or "A1." when the row has no revision.
                            replaceWith.setText(
                                    data.fuzzyGet("SeaCri_DocID").getSearchValue()
                                    + "."
                                    + ((data.fuzzyGet("SeaCri_DocRev") != null) ? data.fuzzyGet("SeaCri_DocRev").getSearchValue() : ""));
                        }
                    }
                } else {
                    dtde.rejectDrop();
                }
            } catch (InvalidDnDOperationException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (UnsupportedFlavorException ex) {
                ex.printStackTrace();
            }
        }
    }
}
