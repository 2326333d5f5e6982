package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener class listens selection on Cell table and Row Header table and
 * clears selection on the other component if any selection exists.
 * 
 * 
 */
public class ColumnSelectionListener {

	private TreeTableWrapper ttw;

	/**
	 * Default constructor
	 * 
	 * @param ttw
	 */
	public ColumnSelectionListener(TreeTableWrapper ttw) {
		this.ttw = ttw;
	}

	/**
	 * Returns the listener which will be added to Row Header Table
	 * 
	 * @return
	 */
	public ListSelectionListener getHeaderInstance() {
		// The header listener clears only the cell table's column selection, so the two tables
		// never keep a column selection at the same time.
		return new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Events from any other model, and the intermediate events of a drag, are ignored;
				// the listener reacts once, when the selection settles.
				if (e.getSource().equals(ttw.getHeaderTableComponent().getColumnModel().getSelectionModel()) && !e.getValueIsAdjusting()) {
					ttw.getTableComponent().getColumnModel().getSelectionModel().clearSelection();
					stopCellEditing();
				}
			}
		};
	}

	/**
	 * Returns the listener which will be added to Search Result Table
	 * 
	 * @return
	 */
	public ListSelectionListener getSearchResultInstance() {
		return new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Mirrors the header listener: a settled selection in the cell table clears the
				// header table's selection and ends cell editing.
				if (e.getSource().equals(ttw.getTableComponent().getColumnModel().getSelectionModel())) {
					if (!e.getValueIsAdjusting()) {
						ttw.getHeaderTableComponent().getColumnModel().getSelectionModel().clearSelection();
						stopCellEditing();
					}
				}
			}

		};
	}

	/**
	 * Stops an already running cell editor.
	 */
	private void stopCellEditing() {
		ttw.stopCellEditing();
	}
}
