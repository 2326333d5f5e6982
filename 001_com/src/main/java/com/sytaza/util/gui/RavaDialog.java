/*
 * Dialog whose title is a message key, translated at construction and again on each language
 * change. It registers with the message and look-and-feel registries and repacks after either
 * change.
 */
package com.sytaza.util.gui;

import com.sytaza.util.gui.lnf.LNFListener;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * RavaDialog - implements LNFListener and MessagesListener
 */
public class RavaDialog extends JDialog
		implements MessagesListener,LNFListener {
	
	protected String title;
	
	public RavaDialog(Frame owner,String title,boolean modal) {
		super(owner,Messages.get(title),modal);
		this.title=title;
		Messages.addMessagesListener(this);
		LNFMenu.addLNFListener(this);
	}
	
	@Override
	public void LanguageChanged() {
		setTitle(Messages.get(title));
		pack();
	}
	
	@Override
	public void LNFChanged() {
		SwingUtilities.updateComponentTreeUI(this);
		pack();
	}
	
	/**
	 * Deregisters from both registries only when the dialog is finalized.
	 */
	@Override
	public void finalize() throws Throwable {
		Messages.removeMessagesListener(this);
		LNFMenu.removeLNFListener(this);
		super.finalize();
	}
}
