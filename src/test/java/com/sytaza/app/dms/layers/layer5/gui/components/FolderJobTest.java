package com.sytaza.app.dms.layers.layer5.gui.components;

import static com.sytaza.app.framework.server.ExampleServer.Gui.*;
import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.gui.search.MainFrame;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

/** Job "folders": the document found and selected, the ribbon's Add to folder / Remove from folder menus list folder FOLDER and choosing it links or unlinks the document. */
public class FolderJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();

	/** the documents in FOLDER, as the folder search (FolderID) finds them */
	private static String inFolder() throws Exception
	{
		RMIEnumerationInterface ei = client.app.layer.layer4.getSearchModule().searchDocuments(client.app.session, new String[] { "FolderID" }, new String[] { "FOLDER" }, "DocDescr");
		StringBuilder ret = new StringBuilder();
		while (ei.hasMoreElements())
			ret.append(((DataObject)ei.nextElement()).getCol("DocDescr"));
		return ret.toString();
	}

	/** the ribbon's Actions menu, its folder submenu opened (filled when it opens), the FOLDER entry clicked */
	private static void chooseFolder(MainFrame mf, String menu) throws Exception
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
		client.newDocument("infolder.txt");
		MainFrame mf = mainFrame(client.app);
		selectFound(mf, "infolder.txt");

		chooseFolder(mf, "Rib_AddToFolder");
		for (int i = 0; i < 300 && inFolder().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("infolder.txt", inFolder());

		chooseFolder(mf, "Rib_RemoveFromFolder");
		for (int i = 0; i < 300 && !inFolder().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("", inFolder());
	}
}
