/*
 * Text field that can translate its first text through Messages, that maps enabling to
 * editability, and that can paint an icon at its left edge. Action listeners are registered both
 * with Swing and in a local list, so they fire on the normal action event and also through
 * notifyActionListeners.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class RavaTextField extends JTextField {
    private Vector listeners;
    private boolean translate = false;
    private String originalText;
    private Icon icon;

    public RavaTextField() {
        this(null);
    }
    
    public RavaTextField(String s) {
        this(s, 20);
    }
    
    public RavaTextField(int cols) {
        this(null, cols);
    }
    
    public RavaTextField(String s, int cols) {
        this(s,cols,false);        
    }      

    public RavaTextField(String s,boolean translate) {
        this(s, 20,translate);
    }      

    public RavaTextField(String s, int cols, boolean translate) {
        super(s, cols);
        // With translate on, the shown text is Messages.get(s), while originalText keeps the key.
        originalText = s;
        this.translate = translate;
        if (translate)
        {
        	super.setText(Messages.get(s));
        }
        setOpaque(false);
        // Repaints on focus changes so the look redraws for the new focus state.
        addFocusListener(new FocusAdapter()
				{
					public void focusGained(FocusEvent e)
					{
						super.focusGained(e);
						repaint();
					}
					public void focusLost(FocusEvent e)
					{
						super.focusLost(e);
						repaint();
					}
				});
    }
    
    public void setTranslate(boolean b)
    {
    	this.translate = b;
    }
    
    public void setEnabled(boolean b) {
        setEditable(b);
    }
    
    public void addActionListener(ActionListener al) {
        // Registering with the superclass as well means the same listener also gets the field's
        // own action events.
        super.addActionListener(al);
        if (listeners == null) listeners = new Vector();
        listeners.add(al);
    }
    
    public void notifyActionListeners(ActionEvent a) {
        // The argument is ignored, and each listener gets a new event with id 0 and an empty
        // command.
        if (listeners != null) {
            for(int x=0;x<listeners.size();x++) {
                ((ActionListener)listeners.get(x)).actionPerformed(new ActionEvent(this,0,""));
            }
        }
    }

    public void clear() {
        setText("");
    }
    
    public void setIcon(Icon icon)
    {
    	this.icon = icon;
    	if (icon!=null)
    	{
    		Border current = getBorder();
    		// Example: a 16‑pixel‑wide icon gives a 21‑pixel left inset. Each non-null call wraps
    		// the border again and adds to the inset; passing null leaves the border as it is.
    		javax.swing.border.Border empty = new EmptyBorder(0,icon.getIconWidth()+5,0,0);
    		if (current == null){
    			setBorder(empty);
    		}
    		else
    		{
    			setBorder(new CompoundBorder(empty,current));
    		}
    	}
    }
    
    public void paint(Graphics g)
    {
    	if (icon == null)
    	{
    		super.paint(g);
    		return;
    	}
    	// The icon is vertically centred at x=0: a height of 24 and an icon height of 16 give y=4.
    	// It is drawn before super.paint, so the text is drawn over it.
    	icon.paintIcon(this,g,0,(this.getHeight()-icon.getIconHeight())/2);
        super.paint(g);
    }
}
