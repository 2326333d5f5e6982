package com.sytaza.app.dms.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.plugins.misc.Cancel;
import com.sytaza.app.dms.plugins.installplugin.control.InstallPlugin;
import com.sytaza.app.dms.plugins.reportgenerator.control.ReportPlugin;
import com.sytaza.app.dms.plugins.misc.CustomId;
import com.sytaza.app.dms.plugins.misc.IDCheck;
import com.sytaza.app.dms.plugins.mailplugin.control.MailTrigger;
import com.sytaza.app.dms.plugins.misc.Dump;
import com.sytaza.app.dms.plugins.misc.JavaScriptPlugin;
import com.sytaza.app.dms.plugins.misc.SQLCheck;
import com.sytaza.app.dms.plugins.misc.XSLFilePlugin;
import com.sytaza.app.dms.plugins.misc.Baseliner;
import com.sytaza.app.dms.plugins.misc.CustomSet;
import com.sytaza.app.dms.plugins.misc.FileMovePlugin;
import com.sytaza.app.dms.plugins.misc.GetZip;
import com.sytaza.app.dms.plugins.misc.ItemApproval;
import com.sytaza.app.dms.plugins.misc.RelationAttributeBaseliner;
import com.sytaza.app.dms.plugins.misc.Office;
import com.sytaza.app.dms.plugins.misc.OfficeReader;
import com.sytaza.app.dms.plugins.misc.RevisionDescriptionDialog;
import com.sytaza.app.dms.plugins.misc.RubyPlugin;
import com.sytaza.app.dms.plugins.misc.ScriptPlugin;
import com.sytaza.app.dms.plugins.misc.ShadowAgent;
import com.sytaza.app.dms.plugins.misc.VersionHistory;

import com.sytaza.app.auric.xml.RavaDataXMLParser;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.external.converters.fop2pdf.FopDriver;
import com.sytaza.external.converters.xml2xls.Xml2xls;
import com.sytaza.external.converters.xml2xls.Xml2xlsx;
import com.sytaza.util.RavaData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.nio.file.StandardCopyOption;

import javax.mail.internet.MimeMessage;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Plugins run by the trigger sequences set on a document type (PluginDef, TrigSeqDef,
 * TrigSeqPlugin, TypeTrig) when documents of that type are made through LocalLayer4 from the
 * client's TriggerLauncher, on the example server started in-process.
 */
public class TypeTriggerPluginsTest
{
	private static String home;
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static Application admin;
	private static Connection db;
	private static File server;
	private static int nextKey = 200;

