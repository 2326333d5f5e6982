package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

//Updates the grid view and the column scale once the table becomes visible.
public class TreeTableHierarchyListener implements HierarchyListener
{
    //<editor-fold defaultstate="collapsed">
    private TreeTableWrapper wrapper;
    //</editor-fold>

    public TreeTableHierarchyListener(TreeTableWrapper wrapper)
    {
        //<editor-fold defaultstate="collapsed">
        this.wrapper = wrapper;
        //</editor-fold>
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e)
    {
        //<editor-fold defaultstate="collapsed">
        if ( (HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags()) != 0 
                && wrapper.getTableComponent().isShowing() )
        {
            // Only a change to showing triggers the update. Hiding the table also fires
            // SHOWING_CHANGED, but it fails the isShowing check.
            wrapper.getTreeTableMediator().updateGridViewIfNeeded();
            wrapper.updateScale();
        }
        //</editor-fold>
    }
}
