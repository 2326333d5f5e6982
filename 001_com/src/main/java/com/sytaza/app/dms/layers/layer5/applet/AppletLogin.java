/*
 * Shows a Swing login window for a ClientBase and closes it again when login succeeds. The
 * constructor registers the object as a LoginListener and then opens the window. sessionError
 * reopens the window and rethrows; loginOk closes it. openDialog rebuilds every panel and field
 * whenever no window is showing, so repeated calls never stack windows. Pressing Enter in the
 * password field or clicking OK calls clientBase.login, and any exception from that call is shown
 * in red inside the window. Cancel and the window's close box clear the password and drop the
 * field references.
 */
package com.sytaza.app.dms.layers.layer5.applet;

import com.sytaza.app.sessions.ClientBase;
import com.sytaza.app.sessions.LoginListener;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AppletLogin implements LoginListener {
    /**
     * Receives the login call and sends the loginOk and sessionError callbacks to this object.
     */
    private ClientBase clientBase;
    /**
     * The frame is null before the first open and after closeDialog. openDialog also treats a
     * hidden frame as absent and builds a new one.
     */
    private JFrame frame;
    private JPanel mainPanel;
    private JPanel upPanel;
    private JPanel headerPanel;
    private JPanel basicQuestionPanel;
    private JPanel uppPanel;
    private JPanel uppLabelPanel;
    private JPanel uppInputPanel;
    private JPanel feedbackPanel;
    private JPanel downPanel;
    private JPanel advancedQuestionPanel;
    private JPanel aqLabelPanel;
    private JPanel aqInputPanel;
    private JPanel buttonPanel;
    private RavaLabel lHeader1, lHeader2, messageLabel;
    private RavaLabel lUserName, lPassword, lClientConf, lRole;
    private JTextField tfUserName;
    private JPasswordField pfPassword;
    /**
     * These boxes come from rs1 and rs2 and are only shown in the advanced panel; the login call
     * in MyActionListener passes null for its last three arguments.
     */
    private JComboBox cbClientConf, cbRole;
    private RavaSelect rs1, rs2;
    /**
     * The checkbox starts selected and hides the advanced panel while it stays selected.
     */
    private RavaCheckBox cb;
    /**
     * bY is the OK button and bN is the Cancel button; bY is disabled while a login call runs.
     */
    private RavaButton bY, bN;


    public AppletLogin(ClientBase clientBase) {
        this.clientBase = clientBase;
        // Registration comes before the window opens, so any login started from the window can
        // reach loginOk and close it.
        clientBase.addLoginListener(this);
        openDialog();
    }

    /**
     * Reopening does nothing if the window is already visible. The exception is rethrown so the
     * caller still sees the failure after the user is prompted again.
     */
    public void sessionError(SessionException se) throws Exception {
        System.out.println("SessionError");
        se.printStackTrace();
        System.out.println("Trying to login");
        openDialog();
        throw se;
    }

    public void loginOk() {
        System.out.println("Login ok");
        closeDialog();
    }

    public void openDialog() {
        // A frame that was hidden by Cancel or by the close box is replaced entirely, including
        // new text fields, since those handlers set the field references to null.
        if (frame == null || !frame.isVisible()) {
            frame = new JFrame(Messages.get("GuiLog_TitleUserIdentification"));
            mainPanel = new JPanel();
            upPanel = new JPanel();
            headerPanel = new JPanel();
            basicQuestionPanel = new JPanel();
            uppPanel = new JPanel();
            uppLabelPanel = new JPanel();
            uppInputPanel = new JPanel();
            feedbackPanel = new JPanel();
            downPanel = new JPanel();
            advancedQuestionPanel = new JPanel();
            aqLabelPanel = new JPanel();
            aqInputPanel = new JPanel();
            buttonPanel = new JPanel();

            mainPanel.setLayout(new BorderLayout());
            upPanel.setLayout(new BorderLayout());
            headerPanel.setLayout(new GridLayout(2,1));
            basicQuestionPanel.setLayout(new BorderLayout());
            uppPanel.setLayout(new BorderLayout());
            uppLabelPanel.setLayout(new GridLayout(3,1));
            uppInputPanel.setLayout(new GridLayout(3,1));
            feedbackPanel.setLayout(new BorderLayout());
            downPanel.setLayout(new BorderLayout());
            advancedQuestionPanel.setLayout(new BorderLayout());
            aqLabelPanel.setLayout(new GridLayout(2,1));
            aqInputPanel.setLayout(new GridLayout(2,1));
            buttonPanel.setLayout(new GridLayout(1,2));

            // Layout: the header sits at the top, then rows of labels (west) beside the name,
            // password and checkbox inputs, then the feedback label. The advanced panel and the
            // two buttons sit at the bottom.
            frame.getContentPane().add(mainPanel);
            mainPanel.add(upPanel, BorderLayout.CENTER);
            upPanel.add(headerPanel, BorderLayout.NORTH);
            upPanel.add(basicQuestionPanel, BorderLayout.SOUTH);
            basicQuestionPanel.add(uppPanel, BorderLayout.CENTER);
            uppPanel.add(uppLabelPanel, BorderLayout.WEST);
            uppPanel.add(uppInputPanel, BorderLayout.CENTER);
            basicQuestionPanel.add(feedbackPanel, BorderLayout.SOUTH);
            mainPanel.add(downPanel, BorderLayout.SOUTH);
            downPanel.add(advancedQuestionPanel, BorderLayout.CENTER);
            advancedQuestionPanel.add(aqLabelPanel, BorderLayout.WEST);
            advancedQuestionPanel.add(aqInputPanel, BorderLayout.CENTER);
            downPanel.add(buttonPanel, BorderLayout.SOUTH);

            advancedQuestionPanel.setBorder(new RavaTitleBorder("GuiLog_BorderMoreConfigurations"));

            lHeader1 = new RavaLabel("GuiLog_LabelUserIdentification", 0);
            lHeader2 = new RavaLabel("GuiLog_LabelGiveLoginNameAndPw", 0);
            lUserName = new RavaLabel("GuiLog_LabelLoginName");
            lPassword = new RavaLabel("GuiLog_LabelPassword");
            lClientConf = new RavaLabel("GuiLog_LabelClientConfig");
            lRole = new RavaLabel("GuiLog_LabelRole");
            tfUserName = new JTextField();
            pfPassword = new JPasswordField(20);
            rs1 = new RavaSelect();
            rs2 = new RavaSelect();
            cbClientConf = rs1.getComboInstance();
            cbRole = rs2.getComboInstance();
            bY = new RavaButton("GuiLog_ButtonOK");
            bN = new RavaButton("GuiLog_ButtonCancel");
            cb = new RavaCheckBox("GuiLog_CheckBoxUsePrevious", true);
            // Showing or hiding the advanced panel changes the needed size, so pack is called to
            // refit the frame each time.
            cb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (cb.isSelected()) {
                        advancedQuestionPanel.setVisible(false);
                        frame.pack();
                    } else {
                        advancedQuestionPanel.setVisible(true);
                        frame.pack();
                    }
                }
            });
            // Enter in the name field only moves focus to the password field and does not submit.
            tfUserName.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    pfPassword.requestFocus();
                }
            });
            // Enter in the password field and a click on OK share the same login action.
            pfPassword.addActionListener(new MyActionListener());
            bY.addActionListener(new MyActionListener());
            // The password text is cleared before the reference is dropped. The frame field itself
            // is kept, so the next openDialog sees a frame that is not visible and rebuilds.
            bN.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tfUserName = null;
                    pfPassword.setText("");
                    pfPassword = null;
                    frame.setVisible(false);
                    frame.dispose();
                }
            });
            // The label starts empty and receives the text of any exception thrown by login.
            messageLabel = new RavaLabel("", 0);

            headerPanel.add(lHeader1);
            headerPanel.add(lHeader2);
            uppLabelPanel.add(lUserName);
            uppLabelPanel.add(lPassword);
            uppInputPanel.add(tfUserName);
            uppInputPanel.add(pfPassword);
            uppInputPanel.add(cb);
            aqLabelPanel.add(lClientConf);
            aqLabelPanel.add(lRole);
            aqInputPanel.add(cbClientConf);
            aqInputPanel.add(cbRole);
            buttonPanel.add(bY);
            buttonPanel.add(bN);
            feedbackPanel.add(messageLabel);

            // hide advanced question panel by default...
            advancedQuestionPanel.setVisible(false);
            
            // With Swing's default close operation the frame is only hidden here, so isVisible
            // turns false and the next openDialog builds a new window.
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    tfUserName = null;
                    pfPassword.setText("");
                    pfPassword = null;
                }
            });
            frame.pack();
            // The window is centred on the screen: for a 1280x1024 screen and a 400x300 frame, the
            // location is (440, 362).
            Dimension  screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle frameDim = frame.getBounds();
            frame.setLocation(
                ((screenDim.width-frameDim.width)/2),
                ((screenDim.height-frameDim.height)/2));
            frame.setVisible(true);
            tfUserName.requestFocus();
        }
    }
    /**
     * Disables OK before calling login so a second click can't submit again while the call runs.
     * On success the button stays disabled until the frame is closed through loginOk or rebuilt.
     * On an exception the message is shown in red, the frame is refitted, focus returns to the
     * password field and OK is enabled again.
     */
    private class MyActionListener implements ActionListener {
        public MyActionListener() { }
        public void actionPerformed(ActionEvent e) {
            bY.setEnabled(false);
            try {
                clientBase.login(tfUserName.getText(),
                                 pfPassword.getPassword(),
                                 null,
                                 null,
                                 null);
            } catch (Exception ex) {
                messageLabel.setForeground(Color.red);
                messageLabel.changeText(ex.toString());
                frame.pack();
                pfPassword.requestFocus();
                bY.setEnabled(true);
            }
        }
    }
    /**
     * Setting frame to null makes the next openDialog build a new window.
     */
    public void closeDialog() {
        frame.setVisible(false);
        frame.dispose();
        frame = null;
    }
}
