/*
 * Handles mouse input shared by the tree table panels: a right press adjusts the row selection,
 * and a double click runs, on a new thread, a chain of checks on the first selected row, asks the
 * user how to edit it and then starts cell editing. Both handlers share the table, mediator and
 * wrapper given to the constructor. The mediator supplies the selected rows and the edit actions,
 * while the wrapper supplies edit state, the glass pane, the question dialog and the table being
 * edited.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.layer5.control.treetable.RelationPanelTreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.RowHeaderTableComponent;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.WhereUsedPanelTreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.search.WorkSpace;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import solrivex.util.Log;

/**
 * Common mouse listener to be used in common treetable components by Master,
 * Relation, where used and Search result panels to identify the click event of
 * objects
 * 
 * 
 */
public class TreeTableCommonMouseListener extends MouseAdapter {

    /**
     * Underlying table on which selection should be detected.
     */
    protected final JTable table;

    /**
     * {@link TreeTableMediator} to be communicated for various selection.
     */
    protected final TreeTableMediator mediator;

    /**
     * Tree table wrapper
     */
    protected final TreeTableWrapper wrapper;

    /**
     * The two edit choices offered on a double click. The first is also the default answer, and
     * the user's answer is matched against these keys ignoring case.
     */
    private final String[] operations = { "GuiBtn_LockAndEdit",
	    "GuiBtn_EditNoLock" };

