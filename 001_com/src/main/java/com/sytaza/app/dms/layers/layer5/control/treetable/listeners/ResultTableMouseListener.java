package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;

import javax.swing.JTable;

/**
 * <code>ResultTableMouseListener</code> is a listener for double click event on tree
 * table rows to allow user to edit the objects
 * 
 * 
 */
public class ResultTableMouseListener extends TreeTableCommonMouseListener {

	/**
	 * Constructor that takes a {@link JTable} object on which the row selection
	 * has to be handled and {@link TreeTableMediator} that will be communicated
	 * for various events.
	 * 
	 * @param table
	 *            {@link JTable} On which selection of nodes are to be detected.
	 * @param mediator
	 *            {@link TreeTableMediator}, Mediator to be made aware of mouse
	 *            operations.
	 * @param ttw 
	 */
	public ResultTableMouseListener(JTable table, TreeTableMediator mediator, TreeTableWrapper ttw) {
		// Adds nothing of its own. Right-click selection and double-click editing come from
		// TreeTableCommonMouseListener, using the same table, mediator and wrapper.
		super(table, mediator, ttw);
	}

}
