package com.sytaza.app.dms.layers.layer5.gui.search;

import static com.sytaza.app.framework.server.ExampleServer.Gui.mainFrame;
import static com.sytaza.app.framework.server.ExampleServer.Gui.quiet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaTextField;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs "search": Search with every criterion at *, a type chosen in the criteria panel's tree, the simple search tab, Stop during a long search, the ribbon's entries for other groups and the side view of a clicked row, in the main window. */
public class SearchJobsTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static MainFrame mf;

	@BeforeClass
	public static void start() throws Exception
	{
		insert(90000, 3, "SJ-%d", 0, 1); // admin's, Draft
		// a ribbon entry for the members of a group admin is not in
		Path ribbon = client.server.toPath().resolve("xml/ribbon.xml");
		Files.writeString(ribbon, Files.readString(ribbon).replace("<GuiAction_DiffClear/>", "<GuiAction_DiffClear for_group=\"Managers\"/>"));
		mf = mainFrame(client.app);
		// the criteria panels drawn
		final RavaRavaDataData[] state = new RavaRavaDataData[1];
		while (state[0] == null || state[0].findRavaData("SeaCri_DocID") == null)
		{
			quiet();
			SwingUtilities.invokeAndWait(() -> state[0] = mf.getActiveWorkspaceRRDD());
		}
	}

	/** n documents of type Documents from the key on, their IDs made by the format, at the status level, by the user */
	private static void insert(int key, int n, String id, int status, int user) throws Exception
	{
		try (Connection db = ExampleServer.db(client.server);
			PreparedStatement ps = db.prepareStatement("INSERT INTO Document (DocKey, DocID, DocRev, DocDescr, TypeKey, ClassKey, DocStat, LastRev, StatLatestRel, AuthorKey, RevByKey, CreDate, ChgDate) VALUES (?, ?, 'A', 'test', 1, 1, ?, 1, 0, ?, ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)"))
		{
			for (int i = 0; i < n; i++)
			{
				ps.setInt(1, key + i);
				ps.setString(2, String.format(id, i));
				ps.setInt(3, status);
				ps.setInt(4, user);
				ps.setInt(5, user);
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	/** the components of a class under c */
	private static <T> java.util.List<T> find(Container c, Class<T> type, java.util.List<T> found)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				find((Container)k, type, found);
		}
		return found;
	}

	/** the workspace tab's button clicked; its workspace */
	private static WorkSpace open(String name) throws Exception
	{
		java.util.List<RavaButton> buttons = new java.util.ArrayList<RavaButton>();
		for (java.awt.Window w : java.awt.Window.getWindows())
			find(w, RavaButton.class, buttons);
		for (RavaButton b : buttons)
			if (Messages.get(name).equals(b.getText()))
				SwingUtilities.invokeAndWait(b::doClick);
		assertEquals(Messages.get(name), mf.getActiveWorkspaceName());
		return mf.getActiveWorkSpace();
	}

	/** results cleared, the action run on the event thread; the rows shown once the search it starts has ended */
	private static int search(WorkSpace ws, Runnable action) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> ws.ravaActionPerformed("SeaBtn_ClearResult", null));
		quiet();
		SwingUtilities.invokeAndWait(action);
		Thread.sleep(200);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("SearchController$ReaderThread"))
				t.join(60000);
		SwingUtilities.invokeAndWait(() -> {});
		return ws.getTreeTableMediator().getRowCount();
	}

	/** the type's row of the criteria panel's type tree selected, as a click does */
	private static void choose(WorkSpace ws, String type)
	{
		JTree tree = find(ws, JTree.class, new java.util.ArrayList<JTree>()).get(0);
		int row = -1;
		for (int i = 0; i < tree.getRowCount(); i++)
			if (type.equals("" + tree.getPathForRow(i).getLastPathComponent()))
				row = i;
		assertTrue("the type tree lists " + type, row > 0);
		tree.setSelectionRow(row);
	}

	/** the simple search tab's text typed and Enter pressed; the rows shown */
	private static int simple(String text) throws Exception
	{
		WorkSpace ws = open("DmsWSSimple");
		RavaTextField field = find(ws, RavaTextField.class, new java.util.ArrayList<RavaTextField>()).get(0);
		return search(ws, () ->
		{
			field.setText(text);
			field.postActionEvent();
		});
	}

	@Test(timeout = 120000)
	public void typeChosenInTheCriteriaTree() throws Exception
	{
		WorkSpace ws = open("DmsWSSearch");
		// every field left at *: Search lists every document (SJ-0..2, BOOKMARK, FOLDER)
		assertEquals(5, search(ws, () -> ExampleServer.Gui.find(ws, RavaButton.class, "SeaBtn_Search").doClick()));
		assertEquals(1, search(ws, () ->
		{
			choose(ws, "Bookmarks");
			ws.startSearch();
		}));
	}

	@Test(timeout = 120000)
	public void simpleSearch() throws Exception
	{
		assertEquals(3, simple("Draft"));
		assertEquals(5, simple("")); // the text deleted: no criterion is left, every document
		assertEquals(5, simple("qqqqq")); // matches no cached value: no criterion, every document
		assertEquals(5, simple("Administrator")); // SJ-0..2, BOOKMARK, FOLDER
	}

	@Test(timeout = 120000)
	public void stopEndsALongSearch() throws Exception
	{
		insert(100000, 3000, "BULK-%04d", 1, 2); // user's, Approved
		WorkSpace ws = open("DmsWSSearch");
		// type Documents, BULK-* typed in the ID field, the search started; Stop pressed half a second into it
		RavaTextField id = null;
		for (RavaTextField f : find(ws, RavaTextField.class, new java.util.ArrayList<RavaTextField>()))
			if ("SeaCri_DocID".equals(f.getName()))
				id = f;
		assertNotNull(id);
		final RavaTextField field = id;
		int rows = search(ws, () ->
		{
			choose(ws, "Documents");
			field.setText("BULK-*");
			ws.startSearch();
			new Thread(() ->
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
				}
				for (SearchCountPanel scp : find(ws, SearchCountPanel.class, new java.util.ArrayList<SearchCountPanel>()))
					for (RavaButton stop : find(scp, RavaButton.class, new java.util.ArrayList<RavaButton>()))
						SwingUtilities.invokeLater(stop::doClick);
			}).start();
		});
		assertTrue(rows + " rows", rows > 0 && rows < 3000);
	}

	/** the ribbon offers no entry that is only for a group the user is not in */
	@Test(timeout = 120000)
	public void ribbonLeavesOutEntriesOfOtherGroups() throws Exception
	{
		open("DmsWSSearch");
		// the ribbon's Actions group clicked: its menu lists the entries
		ExampleServer.Gui.click(ExampleServer.Gui.find(ExampleServer.Gui.window(mf), AbstractButton.class, "Actions"));
		ExampleServer.Gui.await(AbstractButton.class, "GuiAction_Diff");
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertNull(ExampleServer.Gui.find(w, AbstractButton.class, "GuiAction_DiffClear"));
	}

	/** the side view beside the results is refilled on the event thread, which also lays it out */
	@Test(timeout = 120000)
	public void sideViewFilledOnTheEventThread() throws Exception
	{
		WorkSpace ws = open("DmsWSSearch");
		java.util.List<Boolean> onEventThread = new java.util.Vector<Boolean>();
		Container side = (Container)find(ws, SideView.class, new java.util.ArrayList<SideView>()).get(0).getBottomComponent();
		side.addContainerListener(new ContainerAdapter()
		{
			public void componentAdded(ContainerEvent e)
			{
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}
		});
		// a found row clicked: the side view beside the results shows its document
		SwingUtilities.invokeAndWait(() -> choose(ws, "Documents"));
		ExampleServer.Gui.type(ws, Messages.get("SeaCri_DocID"), "SJ-*");
		ExampleServer.Gui.selectFound(mf, "test");
		for (int i = 0; i < 300 && onEventThread.isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(onEventThread.toString(), !onEventThread.isEmpty() && !onEventThread.contains(false));
	}
}
