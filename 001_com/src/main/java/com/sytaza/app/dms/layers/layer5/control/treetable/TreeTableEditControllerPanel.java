/*
 * Panel of edit controls for a tree table: a leave-lock check box and save, save-selected, revert
 * and cancel buttons stacked in one column on its west side. Each button first stops any cell edit
 * in progress on the wrapper, so a value still in an editor is included, then calls the matching
 * wrapper operation and shows any exception through the application's message display. The
 * workspace given to setWS is revalidated and repainted whenever the panel's visibility changes.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.app.dms.layers.layer5.gui.search.WorkSpace;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

class TreeTableEditControllerPanel extends RavaPanel {
    private TreeTableMediator mediator;
    private TreeTableWrapper wrapper;
    /**
     * Null until setWS is called; setVisible then skips the workspace refresh.
     */
    private WorkSpace ws;

    private RavaButton rbApplySelected;

    public TreeTableEditControllerPanel(final TreeTableMediator mediator, final TreeTableWrapper wrapper) {
        this.mediator = mediator;
        this.wrapper = wrapper;

        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        RavaPanel panelWrapper = new RavaPanel();
        // Five rows, one for each control added at the end of initComponents.
        panelWrapper.setLayout(new RavaGridLayout(5, 1));

        final RavaCheckBox leaveLock = new RavaCheckBox("DocDat_LeaveLock", false);

        final RavaButton rbApply = new RavaButton("DocDat_Save") {
            public void actionPerformed(ActionEvent e) {
                try {
                    wrapper.stopCellEditing();

                    // First argument is false here and true for the save-selected button; the
                    // second passes the check box state at click time.
                    wrapper.applyEdits(false, leaveLock.isSelected());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    wrapper.app.messages.showException(ex);
                }
            }
        };

        rbApplySelected = new RavaButton("DocDat_SaveSelected") {
            public void actionPerformed(ActionEvent e) {
                try {
                    wrapper.stopCellEditing();

                    wrapper.applyEdits(true, leaveLock.isSelected());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    wrapper.app.messages.showException(ex);
                }
            }
        };

        final RavaButton rbCancel = new RavaButton("DocDat_Cancel") {
            public void actionPerformed(ActionEvent e) {
                try {
                    wrapper.stopCellEditing();

                    // Errors of every button are shown to the user.
                    wrapper.cancelEdits();
                } catch (Exception ex) {
                    wrapper.app.messages.showException(ex);
                }
            }
        };

        final RavaButton rbRevert = new RavaButton("GuiBtn_RevertSelected") {
            public void actionPerformed(ActionEvent e) {
                try {
                    wrapper.stopCellEditing();

                    wrapper.revertSelected();
                } catch (Exception ex) {
                    wrapper.app.messages.showException(ex);
                }
            }
        };

        panelWrapper.add(leaveLock);
        panelWrapper.add(rbApply);
        panelWrapper.add(rbApplySelected);
        panelWrapper.add(rbRevert);
        panelWrapper.add(rbCancel);

        add(panelWrapper, BorderLayout.WEST);
    }

    public void setWS(WorkSpace ws) {
        this.ws = ws;
    }

    public void setVisible(boolean b) {
        // Revalidating and repainting the workspace lets its layout react to the panel's changed
        // visibility.
        super.setVisible(b);
        if (ws != null) {
            ws.revalidate();
            ws.repaint();
        }
    }

    /**
     * Toggles the save-selected button alone; the other controls keep their state.
     */
    void setSaveSelectedEnabled(boolean saveSelected) {
        rbApplySelected.setEnabled(saveSelected);
    }
}
