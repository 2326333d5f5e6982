/*
 * Places a database dump panel and an admin dump panel in one container, both built from the same
 * controller; only the database panel also receives the status bar.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;

import java.awt.GridLayout;

public class DumpPanelWrapper extends RavaPanel {
	private AdminController		controller;
	private StatusBarInterface	sbi;
	
	private DatabaseDumpPanel		DBDumpPanel;
	private	AdminDumpPanel		adminDumpPanel;
	
	public DumpPanelWrapper(AdminController controller, StatusBarInterface sbi) {
		super(new GridLayout(2,1));
		this.controller = controller;
		this.sbi = sbi;
		initComponents();
	}

	/**
	 * The layout given to the superclass constructor is replaced here, so the two panels are
	 * arranged by this RavaGridLayout in the order they are added.
	 */
	private void initComponents() {
		setLayout(new RavaGridLayout(1,2));
		
		DBDumpPanel = new DatabaseDumpPanel(controller, sbi);
		adminDumpPanel = new AdminDumpPanel(controller);
		
		add(DBDumpPanel);
		add(adminDumpPanel);
	}
	
}
