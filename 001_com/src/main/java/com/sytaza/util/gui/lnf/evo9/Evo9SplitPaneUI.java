/*
 * Split pane delegate whose one change is to build an Evo9SplitPaneDivider, sized from the pane's
 * divider size, when BasicSplitPaneUI asks for its default divider.
 */
package com.sytaza.util.gui.lnf.evo9;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class Evo9SplitPaneUI extends BasicSplitPaneUI {

	public Evo9SplitPaneUI() {
	}
	public static ComponentUI createUI(JComponent c) {
		return new Evo9SplitPaneUI();
	}

	public BasicSplitPaneDivider createDefaultDivider() {
		divider = new Evo9SplitPaneDivider(this);
		divider.setDividerSize(splitPane.getDividerSize());
		return divider;
	}

}
