package com.sytaza.app.dms.layers.layer5.control.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.AgentTools;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventDef;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.HashMap;

import org.junit.ClassRule;
import org.junit.Test;

/** Jobs of the selected objects: "events" as GuiAction_Event takes them (event by name, its script, runEvent) and "compare". */
public class EventJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	/** Job "compare" (GuiAction_DiffToKey): the right document's row is searched with the left row's columns and hangs under it as DIFF. */
	@Test
	public void compareTwoDocuments() throws Exception
	{
		client.newDocument("left.txt");
		int right = client.newDocument("right.txt");
		RavaRavaDataData left = new RavaRavaDataData("Row");
		left.add(new RavaStringData("SeaCri_DocDescr", "left.txt"));
		SearchAdapter.setDiff(client.app, right, left, -1, null, null, null);
		assertEquals("DIFF", left.getAttribute("diff"));
		assertEquals("right.txt", left.getRRDD("DIFF").get("SeaCri_DocDescr").getSearchValue());
	}

	/** The seeded event "Review" is offered (Rib_AllEvents), its script sees the selection and the event runs on the document. */
	@Test
	public void eventWithScriptRuns() throws Exception
	{
		int key = client.newDocument("event.txt");

		boolean listed = false;
		for (EventDef e : client.app.layer.layer4.getDocumentModule().getEvents(client.app.session, null))
			listed |= "Review".equals(e.getName());
		assertTrue(listed);
		EventDef ed = client.app.layer.layer4.getDocumentModule().getEvent(client.app.session, "Review");
		assertNotNull(ed.getScript());
		DocumentData dd = client.app.layer.layer4.getDocumentModule().getDocumentData(client.app.session, key, ed.getKey());
		assertEquals(key, dd.docKey);

		AgentTools.SolrivexTools solrivex = AgentTools.initSolrivexTools("Review", null);
		solrivex.setHeadlessSelectedRows(new DocumentData[] { dd });
		solrivex.eval(ed.getScript() + ";solrivex.setResultObject(solrivex.getSelected()[0]);");
		DocumentData[] dda = solrivex.getResultObjects();
		assertEquals(key, dda[0].docKey);

		new DocumentController(client.app, null).runEvent("Review", dda, null, null, new HashMap<String, String>(), false);
	}
}
