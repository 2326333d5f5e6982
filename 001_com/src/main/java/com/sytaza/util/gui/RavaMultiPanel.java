/*
 * A two-column panel: the left side shows the panels of a RavaPanelSet in tabbed, wizard or
 * horizontal form, and the right side holds buttons that switch between them. A mode switch builds
 * a new view through updateComponent and then redraws it from the stored set. drawAll(rps) stores
 * a set for later mode switches and draws it at once.
 */
package com.sytaza.util.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

  public class RavaMultiPanel extends JPanel {

  /**
   * One of the MODE_ constants; it picks the view that getJComponent builds.
   */
  private int mode;

  public static final int MODE_TABBED = 1;
  public static final int MODE_WIZARD = 2;
  public static final int MODE_HORIZONTAL = 3;

	public RavaMultiPanel() {
    setBorder(new EtchedBorder());
    // Starts in horizontal mode.
    mode = MODE_HORIZONTAL;

		// Final so that the anonymous buttons can pass it back to updateComponent.
		final JPanel controls = new JPanel();
    controls.setLayout(new GridLayout(0,1));
		// Each button sets the mode, rebuilds the view and redraws it from the last stored set.
		controls.add(new RavaButton("Tabbed") {
      public void actionPerformed(ActionEvent ae) {
        mode = MODE_TABBED;
        updateComponent(controls);
        drawAll();
      }
		});

    controls.add(new RavaButton("Wizard") {
      public void actionPerformed(ActionEvent ae) {
        mode = MODE_WIZARD;
        updateComponent(controls);
        drawAll();
      }
    });

    controls.add(new RavaButton("Horizontal") {
      public void actionPerformed(ActionEvent ae) {
        mode = MODE_HORIZONTAL;
        updateComponent(controls);
        drawAll();
      }
    });

    // Builds the initial horizontal view; it stays empty until a set is drawn.
    updateComponent(controls);
  }

  /**
   * The old view is emptied before it is dropped, and the new one goes in the left cell with the
   * controls in the right.
   */
  private void updateComponent(JPanel controls) {
    if (myPanel != null)
      myPanel.removeAll();
    removeAll();
    setLayout(new GridLayout(1,2));
    JComponent jc = getJComponent(mode);
    add(jc);
    add(controls);
  }

  /**
   * Both hold the same object, seen through the two types the panel needs.
   */
  private MyPanel myPanel;
  private JComponent myJComponent;

  /**
   * The last set drawn, reused when the mode changes.
   */
  private RavaPanelSet rps;

  public void drawAll(RavaPanelSet rps) {
    this.rps = rps;
    drawAll();
  }

  /**
   * Relies on the constructor having built myPanel; the tabbed view needs a non-null rps.
   */
  public void drawAll() {
    log("Draw all");
    myPanel.drawAll(rps);

    revalidate(); repaint();
  }

  /**
   * Any other value leaves both fields unchanged and returns the previous view.
   */
  private JComponent getJComponent(int mode) {
    log("mode: " + mode);

    if (mode == MODE_TABBED) {
      RMP_Tabbed rmp = new RMP_Tabbed();
      myPanel = rmp;
      myJComponent = rmp;
    }
    else if (mode == MODE_WIZARD) {
      RMP_Wizard rmp = new RMP_Wizard();
      myPanel = rmp;
      myJComponent = rmp;
    }
    else if (mode == MODE_HORIZONTAL) {
      RMP_Horizontal rmp = new RMP_Horizontal();
      myPanel = rmp;
      myJComponent = rmp;
    }
    return myJComponent;
  }

  /**
   * Lets the three views be cleared and filled the same way; removeAll is matched by the Container
   * method.
   */
  private interface MyPanel {
    public void drawAll(RavaPanelSet rps);
    public void removeAll();
  }

  /**
   * Each panel becomes a tab; JTabbedPane titles the tab with the component's name.
   */
  private class RMP_Tabbed extends JTabbedPane implements MyPanel {
    public void removeAll() {
      super.removeAll();
    }

    public void drawAll(RavaPanelSet rps) {
      log("draw all RMP_Tabbed");

      log("cols: " + rps.size());
      for (int i = 0; i < rps.size(); i++) {
        RavaPanel comp = rps.get(i);
        log("adding: " + comp);
        add(comp);
      }
    }
  }

  private class RMP_Wizard extends JPanel implements MyPanel {
    /**
     * Its cols field is set to the number of panels before each draw.
     */
    RavaGridLayout rgl = new RavaGridLayout(2,1,7,9);

    /**
     * Clears the layout's own state as well as the children.
     */
    public void removeAll() {
      rgl.removeAll();
      super.removeAll();
    }

    public void drawAll(RavaPanelSet rps) {
      log("draw all RMP_Wizard");
      rgl.removeAll();
      // A null set gives zero columns and an empty view.
      rgl.cols = (rps != null ? rps.size() : 0);

      log("cols: " + rgl.cols);
      setLayout(rgl);
      for (int i = 0; i < rgl.cols; i++) {
        RavaPanel comp = rps.get(i);
        log("adding: " + comp);
        add(comp);
      }

      rgl.preferredLayoutSize(this);

      revalidate(); repaint();
    }

  }

  /**
   * Built the same way as RMP_Wizard; only the class differs.
   */
  private class RMP_Horizontal extends JPanel implements MyPanel {
    RavaGridLayout rgl = new RavaGridLayout(2,1,7,9);

    public void removeAll() {
      rgl.removeAll();
      super.removeAll();
    }

    public void drawAll(RavaPanelSet rps) {
      log("draw all RMP_Horizontal");
      rgl.removeAll();
      rgl.cols = (rps != null ? rps.size() : 0);

      log("cols: " + rgl.cols);
      setLayout(rgl);
      for (int i = 0; i < rgl.cols; i++) {
        RavaPanel comp = rps.get(i);
        log("adding: " + comp);
        add(comp);
      }

      rgl.preferredLayoutSize(this);

      revalidate(); repaint();
    }

  }

  /**
   * Prefixes output with the class name.
   */
  private static void log(String s) {
    System.out.println("[RavaMultiPanel] " + s);
  }

}
