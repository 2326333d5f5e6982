package com.sytaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.util.gui.lnf.EvoLNF;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.gui.lnf.evo.EvoPanelUI;
import com.sytaza.util.language.Messages;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/**
 * The look and feel a user picks in the Options menu's list "Look & feel" (EvoLNF) draws the
 * windows' panels; Evo9LNF, which the client sets at login, every search client test takes.
 */
public class LookAndFeelTest
{
	private LookAndFeel old = UIManager.getLookAndFeel();

	@After
	public void restore() throws Exception
	{
		UIManager.setLookAndFeel(old);
	}

	@Test
	public void pickedLookAndFeelDrawsThePanels() throws Exception
	{
		Messages.initMessages(LNFMenu.class.getResource("/lang/"));
		LNFMenu menu = new LNFMenu();
		assertEquals("Look & feel", menu.getText());
		for (Component c : menu.getMenuComponents())
			if (c instanceof AbstractButton && EvoLNF.class.getName().equals(((AbstractButton)c).getActionCommand()))
				((AbstractButton)c).doClick();
		assertTrue(new JPanel().getUI() instanceof EvoPanelUI);
	}
}
