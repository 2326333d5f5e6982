/*
 * Shows a wrapped TableModel's rows reordered by the text of one column, without changing the
 * wrapped model. The sort lives in a Vector of Integer model row indices: view row i shows model
 * row index.get(i), and getValueAt, setValueAt and isCellEditable all go through getModelRow to
 * translate. Changes reported by the wrapped model come in through the listener, which rebuilds
 * and resorts the index and then fires its own event. Clicking a header registered with
 * addTableHeaderListener picks the sort column.
 */
package com.sytaza.util.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class RavaSortedTableModel extends AbstractTableModel{
    
    TableModel model;

    /**
     * Forwards the wrapped model's events to handleEvent; setModel moves this one instance from
     * the old model to the new one.
     */
    TableModelListener listener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            handleEvent(e);
        }
    };

    // Compares two model row indices by their values in the sort column
    Comparator comparator = new Comparator() {
        Comparator c = Collator.getInstance();
        public int compare(Object o1, Object o2) {
            // The arguments are model row indices taken from index, so the values are read from
            // the wrapped model directly rather than through getValueAt, which would translate the
            // rows a second time.
            o1 = getModel().getValueAt(((Integer)o1).intValue(), getSortByColumn());
            o2 = getModel().getValueAt(((Integer)o2).intValue(), getSortByColumn());
            return c.compare(o1, o2);
        }
    };
    
  
    /**
     * Model column index used for sorting; -1, or any value outside 0..getColumnCount()-1, makes
     * sortIndex do nothing, so rows stay in model order.
     */
    int sortByColumn;
    Vector index;

    public RavaSortedTableModel() {
        this(null);
    }
    public RavaSortedTableModel(TableModel model) {
        this(model, -1);        
    }
    /**
     * Example: new RavaSortedTableModel(m, 2) listens to m, builds index [0..m.getRowCount()-1]
     * and sorts it by column 2.
     */
    public RavaSortedTableModel(TableModel model, int sortByColumn) {
        setModel(model);
        setSortByColumn(sortByColumn);
    }
    /**
     * A null model leaves an empty index, so getRowCount and getColumnCount both return 0.
     */
    public void setModel(TableModel model) {
        if (this.model != null) {
            this.model.removeTableModelListener(listener);
        }
        this.model = model;
        if (this.model != null) {
            this.model.addTableModelListener(listener);
        }
        buildIndex();
        sortIndex();
    }
    public TableModel getModel() {
        return model;
    }
    /**
     * Resorts the current index without rebuilding it and fires no event, so an attached table
     * only repaints when something else triggers it.
     */
    public void setSortByColumn(int sortByColumn) {
        this.sortByColumn = sortByColumn;
        sortIndex();
    }
    public int getSortByColumn() {
        return sortByColumn;
    }
    public int getModelRow(int row) {
        return ((Integer)index.get(row)).intValue();
    }
    /**
     * Example: with index [2, 0, 1], view rows {0, 2} become model rows {2, 1}.
     */
    public int[] getModelRows (int[] rows) {
        int[] modelRows = new int[rows.length];
        for (int i=0; i<rows.length; i++) {
            modelRows[i] = getModelRow(rows[i]);
        }
        return modelRows;
    }
    public int getColumnCount() {
        return model != null ? model.getColumnCount() : 0;
    }
    public int getRowCount() {
        return index != null ? index.size() : 0;
    }
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }
    /**
     * Only rows are reordered, so the column index is passed through unchanged.
     */
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, getModelRow(row), column);
    }
    public Object getValueAt(int row, int column) {
        return model.getValueAt(getModelRow(row), column);
    }
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(getModelRow(row), column);
    }
    /**
     * Resets the index to model order 0..n-1; each sort starts from this, because the wrapped
     * model's row count may have changed.
     */
    private void buildIndex() {
        index = new Vector();
        for (int i=0; model != null && i<model.getRowCount(); i++) {
            index.add(new Integer(i));
        }
    }
    /**
     * Collections.sort is stable, so rows with equal values keep their model order.
     */
    private void sortIndex() {
        if (sortByColumn >=0 && sortByColumn < getColumnCount()) {
            Collections.sort(index, comparator);
        }
    }
    private void handleEvent(TableModelEvent e) {
        // A HEADER_ROW event means the columns themselves may have changed, so listeners get a
        // structure change instead of a data change.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            buildIndex();
            sortIndex();
            fireTableStructureChanged();
            return;
        }
        // A change confined to a column other than the sort column cannot change the row order;
        // the method returns without rebuilding or firing an event.
        if (e.getColumn() != TableModelEvent.ALL_COLUMNS && e.getColumn() != sortByColumn)
            return;
        buildIndex();
        sortIndex();
        fireTableDataChanged();
    }
    private void handleEvent(MouseEvent e) {
        JTableHeader header = (JTableHeader)e.getSource();
        int viewColumn = header.columnAtPoint(e.getPoint());
        // columnAtPoint gives a view column, or -1 outside any column; getModelIndex converts it
        // so sorting still works after columns are dragged. A -1 result leaves rows in model
        // order.
        sortByColumn = viewColumn >= 0 ? header.getColumnModel().getColumn(viewColumn).getModelIndex() : viewColumn;
        buildIndex();
        sortIndex();
        fireTableDataChanged();
    }
    /**
     * Each call adds another mouse listener; every click sorts ascending by the clicked column.
     */
    public void addTableHeaderListener(JTableHeader tableHeader) {
        tableHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                handleEvent(e);
            }
        });
    }
}
