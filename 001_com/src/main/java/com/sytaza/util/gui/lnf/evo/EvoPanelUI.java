package com.sytaza.util.gui.lnf.evo;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Panel delegate of EvoLNF: the basic panel with the colours EvoLNF sets.
 */
public class EvoPanelUI extends BasicPanelUI {

	public static ComponentUI createUI(JComponent c) {
		return new EvoPanelUI();
	}
}
