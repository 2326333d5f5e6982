/*
 * Describes a change to one named tree table column, with its index and a new index.
 */
package com.sytaza.util.gui.event;

import java.util.EventObject;

public class RavaTreeTableColumnEvent extends EventObject {

    Object Source;
    String colName;
    int index;
    int newIndex;

    public RavaTreeTableColumnEvent(Object source, String colName, int index, int newIndex) {
        super(source);
        this.Source = source;
        this.colName = colName;
        this.index = index;
        this.newIndex = newIndex;
    }

    public int getNewIndex() {
        return newIndex;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the object stored by the constructor, which is the same one handed to the base
     * event.
     */
    public Object getSource() {
        return Source;
    }

    public String getColName() {
        return colName;
    }
}
