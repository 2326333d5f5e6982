/*
 * Panel for editing an ordered list of named columns: a list shows the selection, a combo box
 * picks the value of the selected row, and buttons add, remove, toggle editing, apply or restore
 * defaults. Subclasses load the saved and all available values and store the result. init rebuilds
 * the whole panel and must run before the buttons or setDefaults are used. The action from
 * getRavaAction calls init each time it opens the panel in a new frame. A static table records, by
 * name, where each selected column sits among all available values.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.algorithms.DotListModel;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaComboBox;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* This is the super class for column selectors. Shows a list of the selected columns, a combobox for
* editing the selected entry, and buttons: add, remove, edit, apply and restore defaults.
*
* Loading of the previously selected columns, of all available columns and storing of the new selection
* are left to the subclasses.
**/

public abstract class ColumnSelector extends JPanel {

	protected String selName;
	protected Application app;
	/**
	 * Row 0 holds the selected names shown in the list, and row 1 holds whatever the subclass
	 * supplies alongside them.
	 */
	protected String[][] current;
	protected DotListModel dlm; // current
	protected JList list;
	/**
	 * All available names, which fall back to the selected names when the subclass returns null.
	 */
	protected String[] seacols;
	protected GuiCol[] guicols;

	protected RavaButton b1,b2,b3,b4,b5,b6;
	protected RavaComboBox rcb;

	/**
	 * True while browsing the list and false while the combo box edits the selected row; the edit
	 * button toggles it.
	 */
	protected boolean selectionDone = true;

	protected Vector listeners;

	protected Comparator guiColComparator;

	public ColumnSelector(Application application, String selectionName) {
		selName = selectionName;
		app = application;
		listeners = new Vector();
	}

