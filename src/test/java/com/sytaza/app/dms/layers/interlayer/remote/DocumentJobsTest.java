package com.sytaza.app.dms.layers.interlayer.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.control.search.SearchResultConsumer;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.Server;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Search and document work on the example server started in-process (file://<ini>), the way the search
 * client joins it: Application -> LocalLayer5 -> Server.getInstance -> AuricModule -> LocalLayer4.
 */
public class DocumentJobsTest
{
	private static String home;
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static Application admin;
	private static Application user;
	private static File work;
	private static String iniPath;

	@BeforeClass
	public static void start() throws Exception
	{
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		int port = ExampleServer.freePort();
		// the host serves the file server route on its HTTP port; the client takes its URL as the Loader's fileserver=... option
		File ini = ExampleServer.copy(tmp.newFolder("server"), port, 0);
		iniPath = ini.getAbsolutePath();
		String url = "file://" + iniPath;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("auricserver", url);
		params.put("server", url);
		params.put("fileserver", "http://localhost:" + port + "/fileserver/");
		admin = new Application(new CommandLineLogin("admin", "admin", url), new UiFunctions(null, null, params), null);
		user = new Application(new CommandLineLogin("user", "user", url), new UiFunctions(null, null, params), null);
		work = tmp.newFolder("work");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Server.getInstance(iniPath).stop();
		System.setProperty("user.home", home);
	}

	private static DocumentData[] op(Application app, int event, DocumentData dd, RavaFileGroup files) throws Exception
	{
		DocumentData in = new DocumentData();
		in.docKey = dd == null ? -1 : dd.docKey;
		if (dd != null && event == 2)
			in = dd;
		if (files != null)
			in.files = files;
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = event;
		opArgs.deleteUserWorkFiles = false;
		return new TriggerLauncher(app).doOperation(app.session, new DocumentData[] { in }, opArgs);
	}

	private static Vector<RavaRavaDataData> search(Application app, String col, String value) throws Exception
	{
		return search(app, new String[] { col }, new String[] { value });
	}

	private static Vector<RavaRavaDataData> search(Application app, String[] cols, String[] values) throws Exception
	{
		final Vector<RavaRavaDataData> rows = new Vector<RavaRavaDataData>();
		SearchController sc = new SearchController(app);
		sc.addSearchResultConsumer(new SearchResultConsumer()
		{
			public void clear() {}
			public void clear(int[] docKeys) {}
			public void readRRDD(Enumeration e)
			{
				while (e != null && e.hasMoreElements())
					rows.add((RavaRavaDataData)e.nextElement());
			}
			public String[] getWantedColumns()
			{
				return new String[] { "SeaCri_DocID", "SeaCri_DocRev", "SeaCri_DocDescr" };
			}
			public void localUpdate(int[] keys, RavaRavaDataData rrdd) {}
			public void update(int[] keys, boolean searchMissing, boolean skipExisting) {}
			public boolean updateVisible(RavaRavaDataData rrdd) { return false; }
			public void removeVisible(int[] docKeys) {}
			public void startBuffering() {}
			public void flushBuffer() {}
		});
		sc.startSearching(cols, values, false);
		return rows;
	}

	private static RavaFileGroup file(String name, String text) throws Exception
	{
		File f = new File(work, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		RavaFileGroup rfg = new RavaFileGroup();
		rfg.addByName(f.getAbsolutePath());
		return rfg;
	}

	/**
	 * Links, tree expansion and where used: a link of the seeded relation class stored on the
	 * link event is found as the parent's child and the child's parent.
	 */
	@Test
	public void linkShowsChildAndParent() throws Exception
	{
		DocumentData parent = made("Link parent", "parent.txt", "parent");
		DocumentData child = made("Link child", "child.txt", "child");
		com.sytaza.app.dms.layers.interlayer.LinkType[] lt = LocalLayer5.layer4.getDocumentModule().getPossibleLinkTypes(admin.session, parent.classData.getKey(), child.classData.getKey());
		assertEquals(1, lt.length);
		DocumentData in = new DocumentData(parent.docKey);
		in.updatedChilds = new RavaRavaDataData("Added Childs");
		RavaRavaDataData row = new RavaRavaDataData("row 0");
		row.add(new com.sytaza.util.RavaStringData("DocKey", "" + child.docKey));
		row.addLinkData(new com.sytaza.util.RavaIntegerData("ClassKey", lt[0].getKey()));
		in.updatedChilds.add(row);
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = com.sytaza.app.dms.DMSConstants.EVENT_LINK;
		new TriggerLauncher(admin).doOperation(admin.session, new DocumentData[] { in }, opArgs);
		RavaRavaDataData shown = new RavaRavaDataData("row");
		shown.add(new com.sytaza.util.RavaStringData("SeaCri_DocID", null));
		Enumeration e = com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter.searchChilds(admin, parent.docKey, shown, 0, true);
		RavaRavaDataData found = (RavaRavaDataData)e.nextElement();
		assertEquals(child.docID, found.getSearchValue("SeaCri_DocID"));
		assertEquals("" + lt[0].getKey(), found.getLinkData("ClassKey").getSearchValue());
		assertTrue(!e.hasMoreElements());
		e = com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter.searchChilds(admin, child.docKey, shown, 1, true);
		assertEquals(parent.docID, ((RavaRavaDataData)e.nextElement()).getSearchValue("SeaCri_DocID"));
		assertEquals(1, LocalLayer5.layer4.getDocumentModule().getNumberOfParentRel(admin.session, child.docKey));
	}

	/** A search finds a new document by its description; one that matches nothing finds none. */
	@Test
	public void searchFindsNewDocument() throws Exception
	{
		DocumentData made = made("Search job drawing", "search.txt", "search job");
		Vector<RavaRavaDataData> rows = search(admin, "SeaCri_DocDescr", "*job drawing*");
		assertEquals(1, rows.size());
		assertEquals(made.docID, rows.get(0).getSearchValue("SeaCri_DocID"));
		assertEquals(0, search(admin, "SeaCri_DocDescr", "no such document").size());
		// the criteria panel sends * in its empty fields (here check out by): no condition
		assertEquals(1, search(admin, new String[] { "SeaCri_DocDescr", com.sytaza.app.dms.DMSConstants.SEARCH_GUI_NAME[9] }, new String[] { "*job drawing*", "*" }).size());
	}

	/** a new document of the admin's with the description, its file holding the text; as made */
	private static DocumentData made(String description, String name, String text) throws Exception
	{
		DocumentData dd = new DocumentData();
		dd.description = description;
		return op(admin, 2, dd, file(name, text))[0];
	}

	private static String text(DocumentData dd) throws Exception
	{
		return new String(Files.readAllBytes(new File("" + dd.files.getPrimaryClientFile()).toPath()), StandardCharsets.UTF_8);
	}

	/** New with a file, check out (file unchanged), check in a change, info, copy, approve, unlock, delete. */
	@Test
	public void documentActions() throws Exception
	{
		DocumentData made = made("Actions job", "actions.txt", "first text");
		DocumentData co = op(admin, 3, made, null)[0];
		assertEquals("admin", co.lockBy.userLogin);
		assertEquals("first text", text(co));
		DocumentData ci = op(admin, 4, co, file("actions.txt", "second text"))[0];
		DocumentData info = admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, new int[] { ci.docKey }, 0L, 0)[0];
		assertEquals("B", info.docRev);
		assertNull(info.lockBy);
		assertEquals("second text", text(op(admin, 9, info, null)[0]));
		assertEquals(1, op(admin, 6, info, null)[0].statusLevel);
		op(admin, 3, info, null);
		assertNull(op(admin, 13, info, null)[0].lockBy);
		op(admin, 15, info, null);
		assertEquals(0, admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, new int[] { info.docKey }, 0L, 0).length);
	}

	/** Edit checks the document out, then opens a copy in the tmp folder; the lock keeps the check out's work file (DocLock.Jobfile, which ODMA and the client import tool look up) */
	@Test
	public void editKeepsTheWorkFile() throws Exception
	{
		DocumentData made = made("Edit job", "edit.txt", "edit");
		try
		{
			op(admin, 18, made, null);
		}
		catch (AuricException e)
		{
			// no viewer for the format on this machine: the open's failure is reported, after the check out
			assertTrue(e.toString(), e.hasCode(53059));
		}
		String workFile = admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, new int[] { made.docKey }, 0L, 0)[0].workFile;
		assertTrue(workFile, new File(workFile).exists() && !workFile.startsWith(admin.getSessionInformation().tmpDir));
	}

	/** The status chosen in the status dialog (DocumentController.approveDocumentMany): an approved document demoted to Draft, then a promote with Draft chosen leaves it there */
	@Test
	public void demoteAndPromoteTakeTheChosenStatus() throws Exception
	{
		final int key = op(admin, 6, made("Status job", "status.txt", "status"), null)[0].docKey;
		com.sytaza.app.dms.layers.layer5.control.document.DocumentController ctrl = new com.sytaza.app.dms.layers.layer5.control.document.DocumentController(admin, null);
		ctrl.setDocKeyProvider(new com.sytaza.app.dms.layers.interlayer.DocKeyProvider()
		{
			public java.util.Enumeration keys()
			{
				return java.util.Collections.enumeration(java.util.Collections.singletonList(Integer.valueOf(key)));
			}

			public void stop()
			{
			}
		});
		ctrl.approveDocumentMany("Draft", null);
		assertEquals(0, admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, new int[] { key }, 0L, 0)[0].statusLevel);
		ctrl.approveDocumentMany("Draft", null);
		assertEquals(0, admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, new int[] { key }, 0L, 0)[0].statusLevel);
	}

	/** A document checked out by one user can't be checked out by another. */
	@Test
	public void checkOutOfLockedDocumentIsRefused() throws Exception
	{
		DocumentData made = made("Locked job", "locked.txt", "locked");
		op(admin, 3, made, null);
		try
		{
			op(user, 3, made, null);
			fail("checked out a document another user holds");
		}
		catch (DocumentDataException e)
		{
			assertTrue(e.hasCode(43029));
		}
	}

	/** A new document made inside a transaction is gone after its rollback; one in a committed long transaction stays. */
	@Test
	public void rollbackUndoesNewDocument() throws Exception
	{
		TriggerLauncher tl = new TriggerLauncher(admin);
		com.sytaza.app.sessions.SessionHandle t = tl.startTransaction(admin.session);
		DocumentData dd = new DocumentData();
		dd.description = "Rolled back job";
		dd.files = file("rolledback.txt", "rolled back");
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 2;
		opArgs.deleteUserWorkFiles = false;
		DocumentData gone = tl.doOperation(t, new DocumentData[] { dd }, opArgs)[0];
		tl.rollback(t);
		assertEquals(0, admin.layer.layer4.getDocumentModule().getDocumentData(admin.session, new int[] { gone.docKey }, 0L, 0).length);
		dd = new DocumentData();
		dd.description = "Committed job";
		dd.files = file("committed.txt", "committed");
		opArgs = new OperationArguments();
		opArgs.event = 2;
		opArgs.deleteUserWorkFiles = false;
		opArgs.longTransaction = true;
		DocumentData kept = new TriggerLauncher(admin).doOperation(admin.session, new DocumentData[] { dd }, opArgs)[0];
		assertTrue(admin.layer.layer4.getDocumentModule().exists(admin.session, kept.docID));
	}

	/** A copy that the file server can't send keeps the earlier copy's file in the tmp folder. */
	@Test
	public void failedCopyKeepsTheEarlierFile() throws Exception
	{
		DocumentData made = made("Failed copy job", "failedcopy.txt", "kept");
		File copied = new File("" + op(admin, 9, made, null)[0].files.getPrimaryClientFile());
		try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(new File(iniPath).getParentFile().toPath().resolve("data/archive")))
		{
			s.filter(p -> p.endsWith("failedcopy.txt")).forEach(p -> p.toFile().delete());
		}
		try
		{
			op(admin, 9, made, null);
			fail("copied a file the server no longer has");
		}
		catch (AuricException e)
		{
		}
		assertEquals("kept", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
	}
}
