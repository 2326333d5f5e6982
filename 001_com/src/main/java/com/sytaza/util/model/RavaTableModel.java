/*
 * Extends TableModel with key lookups: the row index for a key, and the key of a row.
 */
package com.sytaza.util.model;

import javax.swing.table.TableModel;

public interface RavaTableModel extends TableModel
{
  int getRow(Object obj, boolean flag);

  Object getKey(int i);
}
