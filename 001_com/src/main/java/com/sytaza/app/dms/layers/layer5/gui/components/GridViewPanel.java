/*
 * Shows a menu button listing the known grid view names in sorted order, followed by a separator
 * and a reset entry, and tells registered listeners when the user switches to an existing grid
 * view. Picking an entry goes through MyRavaActionListener, which resets the view if asked, checks
 * the name with GridView.getGridView, and notifies listeners only when that lookup succeeds. A
 * language change rebuilds the button and restores the current name.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.GridView;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.language.MessagesListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

public class GridViewPanel extends RavaPanel implements MessagesListener {

    private RavaSelect2 rs2;
    private RavaButton gridViewButton;
    
    private final String gridButtonLabel = "GuiBtn_GridView";
    
    private String currentGridViewName;
    private  ArrayList listeners = new  ArrayList();

    /**
     * The listener is registered before initComponents runs, and setting the initial name does not
     * notify it.
     */
    public GridViewPanel(GridViewComponentListener gvcl, String initialGridName) {
        super(new BorderLayout(0,0));
        addGridViewComponentListener(gvcl);
        this.initComponents();
        this.setGridViewName(initialGridName);
    }

    private void initComponents() {

        gridViewButton = new RavaButton(gridButtonLabel);
        gridViewButton.setInQuickSearch(true);
        add(gridViewButton,BorderLayout.CENTER);

        gridViewButton.setMenu(true);
        gridViewButton.setHasSubMenu(true);

        RavaRavaDataData names = new RavaRavaDataData();
        Iterator iter = GridView.getGridViewNames();
        while(iter.hasNext()) {
            String s = iter.next() + "";
            names.add(new RavaStringData(s,s));
        }
        names.sort();
        // These two entries are added after sorting, so they stay at the end of the menu.
        names.add(new RavaStringData("Separator", "Separator"));
        names.add(new RavaStringData("GuiBtn_ResetGridView", "GuiBtn_ResetGridView"));

        rs2 = new RavaSelect2(names,new MyRavaActionListener());
        gridViewButton.setDoubleAction(false);
        gridViewButton.addMouseListener(rs2.getPopupMenuInstance(names,gridViewButton).getPopupListener());
        super.setOpaque(false);

    }

    public final void setGridViewName(String name) {
        this.currentGridViewName = name;
        gridViewButton.changeText(name);
    }

    /**
     * The button and its menu are rebuilt rather than relabelled, and the current name is restored
     * afterwards.
     */
    public void LanguageChanged() {
        remove(gridViewButton);
        this.initComponents();
        this.setGridViewName(currentGridViewName);
    }

    /**
     * Listeners are kept in insertion order with no duplicate check, so a listener added twice is
     * notified twice.
     */
    public final void addGridViewComponentListener(GridViewComponentListener gvcl) {
        this.listeners.add(gvcl);
    }

    private void notifyListeners() {
            Iterator iter = this.listeners.iterator();
            while(iter.hasNext()) {
                ((GridViewComponentListener)iter.next()).gridViewSelected(currentGridViewName);
            }
    }

    private class MyRavaActionListener implements RavaActionListener {

        public void ravaActionPerformed(String actionName, RavaData rd) {
            // When data is supplied, its search value takes precedence over the action name.
            String name = ( rd != null ) ? rd.getSearchValue() : actionName;
            // Reset reloads the current view under its own name, so listeners are notified of the
            // unchanged name.
            if(actionName != null && actionName.equalsIgnoreCase("GuiBtn_ResetGridView")) {
                GridView.resetGridView(currentGridViewName);
                name = currentGridViewName;
            }
            RavaRavaDataData rrdd = GridView.getGridView(name);
            if(rrdd != null) {
                currentGridViewName = name;
                notifyListeners();
            }
            // The label changes even when the lookup failed and currentGridViewName was kept.
            setGridViewName(name);
        }

    }

    public interface GridViewComponentListener {

        public void gridViewSelected(String gridViewName);

    }

}
