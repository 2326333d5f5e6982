package com.sytaza.util.gui;

import javax.swing.JPasswordField;

/**
 * Extends the JPasswordField
 */
public class RavaPasswordField extends JPasswordField {

	/** Creates a new field */
	public RavaPasswordField() {
		super();
	}

	/** Creates a new field with password */
	public RavaPasswordField(String pass) {
		super(pass);
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
	}

	public void setEchoChar(char c) {
		super.setEchoChar(c);
	}

	/**
	 * Uses only the first character of s; a null or empty string leaves the echo char unchanged.
	 */
	public void setEchoChar(String s) {
		char[] c;
		if (s!=null) {
			c = s.toCharArray();
			if (c.length>0) {
				setEchoChar(c[0]);
			}
		}
	}

	/** returns the contained password as string; it is not hashed */
	public String getHashedValue() {
		return new String(getPassword());
	}

}
