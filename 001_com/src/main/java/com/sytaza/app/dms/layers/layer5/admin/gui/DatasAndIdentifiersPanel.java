/*
 * Combines a DatasPanel and an IdentifiersPanel into one tabbed view that shares a single
 * controller and status bar. The identifiers tab is built only when the controller is not a
 * RemoteAdminController or a subclass of it, so identifiersPanel stays null in that case and
 * refresh checks for null before forwarding.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.RemoteAdminController;
import com.sytaza.util.gui.RavaTabs;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class DatasAndIdentifiersPanel extends JPanel {
    private DatasPanel datasPanel;
    private IdentifiersPanel identifiersPanel;

    public DatasAndIdentifiersPanel(AdminController controller, StatusBarInterface statusBar) {
        datasPanel = new DatasPanel(controller, statusBar);
        if (!RemoteAdminController.class.isAssignableFrom(controller.getClass())) {
            identifiersPanel = new IdentifiersPanel(controller, statusBar);
        }

        RavaTabs tabbedPane = new RavaTabs();

        tabbedPane.addTab("AdmDat_LblDocumentDatas", datasPanel);
        if (!RemoteAdminController.class.isAssignableFrom(controller.getClass())) {
            tabbedPane.addTab("AdmIds_LblDocumentIdentifiers", identifiersPanel);
        }

        // A default GridLayout holding a single component makes the tabbed pane fill the whole
        // panel.
        setLayout(new GridLayout());
        add(tabbedPane);
    }

    public void refresh() {
        datasPanel.refresh();
        if (identifiersPanel != null) {
            identifiersPanel.refresh();
        }
    }
}
