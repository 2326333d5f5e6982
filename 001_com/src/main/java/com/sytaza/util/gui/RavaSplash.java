/*
 * Shows an undecorated startup window containing a label and a progress bar, while the
 * application's static calls report progress. The bar is kept in a static field, so setMax and
 * setProgress update whichever splash is showing and do nothing when none is. With debug set, each
 * new state logs how many milliseconds the previous state lasted, and close logs the last one
 * before disposing the frame.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A 'Splash Win' displays a small window while
 * large GUI applications are starting up
 **/
public class RavaSplash {
    
    private JFrame frame = new JFrame ("starting...");
    /**
     * Static and shared by all instances; it stays null when no splash was shown and becomes null
     * again after close, which turns the static setters into no-ops.
     */
    private static JProgressBar progress;

    /**
     * -1 means no state has been shown yet, so dumpState has no duration to report.
     */
    private static long lastMessageTime = -1;
    private static String lastState = null;
    
    public static boolean debug = false;

    public RavaSplash () {
        frame.setUndecorated (true);
        
        frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
        
        frame.getContentPane().setLayout(new BorderLayout (0, 0));
        
        // The frame is built and shown only if this label has an icon; otherwise progress stays
        // null.
        RavaLabel rl = new RavaLabel ("GuiLbl_WaitForInitialization");
        
        if (rl.isIconSet()) {
            frame.getContentPane().add (rl, BorderLayout.CENTER);
            
            progress = new JProgressBar();
            progress.setStringPainted (true);
            frame.getContentPane().add (progress, BorderLayout.SOUTH);

            // pack must come before center, because center reads the frame's packed size.
            frame.pack ();

            center (frame);

            frame.setBackground (Color.WHITE);
            
            frame.setVisible (true);
        } else {
            log ("No splash screen");
        }
    }

    /**
     * Example: on a 1920x1080 screen, a 400x300 frame is placed at (760, 390).
     */
    public void center (JFrame frame) {
        Dimension d = RavaFrame.getScreenSize();
        
        int screenWidth = d.width;
        int screenHeight = d.height;
        
        int frameWidth = frame.getSize().width;
        int frameHeight = frame.getSize().height;
        
        frame.setLocation(screenWidth/2 - frameWidth/2, screenHeight/2 - frameHeight/2);
    }

    public void close () {
        // Logs the last state's duration before progress is cleared, since dumpState needs the
        // bar's current string.
        dumpState (System.currentTimeMillis());
        
        progress = null;
        frame.dispose();
    }

    private static void log (String s) {
        if (debug) {
            System.out.println ("[RavaSplash] "+s);
        }
    }

    public static void setMax (int max) {
        if (progress != null) {
            progress.setMaximum (max);
        }
    }
    
    public static void setProgress (int value) {
        setProgress (value, null);
    }

    private static void dumpState (long currentTime) {
        if ((progress != null) && (lastMessageTime >= 0)) {
            log ("State "+progress.getString()+" took "+(currentTime-lastMessageTime)+" ms");
        }
    }
    
    /**
     * The previous state's duration is logged with the old string before the bar's string is
     * replaced; state is looked up through Messages.get.
     */
    public static void setProgress (int value, String state) {
        if (progress != null) {
            long currentTime = System.currentTimeMillis();

            dumpState (currentTime);

            progress.setValue (value);
            progress.setString (Messages.get (state));

            lastMessageTime = currentTime;
        }
    }
}
