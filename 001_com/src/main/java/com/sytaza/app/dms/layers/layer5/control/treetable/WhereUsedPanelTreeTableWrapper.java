/*
 * Tree table wrapper for the where-used panel: its mediator searches in the parent direction,
 * selection listeners are never notified, and drops on the table and its row header go through one
 * where-used transfer handler.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.treetable.listeners.TreeTableHeaderDropListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.WhereUsedPanelTransferHandler;
import com.sytaza.app.dms.layers.layer5.gui.components.WhereUsedPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import javax.swing.DropMode;
import javax.swing.TransferHandler;

public class WhereUsedPanelTreeTableWrapper extends TreeTableWrapper {

    private WhereUsedPanel whereUsedPanel;
    private WhereUsedPanelTransferHandler wupth;

    public WhereUsedPanelTreeTableWrapper(Application app, WhereUsedPanel wup) {
        super(app);
        mediator.setSearchDirection(SearchAdapter.DIRECTION_PARENTS);
        whereUsedPanel = wup;
    }

    // Selection listeners are not notified for the where-used table
    protected void pokeSelectionListeners() {
    }

    protected void initDragDrop() {
        // Header drops go to the tree table header drop listener with the mediator, accepting copy
        // or move actions.
        DropTarget dtHeader = new DropTarget(tableComponent, DnDConstants.ACTION_COPY_OR_MOVE, new TreeTableHeaderDropListener(tableComponent, mediator));
        tableComponent.getTableHeader().setDropTarget(dtHeader);

        wupth = new WhereUsedPanelTransferHandler(this);

        // DropMode.ON targets existing rows rather than positions between them, the same for both
        // tables.
        tableComponent.setDropMode(DropMode.ON);
        tableComponent.setTransferHandler(wupth);

        headerTable.setDropMode(DropMode.ON);
        headerTable.setTransferHandler(wupth);
    }

    public String getHighLightText() {
        return whereUsedPanel.getHighLightText();
    }

    /**
     * Returns null until initDragDrop has created the handler.
     */
    public TransferHandler getTransferHandler() {
        return wupth;
    }
}
