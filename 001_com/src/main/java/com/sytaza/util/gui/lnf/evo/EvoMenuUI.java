/*
 * Menus paint as in BasicMenuUI; the factory creates one delegate per menu and throws
 * NullPointerException when given a null component.
 */
package com.sytaza.util.gui.lnf.evo;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class EvoMenuUI extends BasicMenuUI {
	Color end = new Color( 145, 164, 203);
	Color start = new Color( 200, 209, 229);
	
	public static ComponentUI createUI( JComponent c ) {
		if ( c == null ) {
			throw new NullPointerException( "Can't set UI for a null component" );
		}
		return new EvoMenuUI();
	}
}
