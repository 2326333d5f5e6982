/*
 * Runs an interactive SQL console in which each press of Enter in the text field sends its text to
 * Connection.executeQuery. The query, the column names and every result row are then appended to a
 * scrolling text area. main loads a JDBC driver, registers one connection URL with Connection and
 * then opens the window, so the shared Connection is set up before any query can be sent.
 */
package com.sytaza.util.db;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SQLMonitor extends JFrame
{
    JPanel panel;
    JTextField tf;
    JScrollPane scroll;
    /**
     * This is the output log, and text is only appended to it, never cleared, so the history of
     * all queries stays visible.
     */
    JTextArea list = new JTextArea(40, 80);

	public SQLMonitor()
	{
		tf = new JTextField("SELECT * FROM FmtDef");
		tf.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					list.append("-----new query-----");
					list.append("\n");
					list.append(tf.getText());
					list.append("\n");
					list.append("*****executing*****");
					list.append("\n");
					DataEvent data = Connection.executeQuery(tf.getText());
					String[] sa = data.getColumnNames();
					String s = "";
					// Each column name gets a " | " prefix on the header line, so columns A and B
					// give " | A | B".
					for (int j=0; j<sa.length; j++)
					{
						s += " | " + sa[j];
					}
					list.append(s);
					list.append("\n");
					for (int i=0; i<data.size(); i++)
					{
						s = "";
						for (int j=0; j<sa.length; j++)
						{
							// getItem takes the column index first and the row index second, which
							// matches the j and i loops.
							s += " | " + data.getItem(j, i);
						}
						list.append(s);
						list.append("\n");
					}
				}
			});
		panel = new JPanel();
		getContentPane().add(panel);
		GridBagLayout gridbag = new GridBagLayout();
    	GridBagConstraints gbc = new GridBagConstraints();
    	panel.setLayout(gridbag);
		setGrid(tf, gridbag, gbc, true, true, 0, 1);
		scroll = new JScrollPane(list);
		setGrid(scroll, gridbag, gbc, true, true, 1, 1);
		
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
				}
			});
		pack();
		
		setVisible(true);
	}
	
	/**
	 * One GridBagConstraints is shared across calls, and fill is only ever set, never reset, so a
	 * later call with fill false still inherits BOTH. The method adds to the panel field, so it
	 * must run after panel is assigned.
	 */
	private void setGrid(Component component, GridBagLayout gridbag, GridBagConstraints gbc, boolean fill, boolean endRow, int weighty, int weightx)
	{
		if (fill) gbc.fill = GridBagConstraints.BOTH;
		if (endRow)
		{
			gbc.gridwidth = GridBagConstraints.REMAINDER;
		}
		else
		{
			gbc.gridwidth = GridBagConstraints.RELATIVE;
		}
		gbc.weighty = weighty;
		gbc.weightx = weightx;
		gridbag.setConstraints(component, gbc);
		panel.add(component);
	}
    
	public static void main(String[] args)
	{
		String drv = "openlink.jdbc.Driver";
		String url = "jdbc:openlink://db.example/JDBCAGENT=jdbc/DSN=dsn_jdms";
		if (args.length == 2)
		{
			drv = args[0];
			url = args[1];
		}
		else
		{
			System.out.println("(Optional parameters are driver and url)");
		}
		try
		{ 
			System.out.println("Driver: " + drv);
			Class.forName(drv);
		}
		catch (ClassNotFoundException e)
		{
			System.err.println(e.toString());
			System.exit(0);
		}
		Connection.addNewConnection(url);
		System.out.println("Connection: " + url);
		new SQLMonitor().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
