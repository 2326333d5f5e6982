/*
 * Supplies a search view with its host applet, the applet context, the panel that holds the
 * search, and the command object it uses.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.layer5.control.DMSCommand;

import java.applet.AppletContext;

import javax.swing.JApplet;
import javax.swing.JPanel;

public interface SearchFactory {
    
    public JApplet getApplet();
    
    public AppletContext getAppletContext();
    
    public boolean isThisApplet();

    public JPanel getJPanelForSearch();

    public DMSCommand getDMSCommand();
    
}
