package com.sytaza.app.dms.layers.layer5.gui.components;

import static com.sytaza.app.framework.server.ExampleServer.Gui.*;
import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.dms.layers.layer5.gui.search.WorkSpace;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Job "folders": the document found and selected, the ribbon's Add to folder / Remove from folder menus list folder FOLDER and choosing it links or unlinks the document. */
public class FolderJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static Application app;
	private static MainFrame mf;

	@BeforeClass
	public static void start() throws Exception
	{
		app = client.app;
		client.newDocument("infolder.txt");
		mf = mainFrame(app);
	}

	/** the documents in FOLDER, as the folder search (FolderID) finds them */
	private static String inFolder() throws Exception
	{
		RMIEnumerationInterface ei = app.layer.layer4.getSearchModule().searchDocuments(app.session, new String[] { "FolderID" }, new String[] { "FOLDER" }, "DocDescr");
		StringBuilder ret = new StringBuilder();
		while (ei.hasMoreElements())
			ret.append(((DataObject)ei.nextElement()).getCol("DocDescr"));
		return ret.toString();
	}

	/** the ribbon's Actions menu, its folder submenu opened (filled when it opens), the FOLDER entry clicked */
	private static void chooseFolder(String menu) throws Exception
	{
		click(find(window(mf), AbstractButton.class, "Actions"));
		JMenu sub = await(JMenu.class, menu);
		SwingUtilities.invokeAndWait(sub::doClick);
		JMenuItem entry = null;
		for (int i = 0; i < 300 && entry == null; i++, Thread.sleep(100))
			for (Component c : sub.getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem)c).getText().startsWith("FOLDER."))
					entry = (JMenuItem)c;
		SwingUtilities.invokeAndWait(entry::doClick);
	}

	@Test(timeout = 90000)
	public void addToAndRemoveFromFolder() throws Exception
	{
		quiet();
		WorkSpace ws = mf.getWorkSpace(mf.getActiveWorkspaceName());
		type(ws, Messages.get("SeaCri_DocDescr"), "infolder.txt");
		click(find(ws, AbstractButton.class, "SeaBtn_Search"));
		JTable table = null;
		for (int i = 0; i < 300 && (table == null || table.getRowCount() == 0); i++, Thread.sleep(100))
			table = find(ws, JTable.class, null);
		click(table, 5, table.getCellRect(0, 0, true).y + 2);

		chooseFolder("Rib_AddToFolder");
		for (int i = 0; i < 300 && inFolder().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("infolder.txt", inFolder());

		chooseFolder("Rib_RemoveFromFolder");
		for (int i = 0; i < 300 && !inFolder().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("", inFolder());
	}
}
