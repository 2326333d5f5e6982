/*
 * Window for adding a connection URL and for choosing the current connection from a list. Pressing
 * Enter in the text field adds a connection for the typed URL on a separate thread and closes the
 * window at once. Selecting a list entry makes that index current through
 * Connection.setConnection. The list is a snapshot of Connection's connections taken when the
 * window is built, and the constructor shows the window and registers it as a change listener.
 */
package com.sytaza.util.db;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConnectionAdmin extends JFrame implements ConnectionChangeListener {
    JPanel panel = new JPanel();

    JList list;
    JLabel label;
    JTextField text;

    public ConnectionAdmin() {
	getContentPane().add(panel);

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();

	panel.setLayout(gridbag);

	label = new JLabel("New Connection: ");
	setGrid(label, gridbag, gbc, true, false, 0, 0);

	text = new JTextField("jdbc:openlink://localhost/JDBCAGENT=jdbc/DSN=dsn_name");
	text.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // addNewConnection runs off the event thread, because DriverManager.getConnection
		    // blocks; the window is disposed without waiting for it to finish.
		    Thread t = new myRunner();
		    t.start();
		    dispose();
		}
	    });
	setGrid(text, gridbag, gbc, true, true, 0, 1);

	list = new JList(new MyListModel());
	list.addListSelectionListener(new MyListSelectionListener());
	JScrollPane scrollPane = new JScrollPane(list);
	setGrid(scrollPane, gridbag, gbc, true, true, 1, 1);
		
	addWindowListener(new WindowAdapter() { 
		public void windowClosing (WindowEvent e) {
		}
	    });
	
	pack();
	setVisible(true);

	Connection.addConnectionChangeListener(this);
    }


	public void connectionChanged(Connection conn) {
	}

    private class myRunner extends Thread {
	myRunner() {}

	public void run() {
	    Connection.addNewConnection(text.getText());
	}
    }

    /**
     * All calls share one constraints object, so fill, once set to BOTH, stays BOTH for every
     * later component.
     */
    private void setGrid(Component component, GridBagLayout layout,
			 GridBagConstraints gbc, boolean fill, 
			 boolean endRow, int weightY, 
			 int weightX) {
	if (fill)
	    gbc.fill = GridBagConstraints.BOTH;
	if (endRow)
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	else 
	    gbc.gridwidth = GridBagConstraints.RELATIVE;
	
	gbc.weighty = weightY;
	gbc.weightx = weightX;

	layout.setConstraints(component, gbc);
	panel.add(component);
    }


    class MyListSelectionListener implements ListSelectionListener {
	public void valueChanged(ListSelectionEvent e) {
	    // Acts only on the final selection event, and ignores a cleared selection, which reports
	    // -1.
	    if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
		Connection.setConnection(list.getSelectedIndex());
	    }
	}
    }

    class MyListModel extends AbstractListModel {
	
	Vector myVec;
 
	/**
	 * Copies the connections at construction, so connections added later do not appear in this
	 * list.
	 */
	public MyListModel() {
	    Vector connections = Connection.getConnections();
	    
	    myVec = new Vector();
	    
	    for (int i = 0; i < connections.size(); i++)
		myVec.addElement((Connection) connections.elementAt(i));
	    
	}

	public int getSize() {
	    return myVec.size();
	}

	public Object getElementAt(int i) {
	    return ((Connection) myVec.elementAt(i));
	}
    }
}
