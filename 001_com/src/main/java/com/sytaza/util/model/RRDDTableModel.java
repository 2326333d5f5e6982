/*
 * Shows a RavaRavaDataData as a Swing table. Its elements are the rows, and each row's elements
 * are the cells. Column count, names and classes all come from the first row, so every row is
 * assumed to be as wide as that one.
 */
package com.sytaza.util.model;

import com.sytaza.util.RavaRavaDataData;

import javax.swing.table.AbstractTableModel;

public class RRDDTableModel extends AbstractTableModel
{
  private RavaRavaDataData rrdd;

  public RRDDTableModel(RavaRavaDataData rrdd)
  {
    this.rrdd = rrdd;
  }

  public int getRowCount()
  {
    return rrdd.size();
  }

  public int getColumnCount()
  {
    // With no rows there are zero columns, so the first row is never read.
    return rrdd.size()>0 ? ((RavaRavaDataData)rrdd.get(0)).size(): 0;
  }

  public Object getValueAt(int row, int col)
  {
    return ((RavaRavaDataData)rrdd.get(row)).get(col);
  }

  public String getColumnName(int col)
  {
    return ((RavaRavaDataData)rrdd.get(0)).get(col).getName();
  }

  public Class getColumnClass(int col)
  {
    return ((RavaRavaDataData)rrdd.get(0)).get(col).getClass();
  }
}
