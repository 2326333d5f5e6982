/*
 * Prints every group in a database with the full names of its members, using JDBC. Arguments are
 * read left to right. -driver loads a driver class, -login sets the name and password for the next
 * database URL, -debug enables stack traces, and the first other argument opens the connection.
 * The tool then runs one join query and prints one tab-separated line per group. Any error is
 * reported on stderr and exits with status 1; success prints "Done!" to stderr and exits with 0.
 */
package com.sytaza.app.dms.layers.layer5.admin.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Dump information about all users and groups defined in the
 * data base.
 */
public class DumpUsers {

    public static void main(String args[]) {
        Connection conn = null;
        String user = null, password = null;
        int arg = 0;
        boolean debug = false;

        // Scan the command line
        for (arg = 0; arg < args.length; arg++)
            if (args[arg].equals("-debug"))
                // Debugging output
                debug = true;
            else if (args[arg].equals("-login")) {
                // User name & password
                user = args[++arg]; password = args[++arg];
            }
            else if (args[arg].equals("-driver")) {
                // Load a JDBC driver
                arg++;
                try {
                    // Loading the class by name is enough for a JDBC driver to register itself, so
                    // it must come before the database argument that uses it.
                    Class.forName(args[arg]);
                    System.err.println("Loaded driver "+args[arg]);
                } catch (java.lang.ClassNotFoundException e) {
                    System.err.println("DumpUsers: could not find class "+args[arg]+": "+e);
                    System.exit(1);
                }
            }
            else if (conn == null)
                // Start connection
                try {
                    if(user==null)
                        conn = DriverManager.getConnection(args[arg]);
                    else {
                        conn = DriverManager.getConnection(args[arg], user, password);
                        user = null; password = null;
                    }
                    System.err.println("Connected to database "+args[arg]);
                } catch (java.sql.SQLException e) {
                    System.err.println("DumpUsers: could not connect to database "+
                                       args[arg]+": "+e);
                    System.exit(1);
                }
            else {
                // Once a connection is open, any further plain argument is rejected, because only
                // one database is dumped per run.
                System.err.println("DumpUsers: invalid argument "+args[arg]);
                System.exit(1);
            }

        // We must have a connection
        if (conn == null) {
            System.err.println("Syntax: DumpUsers [-driver <driver> ...] <database>");
            System.exit(1);
        }

        // Connection ready, dump users & groups
        try {
            String lastGroup=null, groupName, userName;
            Statement stmt = conn.createStatement();
            // The left outer joins keep groups with no members: such a group yields one row whose
            // fullname is null. Ordering by group name keeps each group's rows together, which the
            // loop below relies on to spot a group change.
            ResultSet rs = stmt.executeQuery(
                "select groupdef.groupname,userdef.fullname "+
                "from groupdef "+
                "left outer join grpuser on grpuser.groupkey=groupdef.groupkey "+
                "left outer join userdef on userdef.userkey=grpuser.userkey "+
                "order by groupdef.groupname");

            // Dump results if any
            while (rs.next()) {
                groupName = rs.getString("groupname");
                userName = rs.getString("fullname");
                // lastGroup is null only before the first row. For example, rows (admin, Ann),
                // (admin, Bob), (staff, null) print "admin\tAnn,Bob" followed by "staff\t" on the
                // next line.
                if (lastGroup == null) {
                    // First line
                    System.out.print(groupName+"\t");
                } else if (!groupName.equals(lastGroup)) {
                    // New group
                    System.out.print("\n"+groupName+"\t");
                } else {
                    // Same group
                    System.out.print(",");
                }
                if (userName != null) System.out.print(userName);
                lastGroup = groupName;
            }
            // Ends the last group's line; with no rows at all, only this newline is printed.
            System.out.print("\n");
            System.out.flush();
        } catch (java.sql.SQLException e) {
            // Query failed...
            if (debug) e.printStackTrace();
            System.err.println("DumpUsers: dump failed: "+e);
            System.exit(1);
        }

        System.err.println("Done!");
        System.exit(0);
    }
}
