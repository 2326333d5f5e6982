/*
 * Shows one button per quick-access action and lets the user edit that list by drag and drop.
 * Dropping an action name adds it or moves it to the slot under the pointer, and dropping it on
 * the trash button, visible only while dragging, removes it. The action list is static, so all
 * toolbars share it, and getRRDD and setRRDD turn it into and out of a RavaRavaDataData named
 * "QuickAccess". Button clicks go to the mediator, and after every drop, accepted or failed,
 * mediator.myrtt.send() is called.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.text.StringList;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class QuickAccessToolbar extends RavaPanel implements DropTargetListener {
	private ActionMediator mediator;
	private RavaSelect2 RAVA_SELECT;
	private DropTarget dropTarget;
	/**
	 * Shared by every instance; its order is the order of the buttons, so slot indices from
	 * getCurrentIndex apply to it directly.
	 */
	private static Vector ACTIONS = new Vector();
	/**
	 * Insertion slot found by dragOver, or -1 for none, which appends; adding a new action and
	 * reIndexAction both reset it.
	 */
	private int lastIndex = -1;
	/**
	 * Static, so saved actions are checked against RAVA_SELECT only on the first rebuild made by
	 * any toolbar.
	 */
	private static boolean ACTIONS_CHECKED = false;
	private RavaButton localTrash;

	public QuickAccessToolbar(final ActionMediator mediator, RavaSelect2 select) {
		RavaGridLayout rtl = new RavaGridLayout(1, 1, 0, 1);
		rtl.addHeight = false;
		rtl.heightStretch = false;
		rtl.widthStretch = false;
		rtl.center = false;
		this.setLayout(rtl);
		this.mediator = mediator;
		if (RAVA_SELECT == null) {
			RAVA_SELECT = select;
		}

		mediator.addRavaActionListener(this);
		super.setQuickAccessToolbar(true);

		dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
		setDropTarget(dropTarget);

		localTrash = new RavaButton("GuiTxt_Remove");
		localTrash.setVisible(false);
		localTrash.setEnabled(false);
		localTrash.setInQuickSearch(true);

		// Actions loaded earlier, for example through setRRDD, become buttons at once; otherwise
		// the bar stays empty until setActive.
		if (ACTIONS != null && ACTIONS.size() > 0)
			repaintMe();
	}

	/**
	 * When made active, rebuild the toolbar buttons
	 */
	public void setActive() {
		repaintMe();
	}

	/**
	 * Rebuilds from scratch: all components go, one button per action follows in list order and
	 * the hidden trash button is added last, so button indices match list indices.
	 */
	private void repaintMe() {
		if (!ACTIONS_CHECKED) {
			checkActions();
			ACTIONS_CHECKED = true;
			repaintMe();
		}

		this.removeAll();
		for (int x = 0; x < ACTIONS.size(); x++) {
			final MyAction act = (MyAction) ACTIONS.get(x);
			RavaButton but = new RavaButton("") {
				@Override
                public void actionPerformed(ActionEvent e) {
					// A button built before its action was removed may still be on screen;
					// clicking it does nothing.
					if (act.removed)
						return;

					/* An explicit action_name attribute takes precedence over the action itself */
					if (act.rd.getAttribute("action_name") != null)
						mediator.ravaActionPerformed(act.rd.getAttribute("action_name"), act.rd);
					else
						mediator.ravaActionPerformed(act.action, act.rd);
				}
			};
			but.setImageText(act.action);
			but.setToolTip(act.action);
			but.hiddenS = act.action;
			String me = act.rd != null ? act.rd.getAttribute("modifiers_enable") : null;
			String md = act.rd != null ? act.rd.getAttribute("modifiers_disable") : null;

			if (me != null)
				but.modifiersEnable = StringList.stringToArray(me);
			if (md != null)
				but.modifiersDisable = StringList.stringToArray(md);

			but.setInQuickSearch(true);
			this.add(but);
		}
		this.add(localTrash);
		localTrash.setVisible(false);
		revalidate();
	}

	@Override
    public void dragEnter(DropTargetDragEvent dtde) {
		localTrash.setVisible(true);
	}

	@Override
    public void dragOver(DropTargetDragEvent dtde) {
		lastIndex = getCurrentIndex(dtde.getLocation());
	}

	@Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		localTrash.setVisible(false);
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			Transferable t = dtde.getTransferable();
			t.getTransferData(DataFlavor.stringFlavor);
			String droopy = (String) t.getTransferData(DataFlavor.stringFlavor);

			// Trash drops remove by exact name; other drops add a name that RAVA_SELECT can
			// resolve, ignoring one it cannot, or move an action already present.
			if (getComponentAt(dtde.getLocation()).equals(localTrash))
				removeAction(droopy);
			else {
				if (!actionExists(droopy)) {
					RavaData rd = RAVA_SELECT.getRavaDataByName(droopy);
					log(droopy + " => RD " + rd);
					if (rd != null) {
						MyAction action = new MyAction(droopy, rd);
						if (lastIndex >= 0)
							ACTIONS.add(lastIndex, action);
						else
							ACTIONS.add(action);
						lastIndex = -1;
					}
				} else {
					reIndexAction(droopy);
				}
			}
			repaintMe();
			dtde.dropComplete(true);
		} catch (Exception e) {
			e.printStackTrace();
			dtde.dropComplete(false);
		}
		mediator.myrtt.send();
	}

	public static void log(String s) {
		System.out.println("[QuickAccessToolbar] " + s);
	}

	/**
	 * Over a button, a point left of its centre gives the button's index, and a point at or right
	 * of it the next index. For a button at x 40 and width 20 the centre is 40 + 20 - 10 = 50, so
	 * x 45 gives its index and x 55 that index plus one; outside every button gives -1.
	 */
	private int getCurrentIndex(Point p) {
		for (int x = 0; x < this.getComponentCount(); x++) {
			Component c = this.getComponent(x);
			if (RavaButton.class.isAssignableFrom(c.getClass())) {
				Rectangle r = c.getBounds();
				if (r.contains(p)) {
					int xCenter = r.x + (r.width) - (r.width / 2);
					return p.x >= xCenter ? x + 1 : x;
				}
			}
		}
		return -1;
	}

	private void moveButtons(int fromIndex) {
		for (int x = 0; x < ACTIONS.size(); x++) {
			RavaButton but = (RavaButton) ACTIONS.get(x);
			if (x < fromIndex)
				but.setLocation(x * but.getWidth(), but.getY());
			else if (x >= fromIndex) {
				Point location = ((RavaButton) ACTIONS.get(x)).getLocation();
				((RavaButton) ACTIONS.get(x)).setLocation(location.x + 16, location.y);
			}
		}
	}

	private boolean actionExists(String action) {
		Enumeration e = ACTIONS.elements();
		while (e.hasMoreElements()) {
			MyAction ma = (MyAction) e.nextElement();
			// Names are compared ignoring case here and in reIndexAction, while removeAction
			// compares them exactly.
			if (ma.action.equalsIgnoreCase(action))
				return true;
		}
		return false;
	}

	/**
	 * For example, with A, B, C and slot 2 (between B and C), A is taken out to leave B, C and
	 * inserted at 2 - 1 = 1, giving B, A, C.
	 */
	private void reIndexAction(String actionName) {
		for (int x = 0; x < ACTIONS.size(); x++) {
			MyAction ma = (MyAction) ACTIONS.get(x);
			if (ma.action.equalsIgnoreCase(actionName)) {
				// Without a valid drop slot, the action moves to the end. lastIndex is reset
				// afterwards so the next drop starts with no slot. A slot after the action's own
				// place shifts down by one once the action is taken out.
				if (lastIndex >= 0 && lastIndex <= ACTIONS.size())
					ACTIONS.add(x < lastIndex ? lastIndex - 1 : lastIndex, ACTIONS.remove(x));
				else
					ACTIONS.add(ACTIONS.remove(x));
			}
		}
		lastIndex = -1;
	}

	/**
	 * Adds each action's data, in list order, to a new RavaRavaDataData named "QuickAccess".
	 */
	public static RavaRavaDataData getRRDD() {
		RavaRavaDataData ret = new RavaRavaDataData("QuickAccess");
		if (ACTIONS != null) {
			Enumeration enume = ACTIONS.elements();
			while (enume.hasMoreElements()) {
				MyAction act = (MyAction) enume.nextElement();
				ret.add(act.rd);
			}
		}
		return ret;
	}

	/**
	 * Appends the named entries to the existing list rather than replacing it.
	 */
	public static void setRRDD(RavaRavaDataData rrdd) {
		if (ACTIONS == null)
			ACTIONS = new Vector();
		Iterator iter = rrdd.getRavaDataNames();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			RavaData rd = rrdd.get(name);
			ACTIONS.add(new MyAction(name, rd));
		}
	}

	/**
	 * Drops actions whose names RAVA_SELECT no longer resolves and gives the rest its current
	 * data; nothing happens while RAVA_SELECT is null, and an exception stops it partway.
	 */
	private void checkActions() {
		try {
			if (RAVA_SELECT != null && ACTIONS.size() > 0) {
				Iterator iter = ACTIONS.iterator();
				while (iter.hasNext()) {
					MyAction ma = (MyAction) iter.next();
					RavaData rd = RAVA_SELECT.getRavaDataByName(ma.action);
					if (rd == null) {
						iter.remove();
						continue;
					}
					ma.rd = rd;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flags each matching action as removed before taking it out, so buttons still on screen
	 * ignore clicks until the next rebuild.
	 */
	private void removeAction(String name) {
		Iterator iter = ACTIONS.iterator();
		while (iter.hasNext()) {
			MyAction act = (MyAction) iter.next();
			if (act.action.equals(name)) {
				act.removed = true;
				iter.remove();
			}
		}
	}

	private static class MyAction {
		String action;
		RavaData rd;
		public boolean removed = false;

		/**
		 * Marks the data with the attribute QuickAccess="true", so rd must not be null.
		 */
		public MyAction(String s, RavaData rd) {
			this.action = s;
			this.rd = rd;
			rd.setAttribute("QuickAccess", "true");
		}
	}
}
