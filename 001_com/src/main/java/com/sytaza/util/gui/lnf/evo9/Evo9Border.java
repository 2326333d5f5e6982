/*
 * Reserves space around buttons without painting anything, so that a pressed button's content
 * shifts down and right. Only getBorderInsets has an effect here: it reads the button model's
 * armed state and moves the shadow allowance from the bottom-right to the top-left. Components
 * that are not AbstractButtons get zero insets. The colour and stroke fields are set up but not
 * read by any method shown here.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.lnf.evo.EvoBorder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.LookAndFeel;
import javax.swing.border.Border;

public class Evo9Border
    extends EvoBorder
    implements Border {

  protected int ovalWidth;
  protected int ovalHeight;
  protected int shadow;

  /**
   * Both colours come from the desktop property "Button.border.color", with a fixed colour used
   * when it is absent; the four-argument constructor replaces them.
   */
  protected Color lightColor = (Color) LookAndFeel.getDesktopPropertyValue(
      "Button.border.color", new Color(52, 71, 110));
  protected Color darkColor = (Color) LookAndFeel.getDesktopPropertyValue(
      "Button.border.color", new Color(52, 71, 110));
  private Color borderColorAlpha1 = new Color(86, 88, 72, 100);
  private Color borderColorAlpha2 = new Color(86, 88, 72, 50);

  private BasicStroke thickStroke = new BasicStroke(4.0f);
  private BasicStroke thinStroke = new BasicStroke(2.0f);

  public Evo9Border() {
    ovalWidth = 6;
    ovalHeight = 6;
    shadow = 2;
  }

  public Evo9Border(int w, int h) {
    ovalWidth = w;
    ovalHeight = h;
    shadow = 2;
  }

  public Evo9Border(int w, int h, Color topColor, Color bottomColor) {
    ovalWidth = w;
    ovalHeight = h;
    shadow = 2;
    lightColor = topColor;
    darkColor = bottomColor;
  }

  /**
   * With the default sizes (6, 6, shadow 2), an unarmed button gets top 6, left 6, bottom 8, right
   * 8. An armed button uses half the shadow, 1, on top and left, giving 7, 7, 6, 6.
   */
  public Insets getBorderInsets(Component c) {
    int s1 = shadow;
    int s2 = 0;
    if (!AbstractButton.class.isAssignableFrom(c.getClass())) {
      return new Insets(0, 0, 0, 0);
    }
    AbstractButton b = (AbstractButton) c;
    ButtonModel m = b.getModel();
    if (m.isArmed()) {
      s1 = shadow / 2;
      s2 = shadow / 2;
      return new Insets(ovalHeight + s1, ovalWidth + s1, ovalHeight, ovalWidth);
    }
    else {
      return new Insets(ovalHeight, ovalWidth, ovalHeight + s1, ovalWidth + s1);
    }
  }

  /**
   * Returning false leaves the area under the border to be painted by whatever lies behind it.
   */
  public boolean isBorderOpaque() {
    return false;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
  }

}
