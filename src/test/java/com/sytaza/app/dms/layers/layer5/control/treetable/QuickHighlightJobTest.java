package com.sytaza.app.dms.layers.layer5.control.treetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.components.QuickSearchPanel;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.GridView;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.ExampleServer.Gui;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.RavaCheckBoxMenuItem;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs "quick highlight" (rows loaded from the server into a tree table, text typed into its QuickSearchPanel) and "relation filter". */
public class QuickHighlightJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static int[] keys;

	@BeforeClass
	public static void start() throws Exception
	{
		keys = new int[] { client.newDocument("alphaqh.txt"), client.newDocument("betaqh.txt") };
		client.app.messages = new MessagesController(client.app, new SwingMessagesFactory(client.app)); // as DefaultSearch, for the tree table's log lines
	}

	@Test(timeout = 60000)
	public void typeSelectsMatchingRow() throws Exception
	{
		RavaRavaDataData all = (RavaRavaDataData)client.app.layer.layer4.getDocumentModule().convert(client.app.session,
			ConversionSource.getFileInstance(DotList.arrayToList(new String[] { "gridview.xml", "gridview.xml" })),
			new ConversionParameters(6)).getData();
		GridView.setDefaultRRDD((RavaRavaDataData)all.get("gridview.xml"));

		final TreeTableWrapper w = ExampleServer.Gui.resultTable(client.app);
		w.getTreeTableMediator().setGridView("GridView_Default");
		w.getTreeTableMediator().loadInitial(keys);
		assertEquals(2, w.getRowCount());

		final QuickSearchPanel qsp = new QuickSearchPanel(w);
		final AtomicInteger fired = new AtomicInteger();
		qsp.addActionListener(e -> fired.incrementAndGet());
		JTextField tf = null;
		for (Component c : qsp.getComponents())
			if (c instanceof JTextField)
				tf = (JTextField)c;
		final JTextField field = tf;
		SwingUtilities.invokeAndWait(() -> field.setText("b"));
		assertNull(qsp.getCriteria()); // one character: no search yet
		SwingUtilities.invokeAndWait(() -> field.setText("BETAqh"));
		assertEquals("BETAqh", qsp.getCriteria());
		assertArrayEquals(new int[] { 1 }, w.getSelectedRowIndices());
		assertTrue(fired.get() > 0); // listeners (the tree table repaint) told after each search
	}

	/** Job "relation filter": in the main window the user hides a link type (DocumentModule.getPossibleLinkTypes) from the tab's filter button menu, then clears the filters. */
	@Test(timeout = 90000)
	public void toggleRelationFilter() throws Exception
	{
		MainFrame mf = Gui.mainFrame(client.app);
		SwingUtilities.invokeAndWait(() -> { Gui.window(mf).setSize(1400, 800); Gui.window(mf).validate(); });
		TreeTableMediator mediator = mf.getWorkSpace(mf.getActiveWorkspaceName()).getTreeTableMediator();
		AbstractButton filter = Gui.find(Gui.window(mf), AbstractButton.class, "GuiFra_LinkFilters");
		JPopupMenu menu = open(filter);
		RavaCheckBoxMenuItem type = Gui.find(menu, RavaCheckBoxMenuItem.class, null); // the first link type, shown
		int types = menu.getComponentCount() - 2; // clear entry, separator, one entry per link type
		assertTrue(types > 0 && type.isChecked());
		String name = type.getText();
		Gui.click(type);
		assertEquals(types - 1, mediator.getClassFilterKeys().size());
		assertEquals(Messages.get("GuiFra_LinkFiltersActive"), filter.getText());
		assertFalse(Gui.find(open(filter), RavaCheckBoxMenuItem.class, name).isChecked());
		Gui.click(Gui.await(JMenuItem.class, "TreeTable_ClearFilters"));
		assertEquals(types, mediator.getClassFilterKeys().size());
		assertEquals(Messages.get("GuiFra_LinkFilters"), filter.getText());
		assertTrue(Gui.find(open(filter), RavaCheckBoxMenuItem.class, name).isChecked());
	}

	/** Job "relation filter": the user hides every link type one after another, so all are shown again, then hides the first one. */
	@Test(timeout = 90000)
	public void hideOneAfterHidingEveryLinkType() throws Exception
	{
		MainFrame mf = Gui.mainFrame(client.app);
		SwingUtilities.invokeAndWait(() -> { Gui.window(mf).setSize(1400, 800); Gui.window(mf).validate(); });
		TreeTableMediator mediator = mf.getWorkSpace(mf.getActiveWorkspaceName()).getTreeTableMediator();
		AbstractButton filter = Gui.find(Gui.window(mf), AbstractButton.class, "GuiFra_LinkFilters");
		JPopupMenu menu = open(filter);
		int types = menu.getComponentCount() - 2;
		String first = null;
		for (int i = 0; i < types; i++, menu = open(filter))
			for (Component c : menu.getComponents())
				if (c instanceof RavaCheckBoxMenuItem && ((RavaCheckBoxMenuItem)c).isChecked())
				{
					if (first == null)
						first = ((RavaCheckBoxMenuItem)c).getText();
					Gui.click((RavaCheckBoxMenuItem)c); // hides the first type still shown
					break;
				}
		assertEquals(Messages.get("GuiFra_LinkFilters"), filter.getText()); // none left to hide: all shown again
		RavaCheckBoxMenuItem type = Gui.find(menu, RavaCheckBoxMenuItem.class, first);
		assertTrue(type.isChecked());
		Gui.click(type);
		assertEquals(types - 1, mediator.getClassFilterKeys().size());
		assertEquals(Messages.get("GuiFra_LinkFiltersActive"), filter.getText());
		assertFalse(Gui.find(open(filter), RavaCheckBoxMenuItem.class, first).isChecked());
		Gui.click(Gui.await(JMenuItem.class, "TreeTable_ClearFilters"));
	}

	/** the user presses the filter button: the menu it opens */
	private static JPopupMenu open(AbstractButton filter) throws Exception
	{
		Gui.click(filter);
		return (JPopupMenu)SwingUtilities.getAncestorOfClass(JPopupMenu.class, Gui.await(JMenuItem.class, "TreeTable_ClearFilters"));
	}
}
