/*
 * These tests exercise three database tools against H2. DBCopy ends with System.exit, so run
 * starts it in a child JVM that uses this JVM's java binary and class path, and returns the
 * child's exit code. copied prepares both databases before each copy: the source gets the table
 * and its rows, the destination gets only the empty table. The SQLMonitor and SQLTester tests
 * build the windows in this JVM on named in-memory databases, drive them through their components,
 * and always dispose them in finally.
 */
package com.sytaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytaza.util.db.SQLMonitor;
import com.sytaza.util.testing.SQLTester;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DBCopy run from its main (it ends with System.exit, so in a child JVM) between two H2
 * databases, with the driver named on the command line; SQLMonitor and SQLTester on an H2 database.
 */
public class DatabaseToolsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int run(File dir, String... args) throws Exception
	{
		// Four leading slots hold the java binary, -cp, the class path and the main class, so four
		// arguments give an eight-entry command.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "com.sytaza.util.db.DBCopy";
		System.arraycopy(args, 0, cmd, 4, args.length);
		// The child's stderr is merged into stdout and both go to out.txt, which
		// dbCopyFailsOnAWrongUrl reads. With a file and no pipe, the child cannot stall on a full
		// pipe nobody drains.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		// waitFor blocks until the child ends and returns the status DBCopy passed to System.exit.
		return p.waitFor();
	}

	/** DBCopy from a database with the table and its rows into one with the empty table; gives the copy's URL */
	private String copied(String ddl, String... rows) throws Exception
	{
		// The databases are file-based under the temporary folder because the child JVM must open
		// them too, and an in-memory H2 database lives only in its own process.
		String src = "jdbc:h2:" + new File(tmp.getRoot(), "src").getAbsolutePath();
		String dst = "jdbc:h2:" + new File(tmp.getRoot(), "dst").getAbsolutePath();
		try (Connection c = DriverManager.getConnection(src); Statement s = c.createStatement())
		{
			s.execute(ddl);
			for (String row : rows)
				s.execute(row);
		}
		// The destination gets only the table definition, so any rows found there later came from
		// DBCopy.
		try (Connection c = DriverManager.getConnection(dst); Statement s = c.createStatement())
		{
			s.execute(ddl);
		}
		// The arguments go in this order: the driver option and class, then the source URL, then
		// the destination URL. A non-zero status fails the test before the copy is read.
		assertEquals(0, run(tmp.getRoot(), "-driver", "org.h2.Driver", src, dst));
		return dst;
	}

	@Test
	public void dbCopyCopiesRows() throws Exception
	{
		String dst = copied("CREATE TABLE items (id INTEGER, made DATE, code VARCHAR(3))",
			"INSERT INTO items VALUES (1, DATE '2024-01-02', 'abc')", "INSERT INTO items VALUES (2, NULL, NULL)");
		try (Connection c = DriverManager.getConnection(dst); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT id, made, code FROM items ORDER BY id"))
		{
			assertTrue(rs.next());
			// java.sql.Date.toString gives yyyy-mm-dd, so the date must arrive unshifted.
			assertEquals("2024-01-02", rs.getDate(2).toString());
			assertEquals("abc", rs.getString(3));
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertNull(rs.getObject(2));
		}
	}

	@Test
	public void dbCopyCopiesNullsTimesAndOtherTypes() throws Exception
	{
		// 5000000000 is above the int maximum of 2147483647, so the BIGINT column reads back right
		// only if the copy keeps it as a long.
		String dst = copied("CREATE TABLE parts (id INTEGER, qty INTEGER, weight BIGINT, code CHAR(3), made TIMESTAMP)",
			"INSERT INTO parts VALUES (1, NULL, 5000000000, 'abc', TIMESTAMP '2024-01-02 10:30:00')");
		try (Connection c = DriverManager.getConnection(dst); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT qty, weight, code, made FROM parts"))
		{
			assertTrue(rs.next());
			assertNull(rs.getObject(1));
			assertEquals(5000000000L, rs.getLong(2));
			assertEquals("abc", rs.getString(3));
			// Timestamp.toString appends ".0" when the fraction of a second is zero.
			assertEquals("2024-01-02 10:30:00.0", rs.getTimestamp(4).toString());
		}
	}

	@Test
	public void dbCopyFailsOnAWrongUrl() throws Exception
	{
		String src = "jdbc:h2:" + new File(tmp.getRoot(), "src2").getAbsolutePath();
		// IFEXISTS=TRUE stops H2 from creating a database that is missing, so the connection to
		// this destination fails.
		String dst = "jdbc:h2:" + new File(tmp.getRoot(), "missing").getAbsolutePath() + ";IFEXISTS=TRUE";
		assertNotEquals(0, run(tmp.getRoot(), "-driver", "org.h2.Driver", src, dst));
		// The child wrote the text into out.txt through the merged output that run set up.
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "out.txt").toPath())).contains("could not connect"));
	}

	/**
	 * Searches depth-first in component order and tests each child before descending into it. The
	 * first match wins, and null comes back when no component matches.
	 */
	private static <T> T find(Container c, Class<T> type)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k))
				return type.cast(k);
			T t = k instanceof Container ? find((Container) k, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void sqlMonitorListsRowsWithANullInteger() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the try block closes its last
		// connection. Without it, the table would be gone before the monitor looked.
		String url = "jdbc:h2:mem:monitor;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement())
		{
			s.execute("CREATE TABLE FmtDef (id INTEGER, name VARCHAR(20))");
			s.execute("INSERT INTO FmtDef VALUES (1, 'doc'), (NULL, 'txt')");
		}
		// The name is fully qualified because java.sql.Connection is imported. The URL is passed
		// in before SQLMonitor is constructed.
		com.sytaza.util.db.Connection.addNewConnection(url);
		SQLMonitor m = new SQLMonitor();
		try
		{
			// postActionEvent fires the field's action listeners on this thread, so the text area
			// is read only after they have run.
			find(m.getContentPane(), JTextField.class).postActionEvent();
			String out = find(m.getContentPane(), JTextArea.class).getText();
			// The row with a NULL id is expected to list as 0.
			assertTrue(out, out.contains(" | ID | NAME\n | 1 | doc\n | 0 | txt\n"));
		}
		finally
		{
			m.dispose();
		}
	}

	@Test
	public void sqlTesterRunsItsThreadsAndStops() throws Exception
	{
		String url = "jdbc:h2:mem:tester;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement())
		{
			s.execute("CREATE TABLE t (id INTEGER)");
		}
		String home = System.getProperty("user.home");
		// user.home points at the temporary folder only while SQLTester is constructed, and
		// finally restores it even if the constructor throws.
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
		JFrame f;
		try
		{
			// The last two arguments are two threads and two queries, one per line.
			f = new SQLTester(new Properties(), url, 2, "SELECT * FROM t\nSELECT COUNT(*) FROM t");
		}
		finally
		{
			System.setProperty("user.home", home);
		}
		try
		{
			JToggleButton run = find(f.getContentPane(), JToggleButton.class);
			// This depends on the layout: the status label must be the first child of the content
			// pane's second component.
			JLabel status = (JLabel) ((Container) f.getContentPane().getComponent(1)).getComponent(0);
			SwingUtilities.invokeAndWait(run::doClick); // a click, on the event thread
			String want = "Running 2 threads (2 connections)";
			// Polls up to 600 times at 50 ms, about 30 s, and stops early once the label matches.
			// The assert after it then reports the text it last saw.
			for (int i = 0; i < 600 && !want.equals(status.getText()); i++)
				Thread.sleep(50);
			assertEquals(want, status.getText());
			// A second click toggles the button off and should stop the threads.
			SwingUtilities.invokeAndWait(run::doClick);
			for (int i = 0; i < 600 && !"Stopped".equals(status.getText()); i++)
				Thread.sleep(50);
			assertEquals("Stopped", status.getText());
		}
		finally
		{
			f.dispose();
		}
	}
}