	protected void init() {

		removeAll();

		current = null;

		// The stored selection is tried first, then the defaults, then an empty pair, so current
		// and current[0] are not null after this.
		current = loadSelectedValues(false);
		if(current == null) {
			current = loadSelectedValues(true);
		}
		if(current == null) {
			current = new String[2][0];
		}

		dlm = new DotListModel(DotList.arrayToList(current[0]));
		list = new JList(dlm);

		ListCellRenderer renderer = new MyCellRenderer();
		list.setCellRenderer(renderer);

		list.addListSelectionListener(
		new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				Object sel = list.getSelectedValue();
				if(sel == null) {
					// With no row selected, the combo box resets to its first entry, which is the
					// alphabetically smallest display name.
					rcb.setSelectedIndex(0);
				} else {
					// Matching relies on GuiCol.equals comparing underlying names, so the right
					// entry is found even though a new wrapper is built here.
					rcb.setSelectedItem(new GuiCol(sel.toString()));
				}
			}
		});

		seacols = loadAllValues();
		if(seacols == null) {
			seacols = current[0];
		}
		guicols = fixSeaCols(seacols);

		JPanel selection = new JPanel();
		selection.setLayout(new BorderLayout());
		selection.add(new JScrollPane(list),"Center");

		JPanel buttons = new JPanel();
		buttons.setLayout(new GridLayout(3,1));
		b1 = new RavaButton("ColSel_ButtonAdd") {
			public void actionPerformed(ActionEvent e) {
				// Inserts below the selected row. With no selection the index is -1, so sel
				// becomes 0 and the value goes to the top. The new row is then selected and
				// editing mode starts, so its value can be picked right away.
				int sel = list.getSelectedIndex()+1;
				if(sel<0) {
					sel = 0;
				}
				dlm.addValue(((GuiCol)rcb.getSelectedItem()).getName(),sel);
				list.setSelectedIndex(sel);
				setSelection(2);
			}
		};
		b2 = new RavaButton("ColSel_ButtonRemove") {
			public void actionPerformed(ActionEvent e) {
				int sel = list.getSelectedIndex();
				// Without a selection the first row is removed, and the method returns only when
				// the list is empty. Afterwards the row above the removed one is selected, or the
				// first row if the top was removed; for example, removing index 2 of 4 selects
				// index 1.
				if(sel<0 && dlm.size()>0) {
					sel = 0;
				}
				if(sel<0) {
					sel = dlm.size()-1;
				}
				if(sel<0) {
					return;
				}
				dlm.removeValue(sel);
				sel--;
				if(dlm.size()>0) {
					if(sel<0) {
						sel = 0;
					}
					if(sel<dlm.size()) {
						list.setSelectedIndex(sel);
					} else {
						list.setSelectedIndex(dlm.size()-1);
					}
				}
				setSelection(1);
			}
		};
		b3 = new RavaButton("ColSel_ButtonEdit") {
			public void actionPerformed(ActionEvent e) {
				if(selectionDone) {
					setSelection(2);
				} else {
					setSelection(1);
				}
			}
		};
		buttons.add(b1);
		buttons.add(b2);
		buttons.add(b3);

		setLayout(new BorderLayout());
		add(selection,"Center");

		JPanel buttons2 = new JPanel();
		buttons2.setLayout(new GridLayout(1,2));
		b4 = new RavaButton("ColSel_ButtonApply") {
			public void actionPerformed(ActionEvent e) {
				setSelection(1);
				applyChanges();
			}
		};
		b5 = new RavaButton("ColSel_ButtonRestoreDefaults") {
			public void actionPerformed(ActionEvent e) {
				setDefaults();
			}
		};
		b6 = new RavaButton("ColSel_ButtonClose") {
			public void actionPerformed(ActionEvent e) {
			}
		};
		buttons2.add(b4);
		buttons2.add(b5);
		add(buttons2,"South");

		JPanel editor = new JPanel();
		editor.setLayout(new BorderLayout());

		rcb = new RavaComboBox(guicols);

		// Writes the combo box choice into the selected row as soon as it changes, and does
		// nothing when no row is selected.
		rcb.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(list.getSelectedValue()==null) {
					return;
				}
				dlm.setValue(((GuiCol)rcb.getSelectedItem()).getName(),list.getSelectedIndex());
			}
		});

		rcb.setRenderer(renderer);

		editor.add(rcb,"North");
		editor.add(buttons,"West");
		selection.add(editor,"East");

		// Starts in browsing mode, with the combo box disabled.
		setSelection(1);
	}

	protected void addColumnSelectionListener(ColumnSelectionListener listener) {
		this.listeners.addElement(listener);
	}

	protected void removeColumnSelectionListener(ColumnSelectionListener listener) {
		this.listeners.removeElement(listener);
	}

	/**
	 * Null entries in the listener vector are skipped.
	 */
	protected void sendColumnsChanged() {
		Object o;
		for(int i=0; i<listeners.size(); i++) {
			if((o=listeners.elementAt(i))!=null) {
				((ColumnSelectionListener)o).columnsChanged();
			}
		}
	}

	/**
	 * The name comes from the first non-null listener, and falls back to selName when none is
	 * registered.
	 */
	public String getName() {
		Object o;
		for(int i=0; i<listeners.size(); i++) {
			if((o=listeners.elementAt(i))!=null) {
				return ((ColumnSelectionListener)o).getName();
			}
		}
		return selName;
	}

	/**
	 * Mode 1 enables the list and the add and remove buttons. Mode 2 locks the list and enables
	 * only the combo box and the edit button. Any other value changes nothing.
	 */
	protected void setSelection(int i) {
		switch(i) {
			case 1 : // editingDone
				b1.setEnabled(true);
				b2.setEnabled(true);
				b3.setEnabled(true);
				rcb.setEnabled(false);
				list.setEnabled(true);
				selectionDone = true;
				break;
			case 2 : // editingNotDone
				b1.setEnabled(false);
				b2.setEnabled(false);
				b3.setEnabled(true);
				rcb.setEnabled(true);
				list.setEnabled(false);
				selectionDone = false;
				rcb.requestFocus();
				break;
		}
	}

	/**
	 * Replaces the model instead of editing it, so nothing is stored until Apply is pressed. The
	 * subclass must return a non-null default pair here.
	 */
	protected void setDefaults() {
		current = loadSelectedValues(true);
		dlm = new DotListModel(DotList.arrayToList(current[0]));
		list.setModel(dlm);
		list.repaint();
		setSelection(1);
	}

	protected abstract void applyChanges();
	protected abstract String[][] loadSelectedValues(boolean useDefault);
	protected abstract String[] loadAllValues();

	/**
	* indexes for currently selected columns, by selection name
	**/

	public static Hashtable selections = new Hashtable();

	public static int[] getSelectedOffsets(String name) {
		Object o = selections.get(name);
		if(o != null) {
			return (int[])o;
		} else {
			return null;
		}
	}
	/**
	 * Reloads the stored selection and maps each name to its index among all available values. For
	 * example, selected {B, A} with all values {A, B, C} gives offsets {1, 0}. A name with no
	 * match keeps offset 0. When nothing is stored, it returns an empty array and records nothing.
	 */
	public String[] getSelectedColumns() {
		String[][] saa = loadSelectedValues(false);
		if(saa != null) {
			String[] cols = loadAllValues();
			int[] offs = new int[saa[0].length];
			for(int i=0; i<saa[0].length; i++) {
				for(int j=0; j<cols.length; j++) {
					// Concatenating with an empty string lets null names compare as the text
					// "null" instead of throwing.
					if((""+saa[0][i]).equals(""+cols[j])) {
						offs[i]=j;
						break;
					}
				}
			}
			selections.put(getName(),offs);
			return saa[0];
		} else {
			return new String[0];
		}
	}

	protected static RavaAction getRavaAction(Application app, ColumnSelector instance, String title) {
		return new MyRavaAction(app, instance, title);
	}

	/**
	 * Holds one selector instance and re-runs its init on every action, so each new frame shows
	 * the latest stored values.
	 */
	static class MyRavaAction extends RavaAction {
		private Application app;
		private String title;
		private ColumnSelector instance;
		public MyRavaAction(Application app, ColumnSelector instance, String title) {
			super("ColSel_ButtonColumnSelector"+title);
			this.app = app;
			this.title = title;
			this.instance = instance;
		}
		public void actionPerformed(ActionEvent e) {
			instance.init();
			DMSFrame frame = new DMSFrame("ColSel_FrameColumnSelector"+title, app);
			frame.getContentPane().add(instance);
			frame.pack();
			frame.setVisible(true);
		}
	}

	/**
	* wraps the column names for showing human language names, sorted by those names
	**/

	public GuiCol[] fixSeaCols(String[] sa) {
		GuiCol[] ret = new GuiCol[sa.length];
		for(int i=0; i<ret.length; i++) {
			ret[i] = new GuiCol(sa[i]);
		}
		if(guiColComparator == null) {
			// Created once per selector, it sorts by display name (toString) without regard to
			// case.
			guiColComparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					return (""+o1).compareToIgnoreCase(""+o2);
				}
				public boolean equals(Object obj) {
					return super.equals(obj);
				}
			};
		}
		Arrays.sort(ret,guiColComparator);
		return ret;
	}

	/**
	 * Pairs a stored column name with its display name. Names starting with the custom header lose
	 * that prefix. Other names are looked up in Messages, and again with the SeaCri_ prefix when
	 * the plain lookup returns the key unchanged.
	 */
	static class GuiCol {
		private String name = null;
		private String guiName = null;
		public GuiCol(String name) {
			if(name == null) {
				name = "(null)";
			}
			this.name = name;
			guiName = name.toString();
			if(guiName.startsWith(MyCellRenderer.header)) {
				guiName = guiName.substring(MyCellRenderer.header.length());
			} else {
				String guiName2 = Messages.get(guiName);
				if(guiName2.equals(guiName)) {
					guiName = Messages.get("SeaCri_" +guiName);
				} else {
					guiName = guiName2;
				}
			}
		}
		/**
		 * Two wrappers are equal when their stored names match; any other object is compared
		 * against the display name.
		 */
		public boolean equals(Object o) {
			if(o==null) {
				return false;
			} else	if(GuiCol.class.isAssignableFrom(o.getClass())) {
				GuiCol gc = (GuiCol)o;
				return name.equals(gc.name);
			} else {
				return guiName.equals(o.toString());
			}
		}
		public String toString() {
			return guiName;
		}
		public String getName() {
			return name;
		}
	}

	/**
	 * Renders both list strings and combo box GuiCol entries from the underlying name, and shows
	 * custom names in quotes; for example, Custom_Ref appears as "Ref".
	 */
	static class MyCellRenderer extends DefaultListCellRenderer {
		public static final String header = "Custom_";
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if(value == null) {
				value = "(null)";
			}
			String s = value.toString();
			if(GuiCol.class.isAssignableFrom(value.getClass())) {
				s = ((GuiCol)value).getName();
			}
			if(s.startsWith(header)) {
				s = "\""+s.substring(header.length())+"\"";
			} else {
				String guiName2 = Messages.get(s);
				if(guiName2.equals(s)) {
					s = Messages.get("SeaCri_" +s);
				} else {
					s = guiName2;
				}
			}
			return super.getListCellRendererComponent(list,s,index,isSelected,cellHasFocus);
		}
	}
}
