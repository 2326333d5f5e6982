/*
 * Builds and shows a modal error dialog from an error code, message, optional to-do text and
 * optional help address, and records the exception once in the application's error reminder. The
 * dialog offers a help button only when a help address exists; choosing it creates a HelpFrame,
 * which passes the address to the application's UI to open. If opening the help fails, or the help
 * frame's close button is pressed, the frame is disposed and the error dialog is shown again. The
 * errorSaved flag keeps those repeated showings from recording the exception more than once.
 */
package com.sytaza.app.dms.layers.layer5.gui.messages;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ErrorMessageTool extends JOptionPane{
    /**
     * Copied from DMSConstants.debug when the tool is built and used to decide whether swallowed
     * exceptions are printed.
     */
    private boolean debug  = DMSConstants.debug;
    private Messages messages;
    private RFException exception;  // contains more detailed information
    private int errorCode;          // compulsory part
    private String errorMessage;    // compulsory part
    private String toDo;            // optional part
    private String helpURL;         // optional part
    private Application app;
    private boolean errorSaved;
    private SwingMessagesFactory smf;

    public ErrorMessageTool(Application app, RFException exception, int errorCode, String errorMessage, String toDo, String helpURL, SwingMessagesFactory smf)
    {
        this.app=app;
        messages = new Messages();
        this.exception = exception;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.toDo = toDo;
        this.helpURL = helpURL;
        this.errorSaved = false;
        this.smf = smf;
    }

    public void showErrorMessage()
    {
        // first save error in reminder (if not already there)
        if(!errorSaved)
        {
            // errorSaved is set even when there is no application or reminder, so a later re-show
            // never retries the recording.
            if(app != null && app.messages != null)
            {
                app.messages.getErrorReminder().remindError(this.exception);
            }
            errorSaved = true;
        }

        // create options
        Object[] options = null;
        // The option count follows helpURL, so index 1 exists only when a help address was given.
        if(helpURL != null)
        {
            // first option closes the dialog
            // second option shows the help
            options = new Object[2];
            options[0] = messages.get("GuiError_OK");
            options[1] = messages.get("GuiError_ShowHelp");
        }
        else
        {
            options = new Object[1];
            options[0] = messages.get("GuiError_OK");
        }

        // create message text
        String text = errorMessage + " [";
        // Example: message "Disk full" and code 42 give "Disk full [<GuiError_ErrorCode text>
        // 42]", with the to-do text on the next line when present.
        text = text + messages.get("GuiError_ErrorCode") + " " + errorCode + "]";
        if(toDo != null)
        {
            text += "\n" + toDo;
        }

        // Static JOptionPane method reached through inheritance; it blocks until the user answers,
        // and smf must be non-null to supply the parent frame.
        int result = showOptionDialog(smf.getDefaultFrame(),
                text,                                       // message
                messages.get("GuiError_AuricError"),        // title
                JOptionPane.YES_NO_OPTION,                  // option type
                JOptionPane.ERROR_MESSAGE,                  // message type
                null,                                       // icon
                options,                                    // options (strings)
                options[0]);                                // initial value

        // 1 is the help button; OK gives 0 and closing the window gives JOptionPane.CLOSED_OPTION
        // (-1), and both end the call.
        if(result == 1)
        {
            showErrorHelp();
        }

    }

    public void showErrorHelp()
    {
        try
        {
            HelpFrame help = new HelpFrame();
            help.showHelpFrame();
        }
        catch(Exception e)
        {
            // Any failure while building the help frame is swallowed and only printed in debug
            // mode.
            if(debug)e.printStackTrace();
        }
    }

    private class HelpFrame extends RavaFrame implements ActionListener
    {
        private JButton btnClose;
        private JPanel helpPanel;

        private void showHelpFrame()
        {
            try
            {
                setTitle(messages.get("GuiError_HelpFrame"));
                helpPanel = new JPanel();
                helpPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                helpPanel.setLayout(new BorderLayout());
                helpPanel.setMinimumSize(new Dimension(570, 530));
                helpPanel.setMaximumSize(new Dimension(570, 530));
                helpPanel.setPreferredSize(new Dimension(570, 530));

                JEditorPane p = new JEditorPane();

                String hurl = null;

                // Any exception here, including a null app, is caught below, so the user falls
                // back to the error dialog.
                app.uif.openUrl(helpURL);
            }
            catch(Exception e)
            {
                if(debug)e.printStackTrace();
                this.dispose();
                showErrorMessage();
            }

        }


        public void actionPerformed(ActionEvent ae)
        {
            // Only the close button is handled; the frame is disposed before the error dialog
            // reappears.
            if(ae.getSource().equals(btnClose))
            {
                this.dispose();
                showErrorMessage();
            }
        }
   }
}
