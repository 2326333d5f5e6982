/*
 * Radio menu item that shows the translation of a message key, keeps the key for getOriginalText,
 * follows language changes through Messages and tracks whether the mouse is over it.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JRadioButtonMenuItem;

/**
 * Standard-Radio Button that supports multiple languages
 * and stores its original text
 */
public class RavaRadioButtonMenuItem extends JRadioButtonMenuItem implements MessagesListener {
	String s;
	private boolean mouseOver = false;
	private String overlayInfo;

	public RavaRadioButtonMenuItem(String text) {
		super(Messages.get(text));
		s = text;
		Messages.addMessagesListener(this);
		// Only this constructor adds the hover listener, so items made with the two-argument
		// constructor always report isMouseOver as false.
		addMouseListener(new MyMouseListener());
	}

	public String getOriginalText() {
		return s;
	}

	public RavaRadioButtonMenuItem(String text, boolean selected) {
		super(Messages.get(text), selected);
		s = text;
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

	public boolean isMouseOver() {
		return mouseOver;
	}

	/**
	 * Sets the hover flag on enter and exit and repaints so any hover drawing updates at once.
	 */
	private class MyMouseListener extends MouseAdapter {
		public MyMouseListener() {
			super();
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			mouseOver = true;
			repaint();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			mouseOver = false;
			repaint();
		}
	}
}
