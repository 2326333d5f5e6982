/*
 * Builds the Swing buttons, actions and menus for the document view. Each one is wired to the
 * shared DocumentController ctrl, and the ODMA buttons also use the optional ODMAAction. Those
 * buttons write a document id, revision and status into odmaAction and then call
 * setGuiHasFinished, always in that order. Most document actions run their controller call on a
 * new Thread, so the click handler returns at once. The search-matching and report menus get one
 * entry per item of a list parameter read from the application's uif.
 */
package com.sytaza.app.dms.layers.layer5.gui.document;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.TypeData;
import com.sytaza.app.dms.layers.layer5.control.components.FeedbackComponent;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.gui.components.ButtonProvider;
import com.sytaza.app.dms.layers.layer5.gui.components.FeedbackPanel;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.BookmarksMenu;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaTreeTable;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.odmaserver.ODMAAction;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.text.StringList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DocumentControllerTool extends ButtonProvider {
 
    protected DocumentController ctrl;
    protected FeedbackPanel feedbackPanel;
    protected Application app;
    /**
     * True when layer4 reports the session as an editor session. It is set once in the constructor
     * and stays false if that check throws. It decides which status the ODMA select button hands
     * back.
     */
    protected boolean editor = false;
    protected boolean debug = DMSConstants.debug;

    /**
     * Null when built with the two-argument constructor. Then every ODMA button does nothing, and
     * getRavaSelect returns the view menu.
     */
    protected ODMAAction odmaAction = null;
    /**
     * Runs the criteria produced by the search-matching actions. It is null when built with the
     * two-argument constructor.
     */
    protected BookmarksMenu bookmarksMenu;

    /**
     * Rakentaja ...
     *
     */
    public DocumentControllerTool (DocumentController ctrl, Application app) {
        // Delegates with no ODMA action and no bookmarks menu.
        this(ctrl, app, null, null);
    }
    /**
     * Rakentaja ...
     *
     */
    public DocumentControllerTool (DocumentController ctrl, Application app, ODMAAction odmaAction, BookmarksMenu bm) {
        this.bookmarksMenu = bm;
        this.ctrl = ctrl;
        this.app = app;
        this.odmaAction = odmaAction;

        // Any exception from the editor check is swallowed, leaving editor false, so it does not
        // stop construction.
        try {
            editor = app.layer.layer4.isEditorSession (app.session);
        } catch (Exception e) {}
    }

    /**
     * Returns select document button
     *
     * @return Button
     */
    public javax.swing.JComponent getOdmaSelectButton () {
        RavaButton b = new RavaButton ("GuiBtn_OdmaDocumentSelect");
        b.setRolloverIcon (ImageFactory.getImageIcon("images/default/selectbtnA.gif"));
        b.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Both collaborators are required here, because the id and revision come from ctrl
                // and the result goes to odmaAction.
                if (odmaAction == null || ctrl == null)
                    return;
                // Editors hand back the current document id and revision with status 2.
                // Non-editors get status 4, and no document id is set.
                if (editor) {
                    odmaAction.setDocID (ctrl.getDocID(), ctrl.getDocRev());
                    odmaAction.setStatus (2);
                } else {
                    odmaAction.setStatus (4);
                }
                // Called after the id and status are set, so both are in place before finishing is
                // signalled.
                odmaAction.setGuiHasFinished();
            }
        });

        return b;
    }

    /**
     * Returns select document as read only button
     *
     * @return Button
     */
    public javax.swing.JComponent getOdmaSelectReadOnlyButton () {
        RavaButton b = new RavaButton ("GuiBtn_OdmaDocumentSelectReadOnly");
        b.setRolloverIcon (ImageFactory.getImageIcon("images/default/selectreadonlybtnA.gif"));
        b.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                if (odmaAction == null || ctrl == null)
                    return;
                // Unlike the select button, this one hands back the document with status 1 whether
                // or not the session is an editor session.
                odmaAction.setDocID (ctrl.getDocID(), ctrl.getDocRev());
                odmaAction.setStatus (1);
                odmaAction.setGuiHasFinished();
            }
        });

        return b;
    }

    /**
     * Returns cancel button
     *
     * @return Button
     */
    public javax.swing.JComponent getOdmaCancelButton () {
        RavaButton b = new RavaButton ("GuiBtn_OdmaActionCancel");
        b.setRolloverIcon (ImageFactory.getImageIcon("images/default/cancelbtnA.gif"));
        b.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Cancel needs only odmaAction, so it works without a controller; it sets status 3
                // and no document id.
                if (odmaAction == null)
                    return;
                odmaAction.setStatus (3);
                odmaAction.setGuiHasFinished();
            }
        });

        return b;
    }

    public RavaSelect getSearchSelect () {
        // Without a search_matching parameter no menu is offered and null is returned, so callers
        // must handle null.
        String tmp = ctrl.application.uif.getParameter("search_matching");
        if (tmp == null) {
            return null;
        }

        RavaSelect rs = new RavaSelect ("GuiAct_SearchMatching");
        rs.noAction = true;
        
        try {
            if (tmp != null) {
                String[] list = StringList.stringToArray(tmp);
                for (int i=0; list != null && i < list.length; i++) {
                    // Each list item serves as both the menu label and the style sheet name. The
                    // final copy lets the anonymous action capture it.
                    final String onHienoTekniikka = list[i];
                    
                    RavaAction bx = new RavaAction ("" + onHienoTekniikka) {
                        public void actionPerformed (ActionEvent e) {
                            try {
                                // For each key from the controller, the document is converted from
                                // the database with this style sheet into RavaRavaDataData. Its
                                // search criteria are then run through the bookmarks menu against
                                // the controller's search controller. For keys {5, 9}, two
                                // searches run in turn.
                                int[] keys = DocumentControllerTool.this.ctrl.getKeys();
                                for (int i=0; i < keys.length; i++) {
                                    if (DocumentControllerTool.this.ctrl == null) {
                                        return;
                                    }
                                    ConversionSource cs = ConversionSource.getDataBaseInstance(keys[i]);
                                   
                                    ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
                                    cp.setStyleSheetName(onHienoTekniikka);
                                    cp.setFillLinks(false);
                                    
                                    ConversionDestination cd = app.layer.layer4.getDocumentModule().convert (app.session, cs, cp);
                                    
                                    RavaRavaDataData rrdd = (RavaRavaDataData) cd.getData();
                                    log ("filterd search criteria: " + rrdd);

                                    String[][] saa = rrdd.getSearchCriteria ();
                                    bookmarksMenu.searchBookmark (saa, DocumentControllerTool.this.ctrl.getSearchController(), false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    rs.add (new RavaSelect (bx));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }

    public RavaSelect getReportAction (final RavaTreeTable resultTreeTable) {
        final RavaTreeTable rtt = resultTreeTable;
        RavaSelect ret = new RavaSelect ("GuiBtn_Report");
            
        String str = app.uif.getParameter("list_report");
        
        // The list_report parameter gives the report names. Each name becomes one entry that
        // reports on the rows selected in the result tree table.
        final String[] list = StringList.stringToArray (str);
        for (int x=0; x < list.length; x++) {
            // round is a final copy of the index, so each anonymous action reports its own name
            // from list.
            final int round = x;
            ret.add (new RavaSelect (new RavaAction (list[round]) {
                public void actionPerformed (ActionEvent e) {
                    if (ctrl == null) {
                        return;
                    }

                    // The report runs on a new thread, and the selection is read from rtt inside
                    // that thread when it runs.
                    new Thread () {
                        public void run () { 
                            ctrl.report (list[round], rtt.getSelectedRRDDs(true));
                              }
                    }.start();
                  }
            }));
        }

        return ret;
    }

    public RavaAction getLinkDocAction () {
        RavaAction b = new RavaAction ("GuiBtn_DocumentLink") {
            public void actionPerformed (ActionEvent e) {
                if (ctrl == null) {
                    return;
                }
                // Linking runs on a separate thread, so the click returns before the controller
                // finishes.
                new Thread () {
                    public void run () { 
                        ctrl.linkDocuments (false, true); }
                }.start();
            }
        };
        
        ImageFactory.setIcons(b);
        return b;
    }
    
    public RavaAction getNewAction () {
        RavaAction b = new RavaAction ("GuiAct_DocumentNew") {
            public void actionPerformed (ActionEvent e) {
                if (ctrl == null) {
                    return;
                }
                // Same pattern as the other actions: skip when there is no controller, otherwise
                // create the document on a new thread.
                new Thread () {
                    public void run () { 
                        ctrl.newDocument (); }
                }.start();
            }
        };
        ImageFactory.setIcons(b);
        
        return b;
    }
    
    public RavaSelect getNewSelect () {
        RavaSelect rs = new RavaSelect ("DocMen_DocumentNew");
        
        try {
            // Type data fetched with -1 supplies the class list. Each class gets its own
            // new-document entry through getNewAction(ClassData).
            TypeData td = app.layer.layer4.getSearchModule().getTypeData(app.session, -1);
            
            ClassData[] cda = td.getClassDatas();
            
            for (int i=0; i < cda.length; i++) {
                rs.add (new RavaSelect (getNewAction (cda[i])));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }
    
    public RavaAction getNewAction (ClassData cd) {
        // Final copy so the thread started by the action creates a document of this exact class.
        final ClassData cdFinal = cd;
        // The class name is used as the entry label.
        RavaAction b = new RavaAction (cd.getName()) {
            public void actionPerformed (ActionEvent e) {
                if (ctrl == null) {
                    return;
                }
                new Thread () {
                    public void run () { 
                        ctrl.newDocument (cdFinal); }
                }.start();
            }
        };
        ImageFactory.setIcons(b);
        return b;
    }

    public RavaAction getRavaAction (String name) {
        return null;
    }

    public RavaSelect getRavaSelect (String name) {
        return null;
    }

    public RavaSelect getRavaSelectExport () {
        return new RavaSelect ("GuiAct_ExportMenu");
    }

    public RavaSelect getRavaSelectImport () {
        return new RavaSelect ("GuiAct_ImportMenu");
    }
    
    public RavaSelect getRavaSelectImportMany () {
        return new RavaSelect ("GuiAct_ImportManyMenu");
    }
    
    public RavaSelect getRavaSelectView () {
        return new RavaSelect ("GuiAct_DocumentCommand");
    }

    public RavaSelect getRavaSelectInfo () {
        return new RavaSelect ("GuiAct_DocumentCommand");
    }

    /**
     * With an ODMA action the info menu is chosen, otherwise the view menu. Both are built with
     * the GuiAct_DocumentCommand key.
     */
    public RavaSelect getRavaSelect () {
        if (odmaAction != null) {
            return getRavaSelectInfo ();
        } else {
            return getRavaSelectView ();
        }
    }

    public RavaSelect getRavaSelectFull () {
        return new RavaSelect ("GuiAct_DocumentCommand");
    }
    
    /**
     * Opens the controller's folder on a separate thread; a null controller makes the click do
     * nothing.
     */
    public RavaAction XgetOpenFolder () {
        RavaAction b = new RavaAction ("GuiAct_OpenFolder") {
            public void actionPerformed (ActionEvent e) {
                if (ctrl == null) {
                    return;
                }
                new Thread () {
                    public void run () { 
                        ctrl.openFolder (); }
                }.start();
            }
        };
        ImageFactory.setIcons(b);
        return b;
    }

    /**
     * Same as XgetOpenFolder but calls openParentFolder.
     */
    public RavaAction XgetOpenParentFolder () {
        RavaAction b = new RavaAction ("GuiAct_OpenParentFolder") {
            public void actionPerformed (ActionEvent e) {
                if (ctrl == null) {
                    return;
                }
                new Thread () {
                    public void run () { 
                        ctrl.openParentFolder (); }
                }.start();
            }
        };
        ImageFactory.setIcons(b);
        return b;
    }

    
    private RavaAction getLinkObjectLinksAction () {
        return new RavaAction ("GuiAct_SearchLinkObject") {
            public void actionPerformed (ActionEvent e) {
                ctrl.getLinkObjects (); }
        };
    }

    /**
     * Returns a "Criteria" record holding one DocKey integer entry per controller key, in key
     * order. With no keys the record is empty.
     */
    public RavaRavaDataData getCriteria () {
        RavaRavaDataData criteria = new RavaRavaDataData ("Criteria");
        
        int[] keys = new int[0];

        keys = ctrl.getKeys();

        for (int i=0; i < keys.length; i++) {
            criteria.add (new RavaIntegerData ("DocKey",keys[i]));
        }

        return criteria;
    }

    /**
     * Builds three entries. The first two store the ViewMode property as _blank or DMSView, and
     * the third removes the user property PreferredFormat% for the session.
     */
    public RavaSelect getViewModeSelect () {
        RavaSelect rs = new RavaSelect ("GuiAct_DocumentViewMode");

        rs.add (new RavaSelect (new RavaAction ("GuiBtn_DocumentNewWindow") {
            public void actionPerformed (ActionEvent e) {
                // A null controller or any exception makes the click do nothing, so these entries
                // never raise from the handler.
                try {
                    if (ctrl != null) {
                        ctrl.application.uif.setProperty ("ViewMode", "_blank");
                    }
                } catch (Exception e1) {}
            }
        }));

        rs.add (new RavaSelect (new RavaAction ("GuiBtn_DocumentOneWindow") {
            public void actionPerformed (ActionEvent e) {
                try {
                    if (ctrl != null) {
                        ctrl.application.uif.setProperty ("ViewMode", "DMSView");
                    }
                } catch (Exception e1) {}
            }
        }));

        rs.add (new RavaSelect (new RavaAction ("GuiBtn_ClearPreferredFormats") {
            public void actionPerformed (ActionEvent e) {
                try {
                    if (ctrl != null) {
                        // Goes through the property module of layer4 with the controller's own
                        // application session.
                        ctrl.application.layer.layer4.getPropertyModule().removeUserProperty (ctrl.application.session, "PreferredFormat%");
                    }
                } catch (Exception e1) {}
            }
        }));

        return rs;
    }

    private FeedbackComponent getFeedbackFrame () {
        feedbackPanel = FeedbackPanel.getFrame(ctrl.application);
        return feedbackPanel;
    }
    /**
     * Writes a line prefixed with the class tag to standard output; the search-matching actions
     * use it for the filtered criteria.
     */
    public static void log (String s) {
        System.out.println ("[DocumentControllerTool] " + s);
    }
}
