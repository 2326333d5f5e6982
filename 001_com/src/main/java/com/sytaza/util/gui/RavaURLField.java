/*
 * Shows a label and a URL as two text fields side by side, and disabling the panel hides the URL
 * field and turns the label into a clickable link. One listener on the label field tracks whether
 * the pointer is over its characters. While the panel is disabled, hovering adds an underline
 * highlight and a hand cursor. A click then builds a URL from the URL field's text and passes an
 * ACTIVATED HyperlinkEvent to each registered listener. The mouseOver and highlightTag fields hold
 * the hover state, which setEnabled, updateHighlight, addHighlight and removeHighlight keep in
 * step.
 */
package com.sytaza.util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class RavaURLField extends JPanel
{
    Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    JTextField txtText;
    JTextField txtUrl;
    /**
     * Holds HyperlinkListener instances; fireHyperlinkUpdate casts each element to that type.
     */
    Vector listeners = new Vector();
    /**
     * Tag returned by the label field's highlighter; addHighlight sets it and removeHighlight
     * clears it, so it is non-null only while the underline is drawn.
     */
    Object highlightTag;
    /**
     * True while the pointer is over the label's characters, as last computed by updateHighlight.
     */
    boolean mouseOver;

    /**
     * Demo window with a field and a button that switches it between edit mode and link mode;
     * clicked links are printed to standard output, and any exception during setup is swallowed.
     */
    public static void main(String[] args)
    {
        try
        {
            final RavaURLField urlField = new RavaURLField("Link", "http://link");
            // Fixes the width at 200 pixels while keeping the layout's preferred height.
            urlField.setPreferredSize(new Dimension(200, (int) urlField.getPreferredSize().getHeight()));
            urlField.addHyperlinkListener(new HyperlinkListener()
            {
                public void hyperlinkUpdate(HyperlinkEvent e)
                {
                    System.out.println(e);
                }
            });
            final JButton btnToggle = new JButton("Disable");
            btnToggle.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    urlField.setEnabled(!urlField.isEnabled());
                    if (urlField.isEnabled())
                    {
                        btnToggle.setText("Disable");
                    }
                    else
                    {
                        btnToggle.setText("Enable");
                    }
                }
            });
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(urlField, BorderLayout.CENTER);
            panel.add(btnToggle, BorderLayout.EAST);

            JFrame frame = new JFrame("RavaURLField Test");
            frame.getContentPane().add(panel);
            frame.pack();
            frame.show();
            frame.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    System.exit(0);
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Both strings become empty, since setText and setURL map null to an empty string.
     */
    public RavaURLField()
    {
        this(null, null);
    }

    /**
     * The URL doubles as the shown label.
     */
    public RavaURLField(String url)
    {
        this(url, url);
    }

    public RavaURLField(String text, String url)
    {
        // One listener object receives mouse, motion and focus events, so hover state is kept in
        // one place; only the label field gets it, so the URL field never affects the link.
        MyMouseListener l = new MyMouseListener();
        txtText = new JTextField();
        txtText.setDisabledTextColor(Color.blue);
        txtText.addMouseListener(l);
        txtText.addMouseMotionListener(l);
        txtText.addFocusListener(l);
        txtUrl = new JTextField();
        setText(text);
        setURL(url);
        // GridLayout with default arguments puts the children in one row of equal cells, so when
        // the URL field is removed the label fills the panel.
        setLayout(new GridLayout());
        add(txtText);
        add(txtUrl);
    }

    public void setEnabled(boolean enabled)
    {
        // Does nothing when the state is unchanged, so repeated calls don't add the URL field
        // again or change the highlight.
        if (enabled != isEnabled())
        {
            super.setEnabled(enabled);
            txtText.setEnabled(enabled);
            txtUrl.setEnabled(enabled);
            if (isEnabled())
            {
                // Back in edit mode the URL field returns beside the label and any link underline
                // is cleared.
                add(txtUrl);
                removeHighlight();
            }
            else
            {
                // In link mode only the label is shown; addHighlight draws the underline at once
                // if the pointer is already over the text.
                remove(txtUrl);
                addHighlight();
            }
            // The field may be showing, so the changed children are laid out again.
            revalidate();
        }
    }

    void updateHighlight(MouseEvent e)
    {
        // viewToModel gives the character position nearest the point, and only positions 0 to
        // length-1 count as over the text; for "Link", positions 0 to 3 qualify and position 4,
        // past the last character, does not.
        int offset = txtText.viewToModel(e.getPoint());
        updateHighlight(offset >= 0 && offset < txtText.getText().length());
    }

    void updateHighlight(boolean mouseOver)
    {
        // Acts only when the hover state changes, so moves within the text do not reset the cursor
        // again and again.
        if (this.mouseOver != mouseOver)
        {
            this.mouseOver = mouseOver;
            // The underline and the hand cursor, set on the parent container, apply only in link
            // mode; in edit mode hover is still tracked but the cursor stays default.
            if (mouseOver && !isEnabled())
            {
                addHighlight();
                getParent().setCursor(handCursor);
            }
            else
            {
                removeHighlight();
                getParent().setCursor(defaultCursor);
            }
        }
    }

    void addHighlight()
    {
        // Needs hover, no existing tag and link mode, so at most one underline is present at a
        // time.
        if (mouseOver && highlightTag == null && !isEnabled())
        {
            try
            {
                // The highlight spans the whole label text, and MyHighlight draws under the full
                // string whatever offsets it receives.
                highlightTag = txtText.getHighlighter().addHighlight(0, txtText.getText().length(), new MyHighlight());
                fireHyperlinkUpdate(HyperlinkEvent.EventType.ENTERED);
            }
            catch (BadLocationException e)
            {
            }
        }
    }

    void removeHighlight()
    {
        // The null check makes this a no-op when no underline is shown, so setEnabled(true) can
        // call it unconditionally.
        if (highlightTag != null)
        {
            txtText.getHighlighter().removeHighlight(highlightTag);
            highlightTag = null;
            fireHyperlinkUpdate(HyperlinkEvent.EventType.EXITED);
        }
    }

    public void setText(String text)
    {
        txtText.setText(text != null ? text : "");
    }

    public void setURL(String url)
    {
        txtUrl.setText(url != null ? url : "");
    }

    public String getText()
    {
        return txtText.getText();
    }

    public String getURL()
    {
        return txtUrl.getText();
    }

    public void addHyperlinkListener(HyperlinkListener listener)
    {
        listeners.add(listener);
    }

    public void removeHyperlinkListener(HyperlinkListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Names the two child fields with _text and _url suffixes; the panel's own name is left
     * unchanged because super.setName is not called, and the null checks make a call before the
     * fields exist do nothing.
     */
    public void setName(String name)
    {
        if (txtText != null)
        {
            txtText.setName(name + "_text");
        }
        if (txtUrl != null)
        {
            txtUrl.setName(name + "_url");
        }
    }

    void fireHyperlinkUpdate(HyperlinkEvent.EventType type)
    {
        try
        {
            // Every type except ACTIVATED returns here, so the ENTERED and EXITED events from
            // addHighlight and removeHighlight never reach listeners.
            if (type != HyperlinkEvent.EventType.ACTIVATED)
            {
                return;
            }
            // The URL is parsed from the URL field on each click; text that is not a valid URL
            // throws MalformedURLException, which is printed, and no listener is called.
            HyperlinkEvent e = new HyperlinkEvent(this, type, new URL(getURL()), getText());
            Iterator i = listeners.iterator();
            while (i.hasNext())
            {
                HyperlinkListener listener = (HyperlinkListener) i.next();
                listener.hyperlinkUpdate(e);
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Underline painter that draws one line just below the text baseline, as wide as the whole
     * text.
     */
    class MyHighlight implements Highlighter.HighlightPainter
    {
        public void paint(Graphics g, int startOffset, int endOffset, Shape shape, JTextComponent component)
        {
            Rectangle r = shape.getBounds();
            FontMetrics m = component.getFontMetrics(component.getFont());
            int w = m.stringWidth(component.getText());
            int h = m.getHeight();
            // Centres the font's line height in the highlight bounds, steps down to the baseline
            // and goes one pixel lower; for r.y 0, r.height 20, height 16 and descent 4 this gives
            // 0 + 2 + 16 - 4 + 1 = 15.
            int y = r.y + (r.height - h) / 2 + h - m.getDescent() + 1;
            // Matches the line to the text colour, which in link mode is the blue disabled colour
            // set in the constructor.
            g.setColor(component.isEnabled() ? component.getForeground() : component.getDisabledTextColor());
            g.drawLine(r.x, y, r.x + w, y);
        }
    }

    /**
     * Feeds pointer and focus events on the label field into the hover state.
     */
    class MyMouseListener implements MouseListener, MouseMotionListener, FocusListener
    {
        public void mouseClicked(MouseEvent e)
        {
            // A click fires only while hovering in link mode.
            if (mouseOver && !isEnabled())
            {
                fireHyperlinkUpdate(HyperlinkEvent.EventType.ACTIVATED);
            }
        }

        public void mousePressed(MouseEvent e)
        {
            //nothing to do here
        }

        public void mouseReleased(MouseEvent e)
        {
            //nothing to do here
        }

        public void mouseEntered(MouseEvent e)
        {
            updateHighlight(e);
        }

        public void mouseExited(MouseEvent e)
        {
            // Leaving the field always clears hover and removes any underline.
            updateHighlight(false);
        }

        public void mouseDragged(MouseEvent e)
        {
            //nothing to do here
        }

        public void mouseMoved(MouseEvent e)
        {
            updateHighlight(e);
        }

        public void focusGained(FocusEvent e)
        {
            //nothing to do here
        }

        public void focusLost(FocusEvent e)
        {
            // Losing focus clears hover the same way.
            updateHighlight(false);
        }
    }
}
