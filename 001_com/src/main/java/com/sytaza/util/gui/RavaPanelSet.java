package com.sytaza.util.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JButton;

/**
 * Keeps panels in the order they were added; a registered RavaMultiPanel is redrawn with the whole
 * set after every add.
 */
public class RavaPanelSet {
	private RavaMultiPanel rmp;
	private ArrayList list = new ArrayList();
	
	public RavaPanelSet() {

	}

	/** Adds a new RavaPanel
	* @param name The name of the panel
	* @param rp The RavaPanel
	*/
	public void add(String name, RavaPanel rp) {
		// Insertion order is kept, so get(i) returns the i-th added panel.
		list.add(rp);
		// If the RavaMultiPanel is set, notify it
		if (rmp != null)
			rmp.drawAll(this);
	}

	/** Returns the number of panels
	 * @return Returns the number of added panels
	 */
	public int size() {
		return list.size();
	}

	/** Returns the specified panel
	 * @return Returns the panel at the specified position
	 */
	public RavaPanel get(int i) {
		// Indexes outside 0 to size()-1 throw IndexOutOfBoundsException.
		return (RavaPanel)list.get(i);
	}

	/** Registers the RavaMultiPanel to be notified, if a panel is added
	 * to the RavaPanelSet
	 * <b>Note:</b> This function is automatically called by the RavaMultiPanel.
	 */
	public void setRavaMultiPanel(RavaMultiPanel rmp) {
		this.rmp = rmp; 
	}

	private static RavaPanel getDemoPanel(int i) {
		RavaPanel ret = new RavaPanel(new BorderLayout());
		ret.add(new JButton("NORTH " + i), BorderLayout.NORTH);
		ret.add(new JButton("CENTER " + i), BorderLayout.CENTER);
		ret.add(new JButton("EAST " + i), BorderLayout.EAST);
		return ret;
	}

	/** Returns a demo RavaPanelSet
	 * @return A RavaPanelSet you can use e.g. for a RavaMultipanel
	 */
	public static RavaPanelSet getDemoPanelSet() {
		RavaPanelSet ret = new RavaPanelSet();
		// Builds five panels numbered 1 to 5.
		for (int i=1; i<=5; i++) {
			ret.add("panel #" + i, getDemoPanel(i));
		}
		return ret;
	}
}
