/*
 * Lays out the mediator's revision, check-out and additional data panels side by side in a titled,
 * stretchable grid. The check-out and additional panels are stacked in a two-row grid inside the
 * last cell. It only displays panels owned by the mediator, so docAssign and panelAssign do
 * nothing here.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

public class ObjectInfoPanel extends RavaPanel implements DocPanel {

    /**
     * Any exception while building the layout is printed and swallowed, leaving the panel without
     * its content.
     */
    public ObjectInfoPanel(DocFrameMediator dfm) {
        try {
            setLayout(new BorderLayout());

            RavaPanel panel = drawPanel(dfm);

            add(panel, BorderLayout.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RavaPanel drawPanel(DocFrameMediator dfm) {
        RavaPanel panel = new RavaPanel("ObjectInfoPanel");
        // trigger event 4 omits the revision data panel
        RavaGridLayout rgl = new RavaGridLayout(1, dfm.config.getTriggerEvent() == 4 ? 1 : 2, 5, 5);
        rgl.addHeight = true;
        rgl.heightStretch = true;
        rgl.widthStretch = true;
        rgl.externalDividers = true;

        panel.setLayout(rgl);

        panel.setResizeable(true);

        // revision data panel
        if (dfm.config.getTriggerEvent() != 4) {
            RavaPanel p = dfm.getDocRevPanel();
            p.setOpaque(false);
            p.setBorder(new EmptyBorder(5, 5, 5, 5));
            panel.add(wrap("DocDat_RevisionData", p, true));
        }

        // Check-out data sits above the additional data, and both share one cell of the outer
        // grid.
        RavaPanel checkoutAdditional = new RavaPanel(new RavaGridLayout(2, 1));
        RavaPanel pTemp = dfm.getDocCoPanel();
        pTemp.setOpaque(false);
        pTemp.setBorder(new EmptyBorder(5, 5, 5, 5));
        checkoutAdditional.add(wrap("DocDat_CheckOutData", pTemp, true));

        pTemp = dfm.getDocAdditionalPanel();
        pTemp.setOpaque(false);
        pTemp.setBorder(new EmptyBorder(5, 5, 5, 5));
        checkoutAdditional.add(wrap("DocDat_AdditionalData", pTemp, true));

        panel.add(checkoutAdditional);

        return panel;
    }

    @Override
    public void docAssign(Document d) throws Exception {
        return;
    }

    @Override
    public void panelAssign(Document d) {
        return;
    }
}
