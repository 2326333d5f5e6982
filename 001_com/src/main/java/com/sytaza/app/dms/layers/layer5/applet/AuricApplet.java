/*
 * An applet that runs one Application session inside its own content pane and shows a single
 * "Auric" button once that session ends. start resumes an existing Application through
 * restartSearch or builds a new one through startNewSearch. Both then call waitAllDone, which
 * waits on a background thread and afterwards, on the Swing thread, calls sessionEnded only if app
 * still refers to the same Application. sessionEnded clears the content pane and menu bar, sets
 * app to null and adds a button that calls start again. stop calls sessionEnded directly.
 */
package com.sytaza.app.dms.layers.layer5.applet;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.SwingWorker;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.DefaultSearch;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.lnf.LNFListener;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.Messages;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import solrivex.util.Timer;

/**
 * Auric applet with one session divided into panels in the background...
 */
public class AuricApplet extends JApplet implements LNFListener {
    /**
     * A null value means no session is running; start, sessionEnded and the waiter thread all
     * check or change it.
     */
    private Application app;
    private boolean debug = true;

    public AuricApplet() {
    }

    public void init() {
        log("init()");
        // Registers the applet so that look-and-feel changes reach LNFChanged.
        LNFMenu.addLNFListener(this);
    }

    /**
     * A change in LookAndFeel has occurred. Update UI.
     */
    public void LNFChanged() {
        try {
            SwingUtilities.updateComponentTreeUI(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void startNewSearch() {
        Timer timer = new Timer("applet start");

        try {
            getContentPane().removeAll();
            String server = getParameter("auricserver");

        	ImageFactory.setCodebase(""+getCodeBase());
            UiFunctions uif = new UiFunctions(null,this, null);
            Messages.initMessages(new URL(uif.getProperty("lang_url")));
            // The server comes from the "auricserver" applet parameter, and messages are loaded
            // from the "lang_url" property first. If any earlier step throws, app stays null.
            app = new Application(new LoginDialog2(server), uif, timer);

            DefaultSearch ds = new DefaultSearch(app);

            app.uif.getPanel().revalidate();
            app.uif.getPanel().repaint();
        } catch(Exception e) {
            e.printStackTrace();
        }
        timer.dump();
        // Without an Application there is nothing to wait for, so the restart button is shown
        // right away.
        if(app != null)
            waitAllDone();
        else
            sessionEnded();
    }

    private void restartSearch() {
        try {
            //remove current content
            getContentPane().removeAll();
            //add this session's panel
            getContentPane().add(app.uif.getPanel());
            // The content pane was cleared by sessionEnded or by an earlier call, so the session's
            // panel is added back before its container is refreshed.
            app.mainFrame.updateContainer();

            app.uif.getPanel().revalidate();
            app.uif.getPanel().repaint();
        } catch(Exception e) {
            e.printStackTrace();
        }

        waitAllDone();
    }

    private void waitAllDone() {
        final Application session = app;
        new Thread() {
            public void run() {
                session.waitAllDone();
                // now update gui
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if(app == session)
                            sessionEnded();
                    }
                });
            }
        }.start();
    }

    private synchronized void sessionEnded() {
        getContentPane().removeAll();

        JMenuBar mb = getJMenuBar();
        if(mb != null)
            mb.removeAll();

        // With app null, the next start goes to startNewSearch instead of restartSearch.
        app = null;

        final JApplet ja = this;

        getContentPane().add(new RavaButton("Auric") {
            public void actionPerformed(ActionEvent e) {
                // The button disables itself so a second click can't start another search while
                // start runs.
                setEnabled(false);
                new SwingWorker() {
                    public Object construct() {
                        ja.start();
                        return app;
                    }
                }.start();
            }
        });
        try {
            SwingUtilities.updateComponentTreeUI(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
        repaint();
    }


    public void start() {
        log("start()");

        // These are two separate checks: a resumed session skips the second, and a missing session
        // goes to startNewSearch.
        if(app!=null)
            restartSearch();

        if(app==null)
            startNewSearch();

        try{ 
            // Runs the component-tree refresh on the Swing thread and blocks until it finishes.
            // Any exception is printed and start continues.
            SwingUtilities.invokeAndWait(new updateComponentTree(this));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        getContentPane().invalidate();
        getContentPane().repaint();
        setVisible(true);
        invalidate();
        repaint();
    }

    /** ends the session when the applet is stopped */
    public void stop() {
        log("stop()");
        // Because sessionEnded sets app to null, a start after stop always builds a new search.
        // restartSearch is reached only when start runs again while app is still set.
        sessionEnded();
    }

    public void destroy() {
        log("destroy()");
    }

    public String getAppletInfo() {
        return "Auric "+
            DMSConstants.AURIC_STATE+" "+
            DMSConstants.AURIC_VERSION+" "+
            DMSConstants.AURIC_DATE;
    }
    

    //---------------------------------------------------------
    
    private class updateComponentTree implements Runnable {
    	/**
    	 * Holds the applet whose component tree run refreshes for a new look and feel.
    	 */
    	JApplet applet;
		public updateComponentTree(JApplet applet2) {
			applet = applet2;
		}
		public void run() {
			try {
				javax.swing.SwingUtilities.updateComponentTreeUI(applet);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    private void log(String s) {
        System.out.println("[AuricApplet] "+s);
    }
}
