/*
 * Wraps a single SelfTestPanel in a plain panel whose one-by-one grid lets it fill the whole area,
 * and forwards refresh calls to it.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class SelfTestPanelWrapper extends JPanel {
	private SelfTestPanel selfTestPanel;
	
	public SelfTestPanelWrapper(AdminController adminCtl, StatusBarInterface statusBar) {
		selfTestPanel = new SelfTestPanel(adminCtl, statusBar);

		setLayout(new GridLayout(1,1));
		add(selfTestPanel);
	}
	
	public void refresh() {
		if (selfTestPanel != null) {
			selfTestPanel.refresh();
		}		
	}
}
