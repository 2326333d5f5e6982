package com.sytaza.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * RavaLayeredPanel. A JLayeredPane with a button panel at the bottom.
 * <p> The layer of each added component has to be given by the caller.
 */
public class RavaLayeredPanel extends RavaPanel {

   private JLayeredPane jlp;
   private JPanel buttons;

   /**
    * Constructs new LayeredPanel with buttons
    */
   public RavaLayeredPanel() {
      // The layered pane goes in the center and the button panel below it.
      super(new BorderLayout());
      jlp = new JLayeredPane();
      buttons = new JPanel();
      add(jlp, BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
   }

   public static void main(String[] args) {
      RavaLayeredPanel instance = new RavaLayeredPanel();
      RavaPanelSet panels = RavaPanelSet.getDemoPanelSet();
      populateDemo(instance, panels);

      JFrame jf = new JFrame();
      jf.getContentPane().add(instance, BorderLayout.CENTER);
      jf.pack();
      jf.setVisible(true);
   }

   /**
    * Adds Component to this pane
    * 
    * @param c
    *            Component to add
    * @param layer
    *            The layer to use for this Component, use final int values
    *            from JLayeredPane for best effect
    */
   public void add(Component c, Integer layer) {
      // The component goes into the inner JLayeredPane, not this panel. The Integer argument is
      // the layer it is placed on.
      jlp.add(c, layer);
   }

   /**
    * Populates given LayeredPanel with panelset
    * 
    * @param pane
    *            LayeredPanel to populate
    * @param panels
    *            Set of panels to actually add
    */
   public static void populateDemo(RavaLayeredPanel pane, RavaPanelSet panels) {
      pane.setPreferredSize(new Dimension(640, 512));
      for (int i = 0; i < panels.size(); i++) {
         RavaPanel rp = panels.get(i);
         // JLayeredPane has no layout manager, so explicit bounds are needed. Each demo panel sits
         // 100 px right and 64 px down from the previous one, on its own layer i, so later panels
         // stack above earlier ones.
         rp.setBounds(100 * i, 64 * i, 200, 256);
         pane.add(rp, new Integer(i));
      }
   }
}
