/*
 * Split pane with one-touch expand buttons in both constructors; the two-component form places the
 * components side by side, since top and bottom mean left and right in a horizontal split.
 */
package com.sytaza.util.gui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class RavaSplitPane extends JSplitPane {

  public boolean allowOrientationSwitch = true;

  public RavaSplitPane (JComponent left, JComponent right) {
    this();
    this.setOrientation (HORIZONTAL_SPLIT);
    this.setTopComponent (left);
    this.setBottomComponent (right);

    this.setOneTouchExpandable (true);
  }

  public RavaSplitPane() {
    this.setOneTouchExpandable (true);
  }

}
