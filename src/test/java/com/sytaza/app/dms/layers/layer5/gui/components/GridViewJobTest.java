package com.sytaza.app.dms.layers.layer5.gui.components;

import static com.sytaza.app.framework.server.ExampleServer.Gui.*;
import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.framework.server.ExampleServer;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

/** Job "grid views": in the main window the user picks a grid view of the server's gridview.xml from the tab's grid view button; the result table shows its columns. */
public class GridViewJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();

	@Test(timeout = 90000)
	public void pickGridView() throws Exception
	{
		MainFrame mf = mainFrame(client.app);
		// at its first 960 pixels the tab's toolbar has the grid view button out of sight: the user widens the window
		SwingUtilities.invokeAndWait(() -> { window(mf).setSize(1400, 800); window(mf).validate(); });
		JTable table = find(mf.getWorkSpace(mf.getActiveWorkspaceName()), JTable.class, null);
		assertEquals(7, table.getColumnCount()); // GridView_Default
		click(find(window(mf), AbstractButton.class, "GuiBtn_GridView"));
		click(await(AbstractButton.class, "GridView_Short"));
		assertEquals(3, table.getColumnCount());
	}
}
