/*
 * A text field plus Browse button for picking a file to open or save through a FileDialog, keeping
 * the chosen file and showing its name. The operation value selects which dialog call Browse
 * makes. The directory constructor also looks up layer4's work or temporary directory.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.gui.RavaButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileComponent extends JPanel {
	public static final int OPERATION_SAVE=1;
	public static final int OPERATION_OPEN=2;
	
	public static final int DIR_WORK=1;
	public static final int DIR_TMP=2;
	
	private FileDialog fd;
	private JTextField tf;
	private RavaFile file;
	private RavaFile dir;
	private int oper;
	private Application app;

	/**
	 * Any exception, or a directory value other than DIR_WORK or DIR_TMP, leaves dir null.
	 */
	public FileComponent(String[] filters, String[] guiNames, int operation, Application app, int directory) {
		this(filters,guiNames,operation,app);
		try {
			if (directory==DIR_WORK) {
				dir=RavaFileBase.getDirectFile(app.layer.layer4.getPropertyModule().getWorkDir(app.session));
			} else
			if (directory==DIR_TMP) {
				dir=RavaFileBase.getDirectFile(app.layer.layer4.getPropertyModule().getTmpDir(app.session));			
			}
		} catch (Exception e) {}		
	}	
	
	public FileComponent(String [] filters, String [] guiNames, int operation) {
		this(filters, guiNames, operation,  null);
	}	
	public FileComponent(String [] filters, String [] guiNames, int operation, Application app) {
		// The file starts as one named by a single space, so the dialog always gets a non-null
		// starting file, while the text field stays empty until setFile.
		file=RavaFileBase.getDirectFile(" ");
		oper=operation;
		this.app=app;
		fd=new FileDialog(filters,guiNames,this,app);
		this.setLayout(new BorderLayout());
		tf=new JTextField(20);
		RavaButton rb=new RavaButton("GuiBtn_Browse") {
				
			// Any operation value other than the two constants makes Browse do nothing. A save
			// error is printed, and a null result leaves the current file and text unchanged.
			public void actionPerformed(ActionEvent e) {
				RavaFile tmpFile=null;
				if (oper==OPERATION_SAVE) { 
					try {
						tmpFile=fd.getFileToSave(new RavaFile[]{file});
					} catch (Exception ex) { ex.printStackTrace();}
				} 
				if (oper==OPERATION_OPEN) {
					tmpFile=fd.getFileToOpen(file);
				} 
				if (tmpFile!=null) setFile(tmpFile);
			}
		};
		this.add(tf,BorderLayout.CENTER);
		this.add(rb,BorderLayout.EAST);
	}
	
	public RavaFile getFile() { return file; }
	
	/**
	 * Shows only the file's name, not its path; null clears the field.
	 */
	public void setFile(RavaFile file) {
		this.file=file;
		if (file==null)
			tf.setText("");
		else
			tf.setText(file.getName());
	}
	
	public void setFilters(String[] filters, String [] guiNames) {
		fd.setFilters(filters,guiNames);
	}
}
