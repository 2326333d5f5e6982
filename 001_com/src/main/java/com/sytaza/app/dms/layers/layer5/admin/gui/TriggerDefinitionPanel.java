/*
 * Puts a triggers panel and a trigger sequences panel on two tabs, and registers itself as the
 * focus-request listener of both. When either panel asks for focus, focusRequested selects the tab
 * that holds that component. refresh reloads both panels in turn.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FocusRequestListener;
import com.sytaza.util.gui.RavaTabs;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class TriggerDefinitionPanel extends JPanel implements FocusRequestListener {
	
	private TriggersPanel trigPanel;
	private TriggerSequencesPanel seqPanel;
	private RavaTabs tabbedPane;

	public TriggerDefinitionPanel(AdminController adminCtl, StatusBarInterface statusBar) {
		trigPanel = new TriggersPanel(adminCtl, statusBar);
		seqPanel = new TriggerSequencesPanel(adminCtl, statusBar);

		trigPanel.addFocusRequestListener(this);
		seqPanel.addFocusRequestListener(this);

		
		tabbedPane = new RavaTabs();
		
		// The order in which tabs are added fixes the indices that focusRequested later searches.
		tabbedPane.addTab("AdmTrg_LblTriggers", trigPanel);
		tabbedPane.addTab("AdmTrg_LblTriggerSequences", seqPanel);

		setLayout(new GridLayout());
		add(tabbedPane);
	}

	public void refresh() {
		trigPanel.refresh();
		seqPanel.refresh();
	}

	/**
	 * Tabs are matched by identity, so only a component that is itself a tab gets selected; a
	 * component nested inside a tab matches nothing and leaves the selection unchanged.
	 */
	public void focusRequested(JComponent comp) {
		JComponent[] tabs = tabbedPane.getTabs();
		for (int i = 0; i < tabs.length; i++)
			if (tabs[i] == comp) tabbedPane.setSelectedIndex(i);
	}

}
