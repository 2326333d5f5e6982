/*
 * Radio button whose text is a message key translated through Messages, re-translated on each
 * LanguageChanged call and unregistered from Messages when finalized.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import javax.swing.JRadioButton;

public class RavaRadioButton extends JRadioButton implements MessagesListener {
	String s;

	/** Creates a new instance of RavaRadioButton */
	public RavaRadioButton(String s, boolean b) {
		super(Messages.get(s), b);
		setOpaque(false);
		this.s = s;
		Messages.addMessagesListener(this);
	}

	public void LanguageChanged() {
		setText(Messages.get(s));
	}

	@Override
	public void finalize() throws Throwable {
		Messages.removeMessagesListener(this);
		super.finalize();
	}
}
