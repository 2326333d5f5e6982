/*
 * Swing Action whose display name is the Messages translation of a key and is refreshed on each
 * language change, because every instance registers itself as a MessagesListener. An icon is found
 * by looking up the key plus ".image". Triggering the action forwards the event to one optional
 * ActionListener. Enabling or disabling it also updates an optional follower component.
 */
package com.sytaza.util.gui;

import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class RavaAction extends AbstractAction implements MessagesListener 
{
	/**
	 * Untranslated message key; the visible name is always derived from it.
	 */
	String s;
	ActionListener listener; 
	public JComponent follower;
	private Component component;
	public RavaAction(String s, Component c) { this(s, getImage(s), c); }
	public RavaAction(String s){ this(s, getImage(s)); }
	public RavaAction(String s, Icon ic){ this(s, ic, null); }
	public RavaAction(String s, Icon ic, Component c) 
	{ 
		super(Messages.get(s), ic);
		this.s = s; 
		this.component = c;
		// This registration is undone only in finalize.
		Messages.addMessagesListener(this); 
	}
	public String getLastListenerName() { return RavaPopupMenu.listenerName; }
	public void setName(String s) { this.s = s; putValue(Action.NAME, Messages.get(s)); }
	public String getString() { return s; }
	public void LanguageChanged() { putValue(Action.NAME, Messages.get(s)); }
	public void finalize() throws Throwable { Messages.removeMessagesListener(this); super.finalize(); }
	public void actionPerformed(ActionEvent e) { if(listener != null){ listener.actionPerformed(e); } }
	public void setActionListener(ActionListener listener) { this.listener = listener; }
	public void setEnabled(boolean b) { super.setEnabled(b); if(follower != null){ follower.setEnabled(b); } }
	public Component getComponent() { return component; }
	/**
	 * Expects a non-null component, because its class is inspected; when it is a button, this
	 * action becomes its listener so clicks reach actionPerformed.
	 */
	public void setComponent(Component component) 
	{ 
		this.component = component; 
		if(AbstractButton.class.isAssignableFrom(component.getClass()))
		{
			((AbstractButton)component).addActionListener(this);
		}
	}
	/**
	 * Looks up key + ".image" without the second-argument behaviour of Messages.get; a result
	 * equal to the property name counts as no entry and gives null, as does a null or empty key.
	 * Example: key "save" reads "save.image".
	 */
	private static ImageIcon getImage(String s)
	{
		if(s == null || s.length() == 0){ return null; }
		String propertyName = s + ".image";
		String imageName = Messages.get(propertyName, false);
		if (!propertyName.equals(imageName))
		{
			return RavaImage.getImageIcon(imageName);
		}
		return null;
	}
}
