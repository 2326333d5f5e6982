package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.control.CountListener;
import com.sytaza.app.dms.layers.layer5.control.search.SearchResultConsumer;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.Messages;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model extracting data from a Vector containing <code>DataObject</code> object.
 * It is in the same time a <code>ResultConsumer</code> : it reaches every <code>RRDD</code>
 * result from a <code>SearchResultProducer</code> and converts it to a <code>DataObject</code>.
 * It informs every <code>CountListener</code> of the size of the Vector.
 */
public class DocumentTableModel extends AbstractTableModel implements SearchResultConsumer, DocumentTableModelInterface {

  protected DataObject header;
  protected Vector objects;
  protected Vector swapObjects;
  protected Vector countListeners = new Vector();

  /**
   * Clears all entries, but remains all locked ones.
   */
  public void clear() {
    if (objects == null) return;
    // swapObjects is empty between calls, because after each swap it holds the vector that was
    // just emptied.
    if (swapObjects == null) swapObjects = new Vector();

    int size = objects.size();
    for (int i = 0; i < size; i++ ) {
      DataObject o = getDataObject(i);
      if (o.locked) swapObjects.add(o);
    }

    objects.removeAllElements();
    if (size > 0) fireTableRowsDeleted(0, size - 1);
    notifyCountListenersClear();

    Vector tmp = objects;
    objects = swapObjects;
    swapObjects = tmp;
    if (objects.size() > 0) fireTableRowsInserted(0, objects.size() - 1);
  }

  /**
   * Clears all entries.
   */
  public void clearAll() {
    // Unlike clear(), this also removes locked rows.
    if (objects == null) return;
    int size = objects.size();
    objects.removeAllElements();
    if (size > 0) fireTableRowsDeleted(0, size - 1);
    notifyCountListenersClear();
  }

  /**
   * Reads the results and adds them as entries. (Called by ResultConsumer)
   */
  public void readRRDD(Enumeration enume) {
    // A null enumeration sends no start or stop notice to the count listeners.
    if (enume == null) return;
    notifyCountListenersStart();
    int count = 0;
    // Raises the calling thread's priority; the previous priority is restored before returning.
    int oldPriority = Thread.currentThread().getPriority();
    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

    if (objects == null) objects = new Vector();

    while (enume.hasMoreElements()) {
      try {
        // Elements that are not RavaRavaDataData are skipped by the catch below.
        RavaRavaDataData  rrdd = (RavaRavaDataData) enume.nextElement();
        RavaRavaDataData rrddLink = rrdd.getLink();
        // Width is own columns plus linked columns. Example: 3 own and 2 linked values give 5
        // columns, with the linked ones at 3 and 4 stored as "L" + value.
        DataObject o = new DataObject(rrddLink == null ? rrdd.size() : rrdd.size() + rrddLink.size(), 0);
        int i = 0;
        for (i = 0; i < rrdd.size(); i++) o.setCol(i, rrdd.get(i).getSearchValue());
        for (int j = 0; rrddLink != null && j < rrddLink.size(); j++) {
            o.setCol(j + i, "L" + rrddLink.get(j).getSearchValue());
        }
        // Only the first converted element is checked for a header change.
        if (count == 0) checkHeader(o);
        add(o);
        count++;
      } catch (ClassCastException e) {}
    }


    Thread.currentThread().setPriority(oldPriority);
    notifyCountListenersStop();
    if (objects.size() > 0) fireTableRowsUpdated(0, objects.size() - 1);
  }

  /* Returns the column names to work with this table model. */
  public String[] getWantedColumns() {
    return new String[] {"SeaCri_DocID", "SeaCri_DocRev"};
  }

  /**
   * Does nothing.
   */
  public void update(int[] keys) {}

  /**
   * Does nothing.
   */
  public void update(int[] keys, boolean deleteOracle, boolean delete) {}

  /**
   * Does nothing.
   */
  public void updateSingle(int[] rrdd) {}

