/*
 * Registers itself with the plugin manager when the class is loaded and, when run, opens one
 * window per document to edit its revision description. If the trigger has operation arguments and
 * the session is inside a transaction, the listener is left for the windows to complete. It
 * succeeds once every window has been confirmed with non-empty text and is interrupted on the
 * first cancel. A one-element int array shared by all windows counts the windows still pending and
 * is set to zero once the operation is interrupted, so the listener is notified only once. In
 * every other case it succeeds at once.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.threads.OperationListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * RevisionDescriptionDialog
 *
 */


public class RevisionDescriptionDialog extends AuricPlugin
{

    /**
     * Runs once when the class is loaded; a registration failure is only printed, so the class
     * still loads.
     */
    static
    {
        try
        {
            PluginManager.register(new RevisionDescriptionDialog());
        }
        catch (PluginException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Read from the shared constant when each instance is created.
     */
    private boolean debug = DMSConstants.debug;

    private void log( String s )
    {
        if( debug )
            System.out.println( "[RevisionDescriptionDialog] " + s );
    }


    public void doOperation( PluginData pd, OperationListener ol ) throws PluginException
    {
        log( "starting" );

        AuricPluginData apd = (AuricPluginData) pd;
        SessionHandle sh = apd.getTriggerData().sh;
        TriggerData triggerData = apd.getTriggerData();
        apd.getPluginModule();

        DocumentData dds[] = apd.getDocumentDatas();

        // Get arguments
        String args = apd.getActionTrigger().trigArgs;
        String origparams = apd.getActionTrigger().trigParams;

        int location = apd.getActionTrigger().runAtLocation;

        // Without operation arguments, or outside a transaction, no dialog is shown and the
        // operation succeeds at once.
        if( triggerData.at.opArgs != null && sh.transaction > 0 )
        {
            // Only the first document's description decides the skip below, even when several
            // documents are present.
            DocumentData dd = dds[ 0 ];

			// event 5 or meta replace without a revision description: no dialog
			if( apd.getEventData().eventKey == 5 || apd.getEventData().eventKey == DMSConstants.EVENT_META_REPLACE )
			{
				// Both null and empty text count as having no description.
				if( dd.revDesc == null || dd.revDesc.length() == 0 )
				{
					ol.operationSucceeded(triggerData.at.name, null);
					return;
				}
			}

            // The count starts at the number of documents: with three documents it is 3, and the
            // third OK brings it to 0 and reports success.
            int[] pending = { dds.length };
            try
            {
                // Every frame holds the same listener and shared count; the listener is completed once.
                for( int i = 0; i < dds.length; i++ )
                {
                    // The frame builds and shows itself in its constructor, so nothing else is
                    // done with the new object.
                    new MyRavaFrame( "GuiDia_RevisionDescriptionDialog", dds[ i ], ol, triggerData, pending );
                }
                log( "shown succesfully" );
            }
            catch( Exception e )
            {
                log( "error" );

                if( debug )
                    e.printStackTrace();

                // Zeroing the count makes windows already shown ignore later clicks, so the
                // listener gets no second notification after this interruption.
                pending[ 0 ] = 0;
                ol.operationInterrupted(triggerData.at.name+" ERROR: "+e.getMessage(),e);
            }


        }
        else
        {
            ol.operationSucceeded( triggerData.at.name, null );
        }
    }


    public String getAuthor()
    {
        return "Example Vendor, support@vendor.example";
    }


    public String getDescription()
    {
        return "Updates other document";
    }


    public String getName()
    {
        return "Auric Item Update Plugin";
    }


	/**
	 *  public class MyRavaFrame extends RavaFrame implements ActionListener
	 *  This class is the frame the user sees when the revision description is modified
	 */
    public class MyRavaFrame extends RavaFrame implements ActionListener
    {
        private RavaButton btnOk;
        private RavaButton btnCancel;
        private DocumentData dd;
        private JTextArea jta;
        private OperationListener ol;
        private TriggerData td;
        /**
         * The same array object as in doOperation and in every other frame of this run.
         */
        private int[] pending;

        public MyRavaFrame( String title, DocumentData docData, OperationListener ol, TriggerData td, int[] pending )
        {
            super( title );

            this.pending = pending;
            this.dd = docData;
            this.ol = ol;
            this.td = td;

            JPanel panel = new JPanel();
            panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            panel.setLayout( new BorderLayout() );
            panel.setMinimumSize( new Dimension( 320, 120 ) );
            panel.setPreferredSize( new Dimension( 480, 180 ) );

            // The text area starts with the document's current revision description.
            jta = new JTextArea( docData.revDesc );
            panel.add( new JScrollPane( jta ), BorderLayout.CENTER );

            JPanel buttonPanel = new JPanel();
            buttonPanel.setBorder( BorderFactory.createEmptyBorder( 5, 32, 5, 32 ) );
            buttonPanel.setLayout( new GridLayout( 1, 2 ) );

            btnOk = new RavaButton( "GuiBtn_Ok" );
            btnOk.addActionListener( this );
            buttonPanel.add( btnOk );

            btnCancel = new RavaButton( "GuiBtn_Cancel" );
            btnCancel.addActionListener( this );
            buttonPanel.add( btnCancel );

            panel.add( buttonPanel, BorderLayout.SOUTH );

            getContentPane().add(panel);

            pack();
            Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle frameDim = getBounds();
            // Centers the packed frame on the screen using the screen size and the frame's own
            // bounds.
            setLocation( (screenDim.width-frameDim.width)/2, (screenDim.height-frameDim.height)/2 );

            setVisible( true );
            show();
        }

        public void actionPerformed( ActionEvent ae )
        {
            if( ae.getSource().equals( btnOk ) )
            {
                // revDesc is written back before the length check. Empty text still replaces it,
                // but the frame stays open and the listener is not notified until every frame has
                // confirmed non-empty text.
                dd.revDesc = jta.getText();
                if( dd.revDesc.length() > 0 )
                {
                    dispose();
                    // Only succeeds while the count is still positive, so after a cancel or an
                    // error the remaining confirmations stay silent.
                    if( pending[ 0 ] > 0 && --pending[ 0 ] == 0 )
                        ol.operationSucceeded( td.at.name, null );
                }
            }
            else if( ae.getSource().equals( btnCancel ) )
            {
                // The window closes even if the operation was already interrupted by another
                // window.
                dispose();
                Exception exception = new Exception("Operation canceled by user");
                AuricException e = new AuricException( 53007, exception );
                // The exception is marked suppressed and not visible before it is handed to the
                // listener.
                e.setSupressed( true );
                e.setVisible( false );
                // Only the first cancel interrupts the operation; zeroing the count stops later
                // cancels and OKs from notifying again.
                if( pending[ 0 ] > 0 )
                {
                    pending[ 0 ] = 0;
                    ol.operationInterrupted( td.at.name+" ERROR: "+e.getMessage(), e );
                }
            }
        }
    }


}
