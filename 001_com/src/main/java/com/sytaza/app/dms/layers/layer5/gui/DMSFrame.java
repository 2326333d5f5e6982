package com.sytaza.app.dms.layers.layer5.gui;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.language.Messages;

/**
 * An extended frame with the SOLRIVEX title prefix and a localized title.
 */
public class DMSFrame extends RavaFrame{
	private boolean readyToShow=false;
	protected Application application;
	protected String title;
	
	public static String titlePrefix="SOLRIVEX - ";

	public DMSFrame(String title, Application app){
		// Delegates with priority 0.
		this(title, app,0);
	}
	
	public DMSFrame(String title, Application app, int prior){
		super(Messages.get(titlePrefix)+Messages.get(title), false, prior);
		application=app;
		// The untranslated key is kept so languageChanged can translate it again in the new
		// language.
		this.title=title;
	}

	public void closingTime(){
		super.closingTime();
	}

	public void setVisible(boolean b){
		if (b){
			readyToShow=true;
			super.setVisible(true);
		} else {
			super.setVisible(false);
			readyToShow=false;
		}
	}

	public void languageChanged(){
		// Rebuilt with the translated titlePrefix, as in the constructor.
		setTitle(Messages.get(titlePrefix)+Messages.get(title));
	}
  
}
