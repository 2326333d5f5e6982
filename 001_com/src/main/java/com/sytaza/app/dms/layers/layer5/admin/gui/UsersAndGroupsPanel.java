/*
 * Shows user and group administration as two tabs built from the same controller and status bar,
 * with only the users tab also given the Application. refresh reloads both tabs, users first.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaTabs;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class UsersAndGroupsPanel extends JPanel {

	private UsersPanel usersPanel;
	private GroupsPanel groupsPanel;

	public UsersAndGroupsPanel(AdminController controller, StatusBarInterface statusBar, Application app) {
		usersPanel = new UsersPanel(controller, statusBar, app);
		groupsPanel = new GroupsPanel(controller, statusBar);

		RavaTabs tabbedPane = new RavaTabs();
		tabbedPane.addTab("AdmUsr_LblUsers", usersPanel);
		tabbedPane.addTab("AdmGrp_LblGroups", groupsPanel);

		setLayout(new GridLayout());
		add(tabbedPane);
	}

	public void refresh() {
		usersPanel.refresh();
		groupsPanel.refresh();
	}

}
