/*
 * Defines a complete Metal theme with its own palette and 12-point fonts, or 14 points for window
 * titles. It extends MetalTheme directly rather than DefaultMetalTheme, so it has to supply the
 * name, all six palette colors and all six fonts itself.
 */
package com.sytaza.util.gui.lnf;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

public class BlueMetalTheme
    extends MetalTheme {
  public String getName() { return "BlueMetalTheme"; }

  /**
   * Colors are packed 0xRRGGBB integers, and each call returns a new object. The darkest shade of
   * both the primary and the secondary range is 0x000000.
   */
  protected ColorUIResource getPrimary1() { return new ColorUIResource(0x000000); }
  protected ColorUIResource getPrimary2() { return new ColorUIResource(0xFFCE00); }
  protected ColorUIResource getPrimary3() { return new ColorUIResource(0x945A9C); }
  protected ColorUIResource getSecondary1() { return new ColorUIResource(0x000000); }
  protected ColorUIResource getSecondary2() { return new ColorUIResource(0x748DC7); }
  protected ColorUIResource getSecondary3() { return new ColorUIResource(0x94ADE7); }

  public FontUIResource getControlTextFont() {
    return new FontUIResource("sansserif", Font.BOLD, 12);
  }

  public FontUIResource getSystemTextFont() {
    return new FontUIResource("helvetica", Font.PLAIN, 12);
  }

  public FontUIResource getUserTextFont()   {
    return new FontUIResource("helvetica", Font.PLAIN, 12);
  }

  public FontUIResource getMenuTextFont() {
    return new FontUIResource("helvetica", Font.BOLD, 12);
  }

  public FontUIResource getWindowTitleFont() {
    return new FontUIResource("helvetica", Font.ITALIC, 14);
  }

  public FontUIResource getSubTextFont() {
    return new FontUIResource("helvetica", Font.ITALIC, 12);
  }
  
}
