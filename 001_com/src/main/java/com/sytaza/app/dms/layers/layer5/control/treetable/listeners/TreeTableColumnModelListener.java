package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.RowHeaderColumnModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Listener class which is added to the column model of the
 * {@link TreeTableTableComponent}
 * 
 * 
 */
public class TreeTableColumnModelListener implements TableColumnModelListener {

    /**
     * TreeMediator instance
     */
    private TreeTableMediator mediator;

    /**
     * Treetablewrapper
     */
    private TreeTableWrapper wrapper;

    /**
     * Row Header Column model of the row header table
     */
    private RowHeaderColumnModel headerColumnModel;

    /**
     * Default constructor, sets the mediator, the RowHeaderColumnModel and the
     * wrapper.
     * 
     * @param mediator
     * @param headerColumnModel
     * @param wrapper
     */
    public TreeTableColumnModelListener(TreeTableMediator mediator, RowHeaderColumnModel headerColumnModel,
	    TreeTableWrapper wrapper) {
	this.mediator = mediator;
	this.wrapper = wrapper;
	this.headerColumnModel = headerColumnModel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TableColumnModelListener#columnAdded(javax.swing.event
     * .TableColumnModelEvent)
     */
    @SuppressWarnings("synthetic-access")
    public void columnAdded(TableColumnModelEvent e) {
	// An addition changes the total width, so the scale is refreshed as well as the grid.
	mediator.updateGridView();
	mediator.updateScale();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TableColumnModelListener#columnRemoved(javax.swing.
     * event.TableColumnModelEvent)
     */
    @SuppressWarnings("synthetic-access")
    public void columnRemoved(TableColumnModelEvent e) {
	// A removal changes the total width, so the scale is refreshed as well as the grid.
	mediator.updateGridView();
	mediator.updateScale();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event
     * .TableColumnModelEvent)
     */
    @SuppressWarnings("synthetic-access")
    public void columnMoved(TableColumnModelEvent e) {
	if (e.getFromIndex() != e.getToIndex()) {
	    // Update only in case of position change. No need to update in case
	    // of on selection moved to the same index
	    mediator.updateGridView();
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.TableColumnModelListener#columnMarginChanged(javax
     * .swing.event.ChangeEvent)
     */
    @SuppressWarnings("synthetic-access")
    public void columnMarginChanged(ChangeEvent e) {
	// The header column width is synchronised before the grid and scale are redrawn, so both
	// reflect the new width.
	headerColumnModel.updateColumnWidth();
	mediator.updateGridView();
	mediator.updateScale();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TableColumnModelListener#columnSelectionChanged(javax
     * .swing.event.ListSelectionEvent)
     */
    public void columnSelectionChanged(ListSelectionEvent e) {

    }

}
