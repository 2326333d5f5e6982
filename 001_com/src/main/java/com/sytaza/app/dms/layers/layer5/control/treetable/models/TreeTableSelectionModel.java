/*
 * A list selection model that lets the tree table wrapper veto selection changes and refreshes the
 * wrapper's edit-controller buttons after each accepted one. Each of the three interval methods
 * applies its change only when allowSelectionChange returns true; a refused change leaves both
 * selection and buttons as they were. pokeSelectionListeners notifies listeners and refreshes
 * buttons without touching the selection.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;

import javax.swing.DefaultListSelectionModel;

public class TreeTableSelectionModel extends DefaultListSelectionModel {

	private TreeTableWrapper wrapper;

	public TreeTableSelectionModel(TreeTableWrapper wrapper) {
		super();
		this.wrapper = wrapper;
	}
	
	public void setSelectionInterval(int first, int last) {
		if (wrapper.allowSelectionChange()) {
			super.setSelectionInterval(first, last);
			wrapper.checkEditControllerButtons();
		}
	}

	public void addSelectionInterval(int first, int last) {
		if (wrapper.allowSelectionChange()) {
			super.addSelectionInterval(first, last);
			wrapper.checkEditControllerButtons();
		}
	}

	public void removeSelectionInterval(int first, int last) {
		if (wrapper.allowSelectionChange()) {
			super.removeSelectionInterval(first, last);
			wrapper.checkEditControllerButtons();
		}
	}

	/**
	 * Call fireValueChanged with illegal values so we force a selection change.
	 */
	public void pokeSelectionListeners() {
			super.fireValueChanged(-1, -1, false);
			wrapper.checkEditControllerButtons();
	}
}
