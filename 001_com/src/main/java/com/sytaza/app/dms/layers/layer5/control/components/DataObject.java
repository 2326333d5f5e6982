/*
 * Copies the column name, type and list elements from either a SearchableField or a SearchField
 * into public fields, and uses the column name as its text.
 */
package com.sytaza.app.dms.layers.layer5.control.components;

import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.SearchableField;

public class DataObject
{
    public String columnName;

    public int    columnType;

    public Object[] columnListElements;

    public DataObject(SearchableField sf)
    {
        // A null source leaves every field at its default, so toString returns null.
        if (sf == null) return;
        columnName = sf.columnName;
        columnType = sf.columnType;
        columnListElements = sf.columnListElements;
    }

    public DataObject(SearchField sf)
    {
        if (sf == null) return;
        columnName = sf.getUiName();
        columnType = sf.getSearchType();
        columnListElements = sf.getSearchObjects();
    }

    public String toString()
    {
        return columnName;
    }
    
}
