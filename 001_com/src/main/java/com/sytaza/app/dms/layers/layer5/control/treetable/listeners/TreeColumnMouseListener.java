package com.sytaza.app.dms.layers.layer5.control.treetable.listeners;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.util.RavaRavaDataData;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;

/**
 * <code>TreeColumnMouseListener</code> is a listener for single click mouse
 * event on tree table in expanded mode, check box or icon clicks can be
 * detected using this listener
 * 
 * 
 */
public class TreeColumnMouseListener extends TreeTableCommonMouseListener implements MouseListener, MouseMotionListener {

	/**
	 * Denotes if selection is allowed on the table or not. This is set to false
	 * while the mouse is over the checkbox, to avoid accidental selection while
	 * updating checkbox value
	 */
	private boolean allowSelection = true;

	/**
	 * Constructor that takes a {@link JTable} object on which the row selection
	 * has to be handled and {@link TreeTableMediator} that will be communicated
	 * for various events.
	 * 
	 * @param table
	 *            {@link JTable} On which selection of nodes are to be detected.
	 * @param mediator
	 *            {@link TreeTableMediator}, Mediator to be made aware of
	 *            selection detected on the table.
	 * @param ttw 
	 */
	public TreeColumnMouseListener(JTable table, TreeTableMediator mediator,
			TreeTableWrapper ttw) {
		super(table, mediator, ttw);
	}

	/**
	 * Handles a left button release on the tree column: a click on the expand
	 * and collapse icon toggles the row expansion, a click on the checkbox
	 * toggles the row lock.
	 * 
	 */
	public void mouseReleased(MouseEvent e) {
		try {
			// Only a left button release acts; other buttons fall through untouched.
			if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}

			Point p = new Point(e.getX(), e.getY());
			int col = table.columnAtPoint(p);
			int row = table.rowAtPoint(p);
			// rowAtPoint and columnAtPoint return -1 outside any cell, and such releases are
			// ignored.
			if (row < 0 || col < 0)
				return;
			Rectangle cellRect = table.getCellRect(row, col, false);
			// The row must carry a numeric "level" attribute, because isIconActive parses it.
			RavaRavaDataData rowData = mediator.getRow(row);
			// The icon test runs first, so a point that passes both tests toggles expansion, not
			// the lock. Holding Shift passes true to toggleRowExpansion.
			if (isIconActive(p, cellRect, rowData)) {
				// Expand and collapse requested
				mediator.toggleRowExpansion(table.rowAtPoint(p), col, null,
						(e.getModifiers() & InputEvent.SHIFT_MASK) != 0);
			} else if (isCheckBoxActive(p)) {
				// Lock or unlock requested
				mediator.toggleRowLock(table.rowAtPoint(p), col);
			}
		} catch (Exception ex) {
			// Any failure is printed and swallowed, so one bad row does not break later mouse
			// handling.
			ex.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent
	 * )
	 */
	public void mouseDragged(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		int downMask = java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
		boolean mouseDown = (e.getModifiersEx() & downMask) == downMask;
		// Selection is disabled whenever the pointer is over the checkbox band; isSelectionAllowed
		// reports this state.
		allowSelection = !isCheckBoxActive(e.getPoint());
	}

	/**
	 * Returns whether selection is allowed on the table or not. See
	 * {@link #allowSelection} declaration for details
	 * 
	 * @return
	 */
	public boolean isSelectionAllowed() {
		return allowSelection;
	}

	/**
	 * Checks if click was done on the expand and collapse icon
	 * 
	 * @param p
	 * @param cellRect
	 * @param rowData
	 * @return
	 */
	private boolean isIconActive(Point p, Rectangle cellRect,
			RavaRavaDataData rowData) {
		// Icon start = cell left edge + 16 per level + 16 + 9 + 6. Example: a cell at x 0 with
		// level 2 gives 32 + 31 = 63, so the icon band is 63..79.
		int iconx = cellRect.x
				+ Integer.parseInt(rowData.getAttribute("level"))
				* 16 + 16
				+ 9 + 6;
		// Both bounds are inclusive, so the band is 17 pixels wide.
		if (p.getX() >= iconx && p.getX() <= iconx + 16) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if click was done on the checkbox indicating lock sign
	 * 
	 * @param p
	 * @return
	 */
	private boolean isCheckBoxActive(Point p) {
		// The checkbox band is fixed at x 16..32 in table coordinates. It does not depend on the
		// cell or the row level.
		int checkboxx = 16;
		if (p.getX() >= checkboxx
				&& p.getX() <= checkboxx + 16) {
			return true;
		} else {
			return false;
		}
	}
}
