package com.sytaza.app.dms.layers.layer5.gui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPanel;
import com.sytaza.app.dms.layers.layer5.gui.components.UpdateFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Job "bookmarks": the bookmarks save menu (BookmarksMenu.saveBookmark) asks for the bookmark's data in its form and stores it as an 'Auric Bookmark' document. */
public class BookmarkJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static Application app;

	@BeforeClass
	public static void start() throws Exception
	{
		app = client.app;
		new RendererCache(app); // the field mappings, as MainFrame makes them
	}

	/** the first criteria panel under c */
	static ObjectDataPanel panel(Container c)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof ObjectDataPanel)
				return (ObjectDataPanel)k;
			if (k instanceof Container && panel((Container)k) != null)
				return panel((Container)k);
		}
		return null;
	}

	@Test(timeout = 60000)
	public void saveBookmark() throws Exception
	{
		RavaRavaDataData criteria = new RavaRavaDataData("criteria");
		criteria.add(new RavaStringData("SeaCri_DocID", "X*"));
		Thread save = new Thread(() -> BookmarksMenu.saveBookmark(app, null, criteria));
		save.start();
		UpdateFrame uf = null;
		while (uf == null)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof UpdateFrame && w.isVisible())
					uf = (UpdateFrame)w;
		}
		ObjectDataPanel odp = panel(uf.getContentPane());
		assertNotNull(odp);
		assertEquals(2, odp.getColumns().length);
		RavaRavaDataData values = new RavaRavaDataData("values");
		values.add(new RavaStringData("SeaCri_DocID", "MYSEARCH"));
		values.add(new RavaStringData("SeaCri_DocDescr", "My search"));
		final UpdateFrame f = uf;
		SwingUtilities.invokeAndWait(() ->
		{
			odp.setValues(values);
			f.doIt(f.getDocumentData(odp), true);
			f.dispose();
		});
		save.join(30000);
		// the bookmark document, with the data given in the form
		RavaRavaDataData saved = null;
		for (int i = 0; i < 300 && saved == null; i++, Thread.sleep(100))
			saved = BookmarksMenu.getRRDDByID(app, "MYSEARCH");
		assertNotNull(saved);
		assertEquals("My search", saved.findRavaData("DocDescr").getSearchValue());
		assertEquals("Auric Bookmark", saved.findRavaData("ClassName").getSearchValue());
	}
}
