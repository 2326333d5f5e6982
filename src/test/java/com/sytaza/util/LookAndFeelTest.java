package com.sytaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaHighlightPanel;
import com.sytaza.util.gui.RavaVerticalPanel;
import com.sytaza.util.gui.lnf.evo.EvoPanelUI;
import com.sytaza.util.gui.lnf.evo9.Evo9PanelUI;

import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * G5: the look and feels every window uses, and the component members the windows call.
 */
public class LookAndFeelTest
{
	private LookAndFeel old;

	@Before
	public void keep()
	{
		old = UIManager.getLookAndFeel();
	}

	@After
	public void restore() throws Exception
	{
		UIManager.setLookAndFeel(old);
	}

	@Test
	public void panelsGetTheirDelegateUnderBothLookAndFeels() throws Exception
	{
		UIManager.setLookAndFeel("com.sytaza.util.gui.lnf.EvoLNF");
		assertTrue(new JPanel().getUI() instanceof EvoPanelUI);
		UIManager.setLookAndFeel("com.sytaza.util.gui.lnf.Evo9LNF");
		RavaVerticalPanel rvp = new RavaHighlightPanel("t");
		assertTrue(rvp.getUI() instanceof Evo9PanelUI);
		rvp.widthLock = true;
		assertTrue(rvp.getScrollableTracksViewportWidth());
	}

	@Test
	public void buttonChangeTextSetsTheShownText()
	{
		RavaButton b = new RavaButton("Old_Key");
		b.changeText("New_Key");
		assertEquals("New_Key", b.getText());
		b.LanguageChanged();
		assertEquals("New_Key", b.getText());
	}
}
