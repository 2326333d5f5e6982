/*
 * Tree-table model for where-used views that adds a single rule: tokens are drawn only in
 * link-object columns on direct children of the root.
 */
package com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.loader.Application;

public class WhereUsedPanelTreeTableModel extends RavaRavaDataDataTreeTableModel {
    Application app;
    public WhereUsedPanelTreeTableModel(Object rootNode, Application app, boolean editable) {
	this(rootNode, app, editable, false);
    }
    public WhereUsedPanelTreeTableModel(Object rootNode, Application app, boolean editable, boolean editableLinks) {
	super(rootNode, app, editable, editableLinks);
	this.app = app;
    }

    /**
     * Link columns on deeper nodes, and every other column, get no token.
     */
    public boolean shouldDrawToken(RavaNode node, int column) {
	if (getColumnName(column).startsWith("SeaCri_LinkObj.") && childOfRoot(node)) {
	    return true;
	}
	else {
	    return false;
	}
    }

    private void log(String s) {
	if (DMSConstants.debug) {
	    System.out.println("[WhereUsedPanelTreeTableModel] " + s);
	}
    }
}
