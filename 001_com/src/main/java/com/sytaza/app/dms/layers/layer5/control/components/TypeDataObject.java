/*
 * Copies the column name, type and list elements from a SearchableField into public fields, and
 * uses the column name as its text.
 */
package com.sytaza.app.dms.layers.layer5.control.components;

import com.sytaza.app.dms.layers.interlayer.SearchableField;

public class TypeDataObject
{
    public String columnName;

    public int    columnType;

    public Object[] columnListElements;

    /**
     * The field passed in must not be null.
     */
    public TypeDataObject(SearchableField sf)
    {
        columnName = sf.columnName;
        columnType = sf.columnType;
        columnListElements = sf.columnListElements;
    }

    public String toString()
    {
        return columnName;
    }
}
