/*
 * Shows a row of RavaCheckBox toggles above a content area that lays out, side by side, each
 * component whose box is checked. names, components and buttons are parallel Vectors sharing one
 * index per tab. drawAll rebuilds both panels from them after every change, and toggling a box
 * redraws the panel and then calls every registered ActionListener with a null event.
 */
package com.sytaza.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;

public class RavaTabbedPane2 extends JPanel {
	private Vector names;
	private Vector components;
	private Vector buttons;

	private JPanel jpButtons;
	private JPanel jpComponents;

	private Vector listeners = new Vector();

	public RavaTabbedPane2() {
		super();
		names = new Vector();
		components = new Vector();
		buttons = new Vector();
		setLayout(new BorderLayout());
		jpButtons = new JPanel();
		jpComponents = new JPanel();
		add(jpButtons, BorderLayout.NORTH);
		add(jpComponents, BorderLayout.CENTER);
	}

	public void addTab(String s, Component o) {
		add(s, o, true);
	}

	/**
	 * Empties the three parallel Vectors and redraws, which leaves both panels empty.
	 */
	public void removeAll() {
		names.clear();
		components.clear();
		buttons.clear();
		drawAll();
	}

	/**
	 * Returns false when no tab has that name; with duplicate names the first one is used.
	 */
	public boolean getSelection(String name) {
		int i = names.indexOf(name);
		if (i >= 0)
			return ((RavaCheckBox) buttons.elementAt(i)).isSelected();
		else
			return false;
	}

	public void drawAll() {
		jpButtons.removeAll();
		jpComponents.removeAll();
		jpButtons.setLayout(new GridLayout(1, buttons.size()));
		int i;
		int count = 0;
		RavaCheckBox rcb;
		for (i = 0; i < buttons.size(); i++) {
			rcb = (RavaCheckBox) buttons.elementAt(i);
			if (rcb.isSelected())
				count++;
			jpButtons.add(rcb);
		}
		// One row with one cell per checked component. The buttons were counted first so the grid
		// width matches the number of visible components.
		jpComponents.setLayout(new GridLayout(1, count));

		for (i = 0; i < components.size(); i++) {
			rcb = (RavaCheckBox) buttons.elementAt(i);
			if (rcb.isSelected())
				jpComponents.add((Component) components.elementAt(i));
		}

		revalidate();
		repaint();
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	private void notifyListeners() {
		for (int i=0;i<listeners.size();i++) {
			ActionListener listener = (ActionListener) listeners.elementAt(i);
			// Listeners get null instead of an ActionEvent and must not read it.
			listener.actionPerformed(null);
		}
	}

	/**
	 * The checkbox is labelled with s, so tabs can be toggled by the user. The panel is redrawn at
	 * once.
	 */
	public Component add(String s, Component o, boolean selected) {
		names.add(s);
		components.add(o);
		RavaCheckBox rcb = new RavaCheckBox(s, selected);
		rcb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				drawAll();
				notifyListeners();
			}
		});
		buttons.add(rcb);
		drawAll();
		return o;
	}

}
