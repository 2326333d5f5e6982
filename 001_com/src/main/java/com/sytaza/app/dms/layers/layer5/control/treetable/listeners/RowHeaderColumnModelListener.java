package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RowHeaderColumnModel;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

/**
 * <code>RowHeaderColumnModelListener</code> will be added to the RowHeaderColumnModel of the table model the row header table uses.<br>
 * This listener will be invoked in case of width change of the column, this will cause the updation of the row header column
 * @see javax.swing.event.TableColumnModelListener
 * 
 *
 */
public class RowHeaderColumnModelListener implements TableColumnModelListener{
	
	/**
	 * 	TreeTableComponent whose column model is the model source
	 */
	private JTable tableComponent;
	
	/**
	 * 	TableColumn which is in the column model of the TreeTableComponent
	 */
	private TableColumn tc;
	
	/**
	 * 	Standard row header viewport 
	 */
	private JViewport jv;
	
	/**
	 * 	Mediator instance present in the environment, role of the mediator here is to inform the mediator about the action performed on the GUI, this will lead to update of various UI elements
	 */
	private TreeTableMediator mediator;
	
    /**
     * 	Public constructor
     * 
     * @param tableComponent	TreeTableComponent whose column model is the model source
     * @param jv				Standard row header viewport 
     * @param mediator			Mediator instance present in the environment, role of the mediator here is to inform the mediator about the action performed on the GUI, this will lead to update of various UI elements
     */
    public RowHeaderColumnModelListener(JTable tableComponent, JViewport jv, TreeTableMediator mediator) {
    	this.tableComponent = tableComponent;
    	this.jv = jv;
    	this.mediator = mediator;
    	// Caches the first column of the header's column model once. That model must already hold
    	// at least one column here, and columns replaced later are not followed.
    	tc = this.tableComponent.getTableHeader().getColumnModel().getColumn(0);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnAdded(javax.swing.event.TableColumnModelEvent)
     */
    public void columnAdded(TableColumnModelEvent e) {
	
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnRemoved(javax.swing.event.TableColumnModelEvent)
     */
    public void columnRemoved(TableColumnModelEvent e) {
	
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event.TableColumnModelEvent)
     */
    public void columnMoved(TableColumnModelEvent e) {
	
    }

    /**
     * Adjust the width of the index column
     */
    public void columnMarginChanged(ChangeEvent e) {
    	// Keeps the column within 100 pixels of its preferred width, and its minimum is never
    	// below 50. Example: preferred 120 gives max 220 and min 50; preferred 300 gives max 400
    	// and min 200.
    	tc.setMaxWidth(tc.getPreferredWidth() + 100);    
    	tc.setMinWidth(Math.max(tc.getPreferredWidth() - 100, 50));
    	
    	// The viewport takes the table's preferred size so the row header area follows the new
    	// column width.
    	jv.setPreferredSize(tableComponent.getPreferredSize());
    	((RowHeaderColumnModel)tableComponent.getTableHeader().getColumnModel()).updateColumnWidth();
    	
    	// Grid and scale are refreshed only after the widths are settled, so both use the new
    	// layout.
    	mediator.updateGridView();
    	mediator.updateScale();
	
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnSelectionChanged(javax.swing.event.ListSelectionEvent)
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
	
    }

}
