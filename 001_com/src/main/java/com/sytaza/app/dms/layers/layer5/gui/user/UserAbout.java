/*
 * Panel for the About dialog. It lays out session details from SessionInfo as two parallel 16-row
 * grids, with captions on the left and values in the centre. Above them sit the build label, a
 * web-site label and a feedback link, with an optional logo on the west side and an OK button that
 * closes the owning DMSFrame. showAbout builds and centres that frame, and getRavaAction wraps
 * showAbout so a menu can trigger it.
 */
package com.sytaza.app.dms.layers.layer5.gui.user;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.StringList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class UserAbout extends JPanel {

    private Application application;
    protected DMSFrame frame;
    protected RavaButton b1;

    public UserAbout(Application app, DMSFrame frame) {
        application = app;
        this.frame = frame;

        setLayout(new BorderLayout());
        RavaButton b1 = new RavaButton("GuiLog_ButtonOK") {
            public void actionPerformed(ActionEvent e) {
                closeFrame();
            }
        };
        add(b1, BorderLayout.SOUTH);

        // The OK button is added before this block, so if building the details fails, the
        // exception is printed and the panel can still be closed.
        try {
            // *** WHO IS THE USER?
            SessionInfo si = app.getSessionInformation();

            // *** BUILD SESSION INFORMATION REGION
            JPanel data = new JPanel();
            // Row count and order must match the labels grid at 352, because each value lines up
            // with the caption at the same index and empty labels act as spacer rows; both grids
            // currently add exactly 16 components.
            data.setLayout(new GridLayout(16, 1));
            // **** USER INFORMATION
            data.add(new JLabel(si.user.userInitials));
            data.add(new JLabel(si.user.userFullname));
            data.add(new JLabel(si.user.userLogin));
            data.add(new JLabel(""));
            RavaLabel rl = new RavaLabel("GuiButton_GDPRShortLinkToOpenBrowser");
            rl.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        try {
                            app.uif.openUrl(app.uif.getParameter("html_url", "/auric"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            data.add(rl);
            // **** FILE SYSTEM INFORMATION
            data.add(new JLabel(""));
            data.add(new JLabel(si.workDir));
            data.add(new JLabel(si.tmpDir));
            // **** DATABASE INFORMATION
            data.add(new JLabel(""));
            data.add(new JLabel(si.databaseID));
            data.add(new JLabel(si.databaseName));
            data.add(new JLabel(""));
            // Each licence key is translated through Messages and wrapped in parentheses, so two
            // keys give "(a)(b)"; a null array leaves the row empty.
            String licDescr = "";
            if (si.licenceDescription != null) {
                for (int i=0;i<si.licenceDescription.length;i++) {
                    licDescr += "("+Messages.get(si.licenceDescription[i])+")";
                }
            }
            data.add(new JLabel(licDescr));
            data.add(new JLabel(si.clientDescription));
            // The client route array is flattened into one label by StringList.arrayToString.
            data.add(new JLabel(StringList.arrayToString(si.clientRoute)));
            // Roles are built the same way as the licence row, with an empty string when si.role
            // is null.
            String role = "";
            if (si.role != null) {
                for (int i=0;i<si.role.length;i++) {
                    role += "("+Messages.get(si.role[i])+")";
                }
            }
            data.add(new JLabel(role));

            // *** BUILD SESSION LABEL REGION
            JPanel labels = new JPanel();
            // Captions are RavaLabel keys, and the blank JLabels line up with the blank value
            // rows.
            labels.setLayout(new GridLayout(16, 1));
            labels.add(new RavaLabel("GuiLbl_LabelUserInitials"));
            labels.add(new RavaLabel("GuiLbl_LabelUserDescription"));
            labels.add(new RavaLabel("GuiLbl_LabelUserLogin"));
            labels.add(new JLabel(""));
	    labels.add(new RavaLabel("Privacy policy"));
            labels.add(new JLabel(""));
            labels.add(new RavaLabel("GuiLbl_LabelWorkDir"));
            labels.add(new RavaLabel("GuiLbl_LabelTmpDir"));
            labels.add(new JLabel(""));
            labels.add(new RavaLabel("GuiLbl_LabelDatabaseID"));
            labels.add(new RavaLabel("GuiLbl_LabelDatabaseName"));
            labels.add(new JLabel(""));
            labels.add(new RavaLabel("GuiLbl_LabelLicenceDescription"));
            labels.add(new RavaLabel("GuiLbl_LabelClientDescription"));
            labels.add(new RavaLabel("GuiLbl_LabelClientRoute"));
            labels.add(new RavaLabel("GuiLbl_LabelRole"));

            // **** Build all together
            JPanel both = new JPanel();
            both.setLayout(new BorderLayout());
            both.add(labels, BorderLayout.WEST);
            both.add(data, BorderLayout.CENTER);
            add(both, BorderLayout.CENTER);

            //Auric...
            RavaLabel label = new RavaLabel("SOLRIVEX " + DMSConstants.AURIC_STATE + " " + DMSConstants.AURIC_VERSION + " " + DMSConstants.AURIC_DATE, 0);

            //www...
            RavaLabel label2 = new RavaLabel("http://www.vendor.example", 0);
            RavaLabel labelFeedback = new RavaLabel("GuiButton_FeedbackLinkToOpenBrowser", 0);

            // The feedback link opens a fixed address; the event is printed and any failure is
            // only logged.
            labelFeedback.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent ae) {
                    try {
                        System.out.println("LINK OPEN EVENT: " + ae);
                        app.uif.openUrl("https://vendor.example/feedback");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            JPanel labelPanel = new JPanel();
            // Three rows: build label, site label, feedback link.
            labelPanel.setLayout(new GridLayout(3, 1));
            labelPanel.add(label);
            labelPanel.add(label2);
            labelPanel.add(labelFeedback);
            labelPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
            add(labelPanel, BorderLayout.NORTH);

            // The icon is added only when found, and a failure here is caught locally, so
            // everything added before it stays in place.
            try {
                ImageIcon ii = ImageFactory.getImageIcon("images/default/auricevo.gif");
                if (ii != null) {
                    add(new JLabel(ii), BorderLayout.WEST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the DMSFrame passed to the constructor, not a window found through the component
     * tree.
     */
    public void closeFrame() {
        frame.setVisible(false);
        frame.dispose();
    }

    // *** AN ACTION IS NEED TO USE IF FROM THE MAIN PROGRAM MENU
    public static RavaAction getRavaAction(Application app) {
        // Each call builds a new action bound to the given application.
        return new MyRavaAction(app);
    }

    /**
     * Menu action labelled by the About key; each trigger opens a fresh About frame.
     */
    static class MyRavaAction extends RavaAction {

        private Application app;

        public MyRavaAction(Application app) {
            super("GuiBtn_ButtonAbout");
            this.app = app;
        }

        public void actionPerformed(ActionEvent e) {
            showAbout(app);
        }
    }

    // *** TO FACILATE SHOW AS STATIC METHOD
    public static void showAbout(Application app) {
        // **** CREATE A FRAME AND SHOW THE THING
        DMSFrame frame = new DMSFrame("GuiBtn_ButtonAbout", app);
        // The panel receives the frame so its OK button can close it.
        frame.getContentPane().add(new UserAbout(app, frame));
        // Packed before its bounds are read, so centring uses the real size.
        frame.pack();
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frameDim = frame.getBounds();
        // With a 1920x1080 screen and a 400x500 frame, the frame is placed at (760, 290).
        frame.setLocation((screenDim.width - frameDim.width) / 2, (screenDim.height - frameDim.height) / 2);
        frame.setVisible(true);
    }
}
