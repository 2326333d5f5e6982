package com.sytaza.app.dms.layers.layer5.control.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

/** Job "new folder with its documents": a folder made new with includeFolderChilds (DocNew under COPY_FOLDERS_AS_NEW) finds the folder's documents by FolderID, makes them new and puts them into the new folder. */
public class FolderChildsJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	/** the keys of the documents in the folder, found as the client's folder searches find them */
	private static List<Integer> inFolder(String folderID) throws Exception
	{
		RMIEnumerationInterface ei = client.app.layer.layer4.getSearchModule().searchDocuments(client.app.session, new String[] { "FolderID" }, new String[] { folderID }, "DocID");
		List<Integer> ret = new ArrayList<Integer>();
		while (ei.hasMoreElements())
			ret.add(Integer.valueOf("" + ((DataObject)ei.nextElement()).getCol("DocKey")));
		return ret;
	}

	@Test(timeout = 60000)
	public void newFolderWithItsDocuments() throws Exception
	{
		int child = client.newDocument("folderchild.txt");
		client.app.layer.layer4.getDocumentModule().changeFolder(client.app.session, "FOLDER", new int[] { child }, true);
		assertEquals("[" + child + "]", inFolder("FOLDER").toString());

		DocumentData folder = client.app.layer.layer4.getDocumentModule().getDocumentData(client.app.session, "FOLDER", null, DMSConstants.EVENT_USE);
		folder.docID = "FOLDER2";
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 2;
		opArgs.includeFolderChilds = true;
		opArgs.longTransaction = true;
		opArgs.doNotReplaceLinks = true;
		opArgs.deleteUserWorkFiles = false;
		new TriggerLauncher(client.app).doOperation(client.app.session, new DocumentData[] { folder }, opArgs);

		List<Integer> copied = inFolder("FOLDER2");
		assertEquals(1, copied.size());
		assertNotEquals(child, copied.get(0).intValue());
		assertEquals("[" + child + "]", inFolder("FOLDER").toString());
	}
}
