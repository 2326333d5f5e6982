/*
 * Keeps BasicTextFieldUI behaviour unchanged; createUI gives each text field a new delegate.
 */
package com.sytaza.util.gui.lnf.evo9;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class Evo9TextFieldUI
    extends BasicTextFieldUI {

  public static ComponentUI createUI(JComponent c) {
    return new Evo9TextFieldUI();
  }
}
