/*
 * Handles drops on the tree table column header. A dropped string that names a custom_, seacri_ or
 * @ field either moves the matching column, or adds a new column and places it at the drop
 * position. Drops are refused while the mediator reports a row in edit mode, and non-string data
 * is rejected.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.util.RFException;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * 
 * Drop target listener for column headers
 * 
 * 
 */
public class TreeTableHeaderDropListener implements DropTargetListener {

    private final JTable table;
    private final TreeTableMediator mediator;

    /**
     * 
     * @param table
     * @param mediator
     */
    public TreeTableHeaderDropListener(JTable table,
	    TreeTableMediator mediator) {
	this.table = table;
	this.mediator = mediator;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void drop(DropTargetDropEvent dtde) {
	Point p = dtde.getLocation();
	// Beyond the last column getIndex returns the column count. With 4 columns, that gives index
	// 4.
	int index = getIndex(p);
	try {
	    if (mediator.hasRowInEditMode()) {
		// If any row has been locked an drop should not be allowed on
		// any column
		mediator.getMessagesController()
			.showErrorMessage(new RFException(62006));
		dtde.rejectDrop();
		return;
	    }
	    Transferable transferable = dtde.getTransferable();
	    String field = null;
	    if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
		// The drop is accepted and completed as soon as the string is read, so strings without a
		// matching prefix end as a successful drop with no column change.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		field = (String) transferable
			.getTransferData(DataFlavor.stringFlavor);
		dtde.getDropTargetContext().dropComplete(true);
		System.out.println("Field " + field);
		// Only the part before the first "=" is kept, so "custom_x=5" becomes "custom_x". A
		// leading "=" at position 0 is left in place.
		if (field != null && field.indexOf("=") > 0) {
		    field = field.substring(0, field.indexOf("="));
		}
		if (field != null &&
			(field.toLowerCase().startsWith("custom_") ||
				field.toLowerCase().startsWith("seacri_") ||
				field.toLowerCase().startsWith("@")
				)) {
		    // Matching is by column name, ignoring case. An existing column is moved and not
		    // duplicated, and the target is capped at the last column: index 4 with 4 columns
		    // moves it to position 3.
		    for (int x = 0; x < table.getColumnCount(); x++) {
			String s = table.getColumnName(x);
			if (s.equalsIgnoreCase(field)) {
			    table.moveColumn(x, Math.min(index, table.getColumnCount() - 1));
			    return;
			}
		    }
		    // The new column is appended and then moved from the last position to the drop index.
		    // After the addition 5 columns exist, so an index of 4 keeps it at the end.
		    TableColumn tc = new TableColumn();
		    tc.setHeaderValue(field);
		    tc.setWidth(150);
		    table.addColumn(tc);
		    table.moveColumn(table.getColumnCount() - 1, index);
		}
	    } else {
		dtde.rejectDrop();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Maps a drop point to a view column index by its x position. Points to the right of every
     * column map to the column count.
     */
    private int getIndex(Point p) {
	int columnIndex = table.getColumnModel().getColumnIndexAtX(p.x);
	if (columnIndex < 0) {
	    return table.getColumnModel().getColumnCount();
	} else {
	    return columnIndex;
	}
    }
}
