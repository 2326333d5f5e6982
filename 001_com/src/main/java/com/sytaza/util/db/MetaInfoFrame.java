/*
 * Shows a window that lists a fixed set of JDBC DatabaseMetaData properties for the given
 * connection, one label per property, with an OK button that disposes the window. Every value is
 * read inside the constructor before the frame is packed and shown, so a failing metadata call
 * throws SQLException and the window never appears. The connection is only queried here, not
 * closed.
 */
package com.sytaza.util.db;

import com.sytaza.util.gui.RavaButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MetaInfoFrame extends JFrame
{
	public MetaInfoFrame(java.sql.Connection conn) throws SQLException
	{
		super("MetaInfo");
		JPanel info = new JPanel();
		// The Y_AXIS BoxLayout stacks the labels top to bottom in the order they are added, so the
		// order of the add calls below is the order on screen.
		info.setLayout(new BoxLayout(info, BoxLayout.Y_AXIS));
		DatabaseMetaData md = conn.getMetaData();
		
	info.add(new JLabel("allProceduresAreCallable(): "+md.allProceduresAreCallable()));
	info.add(new JLabel("allTablesAreSelectable(): "+md.allTablesAreSelectable()));
	info.add(new JLabel("dataDefinitionCausesTransactionCommit(): "+md.dataDefinitionCausesTransactionCommit()));
	info.add(new JLabel("dataDefinitionIgnoredInTransactions(): "+md.dataDefinitionIgnoredInTransactions()));
	info.add(new JLabel("doesMaxRowSizeIncludeBlobs(): "+md.doesMaxRowSizeIncludeBlobs()));
	info.add(new JLabel("getCatalogSeparator(): "+md.getCatalogSeparator()));
	info.add(new JLabel("getCatalogTerm(): "+md.getCatalogTerm()));
	info.add(new JLabel("getDatabaseProductName(): "+md.getDatabaseProductName()));
	info.add(new JLabel("getDatabaseProductVersion(): "+md.getDatabaseProductVersion()));
	// This is printed as the raw int isolation code, which is one of the java.sql.Connection
	// TRANSACTION_ constants, not a readable name.
	info.add(new JLabel("getDefaultTransactionIsolation(): "+md.getDefaultTransactionIsolation()));
	info.add(new JLabel("getDriverMajorVersion(): "+md.getDriverMajorVersion()));
	info.add(new JLabel("getDriverMinorVersion(): "+md.getDriverMinorVersion()));
	info.add(new JLabel("getDriverName(): "+md.getDriverName()));
	info.add(new JLabel("getDriverVersion(): "+md.getDriverVersion()));
	info.add(new JLabel("getExtraNameCharacters(): "+md.getExtraNameCharacters()));
	info.add(new JLabel("getIdentifierQuoteString(): "+md.getIdentifierQuoteString()));
	info.add(new JLabel("getMaxRowSize(): "+md.getMaxRowSize()));
	info.add(new JLabel("getMaxStatementLength(): "+md.getMaxStatementLength()));
	info.add(new JLabel("getSearchStringEscape(): "+md.getSearchStringEscape()));
	info.add(new JLabel("supportsANSI92EntryLevelSQL(): "+md.supportsANSI92EntryLevelSQL()));
	info.add(new JLabel("supportsANSI92FullSQL(): "+md.supportsANSI92FullSQL()));
	info.add(new JLabel("supportsANSI92IntermediateSQL(): "+md.supportsANSI92IntermediateSQL()));
	info.add(new JLabel("supportsColumnAliasing(): "+md.supportsColumnAliasing()));
	info.add(new JLabel("supportsCorrelatedSubqueries(): "+md.supportsCorrelatedSubqueries()));
	info.add(new JLabel("supportsExtendedSQLGrammar(): "+md.supportsExtendedSQLGrammar()));
	info.add(new JLabel("supportsLikeEscapeClause(): "+md.supportsLikeEscapeClause()));
	info.add(new JLabel("supportsSelectForUpdate(): "+md.supportsSelectForUpdate()));
	info.add(new JLabel("supportsTransactions(): "+md.supportsTransactions()));
		
		
		
		
		
		JPanel buttons = new JPanel();
		RavaButton okButton = new RavaButton("OK");
		okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// dispose releases the frame and its native resources, so the frame is not
					// shown again after OK.
					dispose();
				}
			});
		buttons.add(okButton);
		
		JPanel panel = new JPanel();
		getContentPane().add(panel);
		panel.setLayout(new BorderLayout());
    	panel.setBorder(new EmptyBorder(5, 5, 5, 5));
    	panel.add(buttons, BorderLayout.SOUTH);
    	// BorderLayout gives CENTER all the leftover space, so the label list grows with the
    	// window while the button row keeps its preferred height at the bottom.
    	panel.add(info, BorderLayout.CENTER);
    	
    	
    	
    	
    	
    	
    	
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
				}
			});
		// pack must run after every component is added so the window fits the whole label list,
		// and setVisible comes after it so the frame appears already sized.
		pack();
		
		setVisible(true);
	}
}
