/*
 * Tests for the misc plugins. IDCheck and the launch paths are run as triggers: an ActionTrigger
 * is filled in by hand, executed through TriggerLaunch or TriggerDump, and judged by the error
 * flag of the result. OfficeReader is checked by capturing what its main prints.
 * ReplicationDataProvider reads its rules through a stub StreamModule, and its matches are
 * counted. Tests share no state except the temporary folder rule.
 */
package com.sytaza.app.dms.plugins.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.modules.trigger.TriggerDump;
import com.sytaza.app.dms.layers.modules.trigger.TriggerLaunch;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginsTest
{
	private static TriggerResult runIDCheck(String docID)
	{
		ActionTrigger at = new ActionTrigger(2);
		at.trigType = "Plugin";
		at.name = "IDCheck test " + docID;
		at.pluginClass = IDCheck.class.getName();
		// Deny comes before allow, so DOC150-199 in TESTDB is refused before the wider allow range
		// is tried; an ID in neither range is refused too.
		at.trigParams = "deny = TESTDB:DOC150-199\nallow = *:DOC100-299";
		DocumentData dd = new DocumentData();
		dd.docID = docID;
		// The session info is set by hand because the rules are matched against its database ID;
		// the rule says TESTDB while this says testdb.
		TriggerLaunch tl = new TriggerLaunch(null, null);
		tl.sessionInfo = new SessionInfo();
		tl.sessionInfo.databaseID = "testdb";
		return tl.execute(at, new DocumentData[] {dd}, new EventData("new", "tester", 2, 1));
	}

	/** A Plugin trigger runs IDCheck; the first matching range decides. */
	@Test
	public void idCheckTriggerAllowsAndDenies()
	{
		// Trace: DOC120 misses the deny range and falls in DOC100-299, so it is allowed; DOC160
		// hits the deny range despite the case difference; DOC300 matches no range and is refused.
		assertFalse(runIDCheck("DOC120").error);
		assertTrue(runIDCheck("DOC160").error);
		assertTrue(runIDCheck("DOC300").error);
	}

	/** OfficeReader's main prints the OOXML properties of a file. */
	@Test
	public void officeReaderMainPrintsProperties() throws Exception
	{
		// The old stream is restored in finally, so the console output of later tests is not lost
		// even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true, "UTF-8"));
		try
		{
			OfficeReader.main(new File("src/test/resources/converters/sample.docx").getAbsolutePath());
		}
		finally
		{
			System.setOut(old);
		}
		// Decoded with the same charset the PrintStream was built with.
		String s = bos.toString("UTF-8");
		assertTrue(s, s.contains("Project=Apollo"));
		assertTrue(s, s.contains("title=Sample"));
	}

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A Launchable trigger that does not wait lets its command run to the end, though the command prints much. */
	@Test(timeout = 30000)
	public void launchedCommandThatPrintsMuchRunsToItsEnd() throws Exception
	{
		File done = new File(tmp.getRoot(), "done");
		File script = new File(tmp.getRoot(), "print.sh");
		// Each stream gets 200000 bytes, far more than a pipe buffer holds. The command reaches
		// touch only if both stdout and stderr are drained or redirected; otherwise it blocks and
		// the timeout fails the test.
		Files.write(script.toPath(), ("head -c 200000 /dev/zero\nhead -c 200000 /dev/zero >&2\ntouch " + done.getPath() + "\n").getBytes());
		ActionTrigger at = new ActionTrigger(14);
		at.trigType = "Launchable";
		at.trigCommand = "sh";
		at.trigArgs = script.getPath();
		at.waitForExecution = false;
		at.files = new RavaFileGroup.SingleFile[0];
		// With waitForExecution false, the result comes back before the command ends, so
		// completion is polled for below.
		TriggerResult tr = new TriggerLaunch(null, null).execute(new TriggerData(at, null), new DocumentData[0], new EventData("view", "tester", 14, 1));
		assertFalse(tr.error);
		while (!done.exists()) Thread.sleep(100);
	}

	/** An Executable trigger whose command is given as a vector gets the same arguments each time it runs. */
	@Test(timeout = 30000)
	public void executableTriggerWithCommandVectorRunsAlikeTwice() throws Exception
	{
		File out = new File(tmp.getRoot(), "args.txt");
		File script = new File(tmp.getRoot(), "args.sh");
		// Each run appends one line holding all its arguments.
		Files.write(script.toPath(), ("echo \"$@\" >> " + out.getPath() + "\n").getBytes());
		ActionTrigger at = new ActionTrigger(2);
		at.trigType = "Executable";
		at.trigCommand = "sh";
		// The placeholder should become the document key, 42, in each run.
		at.trigArgs = "$(DOCKEY)";
		TriggerData td = new TriggerData(at, null);
		// A raw Vector as the command: sh plus the script path.
		td.triggerCommandVector = new Vector(Arrays.asList("sh", script.getPath()));
		DocumentData dd = new DocumentData();
		dd.docKey = 42;
		EventData ed = new EventData("new", "tester", 2, 1);
		for (int i = 0; i < 2; i++)
			assertFalse(new TriggerDump(null, null, td, dd, ed).execute(td, dd, ed).error);
		// Two identical lines show the first run left the vector and arguments fit for the second.
		assertEquals("42\n42\n", new String(Files.readAllBytes(out.toPath())));
	}

	/** the rules of a replication file, read through its file handle's stream as ReplicationDataProvider.readFile reads it */
	private static ReplicationDataProvider replicationRules(String text) throws Exception
	{
		FileHandle fh = new FileHandle("replication.txt", 0);
		// This stub hands over the whole text in one read and then returns null, which ends the
		// stream.
		fh.streamModule = new StreamModule()
		{
			private byte[] data = text.getBytes("UTF-8");
			public Serializable read(SessionHandle sh, StreamHandle h) { byte[] b = data; data = null; return b; }
			public void stop(SessionHandle sh, StreamHandle h) { }
			public int getSize(SessionHandle sh, StreamHandle h) { return 0; }
			public String write(SessionHandle sh, StreamHandle h, Serializable d) { return null; }
			public void setSize(SessionHandle sh, StreamHandle h, int size) { }
		};
		ReplicationDataProvider rdp = new ReplicationDataProvider();
		// readFile gets a null session handle; the stub ignores it.
		rdp.readFile(fh, null);
		return rdp;
	}

	/** A replication rule with a custom condition matches only when the field it names holds its value, whatever the other fields hold. */
	@Test(timeout = 30000)
	public void replicationRuleMatchesTheNamedFieldsValue() throws Exception
	{
		// The first line is a condition, Documents with Site equal to Plant. The second line is a
		// target server for that type.
		ReplicationDataProvider rdp = replicationRules("type=Documents&Site=Plant\nserver=lan://backup&username=u&password=p&type=Documents&ignore_types=0\n");
		DocumentData dd = new DocumentData();
		dd.typeName = new String[] { "Documents" };
		dd.customTBNames = new String[] { "Site", "Owner" };
		dd.customValues = new Object[] { "Office", "Plant" };
		// Site holds Office and Owner holds Plant, so nothing matches: the value must sit in the
		// named field.
		assertEquals(0, rdp.getReplicationData(dd).length);
		dd.customValues = new Object[] { "Plant", "Office" };
		assertEquals(1, rdp.getReplicationData(dd).length);
		// a number in another field does not stop the match
		dd.customTBNames = new String[] { "Count", "Site" };
		// Site is now second and still matches, so field order does not matter.
		dd.customValues = new Object[] { Integer.valueOf(3), "Plant" };
		assertEquals(1, rdp.getReplicationData(dd).length);
	}
}
