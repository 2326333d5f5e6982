/*
 * Table header that answers hover, filter and sort-state queries from the wrapper and its
 * mediator, and suppresses every header tooltip.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.util.gui.RavaTableHeader;

import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

public class TreeTableHeader extends RavaTableHeader {

    TreeTableWrapper ttw;
    public TreeTableHeader(TreeTableWrapper ttw, TableColumnModel colModel) {
        super(colModel);
        this.ttw = ttw;
    }

    public int getHoveringColumnIndex() {
        return ttw.getHoveringColumnIndex();
    }

    public boolean hasFilters(int x) {
        return ttw.hasFilters(x);
    }

    /**
     * Maps the mediator's sort column identifier to its view index; an identifier the column model
     * lacks makes getColumnIndex throw, which is reported as -1.
     */
    public int getSortIndex() {
        try {
            return ttw.getTableComponent().getColumnModel().getColumnIndex(ttw.mediator.sortCol);
        } catch (Exception e) {
            return -1;
        }
    }
    public boolean getDescSort() {
        return ttw.mediator.descSort;
    }

    public String getToolTipText() {
        return null;
    }

    public String getToolTipText(MouseEvent event) {
        return null;
    }

    public void setToolTipText(String s) {
        super.setToolTipText(null);
    }
}
