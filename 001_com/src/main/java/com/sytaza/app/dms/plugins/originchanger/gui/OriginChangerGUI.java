package com.sytaza.app.dms.plugins.originchanger.gui;

import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Makes the GUI for changing the origin of documents.
 * Shows the old origin and lets the new origin be chosen.
 */
public class OriginChangerGUI extends RavaFrame {
	private JTextField old_origin;
	private JComboBox newOrigin;
	private RavaButton ok_button = new RavaButton("GuiLog_ButtonOK");
	private RavaButton cancel_button = new RavaButton("GuiBtn_Cancel");
	private RavaLabel old_origin_label = new RavaLabel("GuiLbl_OldOrigin");
	private RavaLabel new_origin_label = new RavaLabel("GuiLbl_NewOrigin");

	/**
	 * Default constructor.
	 */
	public OriginChangerGUI() {
		super("GuiFrame_OriginChanger");

		JPanel button_panel = new JPanel();
		JPanel mid_panel = new JPanel();
		JPanel header_panel = new JPanel();
		old_origin = new JTextField(10);
		newOrigin = new JComboBox();
		getContentPane().setLayout(new BorderLayout());
		RavaGridLayout midGrid = new RavaGridLayout(2, 2);
		mid_panel.setLayout(midGrid);

		button_panel.add(cancel_button);
		button_panel.add(ok_button);

		header_panel.add(new RavaLabel("GuiLbl_EnterNewOrigin"));

		mid_panel.add(old_origin_label);
		mid_panel.add(old_origin);
		mid_panel.add(new_origin_label);
		mid_panel.add(newOrigin);

		getContentPane().add(mid_panel, BorderLayout.CENTER);
		getContentPane().add(button_panel, BorderLayout.SOUTH);
		getContentPane().add(header_panel, BorderLayout.NORTH);

		old_origin.setEditable(false);
		newOrigin.setEnabled(true);

		// The buttons stay disabled until addActionListener runs, so no click can happen while
		// nothing is listening.
		ok_button.setEnabled(false);
		cancel_button.setEnabled(false);

		// Closing the window goes through the Cancel button, so it is reported the same way as a
		// Cancel click.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				cancel_button.doClick();
			}
		});

		this.setResizable(true);
		this.pack();
		this.setVisible(true);
		// This fixed 314 by 143 size replaces the size set by pack.
		this.setSize(314, 143);
	}

	/**
	 * Returns the selected new origin.
	 */
	public String getNewOriginText() {
		// The concatenation turns a missing selection into the text "null".
		return newOrigin.getSelectedItem()+"";
	}

	/**
	 * Set the new origin choices.
	 * @param string comma separated list of origins.
	 */
	public void setNewOriginText(String string) {
		// Replaces any earlier choices. Entries are trimmed, so "A, B" gives "A" and "B"; a null
		// string throws NullPointerException.
		newOrigin.removeAllItems();

		String[] origins=string.split(",");
		for(int x=0;x<origins.length;x++)
			newOrigin.addItem(origins[x].trim() );
	}

	/**
	 * Set new origin enabled
	 * @param b boolean
	 */
	public void setNewOriginEnabled(boolean b) {
		newOrigin.setEnabled(b);
	}

	/**
	 * Set old origin.
	 * @param string string to set.
	 */
	public void setOldOriginText(String string) {
		old_origin.setText(string);
	}

	/**
	 * Add action listener for the buttons.
	 * @param actionListener to be added.
	 */
	public void addActionListener(ActionListener actionListener) {
		ok_button.addActionListener(actionListener);
		cancel_button.addActionListener(actionListener);
		// This enabling pairs with the disabling in the constructor, and removeActionListener
		// disables the buttons again.
		ok_button.setEnabled(true);
		cancel_button.setEnabled(true);
	}

	/**
	 * Remove action listener from the buttons.
	 * @param actionListener to be removed.
	 */
	public void removeActionListener(ActionListener actionListener) {
		ok_button.removeActionListener(actionListener);
		cancel_button.removeActionListener(actionListener);
		ok_button.setEnabled(false);
		cancel_button.setEnabled(false);
	}
}
