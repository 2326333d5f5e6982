/*
 * Row header table sharing a TreeTableWrapper model with the results table; as a RowHeightListener
 * it applies each reported row height to its own row, keeping both tables' rows aligned.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class RowHeaderTableComponent extends JTable implements ResultTableComponent.RowHeightListener {

    private TreeTableWrapper wrapper;
    public RowHeaderTableComponent(TableModel tableModel, TableColumnModel colModel) {
        super(tableModel, colModel);
        this.wrapper = (TreeTableWrapper)tableModel;
        setName("GuiTbl_RowHeaderTable");
        setDragEnabled(true);
    }

    public void rowHeightChanged(ResultTableComponent.RowHeightChangedEvent event) {
        super.setRowHeight(event.row, event.height);
    }
}
