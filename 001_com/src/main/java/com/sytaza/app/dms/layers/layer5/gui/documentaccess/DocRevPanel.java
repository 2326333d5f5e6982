/*
 * Shows and edits a document's revision data: the modifier's initials, a revision date range that
 * starts disabled, a non-negative change count and a multi-line description, each in a labelled
 * grid row. The constructor fills the fields from the mediator's current document. panelAssign
 * later copies another Document into the fields, and docAssign writes the fields back. On the way
 * back, getUserInfo turns the typed initials into a UserInfo: a copy of the current user when the
 * text matches them, otherwise a bare UserInfo that carries the text as userCriteria.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataCriteria;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPanel;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.gui.RavaIntField;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaTextArea;
import com.sytaza.util.gui.RavaTextField;
import com.sytaza.util.gui.RavaVerticalPanel;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DocRevPanel extends RavaPanel implements DocPanel {

    private JTextField docMod;
    private RavaDateRange revDate;
    private JTextField docNoChg;
    private JTextArea docRevDesc;

    private DocFrameMediator dfm;
    private RavaVerticalPanel grid;

    public DocRevPanel(DocFrameMediator dfm) {
        super();
        this.dfm = dfm;
        grid = ObjectDataPanel.createPanel(dfm.getApplication(), false, 5);

        docMod = new RavaTextField();
        if (dfm.getDocument().getRevModifier() != null) {
            docMod.setText(dfm.getDocument().getRevModifier().userInitials);
        }

        // The date range stays disabled until disableAll(false) enables it together with the other
        // fields.
        revDate = new RavaDateRange(dfm.getDocument().getRevDate());
        revDate.setEnabled(false);

        // The field accepts whole numbers from 0 to Integer.MAX_VALUE.
        docNoChg = new RavaIntField(10, 0, Integer.MAX_VALUE);
        // The stored count is shown only when REVISION_CURRENT is set; otherwise the field keeps
        // its initial text.
        if (dfm.config.REVISION_CURRENT) {
            docNoChg.setText(String.valueOf(dfm.getDocument().getRevNoChg()));
        }
        // A zero count is shown as an empty field. docAssign reads an empty field as 0, so a zero
        // survives a round trip.
        if (docNoChg.getText().equals("0")) {
            docNoChg.setText("");
        }

        JPanel revDescrWrapper = new JPanel(new BorderLayout());
        revDescrWrapper.setOpaque(false);
        docRevDesc = new RavaTextArea(dfm.getDocument().getRevDescription());
        docRevDesc.setRows(5);
        revDescrWrapper.add(new JScrollPane(docRevDesc), BorderLayout.CENTER);

        RavaLabel rl = new RavaLabel("DocDat_RevisionDate");
        grid.add(DocBasicPanel.createLabelPanel(rl, dfm, false));
        grid.add(DocBasicPanel.createEditorComponent(revDate, rl.getOriginalText()));

        rl = new RavaLabel("DocDat_RevisionModifier");
        grid.add(DocBasicPanel.createLabelPanel(rl, dfm, false));
        grid.add(DocBasicPanel.createEditorComponent(docMod, rl.getOriginalText()));

        rl = new RavaLabel("DocDat_RevisionNoChg");
        grid.add(DocBasicPanel.createLabelPanel(rl, dfm, false));
        grid.add(DocBasicPanel.createEditorComponent(docNoChg, rl.getOriginalText()));

        // The description row's label is marked required according to the "SeaCri_RevDescr"
        // mapping. If looking up that mapping throws, the stack trace is printed and neither the
        // description label nor its editor is added to the grid.
        try {
            RavaDataRenderer.Mapping map = RavaDataRenderer.getMapping("SeaCri_RevDescr");
            rl = new RavaLabel("DocDat_RevisionDesc");
            grid.add(DocBasicPanel.createLabelPanel(rl, dfm, map.getConfig().isRequired()));
            grid.add(DocBasicPanel.createEditorComponent(revDescrWrapper, rl.getOriginalText()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLayout(new BorderLayout());
        add(grid, BorderLayout.CENTER);
    }

    /**
     * Nastaví ve všech relevantních komponentách zadané hodnoty
     *
     * @param user uživatel
     * @param date datum revize
     */
    public void setUserInfo(UserInfo user, RavaDate date) {
        // user must not be null, because its initials are read directly.
        docMod.setText(user.userInitials);
        revDate.setDate(date);
    }

    /**
     * Nastaví popis revize
     *
     * @param desc popis revize
     */
    public void setDescription(String desc) {
        docRevDesc.setText(desc == null ? "" : desc);
    }

    @Override
    public void docAssign(Document d) {
        // The initials text goes through getUserInfo, so the stored modifier is either a full copy
        // of the current user or only a search criterion.
        d.setRevModifier(getUserInfo(docMod.getText()));
        d.setRevDate(revDate.getDate());
        // Integer.parseInt is safe here only because RavaIntField limits the input to digits in
        // range. An empty field maps to 0.
        d.setRevNoChg(docNoChg.getText().equals("") ? 0 : Integer.parseInt(docNoChg.getText()));
        d.setRevDescription(docRevDesc.getText());
    }

    @Override
    public void panelAssign(Document d) {
        if (d.getRevModifier() != null) {
            docMod.setText(d.getRevModifier().userInitials);
        }
        if (d.getRevDate() != null) {
            revDate.setDate(d.getRevDate());
        }
        // Unlike the constructor, a count of 0 passes this check and is shown as "0" rather than
        // as an empty field.
        if (d.getRevNoChg() >= 0) {
            docNoChg.setText(String.valueOf(d.getRevNoChg()));
        }
        if (d.getRevDescription() != null) {
            docRevDesc.setText(d.getRevDescription());
        }
    }

    /**
     * Only the modifier field is toggled. The date, count and description keep their state.
     */
    public void disableBy(boolean disable) {
        docMod.setEnabled(!disable);
    }

    public void disableAll(boolean disable) {
        docMod.setEnabled(!disable);
        revDate.setEnabled(!disable);
        docNoChg.setEnabled(!disable);
        docRevDesc.setEnabled(!disable);
    }

    private UserInfo getUserInfo(String user) {
        UserInfo cu = dfm.getCurrentUser();
        // A match on either the current user's initials or login returns a copy of that user. For
        // example, typing the current user's login gives the same result as typing their initials.
        if (user.equals(cu.userInitials) || user.equals(cu.userLogin)) {
            return new UserInfo(cu);
        }
        UserInfo ui = new UserInfo();
        ui.userCriteria = user;
        return ui;
    }

    /**
     * Returns the widest child of the grid that is a MyEnablePanel marked as a label, or 0 if there is
     * none. Widths are 0 until the panel has been laid out.
     */
    public int getMaxLabelWidth() {
        int max = 0;
        // The isAssignableFrom test also admits subclasses of MyEnablePanel; other components,
        // such as the editors, are skipped.
        for (int x = 0; x < grid.getComponentCount(); x++) {
            if (ObjectDataCriteria.MyEnablePanel.class.isAssignableFrom(grid.getComponent(x).getClass())
                    && ((ObjectDataCriteria.MyEnablePanel) grid.getComponent(x)).isLabel) {
                int size = grid.getComponent(x).getWidth();
                max = size > max ? size : max;
            }
        }
        return max;
    }

}
