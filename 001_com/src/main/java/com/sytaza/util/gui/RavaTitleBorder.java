/*
 * Title border whose text comes from a Messages key, with optional arguments. Each constructor
 * registers with Messages so that LanguageChanged can look the title up again, and finalize
 * deregisters it.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class RavaTitleBorder extends TitledBorder implements MessagesListener {

	/**
	 * The key stays untranslated so the title can be looked up again on each language change.
	 */
	String s;
	Object[] o;
	
	public RavaTitleBorder(Border border, String s)
	{
		super(border, Messages.get(s));
		this.s = s;
		Messages.addMessagesListener(this);
		
	}
	
	public RavaTitleBorder(Border border, String s, int titleJustification, int titlePosition)
	{
		super(border, Messages.get(s), titleJustification, titlePosition);
		this.s = s;
		Messages.addMessagesListener(this);		
	}

	public RavaTitleBorder(Border border, String s, int titleJustification, int titlePosition, Font titleFont)
	{
		super(border, Messages.get(s), titleJustification, titlePosition, titleFont);
		this.s = s;
		Messages.addMessagesListener(this);		
	}
	
	public RavaTitleBorder(Border border, String s, int titleJustification, int titlePosition, Font titleFont, Color titleColor)
	{
		super(border, Messages.get(s), titleJustification, titlePosition, titleFont, titleColor);	
		this.s = s;
		Messages.addMessagesListener(this);		
	}
	
	public RavaTitleBorder(String s)
	{
		super(Messages.get(s));
		this.s = s;
		Messages.addMessagesListener(this);		
	}	
	
	public RavaTitleBorder(String s, Object[] o)
	{
		super(Messages.get(s,o));
		this.s = s;
		this.o = o;
		Messages.addMessagesListener(this);		
	}

	public void LanguageChanged() {
		
		// Uses the argument form only when arguments were given, matching the constructor that set
		// the title.
		setTitle((o != null ? Messages.get(s,o) : Messages.get(s)));
		
	}
    //Stops listening for language changes
    public void finalize() throws Throwable
    {
    	Messages.removeMessagesListener(this);
        super.finalize();
    }
}
