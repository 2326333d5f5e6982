package com.sytaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.framework.server.ExampleServer.Gui;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaComboBox;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaURLField;
import com.sytaza.util.gui.calendar.MonthComponent;
import com.sytaza.util.gui.lnf.EvoLNF;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.gui.lnf.evo.EvoPanelUI;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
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

	/**
	 * A date field's calendar, as the search criteria show it: a click on a week number picks no day,
	 * the next month after Jan 31 is February, and the next year after Feb 29 keeps February.
	 */
	@Test
	public void calendarPicksTheMonthShown() throws Exception
	{
		Messages.initMessages(LNFMenu.class.getResource("/lang/"));
		RavaDateRange field = new RavaDateRange("2024-01-31");
		JFrame frame = new JFrame();
		frame.add(field);
		frame.pack();
		frame.setVisible(true);
		try
		{
			MonthComponent mc = calendar(field);
			Gui.click(mc, 5, mc.getHeight() / 2);
			assertEquals("2024-1-31", field.getFromIsoText());
			Gui.click(mc, mc.getWidth() - 5, 30);
			Gui.click(Gui.find(SwingUtilities.getWindowAncestor(mc), RavaButton.class, null));
			assertEquals("2024-2-29", field.getFromIsoText());
			mc = calendar(field);
			Gui.click(mc, mc.getWidth() * 3 / 5, 5);
			Gui.click(Gui.find(SwingUtilities.getWindowAncestor(mc), RavaButton.class, null));
			assertEquals("2025-2-28", field.getFromIsoText());
		}
		finally
		{
			frame.dispose();
		}
	}

	/** a link field switched to its link form and back: the text takes the whole width, then shares it with the URL again */
	@Test
	public void linkFieldLaidOutWhenSwitched() throws Exception
	{
		RavaURLField field = new RavaURLField("Link", "http://link");
		JFrame frame = new JFrame();
		frame.add(field);
		frame.pack();
		frame.setVisible(true);
		try
		{
			JTextField text = Gui.find(field, JTextField.class, null);
			SwingUtilities.invokeAndWait(() -> field.setEnabled(false));
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(field.getWidth(), text.getWidth());
			SwingUtilities.invokeAndWait(() -> field.setEnabled(true));
			SwingUtilities.invokeAndWait(() -> {});
			assertTrue(text.getWidth() < field.getWidth());
		}
		finally
		{
			frame.dispose();
		}
	}

	/** a combo emptied and filled anew by the program: its search window lists and finds the new items */
	@Test
	public void refilledComboSearchesItsNewItems() throws Exception
	{
		Messages.initMessages(LNFMenu.class.getResource("/lang/"));
		RavaComboBox combo = new RavaComboBox("...", new Object[] {"a", "b"}, true);
		JFrame frame = new JFrame();
		frame.add(combo);
		frame.pack();
		frame.setVisible(true);
		Window search = null;
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				combo.removeAllItems();
				combo.addItem("x");
				combo.addItem("y");
			});
			Gui.click(combo.rb);
			JTextField tf = Gui.await(JTextField.class, null);
			search = SwingUtilities.getWindowAncestor(tf);
			SwingUtilities.invokeAndWait(() -> tf.replaceSelection("y"));
			assertEquals(1, Gui.find(search, JList.class, null).getModel().getSize());
			SwingUtilities.invokeAndWait(() -> tf.postActionEvent());
			assertEquals("y", combo.getSelectedItem());
		}
		finally
		{
			if (search != null)
				search.dispose();
			frame.dispose();
		}
	}

	/** the window the program opens, active with no window of its own before it, is the one messages open over */
	@Test
	public void frameActivatedFromOutsideIsTheDefault() throws Exception
	{
		RavaFrame frame = new RavaFrame("");
		try
		{
			for (int i = 0; i < 100 && !frame.isActive(); i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {});
			assertSame(frame, RavaFrame.getDefaultFrame());
		}
		finally
		{
			frame.dispose();
		}
	}

	/** the calendar the field's button opens, drawn */
	private static MonthComponent calendar(RavaDateRange field) throws Exception
	{
		Gui.click(Gui.find(field, RavaButton.class, null));
		MonthComponent mc = Gui.await(MonthComponent.class, null);
		SwingUtilities.invokeAndWait(() -> mc.paintImmediately(0, 0, mc.getWidth(), mc.getHeight()));
		return mc;
	}
}
