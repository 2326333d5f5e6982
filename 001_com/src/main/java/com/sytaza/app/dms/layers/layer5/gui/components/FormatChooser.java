/*
 * Shows a modal dialog with two single-selection lists (formats and files), OK and Cancel buttons,
 * and an optional remember checkbox, then returns the user's choice as a FormatChoice. createDlg
 * blocks in setVisible until actionPerformed hides and disposes the dialog, then reads the
 * selections and flags set in the meantime. Focus listeners keep at most one list selected and
 * enable the checkbox only after the formats list gains focus.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class FormatChooser implements ActionListener {
    private JList option_listFormats;
    private JList option_listFiles;
    private RavaButton ok_button;

	private RavaButton cancel_button;
	private RavaCheckBox remember_decisions;
	private JDialog dlg;
	/**
	 * Set by either button, so getSelections can tell a dialog closed by a button from one that
	 * was never answered.
	 */
	private boolean button_pressed;
	private boolean cancelled;

    public FormatChoice createDlg(String[] optionsFormats,
							 String[] optionsFiles,
							 boolean showCheckBox,
							 String checkBoxLabelText)
	{
        JPanel overall = new JPanel();
		overall.setLayout(new BorderLayout());

        option_listFormats = new JList(optionsFormats);
        option_listFiles = new JList(optionsFiles);

		option_listFormats.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		option_listFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


        // Focus on the files list clears the format selection and disables the remember checkbox.
        // The listener reads remember_decisions only when it fires, which is after the field is
        // assigned below.
        option_listFiles.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				option_listFormats.clearSelection();
				remember_decisions.setEnabled(false);
			}
		});

        option_listFormats.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				option_listFiles.clearSelection();
				remember_decisions.setEnabled(true);
			}
		});

		remember_decisions = new RavaCheckBox(checkBoxLabelText);
		remember_decisions.setEnabled(false);

		JScrollPane scrollPaneFormats = new JScrollPane(option_listFormats);
		JScrollPane scrollPaneFiles = new JScrollPane(option_listFiles);

		ok_button = new RavaButton("GuiBtn_Ok");
		cancel_button = new RavaButton("GuiBtn_Cancel");

		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);

		JPanel south = new JPanel();
		south.add(ok_button);
		south.add(cancel_button);

		// The third grid cell is filled only when showCheckBox is true.
		JPanel wrapper = new JPanel(new RavaGridLayout(1,3));
		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());
		top.add(new RavaLabel("GuiLbl_SelectFormat"), BorderLayout.NORTH);
		top.add(scrollPaneFormats,BorderLayout.CENTER);
        JPanel bottom = new JPanel();
		bottom.setLayout(new BorderLayout());
		bottom.add(new RavaLabel("GuiLbl_SelectFile"), BorderLayout.NORTH);
		bottom.add(scrollPaneFiles,BorderLayout.CENTER);
		wrapper.add(top);
		wrapper.add(bottom);

		if (showCheckBox) {
			JPanel center_south = new JPanel();
			center_south.add(remember_decisions);
			wrapper.add(center_south);
		}

		overall.add(wrapper,BorderLayout.CENTER);
		overall.add(south, BorderLayout.SOUTH);

		dlg = new JDialog();
		dlg.setModal(true);
		dlg.getContentPane().add(overall);
		dlg.setSize(300, 400);
		// closing the window counts as cancel; must be registered before the modal dialog blocks
		dlg.addWindowListener(new WindowAdapter() {
			 public void windowClosing(WindowEvent windowEvent) {
				 cancel_button.doClick();
			 }
		});
		dlg.setVisible(true);

        // Runs only after the modal dialog has closed, so the selections and the cancelled flag
        // reflect the final state.
        return new FormatChoice(getSelections(), getCheckBoxState(),cancelled);


	}

	/**
	 * Any source other than ok_button counts as cancel, including the doClick fired when the
	 * window is closed.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		button_pressed = true;
		Object source = actionEvent.getSource();
		if (source == ok_button)
		{
			cancelled = false;
		} else {
			cancelled = true;
		}
        dlg.hide();
        dlg.dispose();
	}

	/**
	 * A format selection wins; the file list is consulted only when no format is selected.
	 * Example: nothing selected in either list gives an empty array.
	 */
	private String[] getSelections() {
		Object[] tmp = option_listFormats.isEnabled() ?
					option_listFormats.getSelectedValues() : null;
		if ( tmp==null || tmp.length==0 ) {
			tmp = option_listFiles.isEnabled() ?
						option_listFiles.getSelectedValues() : null;
		}
		if(tmp == null) {
			if(button_pressed) {
				return new String[0];
			}
			return null;
		}
		String[] ret = new String[tmp.length];
		for(int i=0;i<tmp.length;i++) {
			ret[i] = (String)tmp[i];
		}
		return ret;
	}

	private boolean getCheckBoxState() {
		return remember_decisions.isSelected();
	}

}
