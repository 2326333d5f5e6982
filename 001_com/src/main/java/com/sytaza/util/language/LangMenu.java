package com.sytaza.util.language;

import com.sytaza.util.gui.RavaMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

/**
 * Language menu. 
 */

public class LangMenu extends RavaMenu implements MessagesListener {

	protected Vector langs = new Vector(); // All available languages.
	boolean myEvent = false; // Set while the selection is updated programmatically.
	
	public LangMenu() {
		this(true);
	}
	
	/**
	 * @param makeMenu whether the radio button items are created
	 */
	public LangMenu(boolean makeMenu) {
		// The title is a message tag, not display text.
		super("LanMen_Language");
		// get the languages from a comma separated string:
		String languages = "default";
		String l2 = Messages.getLanguageList();
		// A missing list, a single character or the literal "list" falls back to the one entry
		// "default".
		if(l2!=null && l2.length()>1 && !l2.equals("list")) languages = l2;
		StringTokenizer st = new StringTokenizer(languages, ",");
		while(st.hasMoreTokens()) langs.addElement(st.nextToken());

		if(makeMenu) {
			ButtonGroup group = new ButtonGroup();
			RadioListener myListener = new RadioListener();
			for(int i=0; i<langs.size(); i++) {
				MyRavaRadioButtonMenuItem rrbm = new MyRavaRadioButtonMenuItem(langs.elementAt(i).toString());
				// The action command carries the language key that RadioListener passes to
				// setLanguage; the label shows only the description.
				rrbm.setActionCommand(langs.elementAt(i).toString());
				group.add(rrbm);
				rrbm.addActionListener(myListener);
				add(rrbm);
			}
			Messages.addMessagesListener(this); 	// keeps the radio-set in sync when the language changes
			LanguageChanged(); 						// selects the current language
		}
	}
	
	public void LanguageChanged() {
		String language = Messages.getLanguage();
		// Menu item i is taken to match langs entry i, so no other items may be added before the
		// radio items.
		for(int i=0; i<langs.size(); i++) {
			// Compares keys, unlike LangCompo, which compares descriptions.
			if(language.equals(""+langs.elementAt(i))) {
				// RadioListener ignores actions while myEvent is set, so selecting here does not
				// set the language again.
				myEvent = true;
				MyRavaRadioButtonMenuItem m = (MyRavaRadioButtonMenuItem)getItem(i);
				if(m!=null) m.setSelected(true);
				myEvent = false;
				break;
			}
		}
	}
	
	public Vector getLanguages() {
		return langs;
	}

	/**
	 * Gives languages real name.
	 *
	 * @return Language name
	 */
	private static String stringFix(String s) {
		return Messages.getLanguageDescr(s);
	}
	
	/**
	 * Each item registers itself so its label is reloaded as a description in the new language.
	 */
	private class MyRavaRadioButtonMenuItem extends JRadioButtonMenuItem implements MessagesListener {
		private String s;
		
		public MyRavaRadioButtonMenuItem(String s) {
			super(stringFix(s));
			this.s = s;
			Messages.addMessagesListener(this);
		}

		public void LanguageChanged() {
			setText(Messages.getLanguageDescr(s));
		}

		public void finalize() throws Throwable {
			// Listeners are held weakly by Messages; this removes the entry once the item is
			// collected.
			Messages.removeMessagesListener(this);
			super.finalize();
		}
		
		public void actionPerformed(ActionEvent e) {
			if(!myEvent) setSelected(true);
		}
	}

	/**
	 * Changes language (calls Messages.setLanguage(String) ) to the
	 * selected one.
	 */	
	class RadioListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(!myEvent) Messages.setLanguage(e.getActionCommand());
		}
	}

}
