/*
 * Menu check box items use BasicCheckBoxMenuItemUI's painting unchanged; the factory rejects a
 * null component with NullPointerException.
 */
package com.sytaza.util.gui.lnf.evo;

import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

public class EvoCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {

        /**
         * Both icons are loaded through ImageFactory whenever an instance is created, which
         * happens once per menu item.
         */
        Icon check = ImageFactory.getImageIcon("images/default/auricevo.gif");
	Icon arrow = ImageFactory.getImageIcon("images/default/auric.gif");
	
	public static ComponentUI createUI( JComponent c ) {
		if ( c == null ) {
			throw new NullPointerException( "Can't set UI for a null component" );
		}
		return new EvoCheckBoxMenuItemUI();
	}
        
        @Override
        public void paint(Graphics g, JComponent c) {
          super.paint(g, c);
        }
}
