/*
 * Adapts a vector of LogTableData rows to a Swing table model with four string columns. The row
 * count and the cells are read live from the vector, and columns 0 to 3 map to the row's four
 * cells.
 */
package com.sytaza.app.dms.layers.layer5.gui.log;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LogTableModel extends AbstractTableModel
{
    public static final int COL_0 = 0;
    public static final int COL_1 = 1;
    public static final int COL_2 = 2;
    public static final int COL_3 = 3;
    

    public String[] colNames;
    

    public Class[] colTypes = new Class[]
    {
        String.class, String.class, String.class, String.class
    };

    /**
     * The caller's vector itself is kept, not copied, so rows added to it later appear on the next
     * read.
     */
    Vector tableDataVector ;
    
    public LogTableModel(Vector wsDataVector,String[] columnHeaders)
    {
        tableDataVector = wsDataVector;
        // The headers are copied, so later changes to the caller's array do not rename columns.
        colNames = new String[columnHeaders.length];
        for(int i=0 ; i < columnHeaders.length ; i++)
            colNames[i] = columnHeaders[i];
    }
    public int getColumnCount()
    {
        return colNames.length;
    }
    
    public int getRowCount()
    {
        return tableDataVector.size();
    }

    public void setValueAt(Object value, int row,int col)
    {
        LogTableData tableData = (LogTableData) tableDataVector.elementAt(row);   
        // Columns beyond 3 are ignored, and the cast throws ClassCastException for a value that is
        // not a String.
        switch (col)
        {
            case COL_0 :
                tableData.setCol_0((String) value);
                break;
            case COL_1 :
                tableData.setCol_1((String) value);
                break;
            case COL_2 :
                tableData.setCol_2((String) value);
                break;
            case COL_3 :
                tableData.setCol_3((String) value);
                break;
        }
        
    }

    public String getColumnName(int col)
    {
        return colNames[col];
    }
    /**
     * Only four types are listed, so more than four headers make this throw for the extra columns.
     */
    public Class getColumnClass(int col)
    {
        return colTypes[col];
    }
    public Object getValueAt(int row, int col)
    {
    
        LogTableData tableData = (LogTableData) tableDataVector.elementAt(row);
        
        switch (col)
        {
            case COL_0 :
                return tableData.getCol_0();
            case COL_1 :
                return tableData.getCol_1();
            case COL_2 :
                return tableData.getCol_2();
            case COL_3 :
                return tableData.getCol_3();
        }
        // Columns past 3 read as an empty string.
        return new String();
    }
}