    /**
     * Constructor to be used while instantiating.
     * 
     * @param table
     *            {@link JTable} On which selection of nodes are to be detected.
     * @param mediator
     *            {@link TreeTableMediator}, Mediator to be made aware of
     *            selection detected on the table.
     * @param ttw
     */
    public TreeTableCommonMouseListener(JTable table,
	    TreeTableMediator mediator, TreeTableWrapper ttw) {
	this.table = table;
	this.mediator = mediator;
	this.wrapper = ttw;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
	// A right press on a row that is already selected returns and keeps the selection as it is, so
	// a multi-row selection survives. Otherwise Shift or Ctrl adds the row, and a plain right
	// press makes it the only selected row.
	if (SwingUtilities.isRightMouseButton(e)) {
	    Point p = e.getPoint();
	    int rowNumber = table.rowAtPoint(p);
	    ListSelectionModel model = table.getSelectionModel();
	    if (model.isSelectedIndex(rowNumber)) {
		return;
	    }
	    if ((e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK
		    | InputEvent.CTRL_DOWN_MASK)) != 0) {
		model.addSelectionInterval(rowNumber, rowNumber);
	    } else {
		model.setSelectionInterval(rowNumber, rowNumber);
	    }
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(final MouseEvent me) {
	// A thread is started for every click. The double-click and row test happen inside it, so
	// single clicks start a thread that ends at once.
	new Thread() {
	    @SuppressWarnings("synthetic-access")
	    public void run() {
		if (me.getClickCount() == 2 && wrapper.getTableComponent()
			.rowAtPoint(me.getPoint()) >= 0) {
		    RavaRavaDataData[] rrdd = null;
		    try {
			rrdd = mediator.getSelectedRRDDs(false);

			if ((me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
			    RavaRavaDataData[] rrdds = mediator.getSelectedRRDDs();
			    for (RavaRavaDataData rd : rrdds) {
				Log.log("JavaUI", 10, "Row " + rd);
			    }
			}
			// Each return below still passes through the finally block, which turns the glass pane
			// off and starts cell editing on the row. The one exception is an empty selection,
			// where the finally block returns first.
			if (rrdd.length == 0) {
			    Log.log("JavaUI", 10,
				    "No selected Object found.");
			    return;
			}
			if (rrdd[0].getBooleanAttribute("limbo", false)) {
			    return;
			}
			int dockey = Integer
				.parseInt(rrdd[0].fuzzyGet("dockey").getSearchValue());
			if (WorkSpace.isDockeyInEditInAnyWorkspace(dockey)) {
			    Log.log("JavaUI", 10, dockey
				    + " is already in edit mode in one workspace");
			    return;
			}
			if (rrdd[0].getAttribute("edit_event", null) != null) {
			    return;
			}
			if (wrapper.isAlreadyEdited(rrdd[0])) {
			    return;
			}
			// A non-empty checkoutby value tags the row with event 5 from DMSConstants as its
			// edit_event and returns without asking the user anything.
			RavaData rd = rrdd[0].fuzzyGet("checkoutby");
			if (rd != null && rd.getSearchValue() != null
				&& !rd.getSearchValue().isEmpty()) {
			    Log.log("JavaUI", 10,
				    "Set Replace as edit event attribute");
			    rrdd[0].setAttribute("edit_event", DMSConstants
				    .getEvent(5));
			    return;
			}

			// Block the UI while the user chooses the action
			wrapper.toggleGlassPane(true);

			// Ask the user what he wants to do with 2 click
			RavaStringData rsd = new RavaStringData(
				"GuiLbl_SelectAction");
			// Rows at level "0", and rows whose parent is locked by the current user, get a copy
			// of the two choices. Other rows get the operations array itself.
			if (rrdd[0].getAttribute("level").equals("0")
				|| parentAlreadyLocked(rrdd[0])) {
			    String[] s = { operations[0], operations[1] };
			    rsd.setAttributeList("all_values", s);
			} else {
			    rsd.setAttributeList("all_values", operations);
			}
			rsd.setAttribute("required", "true");
			rsd.setAttribute("default", operations[0]);

			RavaRavaDataData rrddQuestion = new RavaRavaDataData(
				"GuiLbl_EditAction");
			rrddQuestion.add(rsd);

			// The question dialog is skipped for relation and where-used wrappers, so in those
			// panels the answer is read from rsd without any user input.
			if (!(wrapper instanceof RelationPanelTreeTableWrapper) && !(wrapper instanceof WhereUsedPanelTreeTableWrapper)) {
			    wrapper.getMessagesController()
			    .showQuestion(rrddQuestion);
			}
			
			String answer = rsd.getSearchValue();
			// For lock and edit, a row whose class data is a file goes through the
			// GuiAction_Replace action, and any other row is checked out through the mediator.
			// Edit without lock only tags the row with the meta replace event.
			if (answer.equalsIgnoreCase(operations[0])) {
			    if (rrdd == null || rrdd.length < 1) {
				Log.log("JavaUI", 10,
					"Nothing selected...");
				return;
			    }
			    ClassData cd = wrapper.getClassData(rrdd[0]);
			    if (cd.getFile()) {
				mediator.runActionToActionMediator(
					"GuiAction_Replace",
					rrdd[0]);
			    } else {
				mediator.checkoutSelection(rrdd[0]);
			    }
			} else if (answer.equalsIgnoreCase(operations[1])) {
			    rrdd[0].setAttribute("edit_event",
				    DMSConstants.getEvent(DMSConstants.EVENT_META_REPLACE));
			}
		    } catch (Exception ex) {
			Log.e("JavaUI", 10, "Error checking object editability",
				ex);
		    } finally {
			if (rrdd.length == 0) {
			    Log.log("JavaUI", 10,
				    "No selected Object found.");
			    return;
			}
			wrapper.toggleGlassPane(false);

			// The row index is looked up from the row data. The clicked model column is converted
			// to a view index before editCellAt, and cell editing is skipped when this listener
			// belongs to the row header table.
			int row = wrapper.getRowIndex(rrdd[0]);
			int modelcolumn = wrapper
				.getColumnIndexAtLocation(me.getPoint());
			int column = wrapper.getTableComponent()
				.convertColumnIndexToView(modelcolumn);
			if (!RowHeaderTableComponent.class
				.isAssignableFrom(table.getClass())) {
			    Log.log("JavaUI", 10,
				    "Selected Row: " + row
					    + " , model column: " + modelcolumn
					    + " , table column: " + column);
			    wrapper.getTableComponent().editCellAt(row, column,
				    me);
			}
			wrapper.checkEditControllerVisibility();
		    }
		}
	    }
	}.start();
    }

    /**
     * Check if the parent is already locked
     * 
     * @param rd
     * @return true if parent is already locked
     */
    private boolean parentAlreadyLocked(RavaRavaDataData rd) {
	// Finds the parent row in the tree table model by the parent_name attribute and asks the
	// wrapper whether the current user holds its lock.
	String parentName = rd.getAttribute("parent_name");
	RavaRavaDataData rdParent = wrapper.getTreeTableModel()
		.getRowByName(parentName);
	return wrapper.isLockedByMe(rdParent);
    }
}
