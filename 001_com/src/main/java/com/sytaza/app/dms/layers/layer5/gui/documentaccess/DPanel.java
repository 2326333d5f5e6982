package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Yksinkertainen paneeli. Dispose on tyhjä.
 */
public class DPanel extends JPanel
{
/** The doc frame mediator. */
DocFrameMediator docFrameMediator;

    /**
     * Konstruktori.
     *
     * @param dfm the dfm
     * @param title the title
     */
    public DPanel(DocFrameMediator dfm,String title)
    {
        docFrameMediator=dfm;
        setPreferredSize( new Dimension( 629, 629 ) );

        setLayout( new BorderLayout() );

        // The string constraints are the BorderLayout region names.
        add("Center",dfm.getBCFPanel());
        add( "South", dfm.getOkCancelPanel() );
    }

        /**
         * Close.
         */
        public void close()
        {
                // The mediator is closed before this panel's own dispose, which does nothing.
                docFrameMediator.close();
                dispose();
        }

        /**
         * Dispose. Intentionally empty.
         */
        public void dispose()
        {
        }

}
