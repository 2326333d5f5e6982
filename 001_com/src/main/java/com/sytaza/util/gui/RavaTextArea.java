/*
 * Extends JTextArea so that enabling maps to editability, adds a setter that joins an array with a
 * delimiter, and keeps a lazily created action listener list that callers trigger by hand.
 */
package com.sytaza.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JTextArea;

public class RavaTextArea extends javax.swing.JTextArea
{
	private ArrayList<ActionListener> listeners;
	
    public RavaTextArea()
    {
    	super();
    }
    public RavaTextArea(String s)
    {
        super(s);
    }
    public RavaTextArea(String s,int rows,int cols)
    {
    	super(s,rows,cols);
    }
    
    public void setEnabled(boolean b)
    {
        setEditable(b);
    }

    /**
     * Example: {"a","b","c"} with ',' gives "a,b,c"; a null array gives "".
     */
    public void setText(String[] s, char delimiter)
    {
        StringBuffer sb = new StringBuffer("");
        for(int x=0;s!=null && x<s.length;x++)
        {
            sb.append(s[x]);
            if (x+1<s.length)
            {
                sb.append(delimiter);
            }
        }
        super.setText(sb.toString());
    }

    public void addActionListener(ActionListener al)
    {
    	if (listeners == null) listeners = new ArrayList<ActionListener>();
    	listeners.add(al);
    }
    
    public void notifyActionListeners(ActionEvent a)
    {
    	if (listeners != null)
    	{
    		for (ActionListener al: listeners)
    		{ 
    			// The argument is ignored, and each listener gets a fresh event with this source,
    			// id 0 and an empty command.
    			al.actionPerformed(new ActionEvent(this, 0, ""));
    		}
    	}
    	
    }
}
