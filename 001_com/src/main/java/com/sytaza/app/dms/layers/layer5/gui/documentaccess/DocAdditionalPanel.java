/*
 * Shows a document's reference, original id, original revision and database origin in a
 * GridBagLayout form, seeded from the mediator's document. panelAssign reloads all four fields
 * from a Document, and docAssign writes back only the three editable ones. The database origin
 * field stays disabled, and disableAll toggles only the other three.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JTextField;

/**
 * Panel for the additional data of a document: reference, original id,
 * original revision and database origin.
 */
public class DocAdditionalPanel extends RavaPanel implements DocPanel
{
/** The doc orig reference. */
private JTextField docOrigReference;

/** The doc orig id. */
private JTextField docOrigId;

/** The doc orig rev. */
private JTextField docOrigRev;

/** The doc db orig. */
private JTextField docDBOrig;

/** The dfm. */
private DocFrameMediator dfm;

    /**
     * Constructor
     *
     * @param dfm the dfm
     */
    public DocAdditionalPanel( DocFrameMediator dfm )
    {
        this.dfm = dfm;

        // These are the initial values only; panelAssign later overwrites every field.
        docOrigReference = new RavaTextField( dfm.getDocument().getReference() );
        docOrigId = new RavaTextField( dfm.getDocument().getOrigId() );
        docOrigRev = new RavaTextField( dfm.getDocument().getOrigRev() );
        docDBOrig = new RavaTextField( dfm.getDocument().getOrigin() );

        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout( g );

        // One constraints object is mutated between components. GridBagLayout.setConstraints
        // stores a copy, so later changes do not move components that are already placed.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0;
        c.weighty = 0;

        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;

        // add returns the label it was given, which lets its constraints be set in the same
        // statement.
        g.setConstraints( add( new RavaLabel( "DocDat_Reference" ) ), c );
        // The reference field spans columns 1 to 3, matching the width of the id field, the
        // revision label and the revision field below it.
        c.gridwidth = 3;
        c.gridx = 1;
        c.weightx = 1;
        g.setConstraints( docOrigReference, c );
        add( docOrigReference );

        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        // From row 1 on, weighty is 1, so rows 1 and 3 share any extra height while row 0 keeps
        // its preferred height.
        c.weighty = 1;
        c.weightx = 0;

        g.setConstraints( add( new RavaLabel( "DocDat_OriginalId" ) ), c );
        c.gridx = 1;
        c.weightx = 1;
        g.setConstraints( docOrigId, c );
        add( docOrigId );

        c.gridx = 2;
        c.weightx = 0;
        g.setConstraints( add( new RavaLabel( "DocDat_OriginalRev" ) ), c );
        c.weightx = 1;
        c.gridx = 3;
        g.setConstraints( docOrigRev, c );
        add( docOrigRev );

        c.gridx = 0;
        // Row 2 is left empty. GridBagLayout gives empty rows no height, so this row sits directly
        // under the id row.
        c.gridy = 3;
        c.weightx = 0;
        g.setConstraints( add( new RavaLabel( "DocDat_DBOrigin" ) ), c );
        c.weightx = 1;
        c.gridx = 1;
        g.setConstraints( docDBOrig, c );
        add( docDBOrig );
        // The field is display-only: docAssign never reads it and disableAll never re-enables it.
        docDBOrig.setEnabled( false );
    }

    /* (non-Javadoc)
     * @see com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocPanel#docAssign(com.sytaza.app.dms.layers.layer5.control.documentaccess.Document)
     */
    public void docAssign( Document d )
    {
        // The reference text is stored through setOrigReference, although it was read with
        // getReference.
        d.setOrigId( docOrigId.getText() );
        d.setOrigRev( docOrigRev.getText() );
        d.setOrigReference( docOrigReference.getText() );
    }

    /* (non-Javadoc)
     * @see com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocPanel#panelAssign(com.sytaza.app.dms.layers.layer5.control.documentaccess.Document)
     */
    public void panelAssign( Document d )
    {
        docOrigId.setText( d.getOrigId() );
        docOrigRev.setText( d.getOrigRev() );
        docOrigReference.setText( d.getReference() );
        // Here the origin comes from getOriginalDatabaseID, whereas the constructor used
        // getOrigin.
        docDBOrig.setText( d.getOriginalDatabaseID() );
    }

    /**
     * Enables or disables the editable fields.
     *
     * @param disable the disable
     */
    public void disableAll( boolean disable )
    {
        // The flag is inverted, so disableAll(true) disables the three editable fields.
        docOrigReference.setEnabled( !disable );
        docOrigId.setEnabled( !disable );
        docOrigRev.setEnabled( !disable );
    }

}
