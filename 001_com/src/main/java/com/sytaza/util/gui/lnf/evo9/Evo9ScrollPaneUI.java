/*
 * Keeps BasicScrollPaneUI behaviour unchanged; createUI hands each component its own new delegate.
 */
package com.sytaza.util.gui.lnf.evo9;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class Evo9ScrollPaneUI extends BasicScrollPaneUI {

	public static ComponentUI createUI(JComponent c) {
		return new Evo9ScrollPaneUI();
	}

}
