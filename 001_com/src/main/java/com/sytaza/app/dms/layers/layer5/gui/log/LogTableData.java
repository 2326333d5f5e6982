/*
 * Holds one row of the log table as four string cells, which LogTableModel reads and writes by
 * column index.
 */
package com.sytaza.app.dms.layers.layer5.gui.log;

public class LogTableData
{
    private String col_0;
    private String col_1;
    private String col_2;
    private String col_3;
        
    /**
     * Leaves all four cells null until the setters fill them.
     */
    public LogTableData()
    {
    
    }
    /**
     * The shorter constructors fill only the leading columns; the rest stay null.
     */
    public LogTableData(String colVal0)
    {
        col_0 = colVal0;
    }
    public LogTableData(String colVal0, String colVal1)
    {
        col_0 = colVal0;
        col_1 = colVal1;
    }
    public LogTableData(String colVal0, String colVal1, String colVal2)
    {
        col_0 = colVal0;
        col_1 = colVal1;
        col_2 = colVal2;
    }
    public LogTableData(String colVal0, String colVal1, String colVal2, String colVal3)
    {
        col_0 = colVal0;
        col_1 = colVal1;
        col_2 = colVal2;
        col_3 = colVal3;
    }
    public String getCol_0()
    {
        return col_0;
    }
    public String getCol_1()
    {
        return col_1;
    }
    public String getCol_2()
    {
        return col_2;
    }
    public String getCol_3()
    {
        return col_3;
    }
    
    /**
     * Each setter overwrites one cell in place; LogTableModel.setValueAt calls them by column
     * index.
     */
    public void setCol_0(String colData_0)
    {
        col_0 = colData_0;
    }
    public void setCol_1(String colData_1)
    {
        col_1 = colData_1;
    }
    public void setCol_2(String colData_2)
    {
        col_2 = colData_2;
    }
    public void setCol_3(String colData_3)
    {
        col_3 = colData_3;
    }
}
