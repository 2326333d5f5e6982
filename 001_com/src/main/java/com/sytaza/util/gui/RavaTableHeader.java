/*
 * Abstract table header whose subclasses report the hovered column, which columns have filters,
 * and the current sort column and direction.
 */
package com.sytaza.util.gui;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public abstract class RavaTableHeader extends JTableHeader {
    public RavaTableHeader(TableColumnModel tableColumnModel) {
        super(tableColumnModel);
    }

    public abstract int getHoveringColumnIndex();
    public abstract boolean hasFilters(int columnIndex);
    public abstract int getSortIndex();
    public abstract boolean getDescSort();
}
