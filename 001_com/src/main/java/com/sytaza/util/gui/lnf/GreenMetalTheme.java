package com.sytaza.util.gui.lnf;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

/**
 * GreenMetalTheme.
 */
public class GreenMetalTheme extends MetalTheme {

    /**
     * @return Name of the Theme.
     */
    public String getName() {
        // Returned as the theme's display name.
        return "GreenMetalTheme";
    }

    /**
     * @return ColorUIResource of Primary1.
     */
    protected ColorUIResource getPrimary1() {
        // The int is 0xRRGGBB. For example, 0xBB8844 below is R 187, G 136, B 68.
        return new ColorUIResource(0x000000);
    }

    /**
     * @return ColorUIResource of Primary2.
     */
    protected ColorUIResource getPrimary2() {
        return new ColorUIResource(0xBB8844);
    }

    /**
     * @return ColorUIResource of Primary3.
     */
    protected ColorUIResource getPrimary3() {
        return new ColorUIResource(0x997755);
    }

    /**
     * @return ColorUIResource of Secondary1.
     */
    protected ColorUIResource getSecondary1() {
        return new ColorUIResource(0x000000);
    }

    /**
     * @return ColorUIResource of Secondary2.
     */
    protected ColorUIResource getSecondary2() {
        return new ColorUIResource(0x557755);
    }

    /**
     * @return ColorUIResource of Secondary3.
     */
    protected ColorUIResource getSecondary3() {
        return new ColorUIResource(0x80A080);
    }

    /**
     * @return FontUIResource of Control Text.
     */
    public FontUIResource getControlTextFont() {
        // "sansserif" is a Java logical font, so it always resolves. "helvetica" falls back to a
        // default family where it is not installed.
        return new FontUIResource("sansserif", Font.BOLD, 12);
    }

    /**
     * @return FontUIResource of System Text.
     */
    public FontUIResource getSystemTextFont() {
        // Style 0 is Font.PLAIN, the same style as the user text font.
        return new FontUIResource("helvetica", 0, 12);
    }

    /**
     * @return FontUIResource of User Text.
     */
    public FontUIResource getUserTextFont() {
        return new FontUIResource("helvetica", Font.PLAIN, 12);
    }

    /**
     * @return FontUIResourece of Menu Text.
     */
    public FontUIResource getMenuTextFont() {
        return new FontUIResource("helvetica", Font.BOLD, 12);
    }

    /**
     * @return FontUIResource of Window Title Text.
     */
    public FontUIResource getWindowTitleFont() {
        return new FontUIResource("helvetica", Font.ITALIC, 14);
    }

    /**
     * @return FontUIResource of Sub Text.
     */
    public FontUIResource getSubTextFont() {
        return new FontUIResource("helvetica", Font.ITALIC, 12);
    }
}
