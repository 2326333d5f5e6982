/*
 * Paints Swing buttons with a rounded fill that grades from top to bottom, then lets BasicButtonUI
 * draw the label and icon on top. installUI and uninstallUI set the static
 * RavaButton.highLightIsOpaque flag and the opacity of highlighted RavaButtons, so a highlighted
 * button that is installed and later uninstalled ends up opaque again. paint picks a colour triple
 * from the RavaButton state and reverses the gradient and shifts the shape while the model is
 * armed. It adds a small triangle for buttons with a submenu and finishes through paintSuper,
 * which also leads to paintFocus outlining the text rectangle.
 */
package com.sytaza.util.gui.lnf.evo;

import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.lnf.EvoLNF;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * swing component X with evo look and feel
 */
public class EvoButtonUI extends BasicButtonUI {
    /**
     * Pixels left free along the right and bottom of the fill at rest; while armed, paint splits
     * this value into half on each side so the shape moves down and right.
     */
    int shadow = 2;
    int r = 5;

    private static Rectangle viewRect = new Rectangle();
    private static Rectangle textRect = new Rectangle();
    private static Rectangle iconRect = new Rectangle();

    /**
     * Each call returns a new delegate, so the instance fields are never shared between buttons.
     */
    public static ComponentUI createUI(JComponent c) {
        return new EvoButtonUI();
    }

    protected void XpaintFocus(
            Graphics g,
            AbstractButton b,
            Rectangle viewRect,
            Rectangle textRect,
            Rectangle iconRect) {
        Color color = g.getColor();

        g.setColor(Color.red);

        // paint a frame >(w*%) away from edges of this button
        final int hpercentage = 5;
        final int wpercentage = 30;
        final int w = viewRect.width;
        final int h = viewRect.height;
        final int sw = w / wpercentage; // scaleX
        final int sh = h / hpercentage; // scaleY
        g.fillRect(0, 0, w, sh);
        g.fillRect(0, 0, sw, h);
        g.fillRect(w - sw, 0, sw, h);
        g.fillRect(0, h - sh, w, sh);
        g.setColor(Color.green);
        g.fillRect(0, 0, w, h);

        g.setColor(Color.black);
        paintText(g, b, textRect, "foobar");

        g.setColor(color);

    }

    protected void XinstallDefaults(AbstractButton b) {
        LookAndFeel.installBorder(b, "desktop");
        LookAndFeel.installColorsAndFont(
                b,
                "desktop",
                "desktop",
                "sans-serif");
    }

    @Override
    public void installUI(final JComponent c) {
        // The flag is static, so installing this UI on any component sets it for every RavaButton,
        // not just this one.
        RavaButton.highLightIsOpaque = false;
        // isAssignableFrom guards the cast, so buttons that are not RavaButtons keep their
        // opacity.
        if (RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton)c).isHighlight()) {
            c.setOpaque(false);
        }
        super.installUI(c);
    }

    @Override
    public void uninstallUI(final JComponent c) {
        // Mirrors installUI: the static flag and the highlighted button's opacity go back to true.
        RavaButton.highLightIsOpaque = true;
        if (RavaButton.class.isAssignableFrom(c.getClass()) && ( (RavaButton)c).isHighlight()) {
            c.setOpaque(true);
        }
        super.uninstallUI(c);
    }

    /**
     * These wrappers reach BasicButtonUI's behaviour directly, bypassing this class's overrides;
     * paint relies on paintSuper for the label pass.
     */
    public void uninstallUISuper(final JComponent c) {
        super.uninstallUI(c);
    }

    public void installUISuper(final JComponent c) {
        super.installUI(c);
    }


    public void paintSuper(final Graphics g,final JComponent c) {
        super.paint(g,c);
    }

    @Override
    public void paint(final Graphics g, final JComponent c) {
        // Default triple from EvoLNF; highlight2 is tested after highlight, so a button with both
        // flags paints with the second triple.
        Color grdStart = EvoLNF.evoBlueLight;
        Color grdMid = EvoLNF.evoBlueMid;
        Color grdEnd = EvoLNF.evoBlueDark;
        boolean menu = false;

        if (RavaButton.class.isAssignableFrom(c.getClass())) {
            if (((RavaButton)c).isHighlight()) {
                // Repeated on every paint, so a button flagged as highlighted after install still
                // paints without an opaque background.
                c.setOpaque(false);
                grdStart = new Color(255,109,100);
                grdMid = new Color(216,186,172);
                grdEnd = new Color(203,52,37);
            }
            if (((RavaButton)c).isHighlight2()) {
                grdStart = new Color(100,109,255);
                grdMid = new Color(172,186,216);
                grdEnd = new Color(37,52,203);
            }
            if (( (RavaButton) c).hasSubMenu()) {
                menu = true;
            }
        }


        final AbstractButton b = ( (AbstractButton) c);
        final ButtonModel m = b.getModel();

        final Graphics2D g2 = (Graphics2D) g;
        int s1 = shadow;
        int s2 = 0;
        final GradientPaint gp;

        // The gradient's x stays at the centre for both points, so colour changes only vertically,
        // from grdStart at the top to grdEnd at the bottom.
        if (!m.isArmed()) {
            gp = new GradientPaint(
                    c.getWidth() / 2, 0,
                    grdStart,
                    c.getWidth() / 2, c.getHeight(), grdEnd
            );
        } else {
            // pressed: reversed gradient, shifted by half the shadow
            gp = new GradientPaint(
                    c.getWidth() / 2, 0,
                    grdEnd,
                    c.getWidth() / 2, c.getHeight(),
                    grdStart
            );
            // With shadow 2 this gives s1 = s2 = 1, so the fill starts at (1,1) rather than (0,0)
            // and keeps the same size; an odd shadow loses its remainder to integer division.
            s1 = shadow / 2;
            s2 = shadow / 2;
        }

        g2.setPaint(gp);
        // Width and height shrink by s1 + s2, with arcs of 12; a 100x30 button at rest fills 98x28
        // from the origin.
        g2.fillRoundRect(s2, s2, c.getWidth() - s1 - s2, c.getHeight() -
                s1 - s2, 12, 12);

        if (menu) {
            g2.setPaint(Color.BLACK);
            /* Creating the triangle */
            int xPoints[] = {
                    c.getWidth() / 2 - 5,
                    c.getWidth() / 2 + 5,
                    c.getWidth() / 2
            };
            int yPoints[] = {
                    c.getHeight() - 8,
                    c.getHeight() - 8,
                    c.getHeight() - 3
            };
            Polygon triangle = new Polygon(xPoints, yPoints, 3);
            g2.fill(triangle);
        }

        // Drawn last so the label and icon sit over the fill; BasicButtonUI.paint calls paintFocus
        // below when the button has focus and focus painting is enabled.
        paintSuper(g2,c);
    }

    @Override
    protected void paintFocus(
            final Graphics g, final AbstractButton b,
            final Rectangle viewRect, final Rectangle textRect,
            final Rectangle iconRect) {

        final Color focus =  new Color(250,250,250);

        g.setColor(focus);
        // Starts 2 pixels left of and above the text but grows only 2 in each direction, so the
        // right and bottom edges line up with the text's own right and bottom edges.
        g.drawRoundRect(textRect.x - 2, textRect.y - 2, textRect
                .width + 2, textRect.height + 2,4,4);
    }

}
