/*
 * Drives a SearchCountPanel with no window. After loading the message texts, it starts a search,
 * reports a count of 2 and clicks every button on the panel. It then expects exactly one
 * search_stopped event and a single label showing the count reached.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import static org.junit.Assert.assertEquals;

import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Stop: the search count's stop button ends the search and the panel shows the count reached. */
public class SearchCountPanelTest
{
	@Test
	public void stopShowsCountReached() throws Exception
	{
		// The message path is relative to the working directory, so this only finds the texts when
		// run from the directory holding 001_com.
		Messages.initMessages(new File("001_com/src/main/resources/lang/").toURI().toURL());
		SearchCountPanel panel = new SearchCountPanel();
		List<String> heard = new ArrayList<String>();
		panel.addRavaActionListener((name, rd) -> heard.add(name));
		panel.ravaActionPerformed("search_started", null);
		panel.startCounting();
		panel.ravaActionPerformed("object_count_changed", new RavaIntegerData("count", 2));
		for (Component c : panel.getComponents())
			if (c instanceof RavaButton) ((RavaButton) c).doClick();
		assertEquals("[search_stopped]", heard.toString());
		assertEquals(1, panel.getComponentCount());
		assertEquals("Count 2", ((RavaLabel) panel.getComponent(0)).getText());
	}
}
