/*
 * Command-line tool that loads a JDBC driver, connects to a URL and runs each non-comment line of
 * an SQL file as a separate query, printing the column names and then every row. Options -d, -u
 * and -f choose the driver, URL and file, otherwise defaults are used; -h prints usage and exits.
 * After an SQL error it asks on standard input whether to go on.
 */
package com.sytaza.util.db.script;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class ScriptExecute {

	private static Connection conn;
	private static FileReader fr;
	private static BufferedReader br;

	public static void main(String[] args) {
		for (int i=0; i<args.length; ++i) {
			if (args[i].equals("-h")) {
				System.out.println();
				System.out.println("USAGE: "+args[0]+" [-d driver] [-u url] [-f sqlfile]");
				System.out.println("    default for driver  = org.gjt.mm.mysql.Driver");
				System.out.println("    default for url     = jdbc:mysql://dbhost1.example:3306/docmgr?user=dmsuser");
				System.out.println("    default for sqlfile = sqlfile");
				System.out.println();
				return;
			}
		}
		String driver = findArg("-d",args,"org.gjt.mm.mysql.Driver");
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException cnfe) {
			System.err.println(cnfe);
			return;
		}
		String url = findArg("-u",args,"jdbc:openlink://dbhost2.example/JDBCAGENT=jdbc/DSN=dsn_jdms");
		try {
			conn = DriverManager.getConnection(url);
		} catch (SQLException se) {
			System.err.println(se);
			return;
		}
		System.out.println("Connected "+url+".");
		System.out.println("Using "+driver+".");
		String filename = findArg("-f",args,"sqlfile");
		File infile = new File(filename);
		if (!infile.exists()) {
			System.err.println("File "+filename+" not found.");
			return;
		}
		System.out.println("Starting to parse file "+filename+".");
		System.out.println("");
		try {
		fr = new FileReader(infile);
		} catch (FileNotFoundException fnfe) {
			System.err.println("File "+filename+" not found.");
			return;
		}
		br = new BufferedReader(fr);
		String line = "<before any line>";
		try {
			// Each line is sent as one whole statement; statements spread over several lines are
			// not joined.
			while ( (line = br.readLine()) != null ) {
				line = removeComments(line);
				if (line.equals(""))
					continue;
				Statement stmt = null;
				try {
					System.out.println(" - "+line);
					stmt = conn.createStatement();
					ResultSet result = stmt.executeQuery(line);
					ResultSetMetaData meta = result.getMetaData();
					int i;
					for (i=1;i<=meta.getColumnCount();++i)
						System.out.print("_|_"+meta.getColumnName(i));
					System.out.println();
					i = 0;
					while (result.next()) {
						for (int j=1;j<=meta.getColumnCount();++j)
							System.out.print(" | "+result.getObject(j));
						System.out.println();
						++i;
					}
				} catch (SQLException se) {
					System.err.println(se);
					System.out.println("Continue y?");
					byte[] b=new byte[5];
					// Only the first byte of the reply is checked, so any answer starting with y
					// continues.
					System.in.read(b);
					if (b[0] != (byte)'y') {
						System.out.println("Quitting...");
						return;
					}
				} finally {
					// Closed whether or not the query failed; closing a statement also closes its
					// result set.
					if (stmt != null) {
						try { stmt.close(); } catch (SQLException ce) { System.err.println(ce); }
					}
				}
				System.out.println();
			}
		} catch (IOException ioe) {
			System.err.println(ioe);
		}
	}
	private static String removeComments(String s) {
		// Only lines starting with # are dropped; indented # lines and trailing comments are sent
		// as SQL.
		if (s.startsWith("#"))
			return "";
		return s;
	}
	/**
	 * Returns the word after the first match of arg, or def when arg is absent or last; for
	 * example, with args -f a.sql, findArg("-f", args, "sqlfile") gives a.sql.
	 */
	private static String findArg(String arg, String[] argv, String def) {
		for (int i=0;i<argv.length; ++i) {
			if (argv[i].equals(arg) && i<argv.length-1) {
				return argv[i+1];
			}
		}
		return def;
	}
}
