/*
 * Menu bars paint as in BasicMenuBarUI, with two differences: the factory rejects a null
 * component, and update goes straight to paint.
 */
package com.sytaza.util.gui.lnf.evo;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class EvoMenuBarUI extends BasicMenuBarUI {
	Color end = new Color( 145, 164, 203);
	Color start = new Color( 200, 209, 229);
	
	public static ComponentUI createUI( JComponent c ) {
		if ( c == null ) {
			throw new NullPointerException( "Can't set UI for a null component" );
		}
		return new EvoMenuBarUI();
	}
	
	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
	}	
    
    /**
     * ComponentUI.update fills an opaque component's background before painting; calling paint
     * directly skips that fill, so the bar draws over what is already there.
     */
    @Override
    public void update( Graphics g, JComponent c ) {
		paint(g, c);
	}
   
}
