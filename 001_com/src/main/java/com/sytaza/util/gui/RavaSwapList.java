/*
 * Builds a two-list chooser panel: items on the left are available, items on the right are
 * selected, and buttons, Ctrl+C/Ctrl+V and code calls move items between them. Each side's
 * contents live in a Vector, and every change rewrites that Vector and pushes it into the inner
 * List with setListData. That call sorts by case-insensitive toString unless the list keeps order,
 * and it reapplies the list's text filter. Adds, removes and reorders fire a RavaSwapListEvent to
 * the registered listeners, and a listener that refuses an add makes it roll back. Both Vectors
 * stay null until setAvailable, setSelected or a clear method loads them, so load them before the
 * buttons or getters are used.
 */
package com.sytaza.util.gui;

import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RavaSwapList extends JPanel {

	// widgets
	private GridBagLayout gbl;
	private GridBagConstraints gbc;
	/**
	 * listSelected is the only list that may keep insertion order; listAvailable is always built
	 * unsorted-off, so it is always sorted.
	 */
	private List listAvailable, listSelected;
	private JButton buttonAdd, buttonRemove, buttonMoveUp, buttonMoveDown;

	// data sources
	private Vector vectAvailable, vectSelected;

	/**
	 * RavaSwapListListener instances, notified in registration order by fireRavaSwapListEvent.
	 */
	private Vector listeners;

	private Collator collator;

	/**
	 * Holds the items of the last removal or reorder. Any selection change in either list clears
	 * it, and while it is non-null addListItems adds these items in place of the ones it was
	 * given.
	 */
	private Object[] moveBuffer;

	// comparators
	private ToStringComparator stc;
	/**
	 * Filled by Ctrl+C in either list. Ctrl+V in the selected list adds these items, and Ctrl+V in
	 * the available list removes them.
	 */
	private Object[] localClipboard;

	/**
	 * When true, user removals that would take out as many items as the selected list holds are
	 * refused.
	 */
	private boolean preventEmptySelection = false;

	/**
	 * Constructor. Create lists and initialize variables and set up the GUI.
	 *
	 */

	public RavaSwapList() {
		this(100, false);
	}

	public RavaSwapList(boolean keepOrder) {
		this(100, keepOrder);
	}

	public RavaSwapList(int listWidth) {
		this(listWidth, false);
	}

	public RavaSwapList(Object[] availableItems, Object[] selectedItems) {
		this(availableItems, selectedItems, 100);
	}

	public RavaSwapList(Object[] availableItems, Object[] selectedItems, int listWidth) {
		this(availableItems, selectedItems, listWidth, false);
	}

	/**
	 * A null array leaves that side's Vector unloaded (null).
	 */
	public RavaSwapList(Object[] availableItems, Object[] selectedItems, int listWidth, boolean keepOrder) {
		this(listWidth, keepOrder);
		if (availableItems != null)
			setAvailable(availableItems);
		if (selectedItems != null)
			setSelected(selectedItems);
	}

	public RavaSwapList(Collection availableItems, Collection selectedItems) {
		this(availableItems, selectedItems, 100);
	}

	public RavaSwapList(Collection availableItems, Collection selectedItems, int listWidth) {
		this(availableItems, selectedItems, listWidth, false);
	}

	public RavaSwapList(Collection availableItems, Collection selectedItems, int listWidth, boolean keepOrder) {
		this(listWidth, keepOrder);
		if (availableItems != null)
			setAvailable(availableItems);
		if (selectedItems != null)
			setSelected(selectedItems);
	}

	/**
	 * A listWidth of zero or less keeps the scroll panes' own preferred width. When keepOrder is
	 * true, the selected list shows items in insertion order and enables the move buttons.
	 */
	public RavaSwapList(int listWidth, boolean keepOrder) {
		collator = Collator.getInstance();

		stc = new ToStringComparator();

		// Initialize the list.
		listeners = new Vector();
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		this.setLayout(gbl);

		// Create the buttons.
		buttonAdd = new JButton("->");
		// The selected values of the available list go to addListItems, which may replace them
		// with moveBuffer.
		buttonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				addListItems(listAvailable.getSelectedValues());
			}
		});
		buttonRemove = new JButton("<-");
		buttonRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				removeListItems(listSelected.getSelectedValues());
			}
		});
		buttonMoveUp = new JButton("/\\");
		// The move buttons start disabled and are later enabled only for an order-keeping list
		// with a selection.
		buttonMoveUp.setEnabled(false);
		buttonMoveUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveItem(-1);
			}
		});

		buttonMoveDown = new JButton("\\/");
		buttonMoveDown.setEnabled(false);
		buttonMoveDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveItem(1);
			}
		});

		JPanel buttonPanel = new JPanel();
		// One column holding up, add, remove and down, top to bottom.
		buttonPanel.setLayout(new GridLayout(4, 1));

		buttonPanel.add(buttonMoveUp);
		buttonPanel.add(buttonAdd);
		buttonPanel.add(buttonRemove);
		buttonPanel.add(buttonMoveDown);

		RavaLabel labelAvailable = new RavaLabel("SwpLst_Available");
		RavaLabel labelSelected = new RavaLabel("SwpLst_Selected");
		listAvailable = new List();
		JScrollPane paneAvailable = new JScrollPane(listAvailable);
		// Only the width is overridden; the height stays at the scroll pane's own preferred
		// height.
		if (listWidth > 0)
			paneAvailable.setPreferredSize(new Dimension(listWidth, paneAvailable.getPreferredSize().height));
		listSelected = new List(keepOrder);
		JScrollPane paneSelected = new JScrollPane(listSelected);
		if (listWidth > 0)
			paneSelected.setPreferredSize(new Dimension(listWidth, paneSelected.getPreferredSize().height));

		final JTextField filterAvailable = new JTextField();
		// Caret events fire on each edit and each caret move, so the filter is reapplied on every
		// keystroke.
		filterAvailable.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				listAvailable.setFilter(filterAvailable.getText());
			}
		});

		final JTextField filterSelected = new JTextField();
		filterSelected.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				listSelected.setFilter(filterSelected.getText());
			}
		});

		// local clipboard
		listSelected.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// Runs on key release while Ctrl is held, so Ctrl+C and Ctrl+V act on the list
				// that has focus.
				if (e.isControlDown()) { // copy & paste
					if (e.getKeyCode() == KeyEvent.VK_C) {
						// copy
						localClipboard = listSelected.getSelectedValues();
						System.out.println("[RavaSwapList] copied");
					} else if (e.getKeyCode() == KeyEvent.VK_V) {
						// paste
						if (localClipboard != null && localClipboard.length > 0) {
							// Pasting into the selected list adds the copied items, so copying on
							// the left and pasting on the right moves them across.
							addListItems(localClipboard);
						}
					}
				}
			}
		});

		listAvailable.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				if (e.isControlDown()) { // copy & paste
					if (e.getKeyCode() == KeyEvent.VK_C) {
						// copy
						localClipboard = listAvailable.getSelectedValues();
					} else if (e.getKeyCode() == KeyEvent.VK_V) {
						// paste
						if (localClipboard != null && localClipboard.length > 0) {
							// Pasting into the available list sends the copied items back through
							// removeListItems with setStatus true.
							removeListItems(localClipboard);
						}
					}
				}
			}
		});

		// Standard constraints (may need to be modified for some components).
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;

		// Here are the label constraints.
		gbc.gridy = 0;
		addGBI(0, labelAvailable);
		addGBI(2, labelSelected);

		gbc.gridy = 1;
		addGBI(0, filterAvailable);
		addGBI(2, filterSelected);

		// Here are the list constraints.
		gbc.gridy = 2;
		// weighty is set only from the list row on, so the list row takes all extra height while
		// the label and filter rows keep their preferred height.
		gbc.weighty = 1.0;
		addGBI(0, paneAvailable);
		addGBI(2, paneSelected);

		// Here are the buttons constraints
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		addGBI(1, buttonPanel);

		// Here we manage the enable's of the buttons and edit properties.
		listAvailable.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				buttonAdd.setEnabled(listAvailable.getSelectedIndex() >= 0);
				// Changing the selection drops the buffered items, so a later add uses the current
				// selection.
				moveBuffer = null;
			}
		});

		listSelected.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				buttonRemove.setEnabled(listSelected.getSelectedIndex() >= 0);
				if (listSelected.isOrderKeeper()){
					buttonMoveUp.setEnabled(listSelected.getSelectedIndex() >= 0);
					buttonMoveDown.setEnabled(listSelected.getSelectedIndex() >= 0);
				}
				moveBuffer = null;

			}
		});
		// Sets the first button states: add and remove stay disabled until something is selected.
		setEnabled(true);

	}

	/**
	 * Moves the selected item by x places, -1 for up and +1 for down. For [a,b,c] with b selected
	 * and x=-1, i=1 and the target is 0, so the list becomes [b,a,c]. A target outside 0..size-1
	 * returns without change or event.
	 */
	private void moveItem(int x) {
		int i = vectSelected.indexOf(listSelected.getSelectedValue());
		if (i + x < 0 || i + x >= vectSelected.size())
			return;
		Object o = vectSelected.get(i);
		vectSelected.remove(o);
		vectSelected.add(i + x, o);
		listSelected.setListData(vectSelected);
		// Type 3 event carrying a snapshot of the full new order.
		fireRavaSwapListEvent(new RavaSwapListEvent(listSelected, 3, getItems(vectSelected)));
		moveBuffer = getItems(vectSelected);
		// Reselects the moved item at its new index and scrolls it into view.
		listSelected.setSelectedValue(o, true);

	}

	/**
	 * Copies the Vector into an array in its current order, so listeners get a snapshot.
	 */
	private Object[] getItems(Vector v) {
		Object[] ret = new Object[v.size()];
		for (int x = 0; x < v.size(); x++)
			ret[x] = v.get(x);

		return ret;
	}

	/**
	 * Private routine to streamline the add component code.
	 */
	private void addGBI(int x, JComponent c) {
		// Uses the shared gbc's current row, fill and weights. GridBagLayout stores a copy of the
		// constraints, so later changes to gbc do not affect components already added.
		gbc.gridx = x;
		gbl.setConstraints(c, gbc);
		add(c);
	} // addGBI

	/**
	 * Method is meant to enable or disable the individual components of this
	 * instance.
	 */
	public void setEnabled(boolean enable) {
		// Button states are computed from the current selection, so setEnabled(true) still leaves
		// add and remove disabled when nothing is selected. The filter fields are not touched.
		listAvailable.setEnabled(enable);
		listSelected.setEnabled(enable);
		buttonAdd.setEnabled(enable && listAvailable.getSelectedIndex() >= 0);
		buttonRemove.setEnabled(enable && listSelected.getSelectedIndex() >= 0);
		buttonMoveUp.setEnabled(enable && listSelected.isOrderKeeper() && listSelected.getSelectedIndex() >= 0);
		buttonMoveDown.setEnabled(enable && listSelected.isOrderKeeper() && listSelected.getSelectedIndex() >= 0);

	} // setEnabled

	/**
	 * Method loads the list with the supplied values. Old values are
	 * overwritten.
	 */
	public void setAvailable(Object[] availableItems) {
		vectAvailable = new Vector();
		for (int i = 0; i < availableItems.length; i++)
			vectAvailable.add(availableItems[i]);
		// setListData sorts vectAvailable itself in place, because the available list never keeps
		// order.
		listAvailable.setListData(vectAvailable);
	} // setAvailable

	public void setAvailable(Collection availableItems) {
		// The items are copied into a new Vector, so sorting never reorders the caller's
		// collection.
		vectAvailable = new Vector(availableItems);
		listAvailable.setListData(vectAvailable);
	} // setAvailable

	/**
	 * Method loads the list with the selected items. Old values are
	 * overwritten.
	 */
	public void setSelected(Object[] selectedItems) {
		vectSelected = new Vector();
		for (int i = 0; i < selectedItems.length; i++)
			vectSelected.add(selectedItems[i]);
		// In an order-keeping list the array order is kept; otherwise vectSelected is sorted in
		// place.
		listSelected.setListData(vectSelected);
	} // setSelected

	/**
	 * Method loads the list with the selected items. Old values are
	 * overwritten.
	 */
	public void setSelected(Collection selectedItems) {
		vectSelected = new Vector(selectedItems);
		listSelected.setListData(vectSelected);
	} // setSelected

	public void clearAvailable() {
		this.vectAvailable = new Vector();
		listAvailable.setListData(vectAvailable);
	}

	public void clearSelected() {
		this.vectSelected = new Vector();
		listSelected.setListData(vectSelected);
	}

	/**
	 * Returns available items.
	 */
	public Vector getAvailable() {
		// Returns a copy, so changes the caller makes do not reach the panel.
		return new Vector(vectAvailable);
	} // getAvailable

	/**
	 * Returns selected items.
	 */
	public Vector getSelected() {
		return new Vector(vectSelected);
	} // getSelected

	/**
	 * Replaces only the first element equal to item in each list and refreshes that list, which
	 * may re-sort it. No event is fired.
	 */
	public void changeItem(Object item, Object newItem) {
		if (vectAvailable != null)
			for (int i = 0; i < vectAvailable.size(); i++) {
				if (vectAvailable.elementAt(i).equals(item)) {
					vectAvailable.setElementAt(newItem, i);
					listAvailable.setListData(vectAvailable);
					break;
				}
			}
		if (vectSelected != null)
			for (int i = 0; i < vectSelected.size(); i++) {
				if (vectSelected.elementAt(i).equals(item)) {
					vectSelected.setElementAt(newItem, i);
					listSelected.setListData(vectSelected);
					break;
				}
			}
	}

	/**
	 * Removes every occurrence from both lists without moving the item to the other side and
	 * without firing an event.
	 */
	public void removeItem(Object item) {
		if (vectAvailable != null) {
			while (vectAvailable.contains(item))
				vectAvailable.remove(item);
			listAvailable.setListData(vectAvailable);
		}
		if (vectSelected != null) {
			while (vectSelected.contains(item))
				vectSelected.remove(item);
			listSelected.setListData(vectSelected);
		}
	}

	/**
	 * Each item is taken out of the available list, and it is appended to the selected list only
	 * if it is not already there; added records just the items new to the selected list. For items
	 * [x,y] with y already selected, both leave the available list, only x is appended, and added
	 * is [x]. The event still carries every item passed in.
	 */
	private void addListItems(Object[] items) {
		if (items == null || items.length == 0)
			return;
		if (moveBuffer != null)
			items = moveBuffer;
		Vector added = new Vector();
		for (int i = 0; i < items.length; i++) {
			vectAvailable.removeElement(items[i]);
			if (!vectSelected.contains(items[i])) {
				vectSelected.addElement(items[i]);
				added.addElement(items[i]);
			}
		}
		listAvailable.setListData(vectAvailable);
		listSelected.setListData(vectSelected);
		Object[] array = new Object[items.length];
		int[] indices = new int[items.length];

		for (int i = 0; i < items.length; i++) {
			array[i] = items[i];
			// The indices are looked up after setListData, so they match the sorted order of the
			// list.
			indices[i] = vectSelected.indexOf(items[i]);
		}
		listSelected.setSelectedIndices(indices);

		// A veto moves back the items this add put in the selected list and reports it to
		// listeners as a removal with setStatus false.
		if (!fireRavaSwapListEvent(new RavaSwapListEvent(this, 1, array)))
			removeListItems(added.toArray(), false);
	}

	/**
	 * Used for a user removal, so the preventEmptySelection check applies.
	 */
	private void removeListItems(Object[] items) {
		removeListItems(items, true);
	}

	/**
	 * setStatus is passed into the event, so listeners can tell a user removal (true) from a
	 * rollback of a vetoed add (false).
	 */
	private void removeListItems(Object[] items, boolean setStatus) {
		if (items == null || items.length == 0)
			return;
		// Refuses a removal whose item count equals the selected list's size, e.g. removing 3 of
		// 3, unless it rolls back a vetoed add. Only counts are compared, not the items themselves.
		if (preventEmptySelection && setStatus && items.length == vectSelected.size())
			return;
		for (int i = 0; i < items.length; i++) {
			vectSelected.removeElement(items[i]);

			// The item is added to the available list only if it is not already there, so
			// returning an item never duplicates it there.
			if (!vectAvailable.contains(items[i]))
				vectAvailable.addElement(items[i]);
		}
		listAvailable.setListData(vectAvailable);
		listSelected.setListData(vectSelected);
		Object[] array = new Object[items.length];
		int[] indices = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			array[i] = items[i];
			indices[i] = vectAvailable.indexOf(items[i]);
		}
		// Selects the returned items in the available list, so pressing add at once can send them
		// back.
		listAvailable.setSelectedIndices(indices);

		// The listeners' results are ignored, so a removal cannot be vetoed.
		fireRavaSwapListEvent(new RavaSwapListEvent(this, 2, array, setStatus));
		// Set after the selection change above, so the buffer survives until the next selection
		// change.
		moveBuffer = items;
	}

	/**
	 * Moves one item directly. Unlike addListItems, it does no presence check, fires no event and
	 * sets no list selection.
	 */
	public void setItemSelected(Object item, boolean selected) {
		if (selected) {
			vectAvailable.remove(item);
			vectSelected.add(item);
		} else {
			vectSelected.remove(item);
			vectAvailable.add(item);
		}

		listAvailable.setListData(vectAvailable);
		listSelected.setListData(vectSelected);
	}

	public void addRavaSwapListListener(RavaSwapListListener listener) {
		listeners.add(listener);
	}

	public void removeRavaSwapListListener(RavaSwapListListener listener) {
		listeners.remove(listener);
	}

	/**
	 * For type 1, returns false at the first listener whose itemsAdded returns false, and later
	 * listeners are not called. Types 2 and 3 call every listener and return true, and any other
	 * type calls none.
	 */
	protected boolean fireRavaSwapListEvent(RavaSwapListEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			RavaSwapListListener listener = (RavaSwapListListener) listeners.elementAt(i);

			// 1 = added, 2 = removed, 3 = order changed
			switch (event.getType()) {
			case 1:
				if (!listener.itemsAdded(event)) {
					return false;
				}
				break;
			case 2:
				listener.itemsRemoved(event);
				break;
			case 3:
				listener.itemOrderChanged(event);
				break;

			}
		}
		return true;
	}

	/**
	 * JList whose model can filter, sorting the data it is given unless keepOrder is set.
	 */
	private class List extends JList {
		boolean keepOrder;

		public List() {
			this(false);
		}

		public List(boolean keepOrder) {
			this.keepOrder = keepOrder;
			model = new MyListModel();
			setModel(model);
		}

		private MyListModel model;

		/**
		 * When order is not kept, the passed Vector is sorted in place with stc. This reorders the
		 * caller's Vector too, which is how vectAvailable and vectSelected stay sorted.
		 */
		public void setListData(Vector v) {
			if (!keepOrder)
				Collections.sort(v, stc);
			model.removeAllElements();
			for (int x = 0; x < v.size(); x++) {
				model.addElement(v.get(x));
			}
			// Rebuilds the filtered view from the new content with no pinned selection.
			model.setFilter(model.filter, null);
		}

		private boolean isOrderKeeper() {
			return keepOrder;
		}

		/**
		 * The current selection is read before filtering and pinned into the view, then reselected
		 * at its new indices, so selected items stay visible even when they do not match.
		 */
		public void setFilter(String filter) {
			Object[] o = getSelectedValues();
			model.setFilter(filter, o);
			int[] selectionIndices = model.getSelectionIndices(o);
			if (selectionIndices != null)
				setSelectedIndices(selectionIndices);
		}
	}

	/**
	 * With an empty or null filter the model shows the full underlying list; otherwise it shows
	 * the visible Vector, with pinned selected items first and then matches in list order.
	 */
	private class MyListModel extends DefaultListModel {

		private String filter;

		private Vector visible = new Vector();

		public int getSize() {
			int size = 0;
			if (filter == null || filter.length() == 0)
				size = super.getSize();
			else
				size = visible.size();
			return size;
		}

		/**
		 * Keeps size() in line with the filtered count from getSize().
		 */
		@Override
		public int size() {
			return getSize();
		}

		public Object getElementAt(int ix) {
			if (filter == null || filter.length() == 0)
				return super.getElementAt(ix);
			else
				return visible.get(ix);
		}

		/**
		 * Pinned selection entries go into visible whether or not they match. With an empty
		 * filter, visible is ignored by getSize and getElementAt.
		 */
		public void setFilter(String filter, Object[] selection) {
			this.filter = filter;
			visible.clear();

			// first add all selected
			for (int x = 0; selection != null && x < selection.length; x++)
				visible.add(selection[x]);

			// fill all those which satisfy the filter
			if (filter != null && filter.length() > 0) {
				fillVisible();
			}

			fireContentsChanged(this, 0, getSize());
		}

		/**
		 * Matching is a case-insensitive substring test on the string form, so the filter "ab"
		 * matches "Tab" and "ABC". Items already pinned are skipped.
		 */
		private void fillVisible() {
			String value;
			for (int x = 0; x < super.getSize(); x++) {
				value = super.getElementAt(x) + "";
				if (value.toLowerCase().indexOf(filter.toLowerCase()) > -1 && !visible.contains(super.getElementAt(x))) {
					visible.add(super.getElementAt(x));
				}
			}
		}

		/**
		 * Maps each item to the first index in the current view whose element equals it.
		 */
		public int[] getSelectionIndices(Object[] selection) {
			if (selection == null)
				return null;
			int[] ret = new int[selection.length];
			Object sel;
			for (int x = 0; x < selection.length; x++) {
				sel = selection[x];
				for (int y = 0; y < getSize(); y++) {
					if (getElementAt(y).equals(sel)) {
						ret[x] = y;
						break;
					}
				}
			}
			return ret;
		}
	}

	/**
	 * Nulls sort first, and all others sort by lower-cased toString, so "apple" sorts before
	 * "Banana".
	 */
	private class ToStringComparator implements Comparator {

		public int compare(Object o1, Object o2) {

			if (o1 == null && o2 == null)
				return 0;
			if (o1 == null)
				return -1;
			if (o2 == null)
				return 1;
			String s1 = o1.toString();
			String s2 = o2.toString();
			if (s1 == null && s2 == null)
				return 0;
			if (s1 == null)
				return -1;
			if (s2 == null)
				return 1;

			return s1.toLowerCase().compareTo(s2.toLowerCase());
		}
	}

	public void setSpecialValues(String[] values) {
		SpecialValuesRenderer svc = new SpecialValuesRenderer(values);
		// Both lists share one renderer instance.
		listAvailable.setCellRenderer(svc);
		listSelected.setCellRenderer(svc);
	}

	public void setCellRenderer(ListCellRenderer lcr) {
		listAvailable.setCellRenderer(lcr);
		listSelected.setCellRenderer(lcr);

	}

	/**
	 * Applies to later user removals; see removeListItems.
	 */
	public void setPreventEmptySelection(boolean b) {
		this.preventEmptySelection = b;
	}
}
