/*
 * Button model whose setEnabled can skip the change event.
 */
package com.sytaza.util.gui;

import javax.swing.DefaultButtonModel;

public class RavaButtonModel extends DefaultButtonModel 
{
	
	public void setEnabled(boolean b)
	{
		setEnabled(b, true);
	}

	/**
	 * Returns early when the state already matches, so no event fires. Disabling also clears the
	 * armed and pressed bits.
	 */
	public void setEnabled(boolean b, boolean fireEvent)
	{
		if(isEnabled() == b)
		{
	    	return;
		}
		
	    if(b == true)
	    {
	    	stateMask |= ENABLED;
	    }
	    else
	    {
	    	stateMask &= ~ENABLED;
	    	stateMask &= ~ARMED;
	    	stateMask &= ~PRESSED;
	    }
	
	    if(fireEvent)
	    {
	    	fireStateChanged();
	    }
	}
}
