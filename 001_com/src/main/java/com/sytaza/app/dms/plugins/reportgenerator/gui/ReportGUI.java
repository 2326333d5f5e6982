/*
 * Builds and shows a report-options window with an editable preview area on top and, below it,
 * checkboxes for saving to a file, saving backups, printing and copying to the clipboard. Each
 * checkbox toggles its own path field and browse button, and OK is enabled only while at least one
 * box is checked. The constructor shows the window at once. Callers then register one listener for
 * OK and cancel, read the choices through the getters and the public fields, and call dispose.
 * Closing the window clicks cancel, so the listener sees it as a cancel.
 */
package com.sytaza.app.dms.plugins.reportgenerator.gui;

import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaTableLayout;
import com.sytaza.util.gui.RavaVerticalPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class ReportGUI
{
	RavaButton	ok_b		= new RavaButton("RepBtn_OK");
	RavaButton	cancel_b	= new RavaButton("GuiBtn_Cancel");
	
	RavaButton	browse_b1	= new RavaButton("GuiBtn_Browse");
	RavaButton	browse_b2	= new RavaButton("GuiBtn_Browse");
	
	RavaFrame	editor		= null;
	
	JPanel		base	= new JPanel(new BorderLayout(10, 10));
	
	/**
	 * Read-only until save_report_cb is checked; browse_b1 fills it with the chosen path.
	 */
	JTextField	report_file_field	= new JTextField(20);

	/**
	 * Read-only until backups_cb is checked; browse_b2 fills it with the chosen directory.
	 */
	JTextField	backups_dir_field	= new JTextField(20);

	RavaCheckBox	save_report_cb		= new RavaCheckBox("RepLbl_SaveReportToFile");

	RavaCheckBox	print_cb			= new RavaCheckBox("RepLbl_PrintReport");

	RavaCheckBox	backups_cb			= new RavaCheckBox("RepLbl_SaveBackupsOfFiles");
	
	/**
	 * Public so the caller can check the clipboard choice directly, since no getter exists for it.
	 */
	public RavaCheckBox clipboard_cb = new RavaCheckBox("RepLbl_CopyReportToClipboard");

	/**
	 * Public so the caller can replace the placeholder preview text once the report is ready.
	 */
	public JTextArea report_text_field = new JTextArea();

	JScrollPane text_field_scrollpane = new JScrollPane(report_text_field);

	JPanel textbase=new JPanel();

	JPanel all=new JPanel();
	
	public ReportGUI()
	{
		editor = new RavaFrame("RepLbl_Report", false);
		editor.getContentPane().add(all);
		// closing the window behaves like pressing cancel
		editor.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				cancel_b.doClick();
			}
		});
		RavaVerticalPanel rvp = new RavaVerticalPanel();
		// Three columns where only the middle one stretches, so each option row of checkbox, path
		// field and browse button widens through its field; the empty panels fill leftover cells.
		RavaTableLayout rtl = new RavaTableLayout(rvp, 3, 15, 10);
		rvp.setLayout(rtl);
		rtl.setResizeableCol(0, false);
		rtl.setResizeableCol(1, true);
		rtl.setResizeableCol(2, false);
		
		rvp.add(textbase);
		rvp.add(save_report_cb);
		rvp.add(report_file_field);
		rvp.add(browse_b1);
		rvp.add(backups_cb);
		rvp.add(backups_dir_field);
		rvp.add(browse_b2);
		rvp.add(print_cb);
		rvp.add(clipboard_cb);
		rvp.add(new JPanel());
		rvp.add(new JPanel());
		all.setBorder(BorderFactory.createEmptyBorder());
		// GridLayout gives preview and options equal halves, and placement follows add order, so
		// the "Center" and "South" constraints below have no effect.
		all.setLayout(new GridLayout(2,1));
		textbase.setBorder(BorderFactory.createTitledBorder("GuiTitle_Preview"));
		textbase.setLayout(new BorderLayout());
		textbase.add(text_field_scrollpane,"Center");
		report_text_field.setEditable(true);
		report_text_field.setText("Loading preview...");
		textbase.invalidate();
		textbase.revalidate();
		textbase.repaint();
		
		
		report_file_field.setEditable(false);
		backups_dir_field.setEditable(false);
		CheckBoxListener cbl = new CheckBoxListener();
		save_report_cb.addItemListener(cbl);
		print_cb.addItemListener(cbl);
		backups_cb.addItemListener(cbl);
		clipboard_cb.addItemListener(cbl);
		
		JPanel button_area=new JPanel(new GridLayout(1,2,20,0));
		button_area.setBorder(new LineBorder(new Color(0,0,150),2));
		JPanel temp=new JPanel(new BorderLayout());
		temp.add(button_area,"Center");
		button_area.add(ok_b);
		button_area.add(cancel_b);
		
		// No box starts checked, so these stay disabled until CheckBoxListener enables them.
		browse_b1.setEnabled(false);
		browse_b2.setEnabled(false);
		ok_b.setEnabled(false);
		// The report destination may be a file or a directory, while the backup chooser accepts
		// directories only.
		browse_b1.addActionListener(new BrowseListener("Report destination",JFileChooser.FILES_AND_DIRECTORIES));
		browse_b2.addActionListener(new BrowseListener2("Backups directory",JFileChooser.DIRECTORIES_ONLY));
		
		base.add(rvp, "Center");
		base.add(temp, "South");
		all.add(textbase,"Center");
		all.add(base,"South");
		all.invalidate();
		all.revalidate();
		all.repaint();
		
		editor.pack();
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle frameDim = editor.getBounds();
		// Centres the packed frame, e.g. a 1920x1080 screen and a 600x500 frame give location
		// (660, 290).
		editor.setLocation((screenDim.width - frameDim.width) / 2, (screenDim.height - frameDim.height) / 2);
		editor.setVisible(true);
	}
	
	/**
	 * Both buttons share the listener, so it must tell OK from cancel by the event's source or
	 * command.
	 */
	public void addButtonListener(ActionListener al)
	{
		ok_b.addActionListener(al);
		cancel_b.addActionListener(al);
	}
	public void removeActionListener(ActionListener al)
	{
		ok_b.removeActionListener(al);
		cancel_b.removeActionListener(al);
	}
	public void dispose()
	{
		editor.dispose();
	}
	
	
	/**
	 * Returns null when saving is unchecked. Blank or whitespace-only text throws with offset 0,
	 * for example "  ", and any other text is returned untrimmed.
	 */
	public String getReportFileName() throws ParseException
	{
		if(!save_report_cb.isSelected())return null;
		String ret=report_file_field.getText();
		if(ret==null||ret.trim().length()==0)
		{
			throw new ParseException("RepMsg_ReportFileFieldEmpty",0);
		}
		return ret;
	}
	
	/**
	 * Same rules as getReportFileName, and the path must also resolve to an existing directory.
	 */
	public String getBackUpDirName() throws ParseException
	{
		if(!backups_cb.isSelected())return null;
		String ret=backups_dir_field.getText();
		if(ret==null||ret.trim().length()==0)
		{
			throw new ParseException("RepMsg_BackUpFieldEmpty",0);
		}
		else
		{
			try
			{
				if(!RavaFileBase.getDirectFile(ret).isDirectory())
				{
					throw new ParseException("RepMsg_BackUpDirectoryNotDir",0);
				}
			}
			catch(ParseException e)
			{
				throw e;
			}
			catch(Exception e)
			{
				throw new ParseException("RepMsg_BackUpDirectoryNotDir",0);
			}
		}
		return ret;
	}
	
	public boolean print()
	{
		return print_cb.isSelected();
	}
	
	/**
	 * Writes the approved selection into report_file_field; if the dialog is cancelled, the field
	 * keeps its old text.
	 */
	class BrowseListener implements ActionListener
	{
		String title;
		int option;
		BrowseListener(String title,int option)
		{
			this.title=title;
			this.option=option;
		}
		public void actionPerformed(ActionEvent ae)
		{
			JFileChooser jfc = new JFileChooser();
			jfc.setFileSelectionMode(option);
			jfc.setDialogTitle(title);
			int ret=jfc.showDialog(editor,"Select");
			if(ret==JFileChooser.APPROVE_OPTION)
			{
				report_file_field.setText(jfc.getSelectedFile().toString());
			}
		}
	}
	/**
	 * Same as BrowseListener but writes into backups_dir_field.
	 */
	class BrowseListener2 implements ActionListener
	{
		String title;
		int option;
		BrowseListener2(String title,int option)
		{
			this.title=title;
			this.option=option;
		}
		public void actionPerformed(ActionEvent ae)
		{
			JFileChooser jfc = new JFileChooser();
			jfc.setFileSelectionMode(option);
			jfc.setDialogTitle(title);
			int ret=jfc.showDialog(editor,"Select");
			if(ret==JFileChooser.APPROVE_OPTION)
			{
				backups_dir_field.setText(jfc.getSelectedFile().toString());
			}
		}
	}
		
	class CheckBoxListener implements ItemListener
	{
		/**
		 * Only the changed box's own controls are updated.
		 */
		public void itemStateChanged(ItemEvent e)
		{			
			Object source = e.getItemSelectable();
			if(source==save_report_cb)
			{
				report_file_field.setEditable(save_report_cb.isSelected());
				browse_b1.setEnabled(save_report_cb.isSelected());
			}
			if(source==print_cb)
			{}
			if(source==backups_cb)
			{
				backups_dir_field.setEditable(backups_cb.isSelected());
				browse_b2.setEnabled(backups_cb.isSelected());
			}
			if(source==clipboard_cb)
			{
				if(clipboard_cb.isSelected())
				{
					System.out.println("*****Valittu clipboard*****");
					
				}
			}
			// Runs for every event and recomputes from all four boxes, e.g. checking print alone
			// enables OK and unchecking it disables OK again.
			ok_b.setEnabled(save_report_cb.isSelected()||backups_cb.isSelected()||print_cb.isSelected()||clipboard_cb.isSelected());
		}
	}
}
