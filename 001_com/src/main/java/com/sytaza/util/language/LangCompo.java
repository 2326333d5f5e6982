package com.sytaza.util.language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;

/**
 * Language selector (combo box). 
 */
 
public class LangCompo extends JComboBox implements MessagesListener {

	protected Vector langs = new Vector(); // All available languages.
	protected boolean noChange = false; // Suppresses language changes while the selection is updated programmatically.
	
	public LangCompo() {
		String languages = "default";
		String l2 = Messages.getLanguageList();
		if(l2 != null && l2.length() > 1 && !l2.equals("list")) languages = l2;
		StringTokenizer st = new StringTokenizer(languages, ",");
		while(st.hasMoreTokens()) langs.addElement(st.nextToken());
		ButtonGroup group = new ButtonGroup();
		MyActionListener myListener = new MyActionListener();
		for(int i=0; i<langs.size(); i++) {
			// Items wrap the language key, so the box shows the description while
			// getSelectedLanguage still returns the key.
			addItem(new MyRavaString(langs.elementAt(i).toString()));
		}
		addActionListener(myListener);
		Messages.addMessagesListener(this);
		// Selects the entry for the language that is active now.
		changeVisible();
	}
	
	/**
	 * This variant adds no action listener and registers no MessagesListener, so choosing an entry
	 * never changes the language and the box does not follow later changes; doesChange does not
	 * affect this.
	 */
	public LangCompo(boolean doesChange) {
		String languages = "default";
		String l2 = Messages.getLanguageList();
		if(l2 != null && l2.length() > 1 && !l2.equals("list")) languages = l2;
		StringTokenizer st = new StringTokenizer(languages, ",");
		while(st.hasMoreTokens()) langs.addElement(st.nextToken());
		ButtonGroup group = new ButtonGroup();
		for(int i=0; i<langs.size(); i++) {
			addItem(new MyRavaString(langs.elementAt(i).toString()));
		}
		changeVisible();
	}
	
	/**
	 * Gives languages real name (not "default").
	 *
	 * @return Language name
	 */
	private static String stringFix(String s) {
		// "default" is shown as "English" instead of being looked up in languages.properties.
		if(s.equals("default")) return "English";
		return Messages.getLanguageDescr(s);
	}
	
	/**
	 * Returns language, that is currently shown. Like "default" or "fi".
	 *
	 * @return Language, that is currently shown
	 */
	public String getSelectedLanguage() {
		// Assumes an entry is selected; an empty box has no selection and the cast is then on
		// null.
		return ((MyRavaString)getSelectedItem()).s;
	}

	private class MyRavaString {
		String s;
		
		public MyRavaString(String s) {
			this.s = s;
		}
		
		public String toString() {
			return stringFix(s);
		}
	}
	
	/**
	 * With this you can change component. But don't change actual language.
	 *
	 * Changes to language like s. 
	 * 
	 * @param s Language to change
	 */
	public void changeVisible(String s) {
		// setSelectedIndex fires an action event; noChange keeps MyActionListener from calling
		// setLanguage back.
		noChange = true;
		MyRavaString rs = new MyRavaString(s);
		int items = getItemCount();
		for(int i=0; i<items; i++) {
			Object o = getItemAt(i);
			// Matches by displayed description, not by key, so keys sharing a description select
			// the last of them.
			if(o != null && o.toString().equals(rs.toString()))
				setSelectedIndex(i);
		}
		noChange = false;
	}
	
	/**
	 * Update component to correspond actual language value.
	 */
	protected void changeVisible() {
		noChange = true;
		MyRavaString rs = new MyRavaString(Messages.getLanguage());
		int items = getItemCount();
		for(int i=0; i<items; i++) {
			Object o = getItemAt(i);
			if(o != null && o.toString().equals(rs.toString()))
				setSelectedIndex(i);
		}
		noChange = false;
	}

	/**
	 * Changes language (calls Messages.setLanguage(String) ) to the
	 * selected one.
	 */
	class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object item = getSelectedItem();
			// Skips events caused by changeVisible, which would otherwise set the language again
			// from inside a language change.
			if(!noChange && item instanceof MyRavaString) Messages.setLanguage(((MyRavaString)item).s);
		}
	}

	/**
	 * Updates component after language changes.
	 */
	public void LanguageChanged() {
		changeVisible();
	}

}
