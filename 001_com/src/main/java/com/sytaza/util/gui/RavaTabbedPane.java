/*
 * Translates the tab titles of a JTabbedPane through Messages and retitles them when the language
 * changes. addTab stores each title key in vec at the tab's index, and LanguageChanged looks each
 * key up again by that index. The pane registers itself as a MessagesListener on construction and
 * unregisters in finalize or disposeNow.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;
import com.sytaza.util.simple.Disposable;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * This class provides the multilingual part from JTabbedPane.
 */
public class RavaTabbedPane extends JTabbedPane implements MessagesListener, Disposable {
	private Vector vec = new Vector();
	
	public RavaTabbedPane() {
		Messages.addMessagesListener(this);
	}

	
	public void addTab(String s, Component o) {
		super.addTab(Messages.get(s), o);
		vec.addElement(s);
	}

	
	public Component add(String s, Component o) {
		super.add(s, o);
		return o;
	}

	
	public void LanguageChanged() {
		for (int i = 0; i < vec.size(); i++)
			setTitleAt(i, Messages.get(vec.elementAt(i).toString()));
	}

	
	public void replaceTab(String name, Component c) {
		String s = Messages.get(name);
		for (int x = 0; x < super.getTabCount(); x++) {
			// Finds the tab by its translated title, ignoring case, and replaces only the first
			// match.
			if (super.getTitleAt(x).equalsIgnoreCase(s)) {
				super.setComponentAt(x, c);
				// the tab keeps its title key
				vec.set(x, name);
				break;
			}
		}
	}
	
	public void finalize() throws Throwable {
		Messages.removeMessagesListener(this);
		super.finalize();
	}
	
	/**
	 * After this call vec is null, so the pane must not be used again.
	 */
	public void disposeNow() {
		try {
			Messages.removeMessagesListener(this);
			super.removeAll();
			vec = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
