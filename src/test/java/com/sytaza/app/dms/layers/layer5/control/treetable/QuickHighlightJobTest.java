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
import com.sytaza.app.dms.layers.layer5.gui.components.RelationFilterPanel;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.GridView;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.DynamicMenuProvider;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaSelect2;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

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

	/** Job "relation filter": RelationFilterPanel's menu (link types from DocumentModule.getPossibleLinkTypes) hides a link type in the mediator. */
	@Test(timeout = 60000)
	public void toggleRelationFilter() throws Exception
	{
		TreeTableWrapper w = ExampleServer.Gui.resultTable(client.app);
		RelationFilterPanel rfp = new RelationFilterPanel(client.app, w.getTreeTableMediator());
		// the filter button's popup listener -> its menu -> the RavaSelect2 the menu provider answers
		Field bf = RelationFilterPanel.class.getDeclaredField("filterButt");
		bf.setAccessible(true);
		RavaSelect2 rs2 = null;
		for (MouseListener ml : ((Component)bf.get(rfp)).getMouseListeners())
			if (ml.getClass().getName().endsWith("RavaPopupMenu$PopupListener"))
			{
				Field outer = ml.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				rs2 = ((RavaPopupMenu)outer.get(ml)).myRavaSelect;
			}
		Field df = RavaSelect2.class.getDeclaredField("dynamicProvider");
		df.setAccessible(true);
		DynamicMenuProvider menu = (DynamicMenuProvider)df.get(rs2);
		RavaRavaDataData items = menu.getMenuRRDD(null, null);
		assertTrue(items.size() > 2); // clear entry, separator, one entry per link type
		RavaData first = items.get(2);
		assertTrue(((RavaBooleanData)first).getValue(false));

		Method m = RavaSelect2.class.getDeclaredMethod("notifyRavaActionListener", String.class, RavaData.class);
		m.setAccessible(true);
		m.invoke(rs2, "toggle_filter", first);
		assertFalse(((RavaBooleanData)menu.getMenuRRDD(null, null).get(2)).getValue(true));
		assertEquals(items.size() - 3, w.getTreeTableMediator().getClassFilterKeys().size());
		m.invoke(rs2, "TreeTable_ClearFilters", null);
		assertTrue(((RavaBooleanData)menu.getMenuRRDD(null, null).get(2)).getValue(false));
	}
}
