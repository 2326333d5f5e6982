/*
 * Contract between a tree table's row source and its view: rows are RavaRavaDataData records
 * addressed by index, and the listener hears of whole-model changes and of changed, added or
 * removed row ranges.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.util.RavaRavaDataData;

import java.util.ArrayList;

public interface TreeTableModelInterface {
    public int size();
    public RavaRavaDataData getRow(int index);
    public int getRowIndex(RavaRavaDataData rrd);
    public void getAll(ArrayList ra);
    public void setModelListener(TreeTableModelListener tml);

    public interface TreeTableModelListener {
        public void prepareModelChange();
        public void modelChanged();
        public void rowChanged(int start, int end);
        public void intervalAdded(int start, int end);
        public void intervalRemoved(int start, int end);
    }
}
