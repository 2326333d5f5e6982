package com.sytaza.app.dms.layers.layer5.gui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPanel;
import com.sytaza.app.dms.layers.layer5.gui.components.UpdateFrame;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.language.Messages;
import com.sytaza.util.gui.RavaSelect2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Job "open a bookmark": the main window's Bookmarks menu lists the saved bookmarks and choosing one sets its criteria in the active workspace. */
public class BookmarkOpenJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static Application app;
	private static MainFrame mf;

	@BeforeClass
	public static void start() throws Exception
	{
		app = client.app;
		// as DefaultSearch
		app.messages = new MessagesController(app, new SwingMessagesFactory(app));
		new java.io.File(app.getSessionInformation().workDir).mkdirs(); // else checkConfiguration asks
		new java.io.File(app.getSessionInformation().tmpDir).mkdirs();
		app.checkConfiguration();
		quiet();
		mf = new MainFrame(app, false, null, null);
	}

	/** waits for the threads of Messages.notifyLanguageChange, which redraw the criteria panels outside the event thread */
	private static void quiet() throws InterruptedException
	{
		Thread.sleep(300);
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith(Messages.class.getName() + "$"))
					t.join(30000);
	}

	/** the menu of a button under c that holds the Bookmarks menu */
	private static RavaSelect2 bookmarksMenu(Container c) throws Exception
	{
		for (Component k : c.getComponents())
		{
			for (MouseListener ml : k.getMouseListeners())
				if (ml.getClass().getName().endsWith("RavaPopupMenu$PopupListener"))
				{
					Field outer = ml.getClass().getDeclaredField("this$0");
					outer.setAccessible(true);
					RavaSelect2 rs2 = ((RavaPopupMenu)outer.get(ml)).myRavaSelect;
					if (rs2 != null && rs2.getRavaDataByName("Tabs_ResetTabBookmarkAdmin") != null)
						return rs2;
				}
			if (k instanceof Container && bookmarksMenu((Container)k) != null)
				return bookmarksMenu((Container)k);
		}
		return null;
	}

	@Test(timeout = 60000)
	public void openBookmark() throws Exception
	{
		// the workspace's state once its criteria panels are drawn (language changes redraw them on threads of their own)
		final RavaRavaDataData[] state = new RavaRavaDataData[1];
		while (state[0] == null || state[0].findRavaData("SeaCri_DocID") == null)
		{
			quiet();
			SwingUtilities.invokeAndWait(() -> state[0] = mf.getActiveWorkspaceRRDD());
		}
		state[0].findRavaData("SeaCri_DocID").setSearchValue("BM*");
		// saved as the menu's save entry does (SeaMen_BookmarksSaveMenu), its form filled in
		Thread save = new Thread(() -> BookmarksMenu.saveBookmark(app, null, state[0]));
		save.start();
		UpdateFrame uf = null;
		while (uf == null)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof UpdateFrame && w.isVisible())
					uf = (UpdateFrame)w;
		}
		ObjectDataPanel odp = BookmarkJobTest.panel(uf.getContentPane());
		RavaRavaDataData values = new RavaRavaDataData("values");
		values.add(new RavaStringData("SeaCri_DocID", "BMOPEN"));
		values.add(new RavaStringData("SeaCri_DocDescr", "Open me"));
		final UpdateFrame f = uf;
		SwingUtilities.invokeAndWait(() ->
		{
			odp.setValues(values);
			f.doIt(f.getDocumentData(odp), true);
			f.dispose();
		});
		while (save.isAlive())
		{
			// the operation's "succeeded" message box, answered
			save.join(200);
			for (Window w : Window.getWindows())
				if (w instanceof java.awt.Dialog && ((java.awt.Dialog)w).isModal() && w.isVisible())
					SwingUtilities.invokeLater(w::dispose);
		}

		// the main window's Bookmarks button, its open submenu (filled when it opens), its entry clicked
		RavaSelect2 found = null;
		for (Window w : Window.getWindows())
			found = found != null ? found : bookmarksMenu(w);
		final RavaSelect2 rs2 = found;
		assertNotNull(rs2);
		RavaData listed = null;
		for (int i = 0; i < 300 && listed == null; i++, Thread.sleep(100))
		{
			RavaRavaDataData menu = rs2.getDynamicMenu("Tabs_ResetTabBookmarkAdmin");
			listed = menu == null ? null : menu.get("Open me");
		}
		assertNotNull(listed);
		final RavaData entry = listed;
		quiet();
		Method m = RavaSelect2.class.getDeclaredMethod("notifyRavaActionListener", String.class, RavaData.class);
		m.setAccessible(true);
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				m.invoke(rs2, entry.getAttribute("action_name"), entry);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		quiet();
		assertEquals("BM*", BookmarkJobTest.panel(mf.getWorkSpace(mf.getActiveWorkspaceName())).getBookmark().findRavaData("SeaCri_DocID").getSearchValue());
	}
}
