package com.sytaza.app.dms.layers.layer5.gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DocKeyProvider;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Collections;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Job "folders": the ribbon's folder menus (Rib_AddToFolder / Rib_RemoveFromFolder), their GuiAction_Folder item and DocumentModule.changeFolder. */
public class FolderJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static Application app;

	@BeforeClass
	public static void start() throws Exception
	{
		app = client.app;
	}

	/** The ribbon's folder menu, as the ribbon entry asks it for the selected document: its entry of folder FOLDER, or null. */
	private static RavaStringData folderEntry(ActionMediator am, String menu)
	{
		RavaStringData rib = new RavaStringData(menu, null);
		if (menu.equals("Rib_AddToFolder"))
			rib.setAttribute("criteria", "IsFolder=true&LastRev=true");
		RavaRavaDataData items = am.getMenuRRDD(menu, rib);
		assertNotNull(items);
		for (int i = 0; i < items.size(); i++)
			if ("FOLDER".equals(items.get(i).getAttribute("docid")))
				return (RavaStringData)items.get(i);
		return null;
	}

	@Test
	public void addToAndRemoveFromFolder() throws Exception
	{
		final int[] key = { client.newDocument("infolder.txt") };
		ActionMediator am = new ActionMediator(app);
		DocumentController ctrl = new DocumentController(app, null);
		ctrl.setDocKeyProvider(new DocKeyProvider()
		{
			public Enumeration keys()
			{
				return Collections.enumeration(Collections.singletonList(Integer.valueOf(key[0])));
			}

			public void stop()
			{
			}
		});
		am.setDocumentController(ctrl);

		assertNull(folderEntry(am, "Rib_RemoveFromFolder"));
		am.ravaActionPerformedE("GuiAction_Folder", folderEntry(am, "Rib_AddToFolder"));
		RavaStringData remove = folderEntry(am, "Rib_RemoveFromFolder");
		assertNotNull(remove);
		assertEquals("false", remove.getAttribute("add"));
		am.ravaActionPerformedE("GuiAction_Folder", remove);
		assertNull(folderEntry(am, "Rib_RemoveFromFolder"));

		// new documents put into a folder by its ID (TriggerLauncher after creating a folder's children)
		key[0] = client.newDocument("new-in-folder.txt");
		assertTrue(app.layer.layer4.getDocumentModule().changeFolder(app.session, "FOLDER", key, true)[0]);
		assertNotNull(folderEntry(am, "Rib_RemoveFromFolder"));
	}
}
