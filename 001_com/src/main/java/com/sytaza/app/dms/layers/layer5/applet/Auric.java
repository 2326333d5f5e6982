/*
 * An applet that keeps one static Session, shared by every instance of the class in the same JVM
 * and created on the first init. Creating the Session builds a ClientBase with an HTTP transport
 * to a fixed servlet URL and opens an AppletLogin for it. start calls refresh: if ClientBase
 * reports a session, a panel with a button is added to the content pane. stop marks the ClientBase
 * session inactive, while destroy only logs.
 */
package com.sytaza.app.dms.layers.layer5.applet;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.clientproxy.ClientProxyHttpTransport;
import com.sytaza.app.sessions.ClientBase;
import com.sytaza.util.gui.lnf.LNFListener;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Auric - applet demo running on an http transport.
 */
public class Auric extends JApplet implements LNFListener {

    /**
     * The Session is static, so it outlives any single applet instance; init creates it only while
     * it is still null.
     */
    private static Session session = null;

    private static final int sleeptime = 1000;
    private static boolean keeponrunning = true;

    public Auric() {
    }


    /**
     * The Session constructor sets this field on the applet instance that created it, so the login
     * window appears as soon as the session exists.
     */
    private AppletLogin al;

    private class Session extends Thread
    {
        /**
         * Creation time in milliseconds; toString returns it so the log lines in start can tell
         * sessions apart.
         */
        private long started = System.currentTimeMillis();

        private ClientBase cb;
        private long idCounter = 1;
        private Hashtable panels;


        public Session() {
            cb = new ClientBase();
            try {
                // If building the URL or the transport throws, the stack trace is printed and the
                // transport is left unset.
                cb.transport = new ClientProxyHttpTransport(new URL("http://server.example:8067/auric/servlet/server"));
            } catch(Exception e) {
                e.printStackTrace();
            }
            al = new AppletLogin(cb);
            panels = new Hashtable();
        }

        /**
         * The method is synchronized so concurrent callers get distinct IDs: "Frame#1", then
         * "Frame#2", and so on.
         */
        private synchronized String getNewID() {
            return "Frame#"+(idCounter++);
        }

        private void fill(JPanel panel, String panelId) {
            panel.setLayout(new BorderLayout());
            panel.add(new JButton(panelId));
            panels.put(panelId,panel);
        }

        /**
         * A null id produces a new ID and a new panel. A known id reuses the stored panel, and an
         * unknown one gets a new panel. fill runs in every case, so a reused panel gets another
         * button labelled with its id.
         */
        public JPanel getPanel(String panelId, Auric currentApplet) {
            JPanel ret=null;
            if(panelId==null) {
                panelId = getNewID();
                ret=new JPanel();
            } else {
                ret=(JPanel)panels.get(panelId);
                if(ret==null&&ret==null) {
                    ret=new JPanel();
                }
            }
            fill(ret,panelId);
            return ret;
        }

        public void refresh(Auric a) {
            // Nothing is added unless ensureSession returns true.
            if(cb.ensureSession()) {
                a.getContentPane().add(getPanel("Auric",a));
                a.invalidate();
                a.repaint();
            }
        }

        /**
         * Only the ClientBase session is marked inactive; the panel added by refresh stays in the
         * content pane.
         */
        public void unfresh(Auric a) {
            cb.inactiveSession();
        }

        public String toString() {
            return ""+started;
        }
    }

    private void log(String message) {
        System.out.println("[AuricApplet] "+message);
    }

    /** Called by browser to initialize the applet */
    public void init() {
        log("init");
        if(session==null)
            session = new Session();
    }

    /** Called by browser to start the applet */
    public void start() {
        log("start");
        log("session: "+session);

        session.refresh(this);
    }

    /** Called by browser to stop the applet, marks the session inactive */
    public void stop() {
        log("stop");
        session.unfresh(this);
    }
    /** Called by browser to quit the applet */
    public void destroy() {
        log("destroy");
    }

    public String getAppletInfo() {
        return "Auric "+
            DMSConstants.AURIC_STATE+" "+
            DMSConstants.AURIC_VERSION+" "+
            DMSConstants.AURIC_DATE;
    }

    public void LNFChanged() {
        SwingUtilities.updateComponentTreeUI(this);
    }

}
