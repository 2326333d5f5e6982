/*
 * Serves a Vector of RavaRavaDataData rows to a JTable, with columns taken from the entries of
 * another RavaRavaDataData. Each cell is looked up in its row by the column entry's name. Add and
 * remove methods change the Vector and fire the matching row events, so attached tables update
 * without a full refresh.
 */
package com.sytaza.app.framework.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RavaRavaDataDataTableModel extends AbstractTableModel {

    /**
     * Each entry's name is the key used to read cells from a row.
     */
    RavaRavaDataData columns;
    Vector rows = new Vector ();

    public RavaRavaDataDataTableModel() {
        this(null);
    }

    public RavaRavaDataDataTableModel(RavaRavaDataData columns) {
        setColumns(columns);
    }

    /**
     * Fires a structure change so attached tables rebuild their columns.
     */
    public void setColumns(RavaRavaDataData columns) {
        this.columns = columns;
        fireTableStructureChanged();
    }

    public int getColumnCount() {
        return columns != null ? columns.size() : 0;
    }

    public int getRowCount() {
        // Reports zero rows while no columns are set, even when rows are stored.
        return columns != null ? rows.size() : 0;
    }

    public String getColumnName(int column) {
        RavaData rd = columns.get(column);
        if (rd == null) {
            return null;
        }
        return rd.getName();
    }

    public Object getValueAt(int row, int column) {
        RavaRavaDataData rrdd = (RavaRavaDataData) rows.get(row);
        // A row missing the column yields "" rather than null.
        Object value = rrdd.get(columns.get(column).getName());
        return value != null ? value : "";
    }

    public void add (RavaRavaDataData rrdd) {
        rows.add(rrdd);
        int row = rows.size()-1;
        fireTableRowsInserted(row, row);
    }
    
    public void remove (RavaRavaDataData rrdd) {
        // Removes only the first equal row; an absent row fires no event.
        int row = rows.indexOf(rrdd);
        if (row >= 0) {
            rows.remove(row);
            fireTableRowsDeleted(row, row);
        }
    }

    /**
     * Drains the enumeration and fires one event for the whole batch, e.g. with 5 rows and 3 new
     * elements it reports rows 5 to 7. A null enumeration adds nothing and returns 0.
     */
    public int add (RMIEnumerationInterface rmie) throws RemoteException {
        int rows = this.rows.size();
        int c = 0;
        while (rmie != null && rmie.hasMoreElements()) {
            this.rows.add((RavaRavaDataData) rmie.nextElement());
            c++;
        }
        if (c > 0) {
            this.fireTableRowsInserted(rows, rows+c-1);
        }
        return c;
    }

    /**
     * One deletion event covers rows 0 to n-1, and an empty model fires none.
     */
    public void removeAllElements() {
        int rows = this.rows.size();
        if (rows > 0) {
            this.rows.removeAllElements();
            fireTableRowsDeleted(0, rows-1);            
        } 
    }
    
    public int size() {
        return rows.size();
    }

    public RavaRavaDataData get(int i) {
        return (RavaRavaDataData) rows.get(i);
    }

    public boolean contains(RavaRavaDataData rrdd) {
        return rows.contains(rrdd);
    }

}
