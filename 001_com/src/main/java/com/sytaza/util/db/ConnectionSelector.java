/*
 * Shows a dialog prefilled with URL to edit a connection URL. When getSelection returns true, the
 * typed text becomes conn's URL; otherwise the whole program switches to no-database mode through
 * Connection.setNoDatabase.
 */
package com.sytaza.util.db;

import com.sytaza.util.gui.DialogFrame;
import com.sytaza.util.gui.RavaLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConnectionSelector {

    private RavaLabel label;
    private JTextField text;
    DialogFrame dframe;

    public ConnectionSelector(String URL, Connection conn) {

	JPanel panel = new JPanel();
	label = new RavaLabel("Connection URL: ");
	panel.add(label);

	text = new JTextField(URL);
	panel.add(text);

	dframe = new DialogFrame(panel);
	text.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		}
	    });

	if (dframe.getSelection()) 
	    conn.setURL(text.getText());
	else
	    Connection.setNoDatabase(true);
    }
}
