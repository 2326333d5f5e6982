package com.sytaza.util.gui;

import com.sytaza.util.threads.Semaphore;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal-style yes/no dialog. The caller blocks in getSelection until a button is pressed or the
 * window is closed.
 */
public class DialogFrame extends RavaFrame {
	private String yesString;
	private String noString;

	/**
	 * Creates a dialog with a message label and two buttons (Button1 and
	 * Button2) where Button1 = OK, Button2 = Cancel By clicking the buttons the
	 * dialog will terminate
	 */
	public DialogFrame(String userObj) {
		this(new JLabel(userObj));
	}

	/**
	 * Creates a dialog with a message label and two buttons (Button1 and
	 * Button2) where Button1 = OK, Button2 = Cancel By clicking the buttons the
	 * dialog will terminate
	 */
	public DialogFrame(JComponent userObj) {
		this(userObj, "OK", "Cancel");
	}

	public DialogFrame(JComponent userObj, String OK, String Cancel) {
		yesString = OK;
		noString = Cancel;
		JPanel panel = new JPanel();
		getContentPane().add(panel);
		panel.setLayout(new BorderLayout());
		panel.add(userObj, BorderLayout.CENTER);
		RavaButton yesButton = new RavaButton(yesString);
		RavaButton noButton = new RavaButton(noString);
		// Both buttons and window closing release this semaphore, and getSelection waits on it.
		sem = new Semaphore("DialogFrame", 1, 0);
		yesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selection = true;
				sem.V();
				dispose();
			}
		});
		noButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selection = false;
				sem.V();
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		buttonPanel.add(yesButton);
		buttonPanel.add(noButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				sem.V();
			}
		});
		setVisible(true);
		pack();
	}

	/**
	 * Stays false unless the first button is pressed, so closing the window reads as a no.
	 */
	private boolean selection;
	private Semaphore sem;

	/**
	 * Blocks until the dialog ends. Do not call this on the event dispatch thread, or the button
	 * listeners that release it can never run.
	 */
	public boolean getSelection() {
		sem.P();
		return selection;
	}
}
