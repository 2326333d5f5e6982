/*
 * Popup menu whose label is a translated message key and which refreshes itself on language and
 * look-and-feel changes. Mouse listeners handed out by the getPopupListener methods decide on each
 * press and release whether to open it, either below an attached RavaButton or at the click point.
 * When the attached RavaSelect2 supplies a dynamic menu for this menu's key, the text of the
 * current items is put in front of that data and a popup built from it by the select is shown
 * instead. Before showing, items are enabled from the last modifier string read from the button or
 * the select.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.lnf.LNFListener;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class RavaPopupMenu extends JPopupMenu implements MessagesListener, ActionListener, LNFListener {
	/**
	 * Message key: the label comes from Messages.get(s), and the same key asks the select for its
	 * dynamic menu.
	 */
	String s;
	RavaPopupMenu me;

	/**
	 * Shared listener returned by the unnamed getters, so a leftOpens change made through one
	 * getter affects every component it is attached to.
	 */
	private final PopupListener popupListener = new PopupListener();

	/**
	 * Named listeners are cached here so each name maps to one listener instance.
	 */
	Hashtable popupListeners = new Hashtable();
	/**
	 * Static, so it holds the name of the last listener that handled an event without a button,
	 * across all menus.
	 */
	public static String listenerName;

	private RavaButton myButton;

	public RavaSelect2 myRavaSelect;

	/**
	 * Does not chain to the main constructor, so s stays null and this menu is registered with
	 * neither Messages nor LNFMenu.
	 */
	public RavaPopupMenu(RavaSelect2 myRavaSelect) {
		this.myRavaSelect = myRavaSelect;
		me = this;
	}

	/** Creates a new instance of RavaPopupMenu */
	public RavaPopupMenu() {
		this("");
	}

	public RavaPopupMenu(String s) {
		super(Messages.get(s));
		setName(s);
		this.s = s;
		Messages.addMessagesListener(this);
		me = this;

		LNFMenu.addLNFListener(this);
	}

	public MouseListener getPopupListener() {
		return popupListener;
	}

	public MouseListener getPopupListener(boolean leftOpens, RavaSelect2 rs2) {
		popupListener.leftOpens = leftOpens;
		myRavaSelect = rs2;
		return popupListener;
	}

	public MouseListener getPopupListener(String name) {
		PopupListener pl = (PopupListener)popupListeners.get(name);
		if (pl == null) {
			pl = new PopupListener(name);
			popupListeners.put(name, pl);
		}
		return pl;
	}

	public ActionListener getActionListener() {
		return popupListener;
	}

	public ActionListener getActionListener(boolean leftOpens) {
		popupListener.leftOpens = leftOpens;
		return popupListener;
	}

	public void setRavaButton(RavaButton myButton) {
		this.myButton = myButton;
	}

	class PopupListener extends MouseAdapter implements ActionListener {
		private String name;
		public boolean leftOpens = false;

		public PopupListener() { super(); }

		public PopupListener(String name) {
			super();
			this.name = name;
		}

		public void actionPerformed(ActionEvent e) {

		}

		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * If myRavaSelect provides a dynamic menu, this menu's items are
		 * put in front of it and the dynamic menu is shown instead.
		 * Otherwise this menu is shown.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (myRavaSelect != null) {
				// Data returned here is modified in place by the inserts below.
				RavaRavaDataData rrdd = myRavaSelect.getDynamicMenu(s);
				if (rrdd != null) {
					rrdd.makeIndex();
					int x=0;
					// Current items go in at indices 0..n-1; with two items they take 0 and 1, the
					// separator takes 2 and the dynamic entries follow it.
					for (x=0; x<me.getComponentCount(); x++) {
						rrdd.add(x, new RavaStringData(""+me.getComponent(x)));
					}
					// No separator when this menu has no items of its own.
					if (x>0) {
						RavaStringData separator = new RavaStringData("Separator");
						separator.setAttribute("Separator", "true");
						rrdd.add(x, separator);
					}
					RavaPopupMenu popo = myRavaSelect.getPopupMenuInstance(rrdd);
					popo.setRavaButton(myButton);
					popo.myRavaSelect = myRavaSelect;
					popo.popupListener.leftOpens = popupListener.leftOpens;
					// Passing true makes readModifiers use the select's modifier instead of the
					// button's.
					popo.popupListener.doShow(e, true);
					return;
				}
			}
			doShow(e, false);
		}

		private void doShow(MouseEvent e, boolean readFromRavaSelect) {
			// With a button, the menu opens only when the button's menu is enabled and either its
			// triangle is armed or the right mouse button was used.
			if (myButton != null) {
				if (myButton.isTriangleArmed() && myButton.isMenuEnabled()) {
					me.showME(e, readFromRavaSelect);
				}
				else if (SwingUtilities.isRightMouseButton(e) && myButton.isMenuEnabled()) {
					me.showME(e, readFromRavaSelect);
				}
			}
			else {
				listenerName = name;
				// Without a button, leftOpens opens on the press alone; otherwise the platform
				// popup trigger decides, which may come on press or release, which is why both
				// events call maybeShowPopup.
				if (leftOpens && e.getID()==MouseEvent.MOUSE_PRESSED)
					me.showME(e, readFromRavaSelect);
				else if (e.isPopupTrigger()) {
					me.showME(e, readFromRavaSelect);
				}
			}
		}
	}

	public void showME(MouseEvent e, boolean readFromSelect) {
		readModifiers(readFromSelect);
		if (myButton != null) {
			log("at 0,"+(myButton.getHeight()-2));
			// Placed at the left edge, two pixels above the bottom of the button height, so it
			// overlaps the button slightly.
			me.show(e.getComponent(), 0, myButton.getHeight()-2);
		}
		else
		{
			log("at: "+e.getX()+","+e.getY());
			me.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void log(String s) {
		System.out.println("[RavaPopupMenu] "+s);
	}

	private void readModifiers(boolean readFromSelect) {
		// The button's modifier is used unless the popup came from a select's dynamic menu; a null
		// modifier leaves every item's state as it is.
		if (myButton != null && !readFromSelect) {
			Object o;
			// This reads the last Mouseclick from the button
			String modifiers = myButton.getLastModifier();
			if (modifiers != null) {
				for (int i=0; i<me.getComponentCount(); i++) {
					o = me.getComponent(i);
					// Only RavaMenuItem and RavaMenu children are updated; separators and other
					// components are skipped.
					if (o != null && RavaMenuItem.class.isAssignableFrom(o.getClass())) {
						RavaMenuItem rmi = (RavaMenuItem)o;
						rmi.enable(modifiers);
					} else if (o != null && RavaMenu.class.isAssignableFrom(o.getClass())) {
						RavaMenu rmi = (RavaMenu)o;
						rmi.enable(modifiers);
					}
				}
			}
		} else if (myRavaSelect != null) {
			Object o;
			// This reads the last Mouseclick from the RavaSelect
			String modifiers = myRavaSelect.getModifier();
			if (modifiers != null) {
				for (int i=0; i<me.getComponentCount(); i++) {
					o = me.getComponent(i);
					if (o != null && RavaMenuItem.class.isAssignableFrom(o.getClass())) {
						RavaMenuItem rmi = (RavaMenuItem)o;
						rmi.enable(modifiers);
					} else if (o != null && RavaMenu.class.isAssignableFrom(o.getClass())) {
						RavaMenu rmi = (RavaMenu)o;
						rmi.enable(modifiers);
					}
				}
			}
		}

	}

	public void actionPerformed(ActionEvent e) {

	}

	public void LanguageChanged() {
		setLabel(Messages.get(s));
	}

	@Override
	public void finalize() throws Throwable {
		Messages.removeMessagesListener(this);
		super.finalize();
	}



	/**
	 * Repacks so the popup is resized to the new look-and-feel's metrics.
	 */
	public void LNFChanged() {
		SwingUtilities.updateComponentTreeUI(this);
		pack();
	}
}
