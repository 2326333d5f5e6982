/*
 * Opens one JDBC connection from the command line and shows a Swing window for running SQL against
 * it. Pressing Enter in the text field runs its text on one shared Statement. The output area then
 * gets the update count or a table of the returned rows, and SQL errors are appended there too.
 * Closing the window ends the program.
 */
package com.sytaza.util.db;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DBEdit
{

    public DBEdit()
    {
    }

    /**
     * -login and -schema apply to the URL that follows them, and -driver loads a class by name.
     * The first bare argument is the database; any further one exits with status 1.
     */
    public static void main(String args[])
    {
        java.sql.Connection conn = null;
        Statement stmt = null;
        String user = null;
        String password = null;
        String schema = null;
        for(int arg = 0; arg < args.length; arg++)
            if(args[arg].equals("-login"))
            {
                user = args[++arg];
                password = args[++arg];
            } else
            if(args[arg].equals("-schema"))
                schema = args[++arg];
            else
            if(args[arg].equals("-driver"))
            {
                try
                {
                    Class.forName(args[++arg]);
                    System.out.println("Loaded driver " + args[arg]);
                }
                catch(ClassNotFoundException e)
                {
                    System.err.println("DBEdit: could not find class " + args[arg] + ": " + e);
                    System.exit(1);
                }
            } else
            if(conn == null)
                try
                {
                    if(user == null)
                    {
                        conn = DriverManager.getConnection(args[arg]);
                    } else
                    {
                        conn = DriverManager.getConnection(args[arg], user, password);
                        user = password = null;
                    }
                    System.out.println("Connected to database " + args[arg]);
                    if(schema != null)
                    {
                        System.out.println("Setting database schema to " + schema);
                        stmt = conn.createStatement();
                        stmt.executeUpdate("SET SCHEMA '" + schema + "'");
                        stmt.close();
                        schema = null;
                    }
                }
                catch(SQLException e)
                {
                    System.err.println("DBEdit: could not connect to database " + args[arg] + ": " + e);
                    System.exit(1);
                }
            else
            {
                System.err.println("DBEdit: invalid argument " + args[arg]);
                System.exit(1);
            }

        if(conn == null)
        {
            System.err.println("Syntax: DBEdit [-driver <driver> ...] <db>");
            System.exit(1);
        }
        try
        {
            // A fresh Statement is needed because the one used for SET SCHEMA was closed.
            stmt = conn.createStatement();
        }
        catch(SQLException exception)
        {
            System.err.println("DBEdit: failed to create statement: " + exception.getMessage());
            System.exit(1);
        }
        // Copied to a final local so the anonymous listener can use it; every command typed in the
        // window runs on this Statement.
        final Statement statement = stmt;
        final JTextArea output = new JTextArea();
        final JTextField input = new JTextField();
        input.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                output.append("\n--- Executing '" + input.getText() + "':\n");
                try
                {
                    // execute accepts queries and updates alike. An update count of -1 means the
                    // result is a result set, which selects the row-printing branch.
                    statement.execute(input.getText());
                    int uc = statement.getUpdateCount();
                    if(uc != -1)
                    {
                        // An UPDATE touching 3 rows appends "- 3 rows updated"; one touching 1 row
                        // appends "- 1 row updated".
                        output.append("- " + uc + " row" + (uc == 1 ? "" : "s") + " updated\n");
                    } else
                    {
                        int rc = 0;
                        ResultSet rs = statement.getResultSet();
                        java.sql.ResultSetMetaData md = rs.getMetaData();
                        // The header lists column names separated by " | ", in the same order as
                        // the row values below.
                        for(int i = 1; i <= md.getColumnCount(); i++)
                        {
                            if(i > 1)
                                output.append(" | ");
                            output.append(md.getColumnName(i));
                        }

                        output.append("\n");
                        // the statement is forward-only, so step onto the first row with next()
                        if(rs.next())
                            do
                            {
                                rc++;
                                for(int i = 1; i <= md.getColumnCount(); i++)
                                {
                                    Object o = rs.getObject(i);
                                    if(i > 1)
                                        output.append(" | ");
                                    // SQL NULL is shown as the text NULL.
                                    output.append(o != null ? o.toString() : "NULL");
                                }

                                output.append("\n");
                            } while(rs.next());
                        output.append("- " + rc + " row" + (rc == 1 ? "" : "s") + " read\n");
                    }
                }
                catch(SQLException exception)
                {
                    output.append(exception.getMessage() + "\n");
                }
                // The input is cleared after each command, whether it succeeded or failed.
                input.setText("");
            }

        });
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(input, "North");
        panel.add(new JScrollPane(output), "Center");
        JFrame frame = new JFrame();
        frame.getContentPane().add(panel);
        frame.setSize(new Dimension(640, 480));
        frame.show();
        // Closing the window exits with status 0.
        frame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent event)
            {
                System.exit(0);
            }

        });
    }
}
