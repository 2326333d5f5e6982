/*
 * SearchFactory for the applet case: returns the applet context, applet and panel passed to its
 * constructor, and reports itself as running in an applet. The DMSCommand is built lazily from the
 * applet parameter "dmsquery".
 */
package com.sytaza.app.dms.layers.layer5.applet.gui;

import com.sytaza.app.dms.layers.layer5.control.DMSCommand;
import com.sytaza.app.dms.layers.layer5.gui.search.SearchFactory;

import java.applet.AppletContext;

import javax.swing.JApplet;
import javax.swing.JPanel;

public class AppletSearchFactory implements SearchFactory {

	public AppletContext ac;
	public JApplet a;
	public javax.swing.JPanel panel;
	private DMSCommand comm;
	
	public AppletSearchFactory(AppletContext appletContext, JApplet applet, JPanel panel) {
		this.ac = appletContext;
		this.a = applet;
		this.panel = panel;
	}
	
	public boolean isThisApplet() { return true; }

	public AppletContext getAppletContext() { return ac; }

	public javax.swing.JApplet getApplet() { return a; }

	public javax.swing.JPanel getJPanelForSearch() { 
		return panel; 
	}
	
	/**
	 * Parsed once on the first call and cached, so later calls return the same command even if the
	 * parameter changes.
	 */
	public DMSCommand getDMSCommand(){
		if (comm == null){
			String parameters = a.getParameter("dmsquery");
			comm = DMSCommand.getInstance(parameters);
		}
		return comm;
	}
	
}
