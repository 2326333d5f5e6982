package com.sytaza.app.dms.layers.layer5.gui.search;

import javax.swing.table.TableModel;

/**
 * Interface added to table model to add some functionalities.
 */
public interface DocumentTableModelInterface extends TableModel {

    /**
     * Returns the original column name of the
     * given column.
     */
    public String getColumnOrigName(int columnIndex);

    /**
     * Returns the original name of the column
     * whose name is <code>id</code>.
     */
    public String getOriginalName(String id);

    /**
     * Returns the docKey of given row.
     */
    public int getDocKey(int rowIndex);
}
