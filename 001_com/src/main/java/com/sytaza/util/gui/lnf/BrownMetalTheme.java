/*
 * Defines a complete Metal theme with a second palette and small fonts: 10 points for most text
 * and 12 for window titles. Because it extends the abstract MetalTheme, every color and font the
 * theme draws on comes from the getters declared here.
 */
package com.sytaza.util.gui.lnf;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

public class BrownMetalTheme
    extends MetalTheme {

  public String getName() { return "BrownMetalTheme"; }

  protected ColorUIResource getPrimary1() { return new ColorUIResource(0x000000); }
  protected ColorUIResource getPrimary2() { return new ColorUIResource(0x80A080); }
  protected ColorUIResource getPrimary3() { return new ColorUIResource(0x557755); }
  protected ColorUIResource getSecondary1() { return new ColorUIResource(0x000000); }
  protected ColorUIResource getSecondary2() { return new ColorUIResource(0x775555); }
  protected ColorUIResource getSecondary3() { return new ColorUIResource(0xA08080); }

  /**
   * Control text is the only face requested as sansserif. The others ask for helvetica, which
   * falls back to the Dialog logical font when no such family is installed.
   */
  public FontUIResource getControlTextFont() {
    return new FontUIResource("sansserif", Font.BOLD, 10);
  }

  public FontUIResource getSystemTextFont() {
    return new FontUIResource("helvetica", Font.PLAIN, 10);
  }

  public FontUIResource getUserTextFont()   {
    return new FontUIResource("helvetica", Font.PLAIN, 10);
  }

  public FontUIResource getMenuTextFont() {
    return new FontUIResource("helvetica", Font.BOLD, 10);
  }

  public FontUIResource getWindowTitleFont() {
    return new FontUIResource("helvetica", Font.ITALIC, 12);
  }

  public FontUIResource getSubTextFont() {
    return new FontUIResource("helvetica", Font.ITALIC, 10);
  }
  
}
