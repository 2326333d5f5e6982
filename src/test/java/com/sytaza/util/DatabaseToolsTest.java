package com.sytaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * G1: DBCopy run from its main (it ends with System.exit, so in a child JVM) between two H2
 * databases, with the driver named on the command line.
 */
public class DatabaseToolsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int run(File dir, String... args) throws Exception
	{
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "com.sytaza.util.db.DBCopy";
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		return p.waitFor();
	}

	@Test
	public void dbCopyKeepsTimeOfDayOtherTypesAndNulls() throws Exception
	{
		String src = "jdbc:h2:" + new File(tmp.getRoot(), "src").getAbsolutePath();
		String dst = "jdbc:h2:" + new File(tmp.getRoot(), "dst").getAbsolutePath();
		String ddl = "CREATE TABLE items (id INTEGER, created TIMESTAMP, big BIGINT, code CHAR(3))";
		try (Connection c = DriverManager.getConnection(src); Statement s = c.createStatement())
		{
			s.execute(ddl);
			s.execute("INSERT INTO items VALUES (1, TIMESTAMP '2024-01-02 13:45:10', 9000000000, 'abc')");
			s.execute("INSERT INTO items VALUES (NULL, NULL, NULL, NULL)");
		}
		try (Connection c = DriverManager.getConnection(dst); Statement s = c.createStatement())
		{
			s.execute(ddl);
		}
		assertEquals(0, run(tmp.getRoot(), "-driver", "org.h2.Driver", src, dst));
		try (Connection c = DriverManager.getConnection(dst); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT id, created, big, code FROM items ORDER BY id NULLS LAST"))
		{
			assertTrue(rs.next());
			assertEquals("2024-01-02 13:45:10.0", rs.getTimestamp(2).toString());
			assertEquals(9000000000L, rs.getLong(3));
			assertEquals("abc", rs.getString(4));
			assertTrue(rs.next());
			assertNull(rs.getObject(1));
		}
	}

	@Test
	public void dbCopyFailsOnAWrongUrl() throws Exception
	{
		String src = "jdbc:h2:" + new File(tmp.getRoot(), "src2").getAbsolutePath();
		String dst = "jdbc:h2:" + new File(tmp.getRoot(), "missing").getAbsolutePath() + ";IFEXISTS=TRUE";
		assertNotEquals(0, run(tmp.getRoot(), "-driver", "org.h2.Driver", src, dst));
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "out.txt").toPath())).contains("could not connect"));
	}
}
