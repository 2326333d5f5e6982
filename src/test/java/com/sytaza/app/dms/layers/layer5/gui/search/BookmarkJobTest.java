package com.sytaza.app.dms.layers.layer5.gui.search;

import static com.sytaza.app.framework.server.ExampleServer.Gui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sytaza.app.dms.layers.layer5.gui.components.UpdateFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.Messages;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Job "bookmarks": the main window's Bookmarks > save entry asks for the bookmark's id and description in its form and stores the workspace's criteria as an 'Auric Bookmark' document. */
public class BookmarkJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static Application app;
	private static MainFrame mf;

	@BeforeClass
	public static void start() throws Exception
	{
		app = client.app;
		mf = mainFrame(app);
	}

	/** Bookmarks > save menu in the main window, the form filled in and Ok pressed, the operation's message answered */
	static void saveBookmark(Application app, MainFrame mf, String id, String descr) throws Exception
	{
		click(find(window(mf), AbstractButton.class, "SeaMen_Bookmarks"));
		click(await(AbstractButton.class, "SeaMen_BookmarksSaveMenu"));
		UpdateFrame uf = null;
		for (int i = 0; i < 300 && uf == null; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof UpdateFrame && w.isShowing())
					uf = (UpdateFrame)w;
		type(uf.getContentPane(), Messages.get("SeaCri_DocID"), id);
		type(uf.getContentPane(), Messages.get("SeaCri_DocDescr"), descr);
		click(find(uf.getContentPane(), AbstractButton.class, "GuiBtn_Ok"));
		for (int i = 0; i < 300 && BookmarksMenu.getRRDDByID(app, id) == null; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof java.awt.Dialog && ((java.awt.Dialog)w).isModal() && w.isVisible())
					SwingUtilities.invokeLater(w::dispose);
	}

	@Test(timeout = 90000)
	public void saveBookmark() throws Exception
	{
		quiet();
		type(mf.getWorkSpace(mf.getActiveWorkspaceName()), Messages.get("SeaCri_DocID"), "X*");
		saveBookmark(app, mf, "MYSEARCH", "My search");

		// the bookmark document, with the data typed into the form and the workspace's criteria in its file
		RavaRavaDataData saved = BookmarksMenu.getRRDDByID(app, "MYSEARCH");
		assertNotNull(saved);
		assertEquals("My search", saved.findRavaData("DocDescr").getSearchValue());
		assertEquals("Auric Bookmark", saved.findRavaData("ClassName").getSearchValue());
		assertEquals("X*", saved.findRavaData("SeaCri_DocID").getSearchValue());
	}
}
