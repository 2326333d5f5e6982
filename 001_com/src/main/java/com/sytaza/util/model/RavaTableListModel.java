/*
 * Shows one column of a RavaTableModel as a Swing list. Size and cells are read from the table on
 * every call, so the list follows the table, but this class fires no change events itself.
 */
package com.sytaza.util.model;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

public class RavaTableListModel extends AbstractListModel implements ListModel
{
  private RavaTableModel rtm;
  private int column;

  public RavaTableListModel(RavaTableModel rtm, int column)
  {
    this.rtm = rtm;
    this.column = column;
  }

  public Object getElementAt(int row)
  {
     return rtm.getValueAt(row, column);
  }

  public int getSize()
  {
     return rtm.getRowCount();
  }
}
