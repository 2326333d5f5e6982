package com.sytaza.util.gui;

import javax.swing.JToolTip;

/**
 * Tool tip that shows each line of its text on a line of its own.
 */
public class RavaMultiLineToolTip extends JToolTip {
	public RavaMultiLineToolTip() {
		super();
	}

	public void setTipText(String tipText) {
		if (tipText != null && tipText.indexOf("\n") >= 0 && !tipText.startsWith("<html>")) {
			tipText = RavaLabel.htmlWrap(tipText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		super.setTipText(tipText);
	}
}
