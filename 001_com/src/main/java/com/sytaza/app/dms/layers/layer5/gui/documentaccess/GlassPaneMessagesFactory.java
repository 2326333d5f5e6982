/*
 * Shows progress messages in an overlay panel with a label, a progress bar and a cancel button,
 * placed on the glass pane of a frame given by setFrame. The panel is created lazily by
 * getGlassPane or showProcessing(RavaString). The other progress methods and addProcess use the
 * panel and the frame without null checks, so both must exist first. A repeated message only moves
 * the bar, while a new one replaces the label. Cancelling clears the shared processing flag, which
 * isProcessing and isCanceled report for every key.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.GlassPaneProvider;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.language.RavaString;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Shows progress by using a GlassPane.
 */
public class GlassPaneMessagesFactory extends SwingMessagesFactory {
    /** The application. */
    protected Application app;
    /** The last message. */
    private String lastMessage = "";
    /** The panel. */
    private ProgressPanel panel;
    /** The processing. */
    private boolean processing = true;
    /** The frame. */
    protected GlassPaneProvider frame;
    int process = 0;

    public GlassPaneMessagesFactory(Application app) {
        super(app);
        this.app = app;
    }

    /**
     * Compares the message with the last one to choose between moving the bar and starting a new
     * progress line; the key is ignored.
     */
    @Override
    public void showSubProcess(String message, int current, int max, int key) {
        if (message.equals(lastMessage)) {
            panel.updateProcess(message, current, max);
        } else {
            lastMessage = message;
            panel.addProcess(message, current, max);
        }
    }

    public RavaPanel getGlassPane() {
        if (panel == null) {
            panel = new ProgressPanel();
        }
        return panel;

    }

    /**
     * Starts a processing phase: it resets the cancel state, shows the message with an empty
     * 0-of-0 bar and remembers it as the last message.
     */
    public int showProcessing(RavaString rs) {
        if (panel == null) {
            panel = new ProgressPanel();
        }

        processing = true;
        lastMessage = rs.toString();
        panel.addProcess(rs.toString(), 0, 0);
        panel.repaint();
        return process;
    }

    /**
     * Uses a range of 0 to 1 at value 0. For a repeated message, updateProcess ignores a current
     * value of 0, so the bar stays as it is.
     */
    public void showProcessing(int key, RavaString rs) {
        if (lastMessage.equals(rs.toString())) {
            panel.updateProcess(rs.toString(), 0, 1);
        } else {
            lastMessage = rs.toString();
            panel.addProcess(rs.toString(), 0, 1);
        }
        panel.repaint();
    }

    public boolean isProcessing(int key) {
        return processing;
    }

    public void stopProcessing(int key) {
    }

    public boolean isCanceled() {
        return !processing;
    }

    /**
     * Arms the cancel button to also remove the glass component; the button clears this option
     * after one use.
     */
    public void setCancelToDeactivateGlassPane(boolean b) {
        panel.cancelHides = b;
    }

    protected class ProgressPanel extends RavaPanel {

        private JProgressBar bar;
        private RavaLabel ravaLabel;
        private boolean cancelHides = false;

        public ProgressPanel() {
            super(new RavaGridLayout(1, 2));

            this.setOpaque(false);
            bar = new JProgressBar();
            ravaLabel = new RavaLabel("");
            ravaLabel.setOpaque(false);
            ravaLabel.setHorizontalAlignment(SwingConstants.CENTER);
            RavaButton btnCancel = new RavaButton("GuiBtn_Cancel"){
                public void actionPerformed(ActionEvent ae) {
                    processing = false;
                    if (cancelHides) {
                        deactivateGlass();
                        cancelHides = false;
                    }
                }
            };

            this.setVisible(true);

            add(ravaLabel);
            add(bar);
            add(btnCancel);

        }

        public void addProcess(String message, int current, int max) {
            ravaLabel.changeText(message);
            frame.repaintGlass();
            panel.revalidate();
            bar.setMaximum(max);
            bar.setValue(current);
        }

        /**
         * Leaves the label unchanged and moves the bar only for positive values, so (msg, 3, 10)
         * sets 3 of 10 while (msg, 0, 1) does nothing.
         */
        public void updateProcess(String message, int current, int max) {
            if (current > 0) {
                bar.setMaximum(max);
                bar.setValue(current);
            }
        }

        /**
         * Fixes the width at 300 pixels while keeping the layout's preferred height.
         */
        @Override
        public Dimension getPreferredSize() {
            super.getPreferredSize();
            int h = super.getPreferredSize().height;
            return new Dimension(300, h);
        }
    }

    private void log(String s) {
        if (DMSConstants.debug) {
            System.out.println("[GlassPaneMessagesFactory] " + s);
        }
    }

    public void setFrame(GlassPaneProvider frame) {
        this.frame = frame;
    }

    @Override
    public JFrame getDefaultFrame() {
        System.out.println("[GlassPaneMessagesFactory] getFrame(): " + frame);
        // Returns the frame only when it is a JFrame and null otherwise; the frame must already be
        // set.
        return (JFrame.class.isAssignableFrom(frame.getClass())) ? (JFrame) frame : null;
    }

    /**
     * Both glass methods do nothing until setFrame has supplied a frame.
     */
    public void activateGlass() {
        if (frame != null) {
            frame.setGlassComponent(getGlassPane());
        }
    }

    public void deactivateGlass() {
        if (frame != null) {
            frame.removeGlassComponent();
        }
    }

}
