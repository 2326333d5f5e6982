/*
 * Copies the rows of every matching table from a source database to a target database over JDBC.
 * main reads options and two connection URLs from the command line. It matches source tables to
 * target tables by case-insensitive name. For each pair it empties the target table and inserts
 * each source row through a PreparedStatement built from that row's columns. All target changes
 * share one transaction on the target connection, committed after the last table and rolled back
 * on the first SQLException; the exit status is 0 on success and 1 on a reported failure.
 */
package com.sytaza.util.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only the static entry point; instances carry no state.
 */
public class DBCopy
{

    public DBCopy()
    {
    }

    /**
     * Arguments are read left to right, so -login and -schema apply only to the next URL and are
     * cleared once used. -driver loads a class by name before any later URL is opened. The first
     * bare argument becomes the source, the second the target, and a third exits with status 1.
     * For example, -login u p jdbc:a jdbc:b opens jdbc:a as u and jdbc:b without credentials.
     */
    public static void main(String args[])
    {
        java.sql.Connection conn1 = null;
        java.sql.Connection conn2 = null;
        String user = null;
        String password = null;
        String schema = null;
        // Optional filter of lowercased table names from -tables; null lets every table through.
        Vector tables = null;
        // -debug prints each INSERT with its values, and a stack trace on failure.
        boolean debug = false;
        // -nowrite still reads every source row and builds each INSERT, but skips the DELETE and
        // all inserts.
        boolean nowrite = false;
        // -fixcase maps source column names to the target's spelling and drops columns the target
        // lacks.
        boolean fixcase = false;
        for(int arg = 0; arg < args.length; arg++)
            if(args[arg].equals("-debug"))
            {
                debug = true;
            } else
            {
                if(args[arg].equals("-nowrite"))
                {
                    nowrite = true;
                    continue;
                }
                if(args[arg].equals("-fixcase"))
                {
                    fixcase = true;
                    continue;
                }
                if(args[arg].equals("-login"))
                {
                    user = args[++arg];
                    password = args[++arg];
                    continue;
                }
                if(args[arg].equals("-schema"))
                {
                    schema = args[++arg];
                    continue;
                }
                if(args[arg].equals("-tables"))
                {
                    tables = new Vector();
                    // Lowercases each comma-separated name so the later check against
                    // srctable.toLowerCase() ignores case; the loop body is empty because the
                    // update clause does the adding.
                    for(StringTokenizer tok = new StringTokenizer(args[++arg], ","); tok.hasMoreTokens(); tables.add(tok.nextToken().toLowerCase()));
                    continue;
                }
                if(args[arg].equals("-driver"))
                {
                    try
                    {
                        Class.forName(args[++arg]);
                        System.out.println("Loaded driver " + args[arg]);
                    }
                    catch(ClassNotFoundException e)
                    {
                        System.err.println("DBCopy: could not find class " + args[arg] + ": " + e);
                        System.exit(1);
                    }
                    continue;
                }
                if(conn1 == null)
                {
                    try
                    {
                        if(user == null)
                        {
                            conn1 = DriverManager.getConnection(args[arg]);
                        } else
                        {
                            conn1 = DriverManager.getConnection(args[arg], user, password);
                            // Clearing the credentials keeps a -login given before the source URL
                            // from also applying to the target.
                            user = password = null;
                        }
                        System.out.println("Connected to database " + args[arg]);
                        if(schema != null)
                        {
                            System.out.println("Setting database schema to " + schema);
                            Statement stmt1 = conn1.createStatement();
                            // The schema is set on this connection only and, like the login, is
                            // cleared after use.
                            stmt1.executeUpdate("SET SCHEMA '" + schema + "'");
                            stmt1.close();
                            schema = null;
                        }
                    }
                    catch(SQLException e)
                    {
                        System.err.println("DBCopy: could not connect to database " + args[arg] + ": " + e);
                        System.exit(1);
                    }
                } else
                if(conn2 == null)
                {
                    // Same steps as for the source, applied to the second bare argument, which
                    // becomes the target.
                    try
                    {
                        if(user == null)
                        {
                            conn2 = DriverManager.getConnection(args[arg]);
                        } else
                        {
                            conn2 = DriverManager.getConnection(args[arg], user, password);
                            user = password = null;
                        }
                        System.out.println("Connected to database " + args[arg]);
                        if(schema != null)
                        {
                            System.out.println("Setting database schema to " + schema);
                            Statement stmt2 = conn2.createStatement();
                            stmt2.executeUpdate("SET SCHEMA '" + schema + "'");
                            stmt2.close();
                            schema = null;
                        }
                    }
                    catch(SQLException e)
                    {
                        System.err.println("DBCopy: could not connect to database " + args[arg] + ": " + e);
                        System.exit(1);
                    }
                } else
                {
                    System.err.println("DBCopy: invalid argument " + args[arg]);
                    System.exit(1);
                }
            }

        // Both URLs are required; with fewer, the syntax is printed and the program exits with
        // status 1.
        if(conn1 == null || conn2 == null)
        {
            System.err.println("Syntax: DBCopy [-driver <driver> ...] <source-db> <target-db>");
            System.exit(1);
        }
        try
        {
            boolean first = true;
            Vector warnings = new Vector();
            // With autocommit off, every DELETE and INSERT on the target belongs to one
            // transaction, ended by the final commit or by the rollback in the catch block.
            conn2.setAutoCommit(false);
            Statement stmt1 = conn1.createStatement();
            Statement stmt2 = conn2.createStatement();
            Vector srctables = new Vector();
            Vector dsttables = new Vector();
            java.sql.DatabaseMetaData meta1 = conn1.getMetaData();
            java.sql.DatabaseMetaData meta2 = conn2.getMetaData();
            // Lists tables from every catalog and schema of the source; the target listing is
            // opened alongside and rescanned for each source table.
            ResultSet tables1 = meta1.getTables(null, null, null, new String[] {
                "TABLE"
            });
            for(ResultSet tables2 = meta2.getTables(null, null, null, new String[] {
        "TABLE"
    }); tables1.next();)
            {
                String srctable = tables1.getString("TABLE_NAME");
                String srctype = tables1.getString("TABLE_TYPE");
                // Databases following the SQL standard (H2 2, MariaDB) call a table "BASE TABLE".
                if(srctype.equalsIgnoreCase("BASE TABLE"))
                    srctype = "TABLE";
                // With -tables given, a table not named in it is passed over without a message.
                if(tables != null && !tables.contains(srctable.toLowerCase()))
                    continue;
                // Skips names starting with pga_, dt or sys (case-sensitive tests), any entry
                // whose type is not TABLE, and anything in INFORMATION_SCHEMA.
                if(srctable.startsWith("pga_") || srctable.startsWith("dt") || srctable.startsWith("sys") || !srctype.equalsIgnoreCase("TABLE") || "INFORMATION_SCHEMA".equalsIgnoreCase(tables1.getString("TABLE_SCHEM")))
                {
                    System.out.println("Skipping " + srctype.toLowerCase() + ": " + srctable);
                    continue;
                }
                String dsttable = null;
                String dsttype = null;
                // Scans the target tables for a case-insensitive name match. dsttable keeps the
                // target's own spelling: source table orders matching target ORDERS means later
                // SQL uses ORDERS.
                while(dsttable == null && tables2.next())
                {
                    String name = tables2.getString("TABLE_NAME");
                    String type = tables2.getString("TABLE_TYPE");
                    if(name.equalsIgnoreCase(srctable))
                    {
                        dsttable = name;
                        dsttype = type;
                    }
                }
                // Rewinds the target listing so the next source table is searched from its first
                // row.
                tables2.beforeFirst();
                // A source table with no target counterpart is reported and left out; it is not
                // created.
                if(dsttable == null)
                {
                    System.err.println("[WARNING] Destination table does not exist: " + srctable);
                    System.out.println("Skipping table: " + srctable);
                    continue;
                }
                if(srctype.equalsIgnoreCase("TABLE"))
                {
                    // srctables and dsttables are parallel: index n holds a source name and its
                    // matched target name.
                    srctables.add(srctable);
                    dsttables.add(dsttable);
                } else
                {
                    System.out.println("Skipping " + dsttype.toLowerCase() + ": " + srctable);
                }
            }

            for(int n = 0; n < srctables.size(); n++)
            {
                String srctable = (String)srctables.get(n);
                String dsttable = (String)dsttables.get(n);
                System.out.println("Copying table " + srctable);
                Vector columns = null;
                if(fixcase)
                {
                    // Target column names as the target spells them, looked up under the matched
                    // table name.
                    ResultSet columns2 = conn2.getMetaData().getColumns(null, null, dsttable, "%");
                    columns = new Vector();
                    while(columns2.next()) 
                        columns.add(columns2.getString("COLUMN_NAME"));
                }
                // Empties the target table first; with autocommit off, this delete is undone if
                // any later statement fails.
                if(!nowrite)
                    stmt2.executeUpdate("DELETE FROM " + dsttable);
                // Warning keys are reset per table, so each column or type warning appears once
                // per table.
                warnings.removeAllElements();
                ResultSet rs = stmt1.executeQuery("SELECT * FROM " + srctable);
                java.sql.ResultSetMetaData md = rs.getMetaData();
                while(rs.next()) 
                {
                    // The column list and the placeholder list are built in two passes that apply
                    // the same name mapping and skip rule, so the nth placeholder pairs with the
                    // nth listed column.
                    StringBuffer stmt = new StringBuffer();
                    first = true;
                    stmt.append("INSERT INTO " + dsttable + "(");
                    for(int col = 1; col <= md.getColumnCount(); col++)
                    {
                        String column = md.getColumnName(col);
                        String dstcolumn = column;
                        // With -fixcase, the first target column equal to the source name ignoring
                        // case replaces it. Source amount against target ID, AMOUNT becomes
                        // AMOUNT; source note with no match stays note.
                        for(int i = 0; columns != null && i < columns.size(); i++)
                        {
                            if(!dstcolumn.equalsIgnoreCase((String)columns.get(i)))
                                continue;
                            dstcolumn = (String)columns.get(i);
                            break;
                        }

                        // Without -fixcase every source column is listed as named; with it, only
                        // names found in the target are listed.
                        if(columns == null || columns.contains(dstcolumn))
                        {
                            if(!first)
                                stmt.append(",");
                            first = false;
                            stmt.append(dstcolumn);
                            continue;
                        }
                        // A column missing from the target is left out of the INSERT, and its
                        // warning is keyed as column.<name>.
                        if(!warnings.contains("column." + dstcolumn))
                        {
                            System.err.println("[WARNING] Destination column does not exist: " + dsttable + "." + dstcolumn + " (type #" + md.getColumnType(col) + "/" + md.getColumnTypeName(col) + ")");
                            warnings.add("column." + dstcolumn);
                        }
                    }

                    first = true;
                    stmt.append(") VALUES(");
                    // values and types are parallel: entry p holds the value and the
                    // java.sql.Types code used to bind placeholder p+1.
                    Vector values = new Vector();
                    Vector types = new Vector();
                    for(int col = 1; col <= md.getColumnCount(); col++)
                    {
                        String column = md.getColumnName(col);
                        String dstcolumn = column;
                        for(int i = 0; columns != null && i < columns.size(); i++)
                        {
                            if(!dstcolumn.equalsIgnoreCase((String)columns.get(i)))
                                continue;
                            dstcolumn = (String)columns.get(i);
                            break;
                        }

                        if(columns != null && !columns.contains(dstcolumn))
                            continue;
                        if(!first)
                            stmt.append(",");
                        first = false;
                        stmt.append("?");
                        // column type codes as in java.sql.Types
                        switch(md.getColumnType(col))
                        {
                        // NUMERIC, DECIMAL, FLOAT and DOUBLE are all read as BigDecimal, and a
                        // null among them is bound as DECIMAL.
                        case 2:
                        case 3:
                        case 6:
                        case 8:
                            BigDecimal bd = rs.getBigDecimal(col);
                            values.add(bd);
                            types.add(new Integer(3));
                            break;

                        // getInt returns 0 for SQL NULL, so wasNull is checked and a null is
                        // bound as INTEGER.
                        case 4:
                            int i = rs.getInt(col);
                            values.add(rs.wasNull() ? null : new Integer(i));
                            types.add(new Integer(4));
                            break;

                        // LONGVARCHAR and VARCHAR are read as String, and a null is bound as
                        // VARCHAR.
                        case -1: 
                        case 12:
                            String s = rs.getString(col);
                            values.add(s);
                            types.add(new Integer(12));
                            break;

                        // getBoolean returns false for SQL NULL, so wasNull is checked and a null
                        // is bound as BIT.
                        case -7: 
                            boolean b = rs.getBoolean(col);
                            values.add(rs.wasNull() ? null : new Boolean(b));
                            types.add(new Integer(-7));
                            break;

                        // DATE is read through getDate and TIMESTAMP through getTimestamp. A null
                        // is bound with the column's own type.
                        case 91:
                            Date d = rs.getDate(col);
                            values.add(d);
                            types.add(new Integer(91));
                            break;
                        case 93:
                            values.add(rs.getTimestamp(col));
                            types.add(new Integer(93));
                            break;

                        // Any other type still gets a placeholder, filled with the value from
                        // getObject, so that parameters stay aligned. The warning is printed once
                        // per type code per table.
                        default:
                            if(!warnings.contains("type." + md.getColumnType(col)))
                            {
                                System.err.println("[WARNING] Unknown column type: " + dsttable + "." + dstcolumn + " (type #" + md.getColumnType(col) + "/" + md.getColumnTypeName(col) + ")");
                                warnings.add("type." + md.getColumnType(col));
                            }
                            values.add(rs.getObject(col));
                            types.add(new Integer(md.getColumnType(col)));
                            break;
                        }
                    }

                    stmt.append(")");
                    try
                    {
                        if(debug)
                            System.out.println(stmt + " " + values);
                        // With -nowrite nothing is prepared, so only the debug output shows what
                        // would be inserted.
                        if(!nowrite)
                        {
                            // A PreparedStatement is prepared per row and closed in the finally
                            // block whether or not the insert succeeds.
                            PreparedStatement insert = conn2.prepareStatement(stmt.toString());
                            try
                            {
                                // JDBC parameters count from 1, hence p + 1. A null needs setNull
                                // with the type code recorded for that column, while non-null
                                // values go through setObject.
                                for(int p = 0; p < values.size(); p++)
                                {
                                    Object value = values.get(p);
                                    if(value == null)
                                        insert.setNull(p + 1, ((Integer)types.get(p)).intValue());
                                    else
                                        insert.setObject(p + 1, value);
                                }
                                insert.executeUpdate();
                            }
                            finally
                            {
                                insert.close();
                            }
                        }
                    }
                    catch(SQLException e)
                    {
                        // Prints the failing INSERT unless debug already printed it, then rethrows
                        // so the outer handler rolls back the whole copy.
                        if(!debug)
                            System.out.println("Executing: " + stmt + " " + values);
                        throw e;
                    }
                }
            }

            // One commit covers every table, so a failure before this point rolls back the deletes
            // and inserts of tables already finished too.
            conn2.commit();
        }
        catch(SQLException e)
        {
            // Any SQLException from listing, deleting, reading or inserting lands here. The target
            // transaction is rolled back and the program exits with status 1.
            if(debug)
                e.printStackTrace();
            System.err.println("DBCopy: database copy failed: " + e);
            try
            {
                conn2.rollback();
            }
            catch(SQLException e2)
            {
                // A failed rollback is only reported; the exit status stays 1.
                System.err.println("DBCopy: rollback failed: " + e2);
            }
            System.exit(1);
        }
        System.out.println("Done!");
        System.exit(0);
    }
}
