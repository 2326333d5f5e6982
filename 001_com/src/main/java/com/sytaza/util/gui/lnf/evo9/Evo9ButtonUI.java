/*
 * Paints buttons from three-slice theme images: a left cap, a centre stretched to fit, and a right
 * cap. The slices are picked by button kind (menu bar, tab, or plain) and by rollover or selection
 * state. The superclass then paints the icon and text, and buttons with a submenu get a small
 * arrow triangle on top. All images are static and shared, loaded by updateImages from the evo9
 * theme folder, and the height constants are taken from them. Per-instance state passes between
 * calls: getPreferredSize sets multiLine and paintText sets lastLineRect, and paint reads both
 * when placing the arrow. paint stores the arrow's hit area for isOverTriangle.
 */
package com.sytaza.util.gui.lnf.evo9;

import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaButtonModel;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.lnf.evo.EvoButtonUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class Evo9ButtonUI
    extends EvoButtonUI {

  /**
   * Shared by every instance and null until updateImages runs.
   */
  private  static ImageIcon buttonLeft;
  private  static ImageIcon buttonCenter;
  private  static ImageIcon buttonRight;

  private  static ImageIcon buttonRolloverLeft;
  private  static ImageIcon buttonRolloverCenter;
  private  static ImageIcon buttonRolloverRight;

  private  static ImageIcon buttonSelectedLeft;
  private  static ImageIcon buttonSelectedCenter;
  private  static ImageIcon buttonSelectedRight;

  private  static ImageIcon buttonBarLeft;
  private  static ImageIcon buttonBarCenter;
  private  static ImageIcon buttonBarRight;

  private  static ImageIcon buttonBarRolloverTopActiveLeft;
  private  static ImageIcon buttonBarRolloverTopActiveCenter;
  private  static ImageIcon buttonBarRolloverTopActiveRight;

  private  static ImageIcon buttonBarRolloverBottomActiveLeft;
  private  static ImageIcon buttonBarRolloverBottomActiveCenter;
  private  static ImageIcon buttonBarRolloverBottomActiveRight;

  private  static ImageIcon buttonBarRolloverLeft;
  private  static ImageIcon buttonBarRolloverCenter;
  private  static ImageIcon buttonBarRolloverRight;

  private  static ImageIcon buttonTabLeft;
  private  static ImageIcon buttonTabCenter;
  private  static ImageIcon buttonTabRight;

  private  static ImageIcon buttonTabRolloverLeft;
  private  static ImageIcon buttonTabRolloverCenter;
  private  static ImageIcon buttonTabRolloverRight;

  private  static ImageIcon buttonTabSelectedLeft;
  private  static ImageIcon buttonTabSelectedCenter;
  private  static ImageIcon buttonTabSelectedRight;

  /**
   * The value -1 means the height is not known yet. updateImages sets these from image heights,
   * and paint recomputes any that are still zero or less.
   */
  public static int BUTTON_HEIGHT = -1;
  public static int BUTTON_HEIGHT_BAR = -1;
  public static int BUTTON_HEIGHT_TAB = -1;

  private static Color ARROW_COLOR = new Color(124,124,124);
  private static Color ARROW_HIGHLIGHT_COLOR = new Color(232,183,65);

  /**
   * Hit area of the submenu arrow in component coordinates. paint sets it only for buttons with a
   * submenu, so isOverTriangle returns false until then.
   */
  private Rectangle myTriangleBounds;
  /**
   * The button's full text, captured in paint before superclass painting, so that paintText can
   * split the original multi-line string even when the text passed to it differs.
   */
  private String myUnclippedText;
  /**
   * Set by getPreferredSize for menu-bar buttons whose text has more than one line. paint uses it
   * to position the arrow.
   */
  private boolean multiLine = false;
  /**
   * Rectangle of the second text line of a multi-line menu-bar button, recorded by paintText. It
   * stays null otherwise.
   */
  private Rectangle lastLineRect;

  public Evo9ButtonUI() {
    new RavaLabel("template");
    // A null buttonLeft marks the images as not loaded. If ButtonLeft cannot be loaded and
    // buttonLeft stays null, each new instance calls updateImages again.
    if( buttonLeft == null ){
      updateImages();
    }
  }

  /**
   * Reloads all thirty slices. Each height constant comes from one reference image: the plain
   * centre, the bar rollover left, and the tab selected left. When that image is null the fallback
   * is 16, 32 or 16 pixels.
   */
  public static void updateImages(){
    buttonLeft = getImageIcon("ButtonLeft");
    buttonCenter = getImageIcon("ButtonCenter");
    buttonRight = getImageIcon("ButtonRight");
    BUTTON_HEIGHT = buttonCenter != null ? buttonCenter.getImage().getHeight(null) : 16;

    buttonBarLeft = getImageIcon("ButtonBarLeft");
    buttonBarCenter = getImageIcon("ButtonBarCenter");
    buttonBarRight = getImageIcon("ButtonBarRight");

    buttonRolloverLeft = getImageIcon("ButtonRolloverLeft");
    buttonRolloverCenter = getImageIcon("ButtonRolloverCenter");
    buttonRolloverRight = getImageIcon("ButtonRolloverRight");

    buttonSelectedLeft = getImageIcon("ButtonSelectedLeft");
    buttonSelectedCenter = getImageIcon("ButtonSelectedCenter");
    buttonSelectedRight = getImageIcon("ButtonSelectedRight");

    buttonBarRolloverTopActiveLeft = getImageIcon("ButtonBarRolloverTopActiveLeft");
    buttonBarRolloverTopActiveCenter = getImageIcon("ButtonBarRolloverTopActiveCenter");
    buttonBarRolloverTopActiveRight = getImageIcon("ButtonBarRolloverTopActiveRight");

    buttonBarRolloverBottomActiveLeft = getImageIcon("ButtonBarRolloverBottomActiveLeft");
    buttonBarRolloverBottomActiveCenter = getImageIcon("ButtonBarRolloverBottomActiveCenter");
    buttonBarRolloverBottomActiveRight = getImageIcon("ButtonBarRolloverBottomActiveRight");

    buttonBarRolloverLeft = getImageIcon("ButtonBarRolloverLeft");
    buttonBarRolloverCenter = getImageIcon("ButtonBarRolloverCenter");
    buttonBarRolloverRight = getImageIcon("ButtonBarRolloverRight");

    BUTTON_HEIGHT_BAR = buttonBarRolloverLeft != null ? buttonBarRolloverLeft.getImage().getHeight(null) : 32;

    buttonTabLeft = getImageIcon("ButtonTabLeft");
    buttonTabCenter = getImageIcon("ButtonTabCenter");
    buttonTabRight = getImageIcon("ButtonTabRight");

    buttonTabRolloverLeft = getImageIcon("ButtonTabRolloverLeft");
    buttonTabRolloverCenter = getImageIcon("ButtonTabRolloverCenter");
    buttonTabRolloverRight = getImageIcon("ButtonTabRolloverRight");

    buttonTabSelectedLeft = getImageIcon("ButtonTabSelectedLeft");
    buttonTabSelectedCenter = getImageIcon("ButtonTabSelectedCenter");
    buttonTabSelectedRight = getImageIcon("ButtonTabSelectedRight");

    BUTTON_HEIGHT_TAB = buttonTabSelectedLeft != null ? buttonTabSelectedLeft.getImage().getHeight(null) : 16;

  }

  /**
   * Builds a resource path; for example, "ButtonLeft" becomes "themes/evo9/ButtonLeft.png".
   */
  private static ImageIcon getImageIcon(String name) {
    String theme = "evo9";
    return RavaImage.getImageIcon("themes/" + theme + "/" + name + ".png");
  }

  /**
   * A separate instance is created for each component because the fields above are per button.
   */
  public static ComponentUI createUI(JComponent c) {
    return new Evo9ButtonUI();
  }

  /**
   * Casts c to JButton, so it must be one. Picks a slice set and vertical offset, draws the
   * slices, delegates to paintSuper for icon and text, and then draws the submenu arrow.
   */
  public void paint(Graphics g, JComponent c) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
    ButtonModel m = ( (JButton) c).getModel();

    // For a component that is not a RavaButton, every flag is false, so it falls through to the
    // plain-button branch.
    boolean bar = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isInMenuBar();
    boolean menu = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isMenu();
    boolean menuEnabled = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isMenuEnabled();
    boolean tab = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isTab();
    boolean link = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isLink();
    boolean hasMenu = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).hasSubMenu();
    boolean isOverTriangle = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isTriangleArmed();
    boolean isDoubleAction = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isDoubleAction();
    boolean isQuickSearch = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isInQuickSearch();
    boolean isSelected = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isSelected();

    ImageIcon bLeft;
    ImageIcon bCenter;
    ImageIcon bRight;


    int x;
    int y;
    int top;
    int bh;

    x = c.getWidth();
    y = c.getHeight();
    top = 0;
    bh = 0;
    boolean tabActive;

    // Covers painting that happens before updateImages has filled in the heights.
    if( BUTTON_HEIGHT_BAR <= 0 ){
      BUTTON_HEIGHT_BAR = buttonBarRolloverLeft != null ? buttonBarRolloverLeft.getImage().getHeight(null) : 32;
    }
    if( BUTTON_HEIGHT_TAB <= 0 ){
      BUTTON_HEIGHT_TAB = buttonTabSelectedLeft != null ? buttonTabSelectedLeft.getImage().getHeight(null) : 16;
    }
    if( BUTTON_HEIGHT <= 0 ){
      BUTTON_HEIGHT = buttonLeft != null ? buttonLeft.getImage().getHeight(null) : 16;
    }
    // Menu-bar images are centred vertically. For example, a 40-pixel-high button with a 32-pixel
    // bar height gives top = 4.
    if( bar ){
      top = (y - BUTTON_HEIGHT_BAR)/2;
      bh = BUTTON_HEIGHT_BAR;
      if( m.isRollover() ){
        // A double-action button shows the bottom-active slices while the pointer is over the
        // arrow, and the top-active slices elsewhere.
        if( isDoubleAction ){
          if( isOverTriangle ){
            bLeft = buttonBarRolloverBottomActiveLeft;
            bCenter = buttonBarRolloverBottomActiveCenter;
            bRight = buttonBarRolloverBottomActiveRight;
          }else{
            bLeft = buttonBarRolloverTopActiveLeft;
            bCenter = buttonBarRolloverTopActiveCenter;
            bRight = buttonBarRolloverTopActiveRight;
          }
        }else{
          bLeft = buttonBarRolloverLeft;
          bCenter = buttonBarRolloverCenter;
          bRight = buttonBarRolloverRight;
        }
      }else{
        // Without rollover, a triangle-armed button with its menu enabled keeps the bottom-active
        // look.
        if( menuEnabled && isOverTriangle ){
          bLeft = buttonBarRolloverBottomActiveLeft;
          bCenter = buttonBarRolloverBottomActiveCenter;
          bRight = buttonBarRolloverBottomActiveRight;
        }else{
          bLeft = buttonBarLeft;
          bCenter = buttonBarCenter;
          bRight = buttonBarRight;
        }
      }
    }else if( tab ){
      tabActive = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isTabActive();
      // Tabs sit one pixel above centre. For example, height 24 with tab height 16 gives top = 3.
      top = (y - BUTTON_HEIGHT_TAB)/2 - 1;
      bh = BUTTON_HEIGHT_TAB;
      // Rollover takes precedence over the active-tab look.
      if( m.isRollover() ){
        bLeft = buttonTabRolloverLeft;
        bCenter = buttonTabRolloverCenter;
        bRight = buttonTabRolloverRight;
      }else{
        if( tabActive ){
          bLeft = buttonTabSelectedLeft;
          bCenter = buttonTabSelectedCenter;
          bRight = buttonTabSelectedRight;
        }else{
          bLeft = buttonTabLeft;
          bCenter = buttonTabCenter;
          bRight = buttonTabRight;
        }
      }
    }else if( !link && !isQuickSearch && !menu ){
      top = (y - BUTTON_HEIGHT)/2;
      bh = BUTTON_HEIGHT;
      // For plain buttons, selection takes precedence over rollover.
      if( isSelected ){
        bLeft = buttonSelectedLeft;
        bCenter = buttonSelectedCenter;
        bRight = buttonSelectedRight;
      }else if( m.isRollover() ){
        bLeft = buttonRolloverLeft;
        bCenter = buttonRolloverCenter;
        bRight = buttonRolloverRight;
      }else{
        bLeft = buttonLeft;
        bCenter = buttonCenter;
        bRight = buttonRight;
      }
    }else{
      // Link, quick-search and menu buttons get no slices. Only a quick-search button under
      // rollover gets a rounded grey outline.
      top = (y - BUTTON_HEIGHT)/2;
      bh = BUTTON_HEIGHT;
      bLeft = null;
      bCenter = null;
      bRight = null;
      if( m.isRollover() && isQuickSearch ){
        g2.setPaint(ARROW_COLOR);
        g2.drawRoundRect(0, top, x - 1, bh, 5, 5);
      }
    }

    // Slices are drawn only when all three are loaded. For example, with width 100 and 5-pixel
    // caps, tab1 = 5 and tab2 = 94, so the left cap goes at x 1, the centre is stretched over 89
    // pixels, and the right cap goes at x 94.
    if (bLeft != null && bCenter != null && bRight != null) {
      int tab1 = bLeft.getImage().getWidth(null);
      int tab2 = x - bRight.getImage().getWidth(null) - 1;
      g2.drawImage(bLeft.getImage(), 1, top, null);
      g2.drawImage(bCenter.getImage(), tab1, top, tab2 - tab1, bh, null);
      g2.drawImage(bRight.getImage(), tab2, top, null);
    }

    // Captured before paintSuper so that paintText can use the unsplit text.
    myUnclippedText = ( (AbstractButton) c).getText();
    paintSuper(g, c);

    // The arrow points down and is 8 pixels wide. Tabs place it at x-23..x-15. Other non-bar
    // buttons place it at x-20..x-12.
    if (hasMenu) {
      int xPoints[];
      if( bar || tab ){
        if( tab ) {
          xPoints = new int[] {
              x - 23, x - 15, x - 19};
        }else{
          // A single-line bar button centres the arrow. For example, width 80 gives points 36, 44
          // and 40.
          if( !multiLine ){
            xPoints = new int[] {
                x/2 - 4, x/2 + 4, x/2};
          }else{
            // For multi-line text the arrow ends at the right edge of the second line. Without
            // that rectangle it is placed against the button's right edge.
            if( lastLineRect != null ){
              int left = lastLineRect.x + lastLineRect.width ;
              xPoints = new int[] {
                  left - 8, left, left - 4};
            }else{
              xPoints = new int[] {
                  c.getWidth() - 9, c.getWidth() - 1, c.getWidth() - 5};
            }
          }
        }
      }else{
        xPoints = new int[] {
            x - 20, x - 12, x - 16};
      }
      int yPoints[] = null;
      // Non-bar arrows are centred vertically. Bar arrows sit near the bottom: a height of 50
      // gives 40, 40 and 44, and multi-line text lifts the arrow one more pixel.
      if( !bar ) {
        if( tab ) {
          yPoints = new int[] {
              y/2 - 4, y/2 - 4, y/2};
        }else{
          yPoints = new int[] {
              y/2  - 2, y/2  - 2, y/2 + 2};
        }
      } else {
        if( !multiLine ){
          yPoints = new int[] {
              y - 10, y - 10, y - 6};
        }else{
          yPoints = new int[] {
              y - 11, y - 11, y - 7};
        }
      }
      Polygon triangle = new Polygon(xPoints, yPoints, 3);

      // The click area of the arrow. Tabs use a 21-pixel-wide strip starting 29 pixels from the
      // right. Links use an area starting 2 pixels left of the triangle and spanning the full
      // height. Bar buttons use the bottom 29 pixels.
      Rectangle rect;
      if( tab ) {
        rect = new Rectangle(c.getWidth() - 29, 3, 21, c.getHeight() - 10);
      }else if( link ){
        rect = triangle.getBounds();
        rect.x = rect.x - 2;
        rect.width = y - rect.width - 1;
        rect.y = 0;
        rect.height = c.getHeight() - 1;
      }else if( !bar ){
        rect = new Rectangle(c.getWidth() - 29, 1, c.getWidth() - 1, c.getHeight() - 1);
      }else{
        rect = new Rectangle(1, c.getHeight() - 29, c.getWidth() - 1, 29);
      }
      // Unless the button is double-action or a tab, the whole button counts as the arrow, so
      // isOverTriangle is true anywhere inside it.
      if( !isDoubleAction && !tab ){
        myTriangleBounds = new Rectangle(0, 0, x, y);
      }else{
        myTriangleBounds = rect;
      }
      // The highlight colour appears only for tabs and links under rollover with the triangle
      // armed.
      if( (tab || link) && isOverTriangle && m.isRollover() ){
        g2.setPaint(ARROW_HIGHLIGHT_COLOR);
      }else{
        g2.setPaint(ARROW_COLOR);
      }
      // Quick-search buttons still get their hit area updated but no visible arrow.
      if( !isQuickSearch ){
        g2.fill(triangle);
      }
    }
  }

  /**
   * Widths are derived from the text; heights always come from the superclass. A multi-line bar
   * button gets its widest line plus 30, so lines of 40 and 55 pixels give 85. A tab gets its text
   * width plus 61. A link gets text plus icon width plus 19 with a submenu, or 7 without.
   */
  public Dimension getPreferredSize(JComponent c) {
    if( RavaButton.class.isAssignableFrom(c.getClass()) ){
      boolean hasMenu = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).hasSubMenu();
      // Sets multiLine as a side effect, and paint reads it later. Bar buttons with a single line
      // reset it and continue to the tab and link checks.
      if( ((RavaButton)c).isInMenuBar() && ((RavaButton)c).getText() != null){
        String s[] = ((RavaButton) c).getText().split("\n");
        if( s.length > 1 ){
          multiLine = true;
          int w = getMaxTextWidth(c, s);
          Dimension d = super.getPreferredSize(c);
          d.width = w + 20 + (multiLine ? 10 : 0);
          return d;
        }else{
          multiLine = false;
        }
      }
      if( ((RavaButton)c).isTab()){
        String s = ((RavaButton)c).getText();
        // Null text is measured as an empty string, which has zero width.
        if( s == null ){
          s = "";
        }
        int textWidth = getTextWidth(c, s);
        Dimension d = super.getPreferredSize(c);
        d.width = textWidth + 45 + (16);
        return d;

      }
      if( ((RavaButton)c).isLink()){
        String s = ((RavaButton)c).getText();
        if( s == null ){
          s = "";
        }
        int textWidth = getTextWidth(c, s);
        Dimension d = super.getPreferredSize(c);
        int iconWidth = ((RavaButton)c).getIcon() != null ? ((RavaButton)c).getIcon().getIconWidth() : 0;
        d.width = textWidth + iconWidth + ( hasMenu ? 19 : 7);
        return d;

      }
    }
    return super.getPreferredSize(c);
  }

  public void uninstallUI(JComponent c) {
    super.uninstallUISuper(c);
  }

  public void installUI(JComponent c) {
    super.installUISuper(c);
  }

  /**
   * Answers from the bounds of the last paint, so the result is false for a null point and before
   * the first paint of a submenu button.
   */
  public boolean isOverTriangle(Point point) {
    if( myTriangleBounds != null && point != null ){
      return myTriangleBounds.contains(point);
    }else{
      return false;
    }
  }

  /**
   * Moves the icon rectangle in place before delegating: bar icons move 3 pixels up, and tab icons
   * move 13 left and 2 up to match paintText. Link icons are aligned to the left edge of the
   * visible area.
   */
  protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {

    boolean bar = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isInMenuBar();
    boolean tab = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isTab();
    boolean link = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isLink();
    if( bar ){
      iconRect.y = iconRect.y - 3;
    }else if( tab ){
      iconRect.x = iconRect.x - 13;
      iconRect.y -= 2;
    }else if( link ){
      iconRect.x = c.getVisibleRect().x;
    }
    super.paintIcon(g, c, iconRect);
  }

  /**
   * Assumes a RavaButton's model is a RavaButtonModel.
   */
  protected void paintText(Graphics g, AbstractButton c, Rectangle textRect, String text) {
    ButtonModel model = c.getModel();
    boolean bar = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isInMenuBar();
    boolean tab = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).isTab();
    boolean ribbonMenu = RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton) c).hasSubMenu() && ( (RavaButton) c).isInMenuBar();
    boolean enabled = model.isEnabled();
    if( RavaButton.class.isAssignableFrom(c.getClass()) ){
      RavaButton rb = (RavaButton) c;
      // For submenu buttons other than tabs, the model's enabled state temporarily takes the
      // menu-enabled value while text is painted. The enabled state saved above is restored at the
      // end.
      if( rb.hasSubMenu() && !tab ) {
        ((RavaButtonModel)model).setEnabled(rb.isMenuEnabled(), false);
      }
    }

    if( bar ){
      // Bar text moves 5 pixels up.
      textRect.y = textRect.y - 5;
      lastLineRect = null;
      // Multi-line text is re-split from myUnclippedText, and each trimmed line is centred on its
      // own width. For example, an 80-pixel button and a 40-pixel line give x = 20; a pressed,
      // armed button shifts the line one pixel right.
      if( text.indexOf("\n") >= 0 ){
        text = myUnclippedText;
        String s[] = text.split("\n");
        for( int x = 0; x < s.length; x++ ){
          s[x] = s[x].trim();
          // Three trailing spaces on the second line of a bar button with a submenu widen its
          // measured rectangle, which places the arrow after the text.
          if( x == 1 && ribbonMenu ){
            s[x] = s[x] + "   ";
          }
          textRect.width = getTextWidth(c, s[x]);
          textRect.x = c.getWidth()/ 2 - textRect.width/2;
          if( model.isArmed() && model.isPressed() ) {
              textRect.x++;
          }
          super.paintText(g, c, textRect, s[x]);
          // After the first line, y advances by the line height minus 2. The second line's
          // rectangle is kept for arrow placement in paint.
          if( x == 1 ){
            lastLineRect = textRect;
          }else{
            textRect.y = textRect.y + textRect.height - 2;
          }
        }
      }else{
        super.paintText(g, c, textRect, text);
      }
    }else if( tab ){
      // The same offset as the tab icon in paintIcon.
      textRect.x -= 13;
      textRect.y -= 2;
      super.paintText(g, c, textRect, text);
    }else{
        super.paintText(g, c, textRect, text);
    }

    // Restores the enabled state read before any change above.
    if( RavaButton.class.isAssignableFrom(c.getClass()) ){
      ((RavaButtonModel)model).setEnabled(enabled, false);
    }
  }

  protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect,
                            Rectangle textRect, Rectangle iconRect) {
    // disable focus
  }

  /**
   * Measures with the component's current font.
   */
  private int getTextWidth(JComponent c, String s) {
    FontMetrics fm = c.getFontMetrics(c.getFont());
    return fm.stringWidth(s);
  }

  /**
   * Returns 0 when the array is null or empty.
   */
  private int getMaxTextWidth(JComponent c, String s[]) {
    int max = 0;
    for( int x = 0; s != null && x < s.length; x++ ){
      int w = getTextWidth (c, s[x]);
      if( max < w ){
        max = w;
      }
    }
    return max;
  }

  /**
   * Writes to standard output with a class-name prefix.
   */
  private static void log( String s ){
      System.out.println( "[Evo9ButtonUI] " + s);
  }

}
