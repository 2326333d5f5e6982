/*
 * Supplies the Swing cell editor for tree-table cells by asking the inherited
 * ObjectDataPopup.getComponent for a criteria component. When that component reports that editing
 * is finished, it writes the value into every selected row that the wrapper allows to be edited.
 * For integer columns it also adds a drag handle in the lower right corner that fills the rows
 * below with an arithmetic series. Tab and Enter move editing to the next editable cell through
 * findNextEditable, which wraps around the table. Whether a click starts editing is decided by
 * isCellEditablePrivate. In relation display mode that method defers to the superclass; otherwise
 * it checks the clicked column and the attributes of the first selected row.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.app.dms.layers.layer5.gui.components.CriteriaChangeListener;
import com.sytaza.app.dms.layers.layer5.gui.components.CriteriaChangedEvent;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPopup;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableCellEditor;

import solrivex.util.Log;

public class RelationAttributeEditor
extends ObjectDataPopup
implements TableCellEditor {


    /**
     * The mediator gives column names and per-cell editability by model column; the wrapper gives
     * values, selection and the underlying JTable.
     */
    private TreeTableMediator mediator;
    private TreeTableWrapper wrapper;
    /**
     * South-resize cursor, shown while the pointer is inside the fill-handle zone tested in
     * mouseMoved.
     */
    private Cursor fillCursor;

    public RelationAttributeEditor(Application app, TreeTableMediator mediator, TreeTableWrapper wrapper) {
        super(app);
        fillCursor = new Cursor(Cursor.S_RESIZE_CURSOR);
        this.mediator = mediator;
        this.wrapper = wrapper;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Mediator and wrapper are indexed by model column, so the view column is converted here;
        // the view column is kept in fColumn because Tab and Enter navigation works in view
        // columns.
        final int col = table.convertColumnIndexToModel(column);
        final int fColumn = column;
        final JTable fTable = table;
        String colName = mediator.getColumnNameForIndex(col);
        // Strips the prefix without regard to case, so "seacri_linkobj.Qty" becomes "Qty" before
        // getComponent looks up the field.
        if (colName.toLowerCase()
                .startsWith("SeaCri_LinkObj."
                        .toLowerCase())) {
            colName = colName.substring("SeaCri_LinkObj."
                    .length());
        }
        final String finalColName = colName;
        Log.log("JavaUI", 10, "Editor Component-----row: " + row
                + " model column: " + col + " , table column: " + column
                + " , column name: " + colName);

        // A null cell is edited as an empty string, which also keeps value.getClass() below from
        // throwing.
        if (value == null) {
            value = (Object)"";
        }
        // RavaData values go through getFullCopy before editing, except when the wrapper is a
        // RelationPanelTreeTableWrapper, which receives the value as it was passed in.
        if (RavaData.class.isAssignableFrom(value.getClass()) &&
          !RelationPanelTreeTableWrapper.class.isAssignableFrom(
                  wrapper.getClass())) {
            value = ((RavaData)value).getFullCopy();
        }
        JComponent c = getComponent(colName, value,
                                    new CriteriaChangeListener() {
            public void criteriaChanged(CriteriaChangedEvent evt) {
                // Only the editor-finished event writes values; every other criteria event is
                // ignored.
                if (evt.getEvent() != CriteriaChangedEvent.EVENT_EDITOR_FINISHED) {
                    return;
                }
                // The finished value goes to every selected row, not only the row being edited;
                // rows the wrapper reports as not editable for this column are skipped.
                int[] rows = wrapper.getTableComponent().getSelectedRows();
                for (int i: rows) {
                    if (wrapper.isCellEditable(i, col)) {
                        Log.log("JavaUI", 10,
                                "In Editor: Row: " + i + " , model column: "
                                + col + " , table column: " + column
                                + " ,column name: " + finalColName);
                        wrapper.setValueAt(evt.getValue(), i, col);
                    }
                }
            }

            public void setInitialValue(CriteriaChangedEvent evt) {
            }
        });
        // A field whose criteria cannot be built gets no editor, and the table does not edit it.
        if (c == null) {
            return null;
        }
        // The fill handle is added only when the column class is RavaIntegerData or a subclass of
        // it.
        if (RavaIntegerData.class.isAssignableFrom(wrapper
                .getColumnClass(col))) {
            // Dragging from the lower right corner fills the rows below with a series
            addMouseInputListener(new MouseInputAdapter() {
                    // draggable is set by mouseMoved while the pointer is in the handle zone; from
                    // and to bound the rows to fill; wiseIncrement is a second selected row whose
                    // value sets the step, or -1 when there is none.
                    private boolean draggable = false;
                    int from = -1;
                    int to = -1;
                    private int wiseIncrement = -1;

                    public void mousePressed(MouseEvent me) {
                        // getSelectedRow gives the lowest selected row. If more rows are selected,
                        // the first other selected row becomes the step source, e.g. rows 3 and 4
                        // selected gives from 3 and wiseIncrement 4.
                        from = fTable.getSelectedRow();
                        wiseIncrement = -1;
                        if (fTable.getSelectedRowCount() > 1) {
                            for (int i: fTable.getSelectedRows()) {
                                if (i != from) {
                                    wiseIncrement = i;
                                    return;
                                }
                            }
                        }
                    }

                    public void mouseDragged(MouseEvent me) {
                        if (!draggable) {
                            return;
                        }
                        // The event point is relative to the editor, which sits in row from.
                        // Shifting it down by from default row heights puts it in table
                        // coordinates, so rowAtPoint finds the row under the pointer.
                        Point p = me.getPoint();
                        p.y += from * fTable.getRowHeight();
                        to = fTable.rowAtPoint(p);
                        // The selection is replaced by the single range from the anchor row to the
                        // row under the pointer.
                        fTable.getSelectionModel().clearSelection();
                        fTable.getSelectionModel().addSelectionInterval(from,
                                to);
                    }

                    public void mouseMoved(MouseEvent me) {
                        // The handle zone is the last 10 pixels of width and the last 5 of height:
                        // for a 100 by 20 component, x must be at least 90 and y at least 15.
                        int width = c.getWidth();
                        int height = c.getHeight();
                        int x = me.getX();
                        int y = me.getY();
                        if (x >= width - 10 && y >= height - 5) {
                            draggable = true;
                            setCursor(fillCursor);
                        } else {
                            draggable = false;
                            setCursor(Cursor.getPredefinedCursor(
                                    Cursor.DEFAULT_CURSOR));
                        }
                    }

                    public void mouseReleased(MouseEvent me) {
                        // Only a press that set from, followed by a drag that set to, triggers a
                        // fill; otherwise the release does nothing and the listener stays
                        // installed.
                        if (from >= 0 && to >= 0) {
                            RavaData source = (RavaData)wrapper.getValueAt(from,
                                    col);
                            RavaData sourceWise = null;
                            if (wiseIncrement >= 0) {
                                sourceWise = (RavaData)wrapper.getValueAt(
                                        wiseIncrement, col);
                            }
                            try {
                                // Returning here still runs the finally block, so editing stops
                                // and the listener is removed even when nothing is filled.
                                if (source == null ||
                                    source.getSearchValue() == null)
                                    return;
                                // A non-numeric search value throws NumberFormatException, which
                                // leaves this method after the finally cleanup has run.
                                int val = Integer.parseInt(source.
                                        getSearchValue());
                                // The step defaults to 1. With a step row, it is that row's value
                                // minus the anchor's: anchor 10 and step row 15 give 5, so later
                                // rows become 15, 20, 25.
                                int increment = 1;
                                int series = 0;
                                if (sourceWise != null &&
                                    sourceWise.getSearchValue() != null) {
                                    increment =
                                            Integer.parseInt(sourceWise.
                                                    getSearchValue()) - val;
                                }
                                // series counts only editable rows, so skipped rows leave no gap:
                                // with anchor row 2 holding 10, step 1 and row 3 locked, rows 4
                                // and 5 get 11 and 12.
                                for (int x = from + 1; x <= to; x++) {
                                    if (!wrapper.isCellEditable(x, col)) {
                                        continue;
                                    }
                                    series++;
                                    // The step row keeps its own value; it is still counted in
                                    // series, so the rows after it continue the sequence.
                                    if (x != wiseIncrement) {
                                        wrapper.setValueAt("" +
                                                (val +
                                                 increment * series), x, col);
                                    }
                                }
                            } finally {
                                // Cleanup removes this listener, and each later
                                // getTableCellEditorComponent call on an integer column adds a
                                // fresh one.
                                stopCellEditing();
                                removeMouseInputListener(this);
                                from = -1;
                                to = -1;
                                wiseIncrement = -1;
                                draggable = false;
                                setCursor(Cursor.getPredefinedCursor(
                                        Cursor.DEFAULT_CURSOR));
                            }
                        }

                    }
                });
        }

        // Tab and Enter are bound to named actions in the component's focused input map; the same
        // map is also installed for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT below, so the keys also
        // work while a child of the component has focus.
        InputMap im = c.getInputMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "TabAction");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "EnterAction");
        // NullAction is registered, but no keystroke in this method is bound to it.
        c.getActionMap().put("NullAction", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                    }
                });

        c.getActionMap().put("TabAction",
                             new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // Tab starts from the next view column in the same row, and Enter from the
                        // next row in the same column. Both use the row and column captured when
                        // this editor component was built.
                        findNextEditable(row, fColumn + 1, fTable);
                    }
                });
        c.getActionMap().put("EnterAction",
                             new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        findNextEditable(row + 1, fColumn, fTable);
                    }
                });
        c.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                focusLastODC();
            }

            public void focusLost(FocusEvent e) {}
        });
        // Installing the same map here makes the Tab and Enter bindings apply while focus is on a
        // descendant of the component.
        c.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
        return (Component)c;
    }

    public void removeCriteriaChangeListener() {
        this.removeAllCriteriaChangeListener();
    }

    /**
     * Scans cells row by row from the start cell, wrapping past the last column to the next row
     * and past the last row to row 0, and checks at most rows times columns cells. It stops at the
     * first cell that the mediator calls editable (by model column) and that editCellAt accepts,
     * then selects that row and focuses its editor; if no cell qualifies, nothing changes.
     */
    private void findNextEditable(int startRow, int startColumn,
                                  JTable table) {
        int cellCount = wrapper.getColumnCount() * wrapper.getRowCount();
        int row = startRow;
        int col = startColumn;
        for (int i = 0; i < cellCount; i++) {
            if (col >= wrapper.getColumnCount()) {
                col = 0;
                row++;
                if (row >= wrapper.getRowCount()) {
                    row = 0;
                }
            }
            // Enter from the last row: row goes back to 0 and the column moves one to the right,
            // wrapping to 0. With 5 rows and 3 columns, Enter at (4,2) starts at (5,2), which
            // becomes (0,0).
            if (row >= wrapper.getRowCount()) {
                row = 0;
                col = (col + 1) % wrapper.getColumnCount();
            }
            // Editability is checked by model column, but editCellAt takes the view column.
            int converted = table.convertColumnIndexToModel(col);
            if (mediator.isEditable(row, converted)) {
                if (wrapper.getTableComponent().editCellAt(row, col)) {
                    wrapper.getTableComponent().getSelectionModel()
                           .setSelectionInterval(row, row);
                    wrapper.getTableComponent().getEditorComponent()
                           .requestFocusInWindow();
                    break;
                }
            }
            col++;
        }
    }

    /**
     * Logs the decision made by isCellEditablePrivate before returning it.
     */
    public boolean isCellEditable(EventObject e) {
        boolean b = isCellEditablePrivate(e);
        Log.log("JavaUI", 10, "Cell editable " + b);
        return b;
    }

    public boolean isCellEditablePrivate(EventObject e) {
        // In relation display mode the inherited check decides on its own.
        if (mediator.isRelationDisplay())
            return super.isCellEditable(e);
        // Otherwise only mouse events can start editing, so a keyboard start or a null event
        // returns false.
        if (e == null || !MouseEvent.class.isAssignableFrom(e.getClass()))
            return false;
        MouseEvent me = (MouseEvent)e;
        Point p = me.getPoint();
        try {
            // The decision rests on the first selected row and on the column under the click.
            RavaRavaDataData[] rrdd = wrapper.getSelectedRows(false);
            int columnIndex = wrapper.getColumnIndexAtLocation(p);
            Log.log("JavaUI", 10,
                    "Is editable Model col: " + columnIndex + "table col: " +
                    wrapper.getTableComponent().convertColumnIndexToView(
                            columnIndex)
                    );
            // A click on a relation column is editable whatever row is selected.
            if (wrapper.isRelationColumn(columnIndex)) {
                return true;
            }
            // A first selected row flagged limbo is always editable.
            if (rrdd != null && rrdd.length > 0 &&
                rrdd[0].getBooleanAttribute("limbo", false)) {
                return true;
            }
            // Otherwise the first selected row must carry an edit_event attribute. Any exception
            // during these checks is logged and treated as not editable.
            if (rrdd == null || rrdd.length <= 0 ||
                rrdd[0].getAttribute("edit_event", null) == null) {
                return false;
            }
        } catch (Exception ex) {
            Log.e("JavaUI", 10, "Error checking object editability", ex);
            return false;
        }
        return true;
    }
}
