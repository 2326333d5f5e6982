/*
 * Modal-style notice frame for privacy terms that a calling thread waits on through the shared
 * Semaphore. The label opens the URL from the html_url parameter, defaulting to "/auric", and the
 * OK button closes the frame and releases the semaphore. Closing the window instead ends the
 * process with status 1.
 */
package com.sytaza.app.dms.layers.layer5.gui.user;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.threads.Semaphore;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.border.EmptyBorder;

public class GDPRFrame extends RavaFrame {

    private Application app;
    private Semaphore sem;

    public GDPRFrame(Application app, Semaphore sem) {
	super("GuiLbl_GDPR");
	getContentPane().setLayout(new BorderLayout());
	this.app = app;
	this.sem = sem;
	// pack() in initComponents recomputes the size from the components, so this size holds only
	// until then.
	setSize(300, 200); // good initial size
	initComponents();
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    super.windowClosing(e);
		    System.exit(1);
		    sem.V();
		}
	    });
    }

    private void initComponents() {
	RavaLabel rl = new RavaLabel("GuiButton_GDPRLinkToOpenBrowser");
	// Errors from opening the browser are printed and the frame stays open.
	rl.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try {
			app.uif.openUrl(app.uif.getParameter("html_url", "/auric"));
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    });
	getContentPane().add(rl, BorderLayout.CENTER);
	rl.setBorder(new EmptyBorder(20, 20, 20, 20));
	RavaButton bOk = new RavaButton("GuiButton_GDPROk") {
		public void actionPerformed(ActionEvent ae) {
		    // The frame is closed before release, so a waiting thread resumes only after the
		    // notice is gone.
		    closeMe();
		    sem.V();
		}
	    };
	bOk.setBorder(new EmptyBorder(20, 20, 20, 20));
	bOk.setTab(true);
	getContentPane().add(bOk, BorderLayout.SOUTH);
	// center() runs after pack() so it positions the frame using its final size.
	pack();
	center();
    }

    private static void log(String s) {
        System.out.println("[GDPRFrame] " + s);
    }

}