  /**
   * Adds a CountListener to be informed of the size of the
   * Vector containing DataObject.
   */
  public void addCountListener(CountListener countListener) {
    countListeners.addElement(countListener);
  }

  /**
   * Removes a CountListener.
   */
  public void removeCountListener(CountListener countListener) {
    countListeners.removeElement(countListener);
  }

  /**
   * Invoke {@link CountListener#setCount(int)} on all CountListeners.
   */
  public void notifyCountListeners(int size) {
    for (int i = 0; i < countListeners.size(); i++) {
      Object o = countListeners.elementAt(i);
      if (o != null) ((CountListener) o).setCount(size);
    }
  }

  /**
   * Invoke {@link CountListener#startCounting()} on all CountListeners.
   */
  public void notifyCountListenersStart() {
    for (int i = 0; i < countListeners.size(); i++) {
      Object o = countListeners.elementAt(i);
      if (o != null) ((CountListener) o).startCounting();
    }
  }

  /**
   * Invoke {@link CountListener#stopCounting()} on all CountListeners.
   */
  public void notifyCountListenersStop() {
    for (int i = 0; i < countListeners.size(); i++) {
      Object o = countListeners.elementAt(i);
      if (o != null) ((CountListener) o).stopCounting();
    }
  }

  /**
   * Invoke {@link CountListener#clear()} on all CountListeners.
   */
  public void notifyCountListenersClear() {
    for (int i = 0; i < countListeners.size(); i++) {
      Object o = countListeners.elementAt(i);
      if (o != null) ((CountListener) o).clear();
    }
  }

  /**
   * Judges if the header merits to force a table model update.
   */
  protected void checkHeader(DataObject data) {
    // A structure change is fired when there is no header yet, when the width changes, or when the
    // new indent is below the new size; otherwise the old header is kept.
    DataObject newHeader = data.getHeader();
    if (newHeader == null || objects == null) return;
    if (header == null) {
      header = newHeader;
      fireTableStructureChanged();
      return;
    }
    if (header.size() != newHeader.size()) {
      header = newHeader;
      fireTableStructureChanged();
      return;
    }
    int i = newHeader.getIndent();
    if (i < newHeader.size()) {
      header = newHeader; // update header content
      fireTableStructureChanged();
      return;
    }
  }

  /**
   * Overrided. Allows to delete a DataObject.
   */
  public void clear(int[] docKeys) {
    // Column 0 of each row must hold an Integer key. Any exception ends the scan, and rows removed
    // before it stay removed.
    if (docKeys == null) return;
    // adjust objects
    if (objects == null) return;
    try {
      for (int j = 0; j < objects.size(); j++) {
        DataObject data = (DataObject)objects.elementAt(j);
        for (int i = 0; i < docKeys.length; i++)
          if (((Integer) data.getCol(0)).intValue() == docKeys[i]) {
            objects.removeElementAt(j);
            fireTableRowsDeleted(j, j);
            // Step back so that the row shifted into position j is checked as well.
            j--;
            break;
          }
      }
    } catch (Exception e) {}
  }

  /**
   * Adds a new data object or refresh an existing one.
   */
  protected boolean add(DataObject data) {
    if (data == null) return false;
    if (objects == null) {
      objects = new Vector();
      header = data.getHeader();
      fireTableStructureChanged();
    }
    if (header == null) {
      header = data.getHeader();
      fireTableStructureChanged();
    }
    // Matching relies on DataObject.equals. A match is joined with the old row, keeps the old
    // locked flag and replaces it in place; only new rows are reported to count listeners.
    int index = objects.indexOf(data);
    if (index < 0) {
      objects.addElement(data);
      int size = objects.size();
      notifyCountListeners(size);
      fireTableRowsInserted(size - 1, size - 1);
      return true;
    }
    else {
      Object old = objects.elementAt(index);
      boolean locked =((DataObject) old).locked;
      data.join((DataObject) old);
      data.locked = locked;
      objects.setElementAt(data, index);
      fireTableRowsUpdated(index, index);
      return false;
    }
  }