	@BeforeClass
	public static void start() throws Exception
	{
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("userhome").getPath());
		server = tmp.newFolder("server");
		int port = ExampleServer.freePort();
		File ini = ExampleServer.copy(server, port, 0);
		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8)
			// the converters DocumentModule.convert hands "pdf", "xls" and "xlsx" conversions to (DMSVariables reads them from DMS_SRV_INIFILE)
			+ "\nDMS_SRV_INIFILE=" + ini.getAbsolutePath() + "\nCONVERTER_TEMP_DIR=" + tmp.newFolder("convert").getAbsolutePath()
			+ "\nCONVERTER = pdf," + FopDriver.class.getName() + "\nCONVERTER = xls," + Xml2xls.class.getName() + "\nCONVERTER = xlsx," + Xml2xlsx.class.getName() + "\n";
		Files.write(ini.toPath(), text.getBytes(StandardCharsets.UTF_8));
		admin = ExampleServer.client(ini, port, "admin", "admin");
		db = ExampleServer.db(server);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		if (db != null) db.close();
		System.setProperty("user.home", home);
	}

	private static void sql(String q, Object... v) throws Exception
	{
		ExampleServer.sql(db, q, v);
	}

	/**
	 * A new document type whose "new" event (2) runs, after the operation, the trigger sequence
	 * of the given plugins: each row {name, class, args, params, editMetaData (0/1), server (0/1)[, needFiles (0/1)]}.
	 */
	private static int typeWithTriggers(String[][] plugins) throws Exception
	{
		return typeWithTriggers(2, plugins);
	}

	private static int typeWithTriggers(int event, String[][] plugins) throws Exception
	{
		int type = nextKey++;
		sql("INSERT INTO TypeDef (ParentKey, TypeKey, TypeDescr, AllowDocs) VALUES (0, ?, ?, 1)", type, "Type " + type);
		sql("INSERT INTO TypeClass (TypeKey, ClassKey, ClassOrder) VALUES (?, 1, 1)", type);
		sql("INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (?, 0, 'Draft', 'Draft', 1, 0, 0, 0, 0)", type);
		sql("INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (?, 1, 'Approved', 'Approved', 0, 1, 1, 0, 0)", type);
		return addTriggers(type, event, plugins);
	}

	/** one more trigger sequence of the type, run by another event */
	private static int addTriggers(int type, int event, String[][] plugins) throws Exception
	{
		int seq = nextKey++;
		sql("INSERT INTO TrigSeqDef (SeqKey, SeqName, SeqDescr) VALUES (?, ?, ?)", seq, "Seq " + seq, "sequence of type " + type);
		for (int i = 0; i < plugins.length; i++)
		{
			String[] p = plugins[i];
			int key = nextKey++;
			sql("INSERT INTO PluginDef (PluginKey, PluginName, PluginDescr, PluginType, PluginCommand, PluginArgs, PluginParam, EditMetaData, CanCancel, MultipleDocs, NeedFiles, InSendTo) VALUES (?, ?, ?, 'Plugin', ?, ?, ?, ?, 1, 1, ?, 0)",
				key, p[0], p[0], p[1], p[2], p[3], Integer.valueOf(p[4]), p.length > 6 ? Integer.valueOf(p[6]) : 0);
			sql("INSERT INTO TrigSeqPlugin (SeqKey, PluginKey, ServerTrigger, TriggerOrder) VALUES (?, ?, ?, ?)", seq, key, Integer.valueOf(p[5]), i + 1);
		}
		sql("INSERT INTO TypeTrig (TypeKey, StatusLevel, EventKey, PreTrigger, SeqKey, SeqOrder, State) VALUES (?, 0, ?, 0, ?, 1, 2)", type, event, seq);
		return type;
	}

	private static DocumentData make(int type, String docID, String description) throws Exception
	{
		return make(type, docID, description, "text of " + docID);
	}

	private static DocumentData make(int type, String docID, String description, String text) throws Exception
	{
		DocumentData dd = new DocumentData();
		dd.typeKey = type;
		dd.docID = docID;
		dd.description = description;
		dd.customTBNames = new String[] { "Custom_Site" };
		dd.customLabels = new String[] { "Site" };
		dd.customValues = new Object[] { "Plant (X)" };
		File f = new File(tmp.getRoot(), docID + ".txt");
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return made(dd, f);
	}

	/** dd made new with the file, as the client's New does */
	private static DocumentData made(DocumentData dd, File f) throws Exception
	{
		dd.files = new RavaFileGroup();
		dd.files.addByName(f.getAbsolutePath());
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 2;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(admin).doOperation(admin.session, new DocumentData[] { dd }, opArgs)[0];
	}

	private static DocumentData approve(DocumentData dd) throws Exception
	{
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 6;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(admin).doOperation(admin.session, new DocumentData[] { dd }, opArgs)[0];
	}

	/** client plugins that decide on the operation or change the document's fields before it is stored */
	@Test
	public void clientPluginsCheckAndChangeNewDocuments() throws Exception
	{
		int type = typeWithTriggers(new String[][] {
			{ "IDCheck E1", IDCheck.class.getName(), null, "deny = *:DOC150-199\nallow = *:DOC100-299", "0", "0" },
			{ "CustomId E1", CustomId.class.getName(), "Site", null, "1", "0" },
			{ "JavaScript E1", JavaScriptPlugin.class.getName(), null, "dd.description = 'js:' + dd.description + ':' + dd.docID", "1", "0" },
		});
		DocumentData made = make(type, "DOC120", "first");
		assertEquals("DOCX20", made.docID);
		assertEquals("js:first:DOCX20", made.description);
		try
		{
			make(type, "DOC160", "denied");
			fail("IDCheck let a denied ID through");
		}
		catch (AuricException e)
		{
			assertTrue(e.toString(), e.toString().contains("TriDia_IDCheckFailed"));
		}
	}

	/** client plugins whose work shows outside the document: an XSL output file and a mail sent by the server */
	@Test
	public void clientPluginsWriteFileAndSendMail() throws Exception
	{
		Files.copy(new File("src/test/resources/plugins/docline.xsl").toPath(), new File(server, "xml/docline.xsl").toPath(), StandardCopyOption.REPLACE_EXISTING);
		File out = new File(tmp.newFolder("xslout"), "doc.txt");
		int port = ExampleServer.freePort();
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try
		{
			// the mail plugin's template is a document named by the trigger's data
			make(1, "MAILE1", "mail template", "From: dms@localhost\nTo: reader@localhost\nSubject: New document\nX-Auric-SMTPHostname: 127.0.0.1\nX-Auric-SMTPPort: " + port + "\n\nA document was made.\n");
			int type = typeWithTriggers(new String[][] {
				{ "XSLFile E1", XSLFilePlugin.class.getName(), "docline", "filename=" + out.getPath(), "0", "0" },
				{ "Mail E1", MailTrigger.class.getName(), null, "MAILE1", "0", "0" },
			});
			make(type, "DOC130", "mailed drawing");
			String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("DOC130|") && text.contains("mailed drawing|"));
			assertTrue(mail.waitForIncomingEmail(30000, 1));
			MimeMessage m = mail.getReceivedMessages()[0];
			assertEquals("New document", m.getSubject());
			assertEquals("reader@localhost", m.getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(m), GreenMailUtil.getBody(m).contains("A document was made."));
		}
		finally
		{
			mail.stop();
		}
	}

	private static File convert(String kind, String styleOrTemplate) throws Exception
	{
		RavaData data = RavaDataXMLParser.getRavaData(RavaFile.dumpToString(new File("src/test/resources/converters/data.xml")), null);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.FILE_GENERATOR);
		cp.setScriptName(kind);
		cp.setTemplateName(styleOrTemplate);
		ConversionDestination cd = admin.layer.layer4.getDocumentModule().convert(admin.session, ConversionSource.getRavaDataInstance(data), cp);
		return new File(((FileHandle)cd.getData()).getFilename());
	}

	/** The server's DocumentModule.convert hands data to the converters its CONVERTER lines name */
	@Test
	public void convertRunsConvertersNamedByIni() throws Exception
	{
		Files.copy(new File("src/test/resources/converters/fo.xsl").toPath(), new File(server, "xml/fo.xsl").toPath(), StandardCopyOption.REPLACE_EXISTING);
		byte[] pdf = Files.readAllBytes(convert("pdf", "fo.xsl").toPath());
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
		for (String kind : new String[] { "xls", "xlsx" })
		{
			File out = convert(kind, new File("src/test/resources/converters/template." + kind).getAbsolutePath());
			assertTrue(out.getName().endsWith("." + kind));
			try (Workbook wb = WorkbookFactory.create(out))
			{
				assertEquals("DOC-100", wb.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
			}
		}
	}

	/** the database function SQLCheck calls: a message refuses the document */
	public static String checkDoc(int docKey, String json) throws Exception
	{
		String id = (String)ExampleServer.value(db, "SELECT DocID FROM Document WHERE DocKey=?", docKey);
		return id != null && id.startsWith("BAD") ? "refused " + id : null;
	}

	/** a server plugin (AuricServerPlugin, finding LocalLayer2 through the host's Server) run by a server trigger of the type */
	@Test
	public void serverPluginChecksThroughDatabase() throws Exception
	{
		sql("CREATE ALIAS IF NOT EXISTS CHECKDOC FOR '" + TypeTriggerPluginsTest.class.getName() + ".checkDoc'");
		int type = typeWithTriggers(6, new String[][] {
			{ "SQLCheck E1", SQLCheck.class.getName(), null, "function=CHECKDOC", "0", "1" },
		});
		assertEquals(1, approve(make(type, "GOOD1", "passes")).statusLevel);
		approveRefused(make(type, "BAD1", "refused"), "refused BAD1");
	}

	/** Dump: the structure agent chain (search, xsl, dump) writes the approved document's found row under the target folder */
	@Test
	public void dumpRunsStructureAgent() throws Exception
	{
		File target = new File(tmp.newFolder("dump"), "docs");
		int type = typeWithTriggers(6, new String[][] {
			{ "Dump E1", Dump.class.getName(), null, "target_folder=" + target.getPath(), "0", "1" },
		});
		DocumentData dd = approve(make(type, "DUMP1", "dumped part"));
		File[] out = target.listFiles();
		assertTrue(out != null && out.length > 0);
		String text = new String(Files.readAllBytes(out[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<name>DocKey</name><value>" + dd.docKey + "</value>"));
	}

	/** ShadowAgent: approving a part makes its agent (a search recipe) approve the documents that link to it */
	@Test
	public void shadowAgentApprovesParents() throws Exception
	{
		Files.copy(new File("src/test/resources/plugins/agent_rows.xsl").toPath(), new File(server, "xml/agent_rows.xsl").toPath(), StandardCopyOption.REPLACE_EXISTING);
		DocumentData parent = make(typeWithTriggers(6, new String[0][]), "SHADOWP", "parent");
		int type = typeWithTriggers(6, new String[][] {
			{ "ShadowAgent E1", ShadowAgent.class.getName(), null, "agent_name=agent_rows\ndelay=0", "0", "1" },
		});
		DocumentData child = make(type, "SHADOWC", "child");
		sql("INSERT INTO DocRel (DocKeyFrom, DocKeyRel, DocKeyTo) VALUES (?, ?, ?)", parent.docKey, parent.docKey, child.docKey);
		approve(child);
		assertEquals(1, stored(parent.docKey).statusLevel);
	}

	/** Dump without its required target folder: the operation stops with an error that names the parameter */
	@Test
	public void dumpWithoutTargetFolderNamesTheParameter() throws Exception
	{
		int type = typeWithTriggers(6, new String[][] {
			{ "Dump E2", Dump.class.getName(), null, "header=SeaCri_HasChildren", "0", "1" },
		});
		approveRefused(make(type, "DUMP2", "no target"), "target_folder");
	}

	/** approving dd stops with an error that names expected */
	private static void approveRefused(DocumentData dd, String expected) throws Exception
	{
		try
		{
			approve(dd);
			fail("approved " + dd.docID);
		}
		catch (AuricException e)
		{
			assertTrue(e.toString(), e.toString().contains(expected));
		}
	}

	/** an executable trigger given the document's feedback file as its argument */
	@Test
	public void executableTriggerGetsFeedbackFile() throws Exception
	{
		File out = new File(tmp.newFolder("feedback"), "feedback.txt");
		int type = typeWithTriggers(new String[][] {
			{ "Feedback E1", "cp", "$(FEEDBACKFILE) " + out.getPath(), null, "0", "0" },
		});
		sql("UPDATE PluginDef SET PluginType='Executable' WHERE PluginName='Feedback E1'");
		make(type, "FEEDBACK1", "with feedback");
		assertTrue(out.isFile());
	}

	/** checking out a text and a PDF document with a trigger whose format check passes text files: it works on the text document alone */
	@Test
	public void formatCheckedTriggerSkipsTheOtherDocument() throws Exception
	{
		Files.copy(new File("src/test/resources/plugins/docline.xsl").toPath(), new File(server, "xml/docline.xsl").toPath(), StandardCopyOption.REPLACE_EXISTING);
		File out = new File(tmp.newFolder("formats"), "doc.txt");
		int type = typeWithTriggers(3, new String[][] {
			{ "XSLFile E2", XSLFilePlugin.class.getName(), "docline $(FORMATS)", "formats=(*.txt)\nfilename=" + out.getPath(), "0", "0" },
		});
		DocumentData text = make(type, "FORMAT1", "text file");
		DocumentData pdf = new DocumentData();
		pdf.typeKey = type;
		pdf.docID = "FORMAT2";
		pdf.description = "pdf file";
		File f = new File(tmp.newFolder(), "FORMAT2.pdf");
		Files.write(f.toPath(), "pdf".getBytes(StandardCharsets.UTF_8));
		pdf = made(pdf, f);
		DocumentData[] both = { new DocumentData(), new DocumentData() };
		both[0].docKey = text.docKey;
		both[1].docKey = pdf.docKey;
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 3;
		opArgs.deleteUserWorkFiles = false;
		new TriggerLauncher(admin).doOperation(admin.session, both, opArgs);
		String written = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains("FORMAT1|") && !written.contains("FORMAT2|"));
	}

	/** TEXT custom fields (DataDef) whose values the server stores, of these names, each unless one is already defined */
	private static void customField(String... names) throws Exception
	{
		for (String name : names)
			if (count("SELECT COUNT(*) FROM DataDef WHERE TBName=?", name) == 0)
				sql("INSERT INTO DataDef (DataKey, DataLabel, DataType, TBName) VALUES (?, ?, 'TEXT', ?)", nextKey++, name, name);
	}

	/** the document as the server has it stored */
	private static DocumentData stored(int docKey) throws Exception
	{
		return admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, docKey, -1);
	}

	private static DocumentData op(int event, DocumentData dd, String revDesc, String text) throws Exception
	{
		DocumentData in = new DocumentData();
		in.docKey = dd.docKey;
		in.revDesc = revDesc;
		if (text != null)
		{
			File f = new File(tmp.newFolder(), dd.docID + ".txt");
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
			in.files = new RavaFileGroup();
			in.files.addByName(f.getAbsolutePath());
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = event;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(admin).doOperation(admin.session, new DocumentData[] { in }, opArgs)[0];
	}

	/** client plugins that write custom fields: CustomSet on a new document, VersionHistory on its next revision */
	@Test
	public void clientPluginsWriteCustomFields() throws Exception
	{
		customField("Phase", "Hist");
		int type = typeWithTriggers(new String[][] {
			{ "CustomSet E1", CustomSet.class.getName(), null, "Phase = Design\nHist = _first", "1", "0" },
		});
		addTriggers(type, 4, new String[][] {
			{ "VersionHistory E1", VersionHistory.class.getName(), "Hist", null, "1", "0" },
		});
		DocumentData made = make(type, "HIST1", "history");
		assertEquals("Design", stored(made.docKey).getCustom("Phase"));
		op(3, made, null, null);
		DocumentData rev = op(4, made, "second issue", "text B");
		String hist = "" + stored(rev.docKey).getCustom("Hist");
		assertTrue(hist, hist.startsWith("_first,_B,") && hist.contains(",_Draft,_second issue"));
		assertEquals("Design", stored(rev.docKey).getCustom("Phase"));
	}

	/** client plugins that run a JSR-223 script named by the trigger and a Ruby script, and move the files of a folder record by record */
	@Test
	public void clientPluginsRunScriptAndMoveFiles() throws Exception
	{
		File in = tmp.newFolder("movein"), out = tmp.newFolder("moveout");
		Files.write(new File(in, "records.txt").toPath(), "a.txt\nalpha\nb.txt\nbeta\n".getBytes(StandardCharsets.UTF_8));
		int type = typeWithTriggers(new String[][] {
			{ "Script E1", ScriptPlugin.class.getName(), "nashorn", "dd.reference = 'ref-' + dd.docID", "1", "0" },
			{ "Ruby E1", RubyPlugin.class.getName(), null, "dd.setField('DocDescr', 'rb:' + dd.getField('DocID'))", "1", "0" },
			{ "FileMove E1", FileMovePlugin.class.getName(), null, "infile=" + in + "\noutfile=" + out + "\ninlock=" + new File(tmp.getRoot(), "move.lock"), "0", "0" },
		});
		DocumentData made = make(type, "SCRIPT1", "scripted");
		assertEquals("ref-SCRIPT1", stored(made.docKey).reference);
		assertEquals("rb:SCRIPT1", stored(made.docKey).description);
		assertEquals("alpha", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), StandardCharsets.UTF_8).trim());
		assertEquals("beta", new String(Files.readAllBytes(new File(out, "b.txt").toPath()), StandardCharsets.UTF_8).trim());
		assertEquals(0, in.list().length);
		assertTrue(!new File(tmp.getRoot(), "move.lock").exists());
	}

	/** FileMove by rename onto a folder of the same name: the file stays and the operation reports the failed move */
	@Test
	public void fileMoveByRenameThatFailsIsReported() throws Exception
	{
		File in = tmp.newFolder("renamein"), out = tmp.newFolder("renameout");
		Files.write(new File(in, "c.txt").toPath(), "gamma\n".getBytes(StandardCharsets.UTF_8));
		new File(out, "c.txt").mkdir();
		int type = typeWithTriggers(new String[][] {
			{ "FileMove E2", FileMovePlugin.class.getName(), null, "infile=" + in + "\noutfile=" + out + "\nuse_rename=true", "0", "0" },
		});
		try
		{
			make(type, "RENAME1", "rename fails");
			fail("a failed rename was reported as a move");
		}
		catch (AuricException e)
		{
			assertTrue(e.toString(), e.toString().contains("rename error"));
		}
		assertTrue(new File(in, "c.txt").isFile());
	}

	private static int count(String q, Object... v) throws Exception
	{
		return ((Number)ExampleServer.value(db, q, v)).intValue();
	}

	/** server plugins on approval that work on the relations: ItemApproval re-points parents to the approved revision, Baseliner copies the item tree */
	@Test
	public void serverPluginsRewireRelationsAndBaseline() throws Exception
	{
		customField("BASEITEMCODE", "BASEITEMREVISION");
		DocumentData parent = make(1, "ASSY1", "assembly");
		int itemType = typeWithTriggers(6, new String[][] {
			{ "ItemApproval E1", ItemApproval.class.getName(), null, "RelationClass=Document\nObsoleteParentStatuses=9", "0", "1" },
		});
		DocumentData item = make(itemType, "PART1", "part");
		DocumentData screw = make(1, "SCREW1", "screw");
		sql("INSERT INTO DocRel (DocKeyFrom, DocKeyRel, DocKeyTo) VALUES (?, ?, ?)", parent.docKey, parent.docKey, item.docKey);
		op(3, item, null, null);
		DocumentData itemB = approve(op(4, item, "B", "part B"));
		assertEquals(1, count("SELECT COUNT(*) FROM DocRel WHERE DocKeyFrom=? AND DocKeyTo=?", parent.docKey, itemB.docKey));
		assertEquals(0, count("SELECT COUNT(*) FROM DocRel WHERE DocKeyTo=?", item.docKey));
		sql("INSERT INTO DocRel (DocKeyFrom, DocKeyRel, DocKeyTo) VALUES (?, ?, ?)", itemB.docKey, parent.docKey, screw.docKey);

		int baseType = typeWithTriggers(6, new String[][] {
			{ "Baseliner E1", Baseliner.class.getName(), null, null, "0", "1" },
		});
		DocumentData base = baseline(baseType, "BASE1", parent);
		// a row of an earlier run, which the baseline clears first
		sql("INSERT INTO Baseline (DocKeyFrom, DocKeyRel, DocKeyTo, DocKeyBaseline) VALUES (1, 1, 1, ?)", base.docKey);
		approve(base);
		assertEquals(3, count("SELECT COUNT(*) FROM Baseline WHERE DocKeyBaseline=?", base.docKey));
		assertEquals(1, count("SELECT COUNT(*) FROM Baseline WHERE DocKeyBaseline=? AND DocKeyFrom=? AND DocKeyTo=?", base.docKey, itemB.docKey, screw.docKey));
	}

	/** Baseliner on a structure whose part is used in two subassemblies: the part's own links are copied once */
	@Test
	public void baselineCopiesASharedPartOnce() throws Exception
	{
		customField("BASEITEMCODE", "BASEITEMREVISION");
		DocumentData assy = make(1, "SHASSY", "assembly");
		DocumentData sub1 = make(1, "SHSUB1", "left frame");
		DocumentData sub2 = make(1, "SHSUB2", "right frame");
		DocumentData hinge = make(1, "SHHINGE", "hinge");
		DocumentData pin = make(1, "SHPIN", "pin");
		int[][] links = { { assy.docKey, sub1.docKey }, { assy.docKey, sub2.docKey }, { sub1.docKey, hinge.docKey }, { sub2.docKey, hinge.docKey }, { hinge.docKey, pin.docKey } };
		for (int[] l : links)
			sql("INSERT INTO DocRel (DocKeyFrom, DocKeyRel, DocKeyTo) VALUES (?, ?, ?)", l[0], assy.docKey, l[1]);
		int baseType = typeWithTriggers(6, new String[][] {
			{ "Baseliner E2", Baseliner.class.getName(), null, null, "0", "1" },
		});
		DocumentData base = approve(baseline(baseType, "SHBASE", assy));
		assertEquals(1, count("SELECT COUNT(*) FROM Baseline WHERE DocKeyBaseline=? AND DocKeyFrom=? AND DocKeyTo=?", base.docKey, hinge.docKey, pin.docKey));
		assertEquals(6, count("SELECT COUNT(*) FROM Baseline WHERE DocKeyBaseline=?", base.docKey));
	}

	/** a new baseline document naming its item by the BASEITEMCODE and BASEITEMREVISION fields */
	private static DocumentData baseline(int type, String docID, DocumentData item) throws Exception
	{
		DocumentData base = new DocumentData();
		base.typeKey = type;
		base.docID = docID;
		base.customTBNames = new String[] { "BASEITEMCODE", "BASEITEMREVISION" };
		base.customLabels = base.customTBNames;
		base.customValues = new Object[] { item.docID, item.docRev };
		File f = new File(tmp.newFolder(), docID + ".txt");
		Files.write(f.toPath(), "baseline".getBytes(StandardCharsets.UTF_8));
		return made(base, f);
	}

	private static int relOf(int docKeyBaseline, int from, int to) throws Exception
	{
		Object rel = ExampleServer.value(db, "SELECT DocKeyRel FROM Baseline WHERE DocKeyBaseline=? AND DocKeyFrom=? AND DocKeyTo=?", docKeyBaseline, from, to);
		assertTrue("no baseline link " + from + " -> " + to, rel != null);
		return ((Number)rel).intValue();
	}

	/**
	 * a server plugin on approval that builds a baseline through searches of the linked items, each link a new relation object:
	 * RelationAttributeBaseliner copies the whole tree with the link's columns (ProductionView: OriginAndProductionViewTest)
	 */
	@Test
	public void serverPluginBaselinesThroughSearches() throws Exception
	{
		customField("BASEITEMCODE", "BASEITEMREVISION", "Qty");
		DocumentData assy = make(1, "PVASSY", "assembly");
		DocumentData part = make(1, "PVPART", "part");
		DocumentData screw = make(1, "PVSCREW", "screw");
		ExampleServer.link(admin, assy, part);
		ExampleServer.link(admin, part, screw);

		int rabType = typeWithTriggers(6, new String[][] {
			{ "RelationAttributeBaseliner E1", RelationAttributeBaseliner.class.getName(), null, "RelationType=Relations\nLinkColumns=ClassName", "0", "1" },
		});
		DocumentData rab = approve(baseline(rabType, "RAB1", assy));
		assertEquals(3, count("SELECT COUNT(*) FROM Baseline WHERE DocKeyBaseline=?", rab.docKey));
		int relKey = relOf(rab.docKey, part.docKey, screw.docKey);
		assertEquals(1, count("SELECT COUNT(*) FROM Document d JOIN ClassDef c ON c.ClassKey=d.ClassKey WHERE d.DocKey=? AND c.ClassName='Structure'", relKey));
		// the class comes from the copied link column (without it the relation class would be ItemTree), no quantity on these links
		assertEquals(0, count("SELECT COUNT(*) FROM DocCustomString x JOIN DataDef f ON f.DataKey=x.CustomKey WHERE x.DocKey=? AND f.TBName='Qty'", relKey));
	}

	/** RelationAttributeBaseliner on a structure whose part is used in two subassemblies: the part's subtree is copied once */
	@Test
	public void relationBaselineCopiesASharedPartOnce() throws Exception
	{
		customField("BASEITEMCODE", "BASEITEMREVISION", "Qty");
		DocumentData assy = make(1, "RSASSY", "assembly");
		DocumentData sub1 = make(1, "RSSUB1", "left frame");
		DocumentData sub2 = make(1, "RSSUB2", "right frame");
		DocumentData hinge = make(1, "RSHINGE", "hinge");
		DocumentData pin = make(1, "RSPIN", "pin");
		ExampleServer.link(admin, assy, sub1);
		ExampleServer.link(admin, assy, sub2);
		ExampleServer.link(admin, sub1, hinge);
		ExampleServer.link(admin, sub2, hinge);
		ExampleServer.link(admin, hinge, pin);
		int rabType = typeWithTriggers(6, new String[][] {
			{ "RelationAttributeBaseliner E2", RelationAttributeBaseliner.class.getName(), null, "RelationType=Relations", "0", "1" },
		});
		DocumentData rab = approve(baseline(rabType, "RSBASE", assy));
		assertEquals(1, count("SELECT COUNT(*) FROM Baseline WHERE DocKeyBaseline=? AND DocKeyFrom=? AND DocKeyTo=?", rab.docKey, hinge.docKey, pin.docKey));
		assertEquals(6, count("SELECT COUNT(*) FROM Baseline WHERE DocKeyBaseline=?", rab.docKey));
	}

	/** server plugins on the document's files in the server's temp folder: Office writes OOXML properties, OfficeReader reads them back into a field */
	@Test
	public void serverPluginsWriteAndReadOfficeProperties() throws Exception
	{
		for (String x : new String[] { "office_meta.xsl", "office_read.xsl" })
			Files.copy(new File("src/test/resources/plugins/" + x).toPath(), new File(server, "xml/" + x).toPath(), StandardCopyOption.REPLACE_EXISTING);
		sql("INSERT INTO FmtDef (FmtKey, FmtDescr, Filter) VALUES (?, 'Word', '*.docx')", nextKey++);
		int type = typeWithTriggers(new String[][] {
			{ "Office E1", Office.class.getName(), "$(FORMATS)", "formats=(*.docx)\nmeta_for_office_xsl=office_meta", "0", "1", "1" },
			{ "OfficeReader E1", OfficeReader.class.getName(), null, "meta_from_office_xsl=office_read", "1", "1", "1" },
		});
		File docx = new File(tmp.newFolder(), "OFFICE1.docx");
		try (org.apache.poi.xwpf.usermodel.XWPFDocument d = new org.apache.poi.xwpf.usermodel.XWPFDocument(); java.io.OutputStream os = new java.io.FileOutputStream(docx))
		{
			d.createParagraph().createRun().setText("office text");
			d.write(os);
		}
		DocumentData dd = new DocumentData();
		dd.typeKey = type;
		dd.docID = "OFFICE1";
		dd.description = "office drawing";
		dd = made(dd, docx);
		assertEquals("OFFICE1/office drawing", stored(dd.docKey).reference);
		// the archived file is the one Office wrote the properties into
		try (org.apache.poi.openxml4j.opc.OPCPackage pkg = org.apache.poi.openxml4j.opc.OPCPackage.open(new File(server, "data/archive/" + dd.docKey + "/OFFICE1.docx").getPath(), org.apache.poi.openxml4j.opc.PackageAccess.READ))
		{
			org.apache.poi.ooxml.POIXMLProperties props = new org.apache.poi.ooxml.POIXMLProperties(pkg);
			assertEquals("OFFICE1", props.getCoreProperties().getTitle());
			assertEquals("office drawing", props.getCustomProperties().getProperty("Project").getLpwstr());
			pkg.revert();
		}
	}

	/** a client plugin that asks the user: RevisionDescriptionDialog opens in a transaction of the operation, its text becomes the revision description */
	@Test(timeout = 60000)
	public void clientPluginAsksRevisionDescription() throws Exception
	{
		org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		int type = typeWithTriggers(new String[][] {
			{ "RevisionDescription E1", RevisionDescriptionDialog.class.getName(), null, null, "1", "0" },
		});
		// the frame shows itself while its constructor still lays it out on this thread; typing then deadlocks
		Thread runner = Thread.currentThread();
		Thread user = new Thread(() -> {
			try
			{
				for (int i = 0; i < 600; i++)
				{
					for (java.awt.Frame f : java.awt.Frame.getFrames())
					{
						if (f instanceof RevisionDescriptionDialog.MyRavaFrame && f.isShowing()
							&& java.util.Arrays.stream(runner.getStackTrace()).noneMatch(e -> e.getMethodName().equals("<init>") && e.getClassName().endsWith("MyRavaFrame")))
						{
							java.awt.Component[] c = components(f).toArray(new java.awt.Component[0]);
							java.util.concurrent.atomic.AtomicBoolean clicked = new java.util.concurrent.atomic.AtomicBoolean();
							javax.swing.SwingUtilities.invokeAndWait(() -> {
								for (java.awt.Component x : c)
									if (x instanceof javax.swing.JTextArea)
										((javax.swing.JTextArea)x).setText("typed reason");
								for (java.awt.Component x : c)
									if (x instanceof javax.swing.JButton && "GuiBtn_Ok".equals(x.getName()))
									{
										((javax.swing.JButton)x).doClick();
										clicked.set(true);
									}
							});
							// a frame shown before its buttons are in is tried again
							if (clicked.get())
								return;
						}
					}
					Thread.sleep(100);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		user.start();
		DocumentData dd = new DocumentData();
		dd.typeKey = type;
		dd.docID = "REVDESC1";
		dd.revDesc = "first";
		File f = new File(tmp.newFolder(), "REVDESC1.txt");
		Files.write(f.toPath(), "text".getBytes(StandardCharsets.UTF_8));
		dd.files = new RavaFileGroup();
		dd.files.addByName(f.getAbsolutePath());
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 2;
		opArgs.deleteUserWorkFiles = false;
		opArgs.longTransaction = true;
		dd = new TriggerLauncher(admin).doOperation(admin.session, new DocumentData[] { dd }, opArgs)[0];
		user.join(10000);
		assertEquals("typed reason", stored(dd.docKey).revDesc);
	}

	/** GetZip asks the user a folder and writes there each document's sheet and the index, both by XSL */
	@Test(timeout = 60000)
	public void clientPluginSavesSheetsToChosenFolder() throws Exception
	{
		org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		Files.copy(new File("src/test/resources/plugins/docline.xsl").toPath(), new File(server, "xml/docline.xsl").toPath(), StandardCopyOption.REPLACE_EXISTING);
		File dir = tmp.newFolder("getzip");
		int type = typeWithTriggers(new String[][] {
			{ "GetZip E1", GetZip.class.getName(), null, "single=docline\nindex=docline", "0", "0" },
		});
		Thread user = new Thread(() -> {
			try
			{
				// the user picks the folder, then closes the message that the operation succeeded
				boolean chosen = false;
				for (int i = 0; i < 600; i++)
				{
					for (java.awt.Window w : java.awt.Window.getWindows())
					{
						if (!w.isShowing())
							continue;
						for (java.awt.Component x : components(w))
						{
							if (x instanceof javax.swing.JFileChooser && !chosen)
							{
								// the dialog reopens when it is closed within 200 ms of opening
								Thread.sleep(500);
								javax.swing.SwingUtilities.invokeAndWait(() -> {
									((javax.swing.JFileChooser)x).setSelectedFile(dir);
									((javax.swing.JFileChooser)x).approveSelection();
								});
								chosen = true;
							}
							else if (x instanceof javax.swing.JOptionPane && chosen)
							{
								javax.swing.SwingUtilities.invokeAndWait(() -> ((javax.swing.JOptionPane)x).setValue(Integer.valueOf(javax.swing.JOptionPane.OK_OPTION)));
								return;
							}
						}
					}
					Thread.sleep(100);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		user.start();
		DocumentData made;
		admin.messages = new MessagesController(admin, new SwingMessagesFactory(admin));
		try
		{
			made = make(type, "ZIP1", "zipped sheet");
		}
		finally
		{
			admin.messages = null;
		}
		user.join(10000);
		String sheet = new String(Files.readAllBytes(new File(dir, "auric_single_sheet_" + made.docKey + ".html").toPath()), StandardCharsets.UTF_8);
		assertTrue(sheet, sheet.contains("ZIP1|") && sheet.contains("zipped sheet|"));
		assertTrue(new File(dir, "index.html").isFile());
	}

	/**
	 * client plugins on a new document: ReportPlugin writes its template document's report to the file the user
	 * asks for in its dialog, InstallPlugin downloads the file of its plugin document (OriginChangerPlugin: OriginAndProductionViewTest)
	 */
	@Test(timeout = 60000)
	public void clientPluginsReportAndInstall() throws Exception
	{
		org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		make(1, "REPORTE1", "report template", "Report of the new documents\n");
		make(1, "INSTALLE1", "installed file", "installed text\n");
		File dir = tmp.newFolder("report");
		File report = new File(dir, "report.txt");
		int type = typeWithTriggers(new String[][] {
			{ "Report E1", ReportPlugin.class.getName(), null, "REPORTE1", "0", "0" },
			{ "Install E1", InstallPlugin.class.getName(), "installedE1.txt", "INSTALLE1", "0", "0" },
		});
		Thread user = savesReportTo(report);
		make(type, "REPORT1", "reported");
		user.join(10000);
		String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Report of the new documents"));
		// the plugin document's file is downloaded under the user's work folder
		File got = new File(admin.layer.layer4.getPropertyModule().getWorkDir(admin.session), "installedE1.txt");
		assertEquals("installed text", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8).trim());
	}

	/**
	 * the report generator on a template whose commands take a CSV line of eleven fields and a part past
	 * the end of a short text: the user gets the report with the quoted line and an empty part
	 */
	@Test(timeout = 60000)
	public void clientReportOfLongCsvLineAndShortText() throws Exception
	{
		org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		make(1, "REPORTE2", "report template",
			"$:PARSECSV(DocID,Title,Type,Class,Status,Format,Author,Created,Changed,Size,Note)$\nTail: [$:SUBSTRING(short,10,5)$]\n");
		File report = new File(tmp.newFolder("report2"), "report.txt");
		int type = typeWithTriggers(new String[][] { { "Report E2", ReportPlugin.class.getName(), null, "REPORTE2", "0", "0" } });
		Thread user = savesReportTo(report);
		make(type, "REPORT2", "reported");
		user.join(10000);
		assertTrue("no report written", report.isFile());
		String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("\"DocID,Title,Type,Class,Status,Format,Author,Created,Changed,Size,Note\";"));
		assertTrue(text, text.contains("Tail: []"));
	}

	/** the user ticks saving the report to a file, types its name and presses OK in the report window */
	private static Thread savesReportTo(File report)
	{
		Thread user = new Thread(() -> {
			try
			{
				// the user ticks saving to a file, types its name and presses OK
				for (int i = 0; i < 600; i++)
				{
					for (java.awt.Window w : java.awt.Window.getWindows())
					{
						if (!w.isShowing())
							continue;
						java.util.List<java.awt.Component> c = components(w);
						if (!c.stream().anyMatch(x -> x instanceof javax.swing.JTextArea))
							continue;
						Thread.sleep(300);
						javax.swing.SwingUtilities.invokeAndWait(() -> {
							c.stream().filter(x -> x instanceof javax.swing.JCheckBox).map(x -> (javax.swing.JCheckBox)x).findFirst().get().doClick();
							c.stream().filter(x -> x instanceof javax.swing.JTextField).map(x -> (javax.swing.JTextField)x).findFirst().get().setText(report.getPath());
							// Browse, Browse, OK, Cancel (the scroll bars' arrows are buttons too)
							c.stream().filter(x -> x instanceof com.sytaza.util.gui.RavaButton).map(x -> (javax.swing.JButton)x).skip(2).findFirst().get().doClick();
						});
						return;
					}
					Thread.sleep(100);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		user.start();
		return user;
	}

	private static java.util.List<java.awt.Component> components(java.awt.Container c)
	{
		java.util.List<java.awt.Component> ret = new java.util.ArrayList<java.awt.Component>();
		for (java.awt.Component x : c.getComponents())
		{
			ret.add(x);
			if (x instanceof java.awt.Container)
				ret.addAll(components((java.awt.Container)x));
		}
		return ret;
	}

	/** the user prints the report of a template whose header, footer and page numbers take all the rows it asks for: the printer choice opens */
	@Test(timeout = 60000)
	public void clientReportPrintedWhenHeaderAndFooterFillThePage() throws Exception
	{
		org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		make(1, "REPORTE3", "report template", "$:STARTBLOCK(HEADER)$\nHeader\n$:ENDBLOCK(HEADER)$\n$:STARTBLOCK(FOOTER)$\nFooter\n$:ENDBLOCK(FOOTER)$\n"
			+ "$:STARTBLOCK(PRINTING_VARIABLES)$\nROWS_ON_PAGE=6\n$:ENDBLOCK(PRINTING_VARIABLES)$\nPrinted text\n");
		int type = typeWithTriggers(new String[][] { { "Report E3", ReportPlugin.class.getName(), null, "REPORTE3", "0", "0" } });
		boolean[] asked = new boolean[1];
		Thread user = new Thread(() -> {
			try
			{
				java.awt.Window report = null;
				for (int i = 0; i < 600 && !asked[0]; i++)
				{
					Thread.sleep(100);
					for (java.awt.Window w : java.awt.Window.getWindows())
					{
						if (!w.isShowing() || w == report)
							continue;
						java.util.List<java.awt.Component> c = components(w);
						if (report == null && c.stream().anyMatch(x -> x instanceof javax.swing.JTextArea))
						{
							// the user ticks printing and presses OK (the print dialog that follows is modal)
							report = w;
							Thread.sleep(300);
							javax.swing.SwingUtilities.invokeLater(() -> {
								c.stream().filter(x -> x instanceof javax.swing.JCheckBox && ((javax.swing.JCheckBox)x).getText().contains("Print")).map(x -> (javax.swing.JCheckBox)x).findFirst().get().doClick();
								c.stream().filter(x -> x instanceof com.sytaza.util.gui.RavaButton).map(x -> (javax.swing.JButton)x).skip(2).findFirst().get().doClick();
							});
						}
						else if (report != null && w instanceof java.awt.Dialog)
						{
							// the printer choice (here the message that there is no printer): the user closes it
							asked[0] = true;
							w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		user.start();
		make(type, "REPORT3", "printed");
		user.join(10000);
		assertTrue("the printer choice was not shown", asked[0]);
	}
}
