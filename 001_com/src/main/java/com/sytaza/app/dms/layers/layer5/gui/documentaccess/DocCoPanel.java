package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JTextField;

/**
 * Panel for providing document check-out information
 */
public class DocCoPanel extends RavaPanel implements DocPanel
{
/** The doc co by. */
private JTextField docCoBy;

/** The doc user more. */
private RavaButton docUserMore;

/** The doc co date. */
private RavaDateRange docCoDate;

/** The doc co file. */
private JTextField docCoFile;

/** The dfm. */
private DocFrameMediator dfm;

    /**
     * Constructor
     *
     * @param dfm the dfm
     */
    public DocCoPanel( DocFrameMediator dfm )
    {
        this.dfm = dfm;

        // Shows the user's initials, or nothing when the document is not checked out.
        docCoBy = new RavaTextField( dfm.getDocument().getCoBy()!=null?dfm.getDocument().getCoBy().userInitials:null );
        docCoDate = new RavaDateRange( dfm.getDocument().getCoDate() );
        docCoFile = new RavaTextField( dfm.getDocument().getWorkfile() );

        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout( g );

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0;
        c.weighty = 0;

        // Two columns: labels take no extra width and the fields take all of it.
        c.gridx = 0;
        c.gridy = 0;

        g.setConstraints( add( new RavaLabel( "DocDat_CheckOutBy" ) ), c );
        c.gridx = 1;
        c.weightx = 1;
        g.setConstraints( docCoBy, c );
        add( docCoBy );

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;

        g.setConstraints( add( new RavaLabel( "DocDat_CheckOutDate" ) ), c );
        c.weightx = 1;
        c.gridx = 1;
        g.setConstraints( docCoDate, c );
        add( docCoDate );

        c.gridx = 0;
        c.gridy = 2;
        // Only the work file row takes extra height. With NORTHWEST anchoring the rows stay packed
        // at the top.
        c.weighty = 1;
        c.weightx = 0;

        g.setConstraints( add( new RavaLabel( "DocDat_WorkFile" ) ), c );
        c.weightx = 1;
        c.gridx = 1;
        g.setConstraints( docCoFile, c );
        add( docCoFile );
    }

    /* (non-Javadoc)
     * @see com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocPanel#docAssign(com.sytaza.app.dms.layers.layer5.control.documentaccess.Document)
     */
    public void docAssign( Document d ) {
	}

    /**
     * Sets the check-out values from the document.
     *
     * @param d the d
     */
    public void panelAssign( Document d ) {
        // A null value leaves the current field content unchanged.
        if (d.getCoBy() != null)
            docCoBy.setText( d.getCoBy().userInitials );
        if (d.getWorkfile() != null)
            docCoFile.setText(d.getWorkfile());
        if ( d.getCoDate() != null )
            docCoDate.setDate( d.getCoDate() );
    }

    /**
     * Checks whether the check-out user field is empty.
     *
     * @return true, if is co empty
     */
    public boolean isCoEmpty() {
		// Whitespace counts as not empty.
		return docCoBy.getText() == null || docCoBy.getText().length() == 0;
	}

    /**
     * Returns the work file, or an empty string.
     *
     * @return the co file
     */
    public String getCoFile() {
		// Never returns null.
		return docCoFile.getText() == null ? "" : docCoFile.getText();
	}

    /**
     * Enables or disables the fields.
     *
     * @param disable the disable
     */
    public void disableAll( boolean disable )
    {
        docCoBy.setEnabled( !disable );
        docCoDate.setEnabled( !disable );
        docCoFile.setEnabled( !disable );
    }
}
