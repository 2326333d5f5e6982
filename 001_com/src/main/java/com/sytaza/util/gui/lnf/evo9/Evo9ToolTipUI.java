/*
 * Tooltip delegate that adds nothing to BasicToolTipUI and declares no members.
 */
package com.sytaza.util.gui.lnf.evo9;

import javax.swing.plaf.basic.BasicToolTipUI;

public class Evo9ToolTipUI extends BasicToolTipUI {
}
