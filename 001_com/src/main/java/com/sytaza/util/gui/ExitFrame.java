/*
 * Shows a red-bordered Yes/No exit confirmation window centred on the screen. The constructor
 * builds and displays it, and the frame handles both buttons itself. Yes ends the JVM with status
 * 0, while No only disposes the window.
 */
package com.sytaza.util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class ExitFrame extends RavaFrame implements ActionListener {
	RavaButton b1;
	RavaButton b2;
	RavaLabel label;

	public ExitFrame() {
		super("Exit", false);
		b1 = new RavaButton("Yes");
		b2 = new RavaButton("No");
		label = new RavaLabel("DoYouWantToExit");
		JPanel panel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel labelPanel = new JPanel();
		getContentPane().add(panel);
		panel.setBorder(new MatteBorder(10, 10, 10, 10, Color.red));
		panel.setLayout(new BorderLayout());
		panel.add(buttonPanel, BorderLayout.SOUTH);
		panel.add(labelPanel, BorderLayout.CENTER);
		labelPanel.add(label);
		buttonPanel.add(b1);
		buttonPanel.add(b2);
		b1.addActionListener(this);
		b2.addActionListener(this);
		// The empty windowClosing body adds no action of its own when the window is closed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			}
		});
		// pack must run before getBounds so the centring uses the real frame size; e.g. a
		// 1920x1080 screen and a 300x120 frame put the corner at (810, 480).
		pack();
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle frameDim = getBounds();
		setLocation((screenDim.width - frameDim.width) / 2,
				(screenDim.height - frameDim.height) / 2);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// Buttons are told apart by comparing the action command with b1's text, so any other
		// command, including b2's, disposes the frame.
		if (e.getActionCommand().equals(b1.getText())) {
			// If System.exit throws, the catch calls Runtime.exit directly instead.
			try {
				System.exit(0);
			} catch (Exception e1) {
				Runtime.getRuntime().exit(0);
			}
		} else {
			dispose();
		}
	}
}
