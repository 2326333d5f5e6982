/*
 * Runs the DMS search application inside an applet and restarts it on demand. start() either
 * builds a new Application (image base, message bundle, login dialog, default search) or
 * reattaches the existing one's panel. A background thread then waits for that session to finish
 * and, on the event thread, swaps the content for a button that calls start() again; stop() ends
 * the session the same way. The applet also serves as GlassPaneProvider, laying overlay panels
 * over its glass pane and restoring the one they replaced.
 */
package com.sytaza.app.dms.layers.layer5.applet;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.SwingWorker;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.DefaultSearch;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.util.gui.GlassPaneProvider;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.lnf.LNFListener;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.Messages;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import solrivex.util.Timer;

public class DMSAppletEditor extends JApplet 
		implements LNFListener, GlassPaneProvider {

	/**
	 * Current session, or null when none is running; start() branches on it, and waitAllDone
	 * compares it by identity to tell a stale session from the live one.
	 */
	private Application app;
	private boolean debug = true;
	/**
	 * First child of the glass pane, saved by mySetGlass when a new overlay replaces it and put
	 * back by removeGlassComponent.
	 */
	private java.awt.Component oldGlass;
	
    /**
     * Only registers for look-and-feel changes; the UI itself is built in start().
     */
    public void init() {
		LNFMenu.addLNFListener(this);
	}
	
	public void LNFChanged(){
		try {
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Called from start() only when app is null; if anything throws before app is assigned, app
	 * stays null, waitAllDone skips waiting, sees app == session (both null) and at once shows the
	 * restart button.
	 */
	private void startNewSearch(){
		Timer timer = new Timer("applet start");
		try {
			getContentPane().removeAll();
			String server = getParameter("auricserver");
			UiFunctions uif = new UiFunctions(null,this, null);
			String imageUrl = uif.getProperty("imageurl");
			if (imageUrl != null) {
				ImageFactory.setCodebase(imageUrl);
				RavaImage.init(imageUrl);
				log("load images from '"+imageUrl+"'");
			} else {
				// Without an "imageurl" property, images are loaded relative to the applet's
				// codebase.
				ImageFactory.setCodebase("" + getCodeBase());
			}
			Messages.initMessages(new URL(uif.getProperty("lang_url")));
			
			app = new Application(
				new com.sytaza.app.dms.layers.layer5.gui.LoginDialog2(server, uif),
				uif, timer);
			new DefaultSearch(app);
			app.uif.getPanel().revalidate();
			app.uif.getPanel().repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try, so timings are dumped even when startup failed.
		timer.dump();
		waitAllDone();
	}
	
	/**
	 * Reuses the live session: its panel is put back in the emptied content pane and its main
	 * frame is told to refresh.
	 */
	private void restartSearch(){
		try {
			getContentPane().removeAll();
			getContentPane().add(app.uif.getPanel());
			app.mainFrame.updateContainer();
			app.uif.getPanel().revalidate();
			app.uif.getPanel().repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
		waitAllDone();
	}
	
	//Waits in the background until the application is done, then ends the session.
	private void waitAllDone(){
		// Captured so that a session started later by start() isn't ended when this older session
		// finishes: the check below then finds app != session and does nothing.
		final Application session = app;
		new Thread(){
			public void run(){
				if (session != null) {
					session.waitAllDone();
				}
				// sessionEnded changes Swing components, so it is run on the event thread.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						if (app == session) {
							sessionEnded();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Drops app so the next start() builds a new session, and leaves a single button; the button
	 * disables itself at once, so repeated clicks can't start several sessions, and calls start()
	 * through a SwingWorker.
	 */
	private synchronized void sessionEnded(){
		getContentPane().removeAll();
		JMenuBar menu = getJMenuBar();
		if (menu != null){ 
			menu.removeAll(); 
		}
		app = null;
		final JApplet applet = this;
		getContentPane().add(new RavaButton("Auric"){
			public void actionPerformed(ActionEvent e){
				setEnabled(false);
				new SwingWorker(){
					public Object construct(){
						applet.start();
						return app;
					}
				}.start();
			}
		});
		try {
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		repaint();
	}
	
	public void start(){
		if (app != null) { restartSearch(); }
		// Not an else: if restartSearch leaves app non-null this is skipped, so exactly one of the
		// two paths runs for a given app.
		if (app == null) { startNewSearch(); }
		try {
			// Refreshes the look and feel of the whole applet on the event thread and waits for it
			// before revalidating.
			SwingUtilities.invokeAndWait(new updateComponentTree(this));
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}
		getContentPane().invalidate();
		getContentPane().repaint();
		setVisible(true);
		invalidate();
		repaint();
	}

	public void stop(){
		// Sets app to null, so the waiting thread of the old session later finds app != session
		// and leaves the UI alone.
		sessionEnded();
	}

	public void destroy(){
	}
	
	public void destroyApplet(){
	}
	
	public String getAppletInfo() {
		return "Auric " + DMSConstants.AURIC_STATE + " " + DMSConstants.AURIC_VERSION + " " + DMSConstants.AURIC_DATE;
	}
	
 	private class updateComponentTree implements Runnable {
		JApplet applet;
		public updateComponentTree(JApplet applet){
			this.applet = applet;
		}

		public void run(){
			try {
				SwingUtilities.updateComponentTreeUI(applet);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void debugLog(String s) {
		if (debug) {
			System.out.println("[DMSAppletEditor]: "+s);
		}
	}
	
	/**
	 * Unlike debugLog, prints regardless of the debug flag.
	 */
	private void log(String s) {
		System.out.println("[DMSAppletEditor]: "+s);
	}
	
	
	/**
	 * Wraps the component in a glass panel with the default look of RavaFrame.MyGlassPane.
	 */
	public void setGlassComponent(java.awt.Component c){
		RavaFrame.MyGlassPane glass = new RavaFrame.MyGlassPane();
		setMyGlassComponent(c,glass);
	}
	
	private void setMyGlassComponent(java.awt.Component c, RavaFrame.MyGlassPane glass){
		// GridBagLayout with default constraints centres a single child; with c null the glass
		// panel is installed empty.
		glass.setLayout(new java.awt.GridBagLayout());
		if (c != null){
			glass.removeAll();
			glass.add(c);
		}
		mySetGlass(glass);
	}

	/**
	 * Two-level overlay: with one overlay shown, a second call saves the first in oldGlass and
	 * shows the second; removeGlassComponent then brings back the first, and a further call hides
	 * the pane.
	 */
	private void mySetGlass(javax.swing.JPanel glass){
		javax.swing.JPanel glassPanel = (javax.swing.JPanel)getGlassPane();
		if (glassPanel == null){
			glass.setVisible(true);
			setGlassPane(glass);
			glass.revalidate();
			glass.repaint();
			getContentPane().invalidate();
			getContentPane().repaint();
			// A visible component with a mouse listener receives the mouse events, so clicks don't
			// reach the content underneath.
			glass.addMouseListener(new java.awt.event.MouseAdapter(){});
		} else {
			glassPanel.setVisible(true);
			// One-cell grid makes the overlay fill the whole glass pane.
			glassPanel.setLayout(new java.awt.GridLayout(1,1));
			if (glassPanel.getComponentCount() > 0){
				oldGlass = glassPanel.getComponent(0);
				glassPanel.removeAll();
			}
			glassPanel.add(glass);
			glassPanel.revalidate();
			glassPanel.repaint();
			getContentPane().invalidate();
			getContentPane().repaint();
			glassPanel.addMouseListener(new java.awt.event.MouseAdapter(){});
		}
	}
	
	public void removeGlassComponent(){
		javax.swing.JPanel glassPanel = (javax.swing.JPanel)getGlassPane();
		// Only one saved overlay is remembered; after restoring it, the next call hides and
		// empties the pane.
		if (oldGlass != null){
			glassPanel.removeAll();
			glassPanel.add(oldGlass);
			oldGlass = null;
		}else{
			glassPanel.setVisible(false);
			glassPanel.removeAll();
		}
		glassPanel.revalidate();
		glassPanel.repaint();
		getContentPane().invalidate();
		getContentPane().repaint();
	}
	
    public void setGlassRavaPanel(RavaPanel rp){
		// Light grey at alpha 0.4, so the content below shows through dimmed.
		java.awt.Color c = new java.awt.Color(0.8f,0.8f,0.8f,0.4f);
		RavaFrame.MyGlassPane glass = new RavaFrame.MyGlassPane(c);
		setMyGlassComponent(rp,glass);
		rp.requestFocus();
    }
	
	public void repaintGlass(){
	}
}
