/*
 * Handles drag and drop for a relation panel's tree table: dropped tree-table rows are handed to
 * the relation panel as new relations, and a drag exports the selected rows and column.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.layers.layer5.control.treetable.RelationPanelTreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.components.RelationPanel;
import com.sytaza.util.RavaRavaDataData;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class RelationPanelTransferHandler extends TreeTableTransferHandler {

    private RelationPanel relationPanel;
    private RelationPanelTreeTableWrapper rpttw;

    public RelationPanelTransferHandler(RelationPanelTreeTableWrapper ttw) {
        super(ttw, null);
        rpttw = ttw;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        // Accepts only real drops that pass canImport while the wrapper allows link editing.
        // addRelations runs on a new thread so the drop returns at once, and setRelationPanel must
        // have been called first. true is returned even when reading the transfer data fails.
        if(support.isDrop() && canImport(support) && rpttw.isLinkEditingAllowed()) {
            try {
                RavaRavaDataData[] data = (RavaRavaDataData[])support.getTransferable().getTransferData(TreeTableTransferable.RAVADATA_FLAVOR);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            relationPanel.addRelations(data, false);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public void setRelationPanel(RelationPanel rp) {
        relationPanel = rp;
    }


    @Override
    protected Transferable createTransferable(JComponent c) {
        String columnName = ttw.getSelectedColumnName();
        // headerColumn is true when the selected column has the same name as column 0, ignoring
        // case.
        boolean headerColumn = (columnName.equalsIgnoreCase(ttw.getColumnName(0, false)));
        return new TreeTableTransferable(ttw.getSelectedRows(), ttw.getSelectedColumnName(), ttw, headerColumn);
    }
}
