/*
 * Saves a bookmark while the active workspace's DocID criterion is BM*, then overwrites the field
 * with OTHER*. It then opens the bookmark from the Bookmarks submenu and polls until the field
 * reads BM* again. It reuses BookmarkJobTest.saveBookmark and the static Gui helpers, with the
 * application and main frame built once per class.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import static com.sytaza.app.framework.server.ExampleServer.Gui.*;
import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.language.Messages;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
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
		mf = mainFrame(app);
	}

	@Test(timeout = 90000)
	public void openBookmark() throws Exception
	{
		quiet();
		WorkSpace ws = mf.getWorkSpace(mf.getActiveWorkspaceName());
		type(ws, Messages.get("SeaCri_DocID"), "BM*");
		BookmarkJobTest.saveBookmark(app, mf, "BMOPEN", "Open me");
		// Because the field changes after saving, the final check passes only if opening the
		// bookmark restores the saved criterion.
		type(ws, Messages.get("SeaCri_DocID"), "OTHER*");

		// Bookmarks, its open submenu (filled when it opens), the saved entry clicked
		click(find(window(mf), AbstractButton.class, "SeaMen_Bookmarks"));
		JMenu open = await(JMenu.class, "Tabs_ResetTabBookmarkAdmin");
		SwingUtilities.invokeAndWait(open::doClick);
		JMenuItem entry = null;
		// The submenu is filled only after it opens, so it is polled every 100 ms for up to 300
		// tries, about 30 seconds. If no entry appears, entry stays null and the click below
		// throws.
		for (int i = 0; i < 300 && entry == null; i++, Thread.sleep(100))
			for (java.awt.Component c : open.getMenuComponents())
				if (c instanceof JMenuItem && "Open me".equals(((JMenuItem)c).getText()))
					entry = (JMenuItem)c;
		SwingUtilities.invokeAndWait(entry::doClick);
		quiet();

		String shown = null;
		for (int i = 0; i < 300 && !"BM*".equals(shown); i++, Thread.sleep(100))
			shown = text(mf.getWorkSpace(mf.getActiveWorkspaceName()), Messages.get("SeaCri_DocID"));
		assertEquals("BM*", shown);
	}
}
