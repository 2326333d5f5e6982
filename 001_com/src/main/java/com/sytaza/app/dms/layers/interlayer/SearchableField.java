/*
 * Describes one searchable column by name, type and list elements; it prints as its column name.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

/**
 * Information of one searchfield
 *
 */
public class SearchableField implements Serializable {

    public String columnName;
    public int columnType;
    public Object[] columnListElements;


    public SearchableField(String name) {
        this.columnName = name;
    }

    public String toString() {
        return this.columnName;
    }
}
