/*
 * Radio button menu items paint as in BasicRadioButtonMenuItemUI; the factory creates one delegate
 * each and rejects a null component.
 */
package com.sytaza.util.gui.lnf.evo;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

public class EvoRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI {
	
	public static ComponentUI createUI( JComponent c ) {
		if ( c == null ) {
			throw new NullPointerException( "Can't set UI for a null component" );
		}
		return new EvoRadioButtonMenuItemUI();
	}
	
}
