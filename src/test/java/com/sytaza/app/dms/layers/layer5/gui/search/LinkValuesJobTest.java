package com.sytaza.app.dms.layers.layer5.gui.search;

import static org.junit.Assert.assertEquals;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job "links": a link value edited in the relation panel (SeaCri_LinkObj.Qty), saved with the
 * parent's added children, is read back by a LinkTo search as the relation object's value.
 */
public class LinkValuesJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static DocumentData operation(Application app, int event, DocumentData dd) throws Exception
	{
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = event;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(app).doOperation(app.session, new DocumentData[] { dd }, opArgs)[0];
	}

	private DocumentData make(Application app, String docID) throws Exception
	{
		DocumentData dd = new DocumentData();
		dd.typeKey = 1;
		dd.docID = docID;
		File f = new File(tmp.newFolder(), docID + ".txt");
		Files.write(f.toPath(), docID.getBytes());
		dd.files = new RavaFileGroup();
		dd.files.addByName(f.getAbsolutePath());
		return operation(app, 2, dd);
	}

	/** the child of the parent (LinkTo) with the column Qty: the relation object's value as link.Qty, as ProductionView reads it */
	private static RavaRavaDataData child(Application app, int parent) throws Exception
	{
		RavaRavaDataData sac = new RavaRavaDataData("Criteria");
		sac.add(new RavaIntegerData("SeaCri_LinkTo", "" + parent));
		RavaRavaDataData sah = new RavaRavaDataData("Headers");
		sah.add(new RavaIntegerData("SeaCri_DocKey", -1));
		sah.add(new RavaIntegerData("Qty", -1));
		return (RavaRavaDataData)app.layer.layer4.getSearchModule().doSearch(app.session, new SearchArguments(sac, sah)).nextElement();
	}

	@Test
	public void linkValueEditedInTheRelationPanelIsStoredOnTheRelation() throws Exception
	{
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		try
		{
			run();
		}
		finally
		{
			System.setProperty("user.home", home);
		}
	}

	private void run() throws Exception
	{
		File server = tmp.newFolder("server");
		Application app = ExampleServer.adminClient(server);
		try (Connection db = DriverManager.getConnection("jdbc:h2:" + new File(server, "data/auric").getAbsolutePath(), "sa", "");
			PreparedStatement ps = db.prepareStatement("INSERT INTO DataDef (DataKey, DataLabel, DataType, TBName, Searchable) VALUES (900, 'Qty', 'DECIMAL', 'Qty', 1)"))
		{
			ps.executeUpdate();
		}
		DocumentData parent = make(app, "LVPARENT"), kid = make(app, "LVCHILD");
		LinkType[] lt = app.layer.layer4.getDocumentModule().getPossibleLinkTypes(app.session, parent.classData.getKey(), kid.classData.getKey());
		DocumentData in = new DocumentData(parent.docKey);
		in.updatedChilds = new RavaRavaDataData("Added Childs");
		RavaRavaDataData row = new RavaRavaDataData("row 0");
		row.add(new RavaStringData("DocKey", "" + kid.docKey));
		row.addLinkData(new RavaIntegerData("ClassKey", lt[0].getKey()));
		// the link column edited in the relation panel (SeaCri_LinkObj.Qty), as its table adds it to the row's link
		row.addLinkData(RavaData.objectToRavaData(Double.valueOf(2.5), "Qty"));
		in.updatedChilds.add(row);
		operation(app, DMSConstants.EVENT_LINK, in);

		assertEquals(2.5, Double.parseDouble(child(app, parent.docKey).get("link.Qty").getSearchValue()), 0);
	}
}
