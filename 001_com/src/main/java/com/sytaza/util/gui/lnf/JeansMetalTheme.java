package com.sytaza.util.gui.lnf;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

/**
 * JeansMetalTheme.
 */
public class JeansMetalTheme extends MetalTheme {

    /**
     * @return Name of the Theme.
     */
    public String getName() {
        // Same colors as JeansBigFontMetalTheme but with 11 to 12 point fonts.
        return "JeansMetalTheme";
    }

    /**
     * @return ColorUIResource of Primary1.
     */
    protected ColorUIResource getPrimary1() {
        // The int is 0xRRGGBB. For example, 0xFFF3AD below is R 255, G 243, B 173.
        return new ColorUIResource(0x000071);
    }

    /**
     * @return ColorUIResource of Primary2.
     */
    protected ColorUIResource getPrimary2() {
        return new ColorUIResource(0x9E8A00);
    }

    /**
     * @return ColorUIResource of Primary3.
     */
    protected ColorUIResource getPrimary3() {
        return new ColorUIResource(0xFFF3AD);
    }

    /**
     * @return ColorUIResource of Secondary1.
     */
    protected ColorUIResource getSecondary1() {
        return new ColorUIResource(0x000071);
    }

    /**
     * @return ColorUIResource of Secondary2.
     */
    protected ColorUIResource getSecondary2() {
        return new ColorUIResource(0x007BB0);
    }

    /**
     * @return ColorUIResource of Secondary3.
     */
    protected ColorUIResource getSecondary3() {
        return new ColorUIResource(0x8D9EB9);
    }

    /**
     * @return FontUIResource of Control Text.
     */
    public FontUIResource getControlTextFont() {
        // "sansserif" is a logical family that always resolves. "helvetica" falls back to a
        // default family where it is missing.
        return new FontUIResource("sansserif", Font.BOLD, 11);
    }

    /**
     * @return FontUIResource of System Text.
     */
    public FontUIResource getSystemTextFont() {
        // Style 0 equals Font.PLAIN. This is the only 12 point text font in the theme apart from
        // the window title.
        return new FontUIResource("helvetica", 0, 12);
    }

    /**
     * @return FontUIResource of User Text.
     */
    public FontUIResource getUserTextFont() {
        return new FontUIResource("helvetica", Font.PLAIN, 11);
    }

    /**
     * @return FontUIResourece of Menu Text.
     */
    public FontUIResource getMenuTextFont() {
        return new FontUIResource("helvetica", Font.BOLD, 11);
    }

    /**
     * @return FontUIResource of Window Title Text.
     */
    public FontUIResource getWindowTitleFont() {
        return new FontUIResource("helvetica", Font.ITALIC, 12);
    }

    /**
     * @return FontUIResource of Sub Text.
     */
    public FontUIResource getSubTextFont() {
        return new FontUIResource("helvetica", Font.ITALIC, 11);
    }
}
