package com.sytaza.app.dms.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.plugins.misc.ProductionView;
import com.sytaza.app.dms.plugins.originchanger.control.OriginChangerPlugin;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * OriginChangerPlugin moving a document to another database (and refusing to give one away), and ProductionView's phantom and
 * operation branches over the custom columns of its searches, each run by a trigger on a type of
 * the example server started in-process.
 */
public class OriginAndProductionViewTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	private static Application admin;
	private static Connection db;
	private static int nextKey = 300;

	@BeforeClass
	public static void start() throws Exception
	{
		admin = client.app;
		db = ExampleServer.db(client.server);
		Files.copy(new File("src/test/resources/plugins/phase_item.xsl").toPath(), new File(client.server, "xml/phase_item.xsl").toPath());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		db.close();
	}

	private static void sql(String q, Object... v) throws Exception
	{
		ExampleServer.sql(db, q, v);
	}

	private static Object value(String q, Object... v) throws Exception
	{
		return ExampleServer.value(db, q, v);
	}

	/** the plugin class (offered in Send To), under its class name; its key */
	private static int plugin(String plugin, String params) throws Exception
	{
		int key = nextKey++;
		sql("INSERT INTO PluginDef (PluginKey, PluginName, PluginDescr, PluginType, PluginCommand, PluginArgs, PluginParam, EditMetaData, CanCancel, MultipleDocs, NeedFiles, InSendTo) VALUES (?, ?, ?, 'Plugin', ?, NULL, ?, 0, 1, 1, 0, 1)",
			key, plugin, plugin, plugin, params);
		return key;
	}

	/** a new type whose event runs the plugin (client or server) after the operation */
	private static int typeWithPlugin(int event, String plugin, String params, boolean server) throws Exception
	{
		int type = nextKey++, seq = nextKey++, key = plugin(plugin, params);
		sql("INSERT INTO TypeDef (ParentKey, TypeKey, TypeDescr, AllowDocs) VALUES (0, ?, ?, 1)", type, "Type " + type);
		sql("INSERT INTO TypeClass (TypeKey, ClassKey, ClassOrder) VALUES (?, 1, 1)", type);
		sql("INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (?, 0, 'Draft', 'Draft', 1, 0, 0, 0, 0)", type);
		sql("INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (?, 1, 'Approved', 'Approved', 0, 1, 1, 0, 0)", type);
		sql("INSERT INTO TrigSeqDef (SeqKey, SeqName, SeqDescr) VALUES (?, ?, ?)", seq, "Seq " + seq, "sequence of type " + type);
		sql("INSERT INTO TrigSeqPlugin (SeqKey, PluginKey, ServerTrigger, TriggerOrder) VALUES (?, ?, ?, 1)", seq, key, server ? 1 : 0);
		sql("INSERT INTO TypeTrig (TypeKey, StatusLevel, EventKey, PreTrigger, SeqKey, SeqOrder, State) VALUES (?, 0, ?, 0, ?, 1, 2)", type, event, seq);
		return type;
	}

	/** a new document made through the client's TriggerLauncher, with custom fields given as name, value, ... */
	private static DocumentData make(int type, String docID, String origin, Object... custom) throws Exception
	{
		DocumentData dd = new DocumentData();
		dd.typeKey = type;
		dd.docID = docID;
		dd.origin = origin;
		dd.customTBNames = new String[custom.length / 2];
		dd.customValues = new Object[custom.length / 2];
		for (int i = 0; i < custom.length / 2; i++)
		{
			dd.customTBNames[i] = (String)custom[2 * i];
			dd.customValues[i] = custom[2 * i + 1];
		}
		dd.customLabels = dd.customTBNames;
		File f = new File(client.tmp.newFolder(), docID + ".txt");
		Files.write(f.toPath(), docID.getBytes(StandardCharsets.UTF_8));
		dd.files = new RavaFileGroup();
		dd.files.addByName(f.getAbsolutePath());
		return operation(2, dd);
	}

	private static DocumentData operation(int event, DocumentData dd) throws Exception
	{
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = event;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(admin).doOperation(admin.session, new DocumentData[] { dd }, opArgs)[0];
	}

	/** links child under parent through the client's link event; the relation object's key */
	private static int link(DocumentData parent, DocumentData child) throws Exception
	{
		ExampleServer.link(admin, parent, child);
		return ((Number)value("SELECT DocKeyRel FROM DocRel WHERE DocKeyFrom=? AND DocKeyTo=?", parent.docKey, child.docKey)).intValue();
	}

	/** the link's attributes as the relation object's custom values: its operation (or null) and quantity */
	private static void attributes(int relKey, String operation, double qty) throws Exception
	{
		if (operation != null)
			sql("INSERT INTO DocCustomString (DocKey, CustomKey, StringValue) SELECT ?, DataKey, ? FROM DataDef WHERE TBName='Operation'", relKey, operation);
		sql("INSERT INTO DocCustomDecimal (DocKey, CustomKey, DecimalValue) SELECT ?, DataKey, ? FROM DataDef WHERE TBName='Qty'", relKey, qty);
	}

	/** the quantity of the baseline's link from -> to (the DocID of each), -1 when there is none */
	private static double qty(int baseline, String from, String to) throws Exception
	{
		Object q = value("SELECT x.DecimalValue FROM Baseline b JOIN Document f ON f.DocKey=b.DocKeyFrom JOIN Document t ON t.DocKey=b.DocKeyTo"
			+ " JOIN DocCustomDecimal x ON x.DocKey=b.DocKeyRel JOIN DataDef q ON q.DataKey=x.CustomKey AND q.TBName='Qty' WHERE b.DocKeyBaseline=? AND f.DocID=? AND t.DocID=?", baseline, from, to);
		return q == null ? -1 : ((Number)q).doubleValue();
	}

	/** the document sent to the plugin as the GUI's plugin action does (export event, "Plugin_" and its name) */
	private static void sendTo(String plugin, DocumentData dd) throws Exception
	{
		OperationArguments opArgs = new OperationArguments();
		opArgs.name = "Plugin_" + plugin;
		opArgs.ignoreCustomRequirements = true;
		opArgs.ignoreCustomsOutOfType = true;
		opArgs.useOldValues = true;
		opArgs.event = 16;
		new TriggerLauncher(admin).doOperation(admin.session, new DocumentData[] { new DocumentData(dd.docKey) }, opArgs);
	}

	/** OriginChangerPlugin, sent a stored document or as a trigger after new, gives it to the database NEW_ORIGIN names; with ALLOW_GIVE=false it refuses */
	@Test
	public void originChangerMovesTheDocumentToAnotherDatabase() throws Exception
	{
		String local = admin.getSessionInformation().databaseID;
		int key = plugin(OriginChangerPlugin.class.getName(), "SHOW_GUI=false\nNEW_ORIGIN=OTHERDB");
		DocumentData made = make(1, "MOVED1", local);
		sendTo(OriginChangerPlugin.class.getName(), made);
		assertEquals("OTHERDB", admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, made.docKey, -1).origin);
		DocumentData born = make(typeWithPlugin(2, OriginChangerPlugin.class.getName(), "SHOW_GUI=false\nNEW_ORIGIN=OTHERDB", false), "MOVED2", null);
		assertEquals("OTHERDB", admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, born.docKey, -1).origin);

		sql("UPDATE PluginDef SET PluginParam=? WHERE PluginKey=?", "SHOW_GUI=false\nNEW_ORIGIN=OTHERDB\nALLOW_GIVE=false", key);
		DocumentData kept = make(1, "KEPT1", local);
		try
		{
			sendTo(OriginChangerPlugin.class.getName(), kept);
			fail("OriginChanger gave a document away against ALLOW_GIVE");
		}
		catch (AuricException e)
		{
			assertTrue(e.toString(), e.toString().contains("TriDia_OriginGiveDenied"));
		}
		assertEquals(local, admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, kept.docKey, -1).origin);
	}

	/**
	 * ProductionView on approval of a baseline: an operation on a link makes a phase item under the
	 * top item, a phantom child (its Phantom field) is broken down, its children with an operation
	 * go under a second-level phase item and the others under the top item with the phantom's
	 * quantity multiplied in; a plain child stays under the item with its quantity; a phantom with
	 * an operation stops the approval.
	 */
	@Test
	public void productionViewPhantomsAndOperations() throws Exception
	{
		String[][] fields = { { "BASEITEMCODE", "TEXT" }, { "BASEITEMREVISION", "TEXT" }, { "Phantom", "TEXT" }, { "Operation", "TEXT" }, { "Qty", "DECIMAL" } };
		for (String[] f : fields)
			sql("INSERT INTO DataDef (DataKey, DataLabel, DataType, TBName, Searchable) VALUES (?, ?, ?, ?, 1)", nextKey++, f[0], f[1], f[0]);
		String local = admin.getSessionInformation().databaseID;
		DocumentData assy = make(1, "PVA", local);
		DocumentData cut = make(1, "PVCUT", local);
		DocumentData ph = make(1, "PVPH", local, "Phantom", "Yes");
		DocumentData bolt = make(1, "PVBOLT", local);
		DocumentData nut = make(1, "PVNUT", local);
		DocumentData plate = make(1, "PVPLATE", local);
		attributes(link(assy, cut), "10 - Cut", 2);
		attributes(link(assy, ph), null, 3);
		attributes(link(ph, bolt), "20 - Paint", 4);
		attributes(link(ph, nut), null, 5);
		attributes(link(assy, plate), null, 6);

		int type = typeWithPlugin(6, ProductionView.class.getName(), "RelationType=Relations\nmeta_for_phase_item_xsl=phase_item", true);
		DocumentData pv = operation(6, make(type, "PVBASE", local, "BASEITEMCODE", "PVA", "BASEITEMREVISION", assy.docRev));
		int base = pv.docKey;
		// operation on a link of the top item: phase item PVA-10 under it, the child under that
		assertEquals(1, qty(base, "PVA", "PVA-10"), 0);
		assertEquals(2, qty(base, "PVA-10", "PVCUT"), 0);
		assertEquals("10 - Cut", value("SELECT DocDescr FROM Document WHERE DocID='PVA-10'"));
		// below the phantom: the operation's phase item under the top item, the phantom's own one (its quantity) under that
		assertEquals(1, qty(base, "PVA", "PVA-20"), 0);
		assertEquals(3, qty(base, "PVA-20", "PVPH--20"), 0);
		assertEquals(4, qty(base, "PVPH--20", "PVBOLT"), 0);
		// a child without an operation goes straight under the top item, the phantom skipped
		assertEquals(15, qty(base, "PVA", "PVNUT"), 0);
		assertEquals(-1, qty(base, "PVA", "PVPH"), 0);
		assertEquals(6, qty(base, "PVA", "PVPLATE"), 0);

		DocumentData other = make(1, "PVB", local);
		attributes(link(other, make(1, "PVWRONG", local, "Phantom", "Yes")), "30 - Weld", 1);
		try
		{
			operation(6, make(type, "PVBASE2", local, "BASEITEMCODE", "PVB", "BASEITEMREVISION", other.docRev));
			fail("a phantom with an operation was baselined");
		}
		catch (AuricException e)
		{
			assertTrue(e.toString(), e.toString().contains("phantom and operation"));
		}
	}
}
