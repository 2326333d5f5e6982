/*
 * A field that shows a list of values as a grid of RavaLabels, with a "..." button on its right
 * that opens a selection window. The window lists the rows given to setRows; picking one passes it
 * to set(String), which parses it with RavaListData and replaces the labels with one per parsed
 * item. ok and cancel only close the window and are protected so subclasses can add behaviour. rf
 * holds the window last opened, so opening a new one disposes the previous one first.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaListData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Field that shows the selected values as labels and opens a
 * selection dialog from its "..." button.
 */
public class RavaListField extends RavaPanel
{
    RavaButton rb;
    ActionListener al;
    private boolean multi = true;
    private RavaPanel multiPanel;
    private Object rows[];
    RavaFrame rf;

    public RavaListField()
    {
        super();

        setLayout( new BorderLayout() );

        multiPanel = new RavaPanel();

        RavaGridLayout rgl = new RavaGridLayout(1, 1, 4, 3);

        multiPanel.setLayout( rgl );

        add( multiPanel, BorderLayout.CENTER );

        rb = new RavaButton( "..." )
        {
            public void actionPerformed( ActionEvent ae )
            {
                // The window opens anchored at this button's screen position.
                showDialog( this );
            }
        };

        add( rb, BorderLayout.EAST );
    }

    public void set( String value ) throws Exception
    {
        System.out.println( "SET VALEU: " + value );

        RavaListData rld = RavaListData.getInstance( null, value );

        set( rld );
    }

    public void setRows( String value ) throws Exception
    {
        System.out.println( "SET ROWES: " + value );

        RavaListData rld = RavaListData.getInstance( null, value );

        // Only the string array of the parsed data is kept as rows for the selection window.
        setRows( rld.getStringArray() );
    }

    public void set( RavaListData rld )
    {

        // Old labels are removed first, so each call replaces the shown values; each item's
        // toString text becomes a RavaLabel key.
        multiPanel.removeAll();

        for ( RavaData rd : rld  )
        {
            multiPanel.add( new RavaLabel( "" + rd ) );
            revalidate();
        }

    }

    public String get()
    {
        return null;
    }

    public void setActionListener( ActionListener al )
    {
        this.al = al;
    }

    public void setRows( Object[] rows )
    {
        this.rows = rows;
    }

    /**
     * Builds the list component shown in the selection dialog
     *
     * @return the list, or null if no rows are set
     */
    protected JComponent getDialogComponent()
    {
        // Without rows the window shows only its buttons.
        if ( rows == null )
        {
            return null;
        }

        JList jl = new JList( rows );

        MouseListener ml = new MouseAdapter()
        {
        public void mouseClicked( MouseEvent e )
        {
            // A double click closes the window; the first click has already applied the value
            // through the selection listener.
            if ( e.getClickCount() == 2 )
            {
                System.out.println( "mouse double click" );
                ok();
            }
        }
        };

        ListSelectionListener lsl = new ListSelectionListener()
        {
        public void valueChanged( ListSelectionEvent e ) {
           if (!e.getValueIsAdjusting()) {
               JList list = (JList) e.getSource();
               System.out.println( "list selection " + list.getSelectedValue() );

               // Rows must be strings; any other type fails the cast, and that failure, like a
               // parse error, is printed and leaves the shown labels as they were.
               try
               {
                   set( (String) list.getSelectedValue() );
               }
               catch ( Exception ex )
               {
                   ex.printStackTrace();
               }
           }
        }
        };

        jl.addMouseListener( ml );
        jl.addListSelectionListener( lsl );

        return jl;
    }

    private void showDialog( JComponent sorsa )
    {
        // Only one selection window is kept: an earlier one is disposed before the new one is
        // built.
        if ( rf != null )
        {
            rf.dispose();
        }

        rf = new RavaFrame( "GuiLbl_LabelListSelect", false );

        RavaPanel panel = new RavaPanel();
        rf.getContentPane().add( panel );

        panel.setLayout( new BorderLayout() );

        RavaPanel criteria = new RavaPanel();
        criteria.setLayout( new BorderLayout() );
        panel.add( criteria.wrap(), BorderLayout.CENTER );
        criteria.setBorder( new EmptyBorder( 5, 10, 5, 10 ) );

        JComponent dialogComponent = getDialogComponent();

        if ( dialogComponent != null )
        {
            JScrollPane jsp = new JScrollPane( dialogComponent );
            criteria.add( jsp, BorderLayout.CENTER );
        }

        RavaPanel buttons = new RavaPanel();
        buttons.setLayout( new GridLayout( 1, 2 ) );
        buttons.add( new RavaButton( "GuiBtn_ListOk" )
        {
        public void actionPerformed( ActionEvent ae )
        {
            ok();
        }
        } );

        buttons.add( new RavaButton( "GuiBtn_ListCancel" )
        {
        public void actionPerformed( ActionEvent ae )
        {
            cancel();
        }
        } );

        panel.add( buttons, BorderLayout.SOUTH );

        rf.pack();

        // The button is on screen when clicked, so getLocationOnScreen can be called; the window's
        // top-left corner is put on the button's.
        Point p = sorsa.getLocationOnScreen();

        rf.setLocation( p.x, p.y );

        rf.setVisible( true );

        rf.setCloseOnDeactivation( true );
    }

    protected void ok()
    {
        rf.dispose();
    }

    protected void cancel()
    {
        rf.dispose();
    }

}
