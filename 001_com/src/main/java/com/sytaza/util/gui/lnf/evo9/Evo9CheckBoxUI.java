/*
 * Paints a RavaCheckBox that is set to draw as a pin as a centred pin-down image when selected, or
 * a pin-up image otherwise, in place of the standard check box. All other check boxes use the
 * basic painting. Both images are loaded once, when the class is initialised, and shared by all
 * instances.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaImage;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;

public class Evo9CheckBoxUI extends BasicCheckBoxUI {

  private  static ImageIcon pinDown;
  private  static ImageIcon pinUp;

  static {
    if( pinDown == null || pinUp == null ){
      pinDown = getImageIcon("PinDown");
      pinUp = getImageIcon("PinUp");
    }
  }

  public static ComponentUI createUI(JComponent c) {
    return new Evo9CheckBoxUI();
  }

  private static ImageIcon getImageIcon(String name) {
    String theme = "evo9";
    return RavaImage.getImageIcon("themes/" + theme + "/" + name + ".png");
  }

   public void paint(Graphics g, JComponent c) {
    // Every call marks the component non-opaque, whichever painting path follows.
    c.setOpaque(false);
    if( c != null && RavaCheckBox.class.isAssignableFrom(c.getClass())) {
      RavaCheckBox rcb = (RavaCheckBox) c;
      if( rcb.getDrawAsPin() ){
        Image i;
        if( rcb.isSelected() ){
          i = pinDown.getImage();
        }else{
          i = pinUp.getImage();
        }
        int w = c.getWidth();
        int h = c.getHeight();
        // Centres the image. For example, a 20-pixel width and a 16-pixel image give x = 2.
        int x = (w / 2) - (i.getWidth(null) / 2);
        int y = (h / 2) - (i.getHeight(null) / 2);
        g.drawImage(i, x, y, null);
      }else{
        super.paint(g, c);
      }
    }else{
      super.paint(g, c);
    }
  }

}
