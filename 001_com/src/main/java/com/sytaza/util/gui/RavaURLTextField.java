package com.sytaza.util.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * A text field whose text opens as a URL when it is clicked while Ctrl is held.
 */
public class RavaURLTextField extends JTextField
{
    private Application app;
    private boolean ctrlDown;
    private Font font;

    private Vector listeners;

    public RavaURLTextField(String s, Application app)
    {
        super(s);
        this.app = app;
        listeners = new Vector();
    }

    protected void processKeyEvent(KeyEvent e)
    {
        super.processKeyEvent(e);
        // True only when Ctrl is the sole modifier, so Ctrl+Shift clears it.
        if (e.getModifiers() == KeyEvent.CTRL_MASK)
        {
            ctrlDown = true;
        }
        else
        {
            ctrlDown = false;
        }
        // Every key event notifies the action listeners, including the Ctrl press itself.
        notifyListeners();
    }

    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        // While the last key event held Ctrl, a mouse click opens the URL.
        if (ctrlDown && e.getID() == MouseEvent.MOUSE_CLICKED)
        {
            openURL();
        }
    }

    protected void processMouseMotionEvent(MouseEvent e)
    {
        super.processMouseMotionEvent(e);
        if (ctrlDown)
        {
            // The italic font shows the same Ctrl state that makes a click open the URL.
            setFont(getFont().deriveFont(Font.ITALIC));
        }
        else
        {
            setFont(getFont().deriveFont(Font.PLAIN));
        }
    }

    public void addActionListener(ActionListener listener)
    {
        super.addActionListener(listener);
        // Listeners are kept separately so that notifyListeners can reach the same ones with its
        // own events.
        listeners.add(listener);
    }

    public void notifyListeners()
    {
        for (int x = 0; x < listeners.size(); x++)
        {
            ((ActionListener) listeners.get(x)).actionPerformed(new ActionEvent(this, 0, "Action"));
        }
    }

    /**
     * Opens the field's text as a URL through the application's user interface.
     */
    public void openURL()
    {
        {
            try
            {
                // Failures are printed, not thrown to the caller.
                app.uif.openUrl(getText());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void log(String s)
    {
        if (DMSConstants.debug)
        {
            System.out.println("[RavaURLTextField] " + s);
        }
    }
}
