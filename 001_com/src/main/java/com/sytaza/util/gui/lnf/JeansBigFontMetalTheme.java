package com.sytaza.util.gui.lnf;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

/**
 * JeansBigFontMetalTheme.
 */

public class JeansBigFontMetalTheme extends MetalTheme {

    /**
     * @return Name of the Theme.
     */
    public String getName() {
        // Same colors as JeansMetalTheme with larger fonts, 15 to 16 points instead of 11 to 12.
        return "JeansBigFontMetalTheme";
    }

    /**
     * @return ColorUIResource of Primary1.
     */
    protected ColorUIResource getPrimary1() {
        // 0x000071 is R 0, G 0, B 113. Primary1 and Secondary1 share this value.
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
        // A logical font family, so it resolves on every platform. The "helvetica" fonts below may
        // fall back to a default family.
        return new FontUIResource("sansserif", Font.BOLD, 15);
    }

    /**
     * @return FontUIResource of System Text.
     */
    public FontUIResource getSystemTextFont() {
        // Style 0 is Font.PLAIN. The system text font is one point larger than the user text font.
        return new FontUIResource("helvetica", 0, 16);
    }

    /**
     * @return FontUIResource of User Text.
     */
    public FontUIResource getUserTextFont() {
        return new FontUIResource("helvetica", Font.PLAIN, 15);
    }

    /**
     * @return FontUIResourece of Menu Text.
     */
    public FontUIResource getMenuTextFont() {
        return new FontUIResource("helvetica", Font.BOLD, 15);
    }

    /**
     * @return FontUIResource of Window Title Text.
     */
    public FontUIResource getWindowTitleFont() {
        return new FontUIResource("helvetica", Font.ITALIC, 16);
    }

    /**
     * @return FontUIResource of Sub Text.
     */
    public FontUIResource getSubTextFont() {
        return new FontUIResource("helvetica", Font.ITALIC, 15);
    }
}
