package com.sytaza.util.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
 * You can use this component as an regular radiobutton group, which
 * you can set the values for and the display values independent from
 * each other.
 * 
 */ 
public class RavaRadioList extends RavaPanel {

	/**
	 * labels and values are parallel arrays, and values must be at least as long as labels.
	 */
	private String[] labels;
	private String[] values;
	private RavaButton[] buttons;
	private ActionListener al;

	/**
	 * Use this constructor, if the labels to be displayed for
	 * the radio buttons differ from the values.
	 */
	public RavaRadioList(String[] labels, String[] values, String selVal) {
		
		this.labels = labels;
		this.values = values;
		buttons = new RavaButton[labels.length];

		RavaPanel p = new RavaPanel();
		setLayout(new BorderLayout());
		add(p, BorderLayout.WEST);
		// A single row with one column per label.
		p.setLayout(new GridLayout(1, labels.length));

		for (int i=0; i<labels.length; i++) {
			RavaButton rb = new RavaButton(labels[i]);
			buttons[i] = rb;
			p.add(rb);
		}

		setSelected(selVal);

		//add listeners
		for (int i=0; i<buttons.length; i++) {
			final String val = values[i];
			buttons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// The selection is updated before the external listener runs, so getSelected
					// inside it returns the clicked value.
					setSelected(val);
					if (al != null)
						al.actionPerformed(ae);
				}
			});
		}
	}
	
	public void setSelected(String selVal) {
		for (int i=0; i<buttons.length; i++) {

			boolean match = false;
			if (values[i] == null) {
				if (selVal == null)
					match = true;
			}
			else
			{
				// Case-insensitive; a null value matches only a null selVal, and if nothing
				// matches, every button ends up unselected.
				if (selVal != null && values[i].equalsIgnoreCase(selVal))
					match = true;
			}
			buttons[i].setSelected(match);
		}
	}

	/**
	 * Returns the first selected value, or null when none is selected.
	 */
	public String getSelected() {
		for (int i=0; i<buttons.length; i++) {
			if (buttons[i].isSelected())
				return values[i];
		}
		return null;
	}

	public void setActionListener(ActionListener al) {
		this.al = al;
	}
}