  /**
   * Returns the {@link DataObject} positionned at <code>rowIndex</code> of this table model.
   */
  public DataObject getDataObject(int rowIndex) {
    if (objects == null) return null;
    if (rowIndex < 0 || rowIndex >= objects.size()) return null;
    DataObject ret = null;
    try {
      ret = (DataObject) objects.elementAt(rowIndex);
    }
    catch (ClassCastException e) {
      return null;
    }
    return ret;
  }

  /**
   * Overrided. Returns the size of the Vector.
   */
  public int getRowCount() {
    if (objects == null) return 0;
    return objects.size();
  }

  /**
   * Overrided. Returns the size of the header.
   */
  public int getColumnCount() {
    if (header == null) return 0;
    // Column 0 is the lock checkbox; view column c reads data column c + indent - 1. Example:
    // header size 6 and indent 2 give 5 columns, with view 1 reading data column 2 and view 4
    // reading data column 5.
    return header.size() - header.getIndent() + 1;
  }

  /**
   * Overrided. Returns the column name located at <code>columnIndex</code> of the {@link DataObject}.
   */
  public String getColumnName(int columnIndex) {
    if (header == null) return null;
    if (columnIndex == 0) return Messages.get("GuiTxt_Locked");
    String name = "" + header.getCol(columnIndex + header.getIndent() - 1);
    // If the lookup result still starts with Custom_, the prefix is stripped; all other names are
    // looked up as SeaCri_ keys.
    if (name.startsWith("Custom_")) {
        name = Messages.get(name);
        if (name.startsWith("Custom_")) return name.substring("Custom_".length());
        else return name;
    }
    return Messages.get("SeaCri_" + name);
  }

  /**
   * Returns the column original name located at <code>columnIndex</code> of the {@link DataObject}.
   */
  public String getColumnOrigName(int columnIndex) {
    if (header == null) return null;
    if (columnIndex == 0) return "Locked";
    return "" + header.getCol(columnIndex + header.getIndent() - 1);
  }

  /**
   * Returns the original name of the column whose name is <code>id</code>.
   */
  public String getOriginalName(String id) {
    // id is compared case-insensitively with the translated names, so it must be a displayed name;
    // column 0 yields "Locked".
    int len = getColumnCount();
    for (int i = 0; i < len; i++) {
      if (id.equalsIgnoreCase(getColumnName(i)))
        return getColumnOrigName(i);
    }
    return null;
  }

  /**
   * Overrided. Returns the value located at <code>columnIndex</code> of the {@link DataObject}
   * positionned at <code>rowIndex</code>.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    DataObject data = getDataObject(rowIndex);
    if (data == null) return null;
    if (columnIndex == 0) return new Boolean(data.locked);
    return data.getCol(columnIndex + header.getIndent() -1);
  }

  /** Gets value of id which been used to search */
  public int getDocKey(int rowIndex) {
    DataObject data = getDataObject(rowIndex);
    if (data == null) return -1;
    int ret = -1;
    // Column 0 holds the document key, as clear(int[]) also assumes. A missing row or a
    // non-numeric value gives -1.
    try { ret = Integer.parseInt("" + data.getCol(0)); }
    catch (NumberFormatException e) {}
    return ret;
  }

  /**
   * Sets the locked state of the row.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Only column 0 is editable, so aValue is the Boolean from the lock checkbox and columnIndex
    // is not used. No table event is fired.
    System.out.println("Setting value [" + rowIndex + "," + columnIndex + "] -> '" + aValue + "'");
    DataObject d = getDataObject(rowIndex);
    d.locked = ((Boolean) aValue).booleanValue();
  }

  /**
   * Overrided. Returns true for the first column else returns false.
   */
  public boolean isCellEditable(int row, int col) {
    return col == 0;
  }

  public void localUpdate( int[] loc, RavaRavaDataData fields) {}

  public boolean updateVisible(RavaRavaDataData fields) {return false;}

  public void removeVisible(int[] loc) {}

  public void startBuffering() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void flushBuffer() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
