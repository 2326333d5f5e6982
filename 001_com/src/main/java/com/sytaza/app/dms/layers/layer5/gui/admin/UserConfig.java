/*
 * Shows a panel listing the users currently logged in, read from layer4's log module for the
 * session. The list sits in a scroll pane on the west, with an empty panel in the centre.
 * getRavaAction supplies the menu action that wraps a new panel in a DMSFrame, packs it and shows
 * it. The frame is handed to the panel so that closeFrame can hide and dispose it.
 */
package com.sytaza.app.dms.layers.layer5.gui.admin;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UserConfig extends JPanel {
    private Application application;
    protected DMSFrame frame;
    protected JList cul = null;
    protected RavaButton b1, b2;

public UserConfig(Application app, DMSFrame frame) {

    application = app;
    this.frame = frame;

    setLayout(new BorderLayout());

    try {
	    // If the lookup throws, the list shows a single "Error" entry and the exception goes to
	    // stderr, so the window still opens.
	    cul = new JList(application.layer.layer4.getLogModule().
	            getCurrentUsers(application.session));
    } catch (Exception e) {
        System.err.println("UserConfig: " + e + ": " + e.getMessage());
        cul = new JList( new String[] {"Error"} );
    }

    JPanel cup = new JPanel();
    cup.setLayout( new BorderLayout() );
    JScrollPane jscp = new JScrollPane(cul);
    cup.add(jscp, BorderLayout.WEST);

    JPanel cuconf = new JPanel();
    
    cup.add(cuconf, BorderLayout.CENTER);

    add(cup, BorderLayout.CENTER);

}

	private void noSelect() {
		b1.setEnabled( false );
		b2.setEnabled( false );
	}
	public void closeFrame() {
		frame.setVisible( false );
		frame.dispose();
	}
	/**
	 * @return com.sytaza.util.gui.RavaAction
	 * @param app com.sytaza.app.dms.layers.layer5.loader.Application
	 */
	public static RavaAction getRavaAction (Application app) {
	    return new MyRavaAction(app);
	}


    /**
     * Holds the Application so each click can build a fresh frame and panel for it.
     */
    static class MyRavaAction extends RavaAction {
        private Application app;
        public MyRavaAction(Application app) {
            super("GuiAct_AdminUserConfiguration");
            this.app = app;
        }
	    public void actionPerformed (ActionEvent e) {
	        // Each click opens a new, separate window. Earlier ones are not reused.
	        DMSFrame frame = new DMSFrame(
	                "GuiFra_UserConfiguration", app);
            frame.getContentPane().add(
            new UserConfig(app, frame));
            frame.pack();
		    frame.setVisible(true);
	    }
	}
}
