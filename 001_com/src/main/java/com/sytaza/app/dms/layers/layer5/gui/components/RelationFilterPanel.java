package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.DynamicMenuProvider;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaSelect2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

/**
 * This class displays a panel where the user has the opportunity to set the filters on the app's TreeTable.
 */
public class RelationFilterPanel extends RavaPanel {

    /** Key for the language dependent menu title. */
    private static final String RESULT_FILTER = "TreeTable_ResultFilters";

    /**
     * False means all revisions are shown. The toggle button flips it and passes it to the
     * mediator via setFilterOlder.
     */
    private boolean latest = false;

    /** Key for the language dependent text on the button. */
    private static final String LABEL_OFF = "TreeTable_ShowAllRevisions";

    /** Key for the language dependent text on the button. */
    private static final String LABEL_ON = "TreeTable_ShowLastRevision";

    /** The TreeTable to be extended. */
    private final TreeTableMediator mediator;

    /** The button for the filter menu. */
    private RavaButton filterButt;

    /**
     * Constructor.
     *
     * @param inMediator    the TreeTable to be extended
     * @param app           access to RavaDMS-components
     */
    public RelationFilterPanel(Application app, final TreeTableMediator inMediator) {
        super(new BorderLayout(0, 0));

        this.mediator = inMediator;

        MyDynamicMenuProvider mdmp = new MyDynamicMenuProvider(app, inMediator, this);

        filterButt = new RavaButton("GuiFra_LinkFilters");
        filterButt.addMouseListener(mdmp.getPopupListener());
        filterButt.setInQuickSearch(true);

        // The label key always follows the current state. Since latest starts false, the button
        // starts with LABEL_OFF.
        RavaButton toggleLatest = new RavaButton(latest ? LABEL_ON : LABEL_OFF);
        toggleLatest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Flip the state first, so that both labels and the mediator get the new value.
                latest = !latest;
                toggleLatest.changeText(latest ? LABEL_ON : LABEL_OFF);
                toggleLatest.setImageText(latest ? LABEL_ON : LABEL_OFF);
                inMediator.setFilterOlder(latest);
            }
        });
        toggleLatest.setInQuickSearch(true);

        add(filterButt, BorderLayout.WEST);
        add(toggleLatest, BorderLayout.EAST);

        super.setOpaque(false);

        // Builds the menu once so that the filter button label reflects the mediator's existing
        // class filters. This has to stay after filterButt is created, because getMenuRRDD calls
        // setButtonLabel.
        mdmp.getMenuRRDD(null, null);
    }

    /** This is needed to display the correct label on the filter button. */
    private void setButtonLabel(boolean filtered) {
        filterButt.changeText(filtered ? "GuiFra_LinkFiltersActive" : "GuiFra_LinkFilters");
        filterButt.setImageText(filtered ? "GuiFra_LinkFiltersActive" : "GuiFra_LinkFilters");
    }

    /**
     * Provides the entries of the filter menu and reacts to the select/unselect of a particular relation type.
     */
    private static class MyDynamicMenuProvider implements DynamicMenuProvider, RavaActionListener {

        /** RavaPopupMenu containing the supported filters. */
        private RavaPopupMenu rpm;

        /** RavaSelect2 containing the supported filters. */
        private RavaSelect2 rs2 = new RavaSelect2(new RavaRavaDataData(RESULT_FILTER), this);

        /** Filter. */
        private static LinkType[] LINK_TYPE;

        /**
         * Flag to identify if the supported filters could be determined.
         * If true, no further effort is needed to determine link types on subsequent loads.
         * If false, a further effort will be made to determine link types on subsequent loads.
         * At the first connection attempt, this flag will be initialized as false
         * ({@code static} guaranties the variable be initialized once only).
         */
        private static boolean TYPES_INITED = false;

        /** TreeTable that the menu needs to interract with. */
        private TreeTableMediator mediator;

        /** Ref to calling instance. */
        private RelationFilterPanel rfp;

        /**
         * Link types are loaded statically, so only the first successful construction queries the
         * document module.
         */
        public MyDynamicMenuProvider(Application app, final TreeTableMediator inMediator, RelationFilterPanel rfp) {
            this.mediator = inMediator;
            rs2.setDynamicProvider(this);
            rpm = rs2.getPopupMenuInstance();
            this.rfp = rfp;
            initLinkTypes(app);
        }

        /** Implements the interface method to define how to get the filters as a {@code RavaRavaDataData}. */
        public RavaRavaDataData getMenuRRDD(String menuName, RavaData rd) {
            //building the RavaData object with the desired RavaDatas
            RavaRavaDataData rrdd = new RavaRavaDataData(RESULT_FILTER);

            //reset
            RavaStringData rsd = new RavaStringData("TreeTable_ClearFilters");
            rsd.setAttribute("action_name", "TreeTable_ClearFilters");
            rrdd.add(rsd);
            rrdd.add(new RavaStringData("separator", "separator"));

            // The label is "active" as soon as any one link type is hidden.
            boolean filtered = false;
            for (LinkType lt : LINK_TYPE) {
                boolean b = isShowing(lt.getKey(), lt.getName());
                if (!b) filtered = true;
                //note, rbd.getName equals linkType.getName
                RavaBooleanData rbd = new RavaBooleanData(lt.getName(), b);
                rbd.setAttribute("action_name", "toggle_filter");
                // link_class and link_key are read back in ravaActionPerformed. link_key is parsed
                // as an int, and link_class names a re-added filter entry.
                rbd.setAttribute("link_class", "" + lt.getName());
                rbd.setAttribute("link_key", "" + lt.getKey());
                rbd.setAttribute("current_state", "" + b);
                rrdd.add(rbd);
            }

            rfp.setButtonLabel(filtered);
            return rrdd;
        }

        /** Finds out if a particular relation type is showing. */
        private boolean isShowing(final int classKey, final String linkClass) {
            RavaRavaDataData rrdd = mediator.getClassFilterKeys();
            // No filter set, or an empty one, means every link type is shown.
            if (rrdd == null || rrdd.size() == 0) return true;
            RavaIntegerData[] filters = (RavaIntegerData[]) rrdd.getByClass(RavaIntegerData.class);
            // The filter keys list the shown types, so a type is hidden only when its key is
            // absent.
            for (RavaIntegerData rid : filters) if (rid.getIntValue() == classKey) return true;
            return false;
        }

        /** Implements the interface method to define the behavior upon filter(s) change. */
        public void ravaActionPerformed(String name, RavaData rd) {
            // Read, modify and write-back of the mediator's filter set happen as one step per
            // provider instance.
            synchronized(this) {
                if (name != null) {
                    RavaIntegerData[] filters;
                    RavaRavaDataData rrdd = mediator.getClassFilterKeys();
                    // Clearing refills the set with every link type, so everything is shown. A
                    // null set already means that, so it returns without rebuilding the menu.
                    if (name.equalsIgnoreCase("TreeTable_ClearFilters")) {
                        if (rrdd == null) return;
                        rrdd.clear();
                        fillRRDD(rrdd);
                        mediator.setClassFilterKeys(rrdd);
                    }
                    if (name.equalsIgnoreCase("toggle_filter")) {
                        // With no filter yet, or an empty one, which also shows every type, start
                        // from the full set, so a toggle hides just one type. Example: types with
                        // keys 1, 2 and 3, toggling 2 gives {1, 3}.
                        if (rrdd == null || rrdd.size() == 0) {
                            rrdd = new RavaRavaDataData(RESULT_FILTER);
                            fillRRDD(rrdd);
                        }

                        filters = (RavaIntegerData[]) rrdd.getByClass(RavaIntegerData.class);
                        int classKey = Integer.parseInt(rd.getAttribute("link_key"));
                        boolean found = false;
                        for (RavaIntegerData rid : filters) {
                            if (rid.getIntValue() == classKey) {
                                // Removes by entry name and only the first entry with this key,
                                // which hides the type.
                                rrdd.remove(rid.getName());
                                found = true;
                                break;
                            }
                        }

                        // An absent key is added back under its link class name, which shows the
                        // type again.
                        if (!found) rrdd.add(new RavaIntegerData(rd.getAttribute("link_class"), classKey));
                    }
                    mediator.setClassFilterKeys(rrdd);
                }
                // Rebuilds the menu and button label after every action, including when name is
                // null.
                getMenuRRDD(null, null);
            }
        }

        /** Fills the {@code RavaRavaDataData} with the filter types. */
        private void fillRRDD(final RavaRavaDataData ilrrdd) {
            // One entry per link type, named by the type and valued by its key.
            for (LinkType lt : LINK_TYPE) ilrrdd.add(new RavaIntegerData(lt.getName(), lt.getKey()));
        }

        public MouseListener getPopupListener() {
            return rpm.getPopupListener(true, rs2);
        }

        /** Initialize a list of all possible link-types. */
        private static void initLinkTypes(Application app) {
            // Once set, later panels reuse LINK_TYPE without asking the document module again.
            if (TYPES_INITED) return;
            try {
                LocalLayer5 layer = app.layer;
                LINK_TYPE = layer.layer4.getDocumentModule().getPossibleLinkTypes(app.session, -1, -1);
                TYPES_INITED = true;
            } catch (Exception e) {
                // A failed lookup leaves the flag false, so the next panel construction tries
                // again.
                TYPES_INITED = false;
                if (LINK_TYPE == null) LINK_TYPE = new LinkType[0];
            }
        }

    }  // </MyDynamicMenuProvider>

}
