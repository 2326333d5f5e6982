package com.sytaza.app.dms.layers.layer5.gui.components;

import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.GridView;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.RavaSelect2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Job "grid views": the server's gridview.xml loaded as MainFrame loads it, chosen and reset in the GridViewPanel menu. */
public class GridViewJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static Application app;

	@BeforeClass
	public static void start() throws Exception
	{
		app = client.app;
	}

	/** The menu entry the user clicks: GridViewPanel's menu hands its item name to the panel's listener. */
	private static void choose(GridViewPanel panel, String item) throws Exception
	{
		Field f = GridViewPanel.class.getDeclaredField("rs2");
		f.setAccessible(true);
		Method m = RavaSelect2.class.getDeclaredMethod("notifyRavaActionListener", String.class);
		m.setAccessible(true);
		m.invoke(f.get(panel), item);
	}

	@Test
	public void chooseAndResetGridView() throws Exception
	{
		// as MainFrame's constructor: one convert of the layout file pair, then GridView's defaults
		RavaRavaDataData all = (RavaRavaDataData)app.layer.layer4.getDocumentModule().convert(app.session,
			ConversionSource.getFileInstance(DotList.arrayToList(new String[] { "gridview.xml", "gridview.xml" })),
			new ConversionParameters(6)).getData();
		GridView.setDefaultRRDD((RavaRavaDataData)all.get("gridview.xml"));
		RavaRavaDataData table = (RavaRavaDataData)GridView.getGridView("GridView_Default").get("TreeTable");
		assertEquals(120, ((RavaIntegerData)table.get("SeaCri_DocID")).getValue().intValue());

		final List<String> chosen = new ArrayList<String>();
		GridViewPanel panel = new GridViewPanel(name -> chosen.add(name), "GridView_Default");
		String item = (String)GridView.getGridViewNames().next(); // the menu's first entry
		choose(panel, item);
		assertEquals("[gridview_default]", chosen.toString());

		// the menu's reset entry selects the current view again
		choose(panel, "GuiBtn_ResetGridView");
		assertEquals("[gridview_default, gridview_default]", chosen.toString());
	}
}
