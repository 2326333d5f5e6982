/*
 * Holds table rows as Object arrays, with a key and an original object kept for each row. Index i
 * is the same row in all three vectors. The no-argument constructor turns on single-column mode.
 * In that mode there is one column named "Column", and its cell is the whole row array. getRow
 * finds a row by key, and getKey gives the key of a row.
 */
package com.sytaza.util.model;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RavaRowTableModel extends AbstractTableModel implements RavaTableModel
{
  private Vector keys = new Vector();
  private Vector rows = new Vector();
  private Vector cols = new Vector();
  private Vector origs = new Vector();
  private boolean singleColMode = false;

  public RavaRowTableModel() {
    singleColMode = true;
  }

  public RavaRowTableModel(Object[] columns)
  {
    singleColMode = false;
    for (int i = 0; i < columns.length; i++)
      cols.add(columns[i]);
  }

  private Object[] getRow(int row)
  {
     return (Object[])rows.elementAt(row);
  }

  public void add(String key, Object[] row, Object orig)
  {
     // The three vectors are appended together so their indexes stay aligned. Duplicate keys are
     // allowed, and getRow returns the first one.
     keys.add(key);
     rows.add(row);
     origs.add(orig);
  }

  public int getRowCount()
  {
     return rows.size();
  }

  public int getColumnCount()
  {
     if(singleColMode)
        return 1;
     return cols.size();
  }

  public Object getValueAt(int row, int col)
  {
     if(singleColMode)
        return getRow(row);
     // A column past the row array's length throws ArrayIndexOutOfBoundsException.
     return getRow(row)[col];
  }

  public String getColumnName(int col)
  {
     if(singleColMode)
        return "Column";
     return cols.elementAt(col).toString();
  }

  public int getRow(Object key, boolean stringCompare)
  {
     // Without stringCompare, keys match by equals through indexOf. With it, they match by
     // case-insensitive toString, and two nulls also match. For keys {"Abc"}, getRow("abc", true)
     // is 0 and getRow("abc", false) is -1.
     if(!stringCompare) return keys.indexOf(key);
     for(int i = 0; i < keys.size(); i++)
     {
       Object o = keys.elementAt(i);
       if(o!=null && key!=null)
       {
         if(o.toString().equalsIgnoreCase(key.toString()))
           return i;
       } else
       if(o==null && key == null)
         return i;
     }
     return -1;
  }

  public Object getKey(int row)
  {
   return keys.elementAt(row);
  }
}
