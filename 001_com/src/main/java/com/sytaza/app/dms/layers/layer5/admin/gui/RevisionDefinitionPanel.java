/*
 * Wraps one RevisionsPanel, built from the given controller and status bar, in a default
 * GridLayout so it fills this panel, and passes refresh calls through to it.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class RevisionDefinitionPanel extends JPanel{

  private RevisionsPanel revPanel;

  public RevisionDefinitionPanel(AdminController adminCtl, StatusBarInterface statusBar){
    revPanel = new RevisionsPanel(adminCtl, statusBar);
    this.setLayout(new GridLayout());
    this.add(revPanel);
  }

  public void refresh(){
    if (revPanel != null){
      revPanel.refresh();
    }
  }
}
