/*
 * Lets the user pick which buttons appear, either for editing or for viewing, and saves that
 * choice under a name through the Layer4 search module. The editor flag decides whether
 * editor-only buttons are kept. When it is false, they are filtered out of the stored selection,
 * the built-in list and any extra buttons. Defaults come from the default_edit_buttons or
 * default_view_buttons parameter, or from the ButtonProvider constants when that parameter is
 * absent. Applying stores the list model's contents and then notifies the listeners.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.layer5.gui.components.ButtonProvider;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.text.StringList;

import java.util.Hashtable;
import java.util.Vector;

/**
*	Extends the ColumnSelector and implements the methods for storing the button selection
*	to the Layer4 and for getting the stored button selection back from it.
**/

public class ButtonSelector extends ColumnSelector {

	/**
	 * Refilled on each non-default load and maps every loaded button name to itself, because both
	 * rows of the returned pair hold the same names.
	 */
	protected Hashtable ht;

	/**
	 * True for the edit variant, where editor-only buttons are kept in every list this class
	 * builds.
	 */
	private boolean editor = false;

	public ButtonSelector(Application application, String name, boolean editor) {
		super(application,name);

		this.editor = editor;
	}

	public ButtonSelector(Application application, ColumnSelectionListener listener, boolean editor) {
		this(application,listener.getName(), editor);
		addColumnSelectionListener(listener);
	}

	protected void applyChanges() {
		try {
			// The list model is turned into a dot list and split back into an array, so the stored
			// order matches the on-screen order.
			String[] seaColumns = DotList.listToArray(dlm.toString());
			app.layer.layer4.getSearchModule().storeButtonSelection(app.session, getName(), seaColumns);
		} catch (Exception ex) {
			app.messages.showErrorMessage("Can't save selected buttons.");
		}
		// Runs even after a failed store, so listeners are notified either way.
		sendColumnsChanged();
	}

	/**
	 * Returns a two-row pair of names. Default pairs carry null in the second row, while stored
	 * pairs repeat the names. Null means there is no stored selection or the load failed, and init
	 * then falls back to the defaults.
	 */
	protected String[][] loadSelectedValues(boolean useDefault) {

		if(useDefault) {
			if(editor) {
				String s = app.uif.getParameter("default_edit_buttons");
				if(s != null) {
					return new String[][]{StringList.stringToArray(s),null};
				} else {
					return new String[][]{ButtonProvider.DEFAULT_EDIT_BUTTONS, null};
				}
			} else {
				String s = app.uif.getParameter("default_view_buttons");
				if(s != null) {
					return new String[][]{StringList.stringToArray(s),null};
				} else {
					return new String[][]{ButtonProvider.DEFAULT_VIEW_BUTTONS, null};
				}
			}
		}

		String[][] ret = new String[2][];
		if (ht==null) {
			ht = new Hashtable();
		} else {
			ht.clear();
		}
		try {
			String[] tmp = app.layer.layer4.getSearchModule().getButtonSelection(app.session, getName());
			if(tmp == null) {
				return null;
			}
			// In view mode, editor buttons are dropped from the stored list; for example, stored
			// {A, E, B}, where E is an editor button, becomes {A, B}.
			if(!editor) {
				Vector v = new Vector();
				for(int i=0; i<tmp.length; i++) {
					if(!ButtonProvider.isEditorButton(tmp[i])) {
						v.add(tmp[i]);
					}
				}
				tmp = (String[])v.toArray(new String[v.size()]);
			}
			ret[0] = tmp;
			ret[1] = new String[tmp.length];
			for (int i=0;i<tmp.length;i++) {
				ret[1][i] = tmp[i];
				ht.put(ret[0][i],ret[1][i]);
			}
		} catch (Exception e) {
			System.err.println("Search button selector error: " + e.getMessage());
			return null;
		}
		return ret;
	}

	protected String[] loadAllValues() {

		// AVAILABLE_BUTTONS and IS_EDITOR_BUTTON are read in parallel, so the flag at index i
		// belongs to the button at index i.
		String[] allButtons = ButtonProvider.AVAILABLE_BUTTONS;
		if(!editor) {
			Vector v = new Vector();
			for(int i=0; i<ButtonProvider.AVAILABLE_BUTTONS.length; i++) {
				if(!ButtonProvider.IS_EDITOR_BUTTON[i]) {
					v.add(ButtonProvider.AVAILABLE_BUTTONS[i]);
				}
			}
			allButtons = (String[])v.toArray(new String[v.size()]);
		}

		// Extra buttons from the extra_buttons parameter are filtered the same way and appended
		// after the built-in ones; for example, 5 built-in and 2 extra give 7 entries with the
		// extras last.
		String extra = app.uif.getParameter("extra_buttons");
		if(extra != null) {

			String[] extraButtons = StringList.stringToArray(extra);
			if(!editor) {
				Vector v = new Vector();
				for(int i=0; i<extraButtons.length; i++) {
					if(!ButtonProvider.isEditorButton(extraButtons[i])) {
						v.add(extraButtons[i]);
					}
				}
				extraButtons = (String[])v.toArray(new String[v.size()]);
			}

			String[] oldButtons = allButtons;
			allButtons = new String[oldButtons.length+extraButtons.length];
			System.arraycopy(oldButtons,0,allButtons,0,oldButtons.length);
			System.arraycopy(extraButtons,0,allButtons,oldButtons.length,extraButtons.length);
		}

		return allButtons;
	}

	/**
	 * Each call builds a new selector whose name comes from the listener.
	 */
	public static RavaAction getRavaAction(Application app, ColumnSelectionListener listener, boolean editor) {
		RavaAction ra = ColumnSelector.getRavaAction(app,
				new ButtonSelector(app,listener,editor), "ForButtonSelection");
		return ra;
	}

	public static RavaAction getRavaAction(Application app, String selectionName, boolean editor) {
		RavaAction ra = ColumnSelector.getRavaAction(app,
				new ButtonSelector(app,selectionName,editor), "ForButtonSelection");
		return ra;
	}

}
