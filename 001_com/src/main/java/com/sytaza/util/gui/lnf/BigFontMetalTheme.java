/*
 * Gives Swing's Metal look and feel larger text by overriding only the font getters of the default
 * Metal theme, so its colors stay unchanged. Each getter builds a fresh FontUIResource on every
 * call: 15 points for control, user, menu and sub text, and 16 points for system and window title
 * text.
 */
package com.sytaza.util.gui.lnf;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Big fonts
 */

public class BigFontMetalTheme
    extends DefaultMetalTheme
{
    /* (non-Javadoc)
     * @see javax.swing.plaf.metal.MetalTheme#getControlTextFont()
     */
    @Override
	public FontUIResource getControlTextFont() {
        // The UIResource wrapper marks the font as supplied by the look and feel, so switching
        // themes can replace it instead of treating it as set by the application.
        return new FontUIResource("sansserif", Font.BOLD, 15);
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.metal.MetalTheme#getName()
     */
    @Override
	public String getName() {
        return "JeansBigFontMetalTheme";
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.metal.MetalTheme#getSystemTextFont()
     */
    @Override
	public FontUIResource getSystemTextFont() {
        return new FontUIResource("helvetica", Font.PLAIN, 16);
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.metal.MetalTheme#getUserTextFont()
     */
    @Override
	public FontUIResource getUserTextFont() {
        return new FontUIResource("helvetica", Font.PLAIN, 15);
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.metal.MetalTheme#getMenuTextFont()
     */
    @Override
	public FontUIResource getMenuTextFont() {
    	return new FontUIResource("helvetica", Font.BOLD, 15);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.metal.MetalTheme#getWindowTitleFont()
     */
    @Override
	public FontUIResource getWindowTitleFont() {
    	return new FontUIResource("helvetica", Font.ITALIC, 16);
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.metal.MetalTheme#getSubTextFont()
     */
    @Override
	public FontUIResource getSubTextFont() {
        return new FontUIResource("helvetica", Font.ITALIC, 15);
    }
}
