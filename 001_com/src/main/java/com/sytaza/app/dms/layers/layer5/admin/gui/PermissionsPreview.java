/*
 * Displays permission definitions in a sortable, filterable table window and exports the table to
 * a semicolon-separated file. The constructor fills a PermissionsModel from the definitions, wraps
 * it in a SortedTable that maps view rows to model rows, and installs that wrapper as the table's
 * model. showPermissions later reloads the same model. Clicking a header opens a per-column
 * FilterEditor popup, and committing it makes PermissionsModel.applyFilters hide rows that do not
 * match by shrinking their height. Moving a column re-sorts the rows by the new column order and
 * then reapplies the filters, because hidden row heights are tied to view positions.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.PermData;
import com.sytaza.app.dms.layers.layer5.admin.logic.PermDef;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Frame holding the permissions table. The Close button only hides it, so showPermissions can
 * refill and show the same instance again.
 */
public class PermissionsPreview extends RavaFrame
{
    /**
     * Resolves group, type, event and data keys to display names while the model is filled.
     */
    AdminController admin;
    /**
     * Row of text fields, one per column, each kept as wide as the table column at the same view
     * position.
     */
    JPanel criteria;
    /**
     * Holds the raw rows in model order; sorter reads from it, and the table reads from sorter.
     */
    PermissionsModel model;
    SortedTable sorter;

    JTable table;
    JScrollPane panel;
    
    /**
     * Keyed by the column name shown in the header, so a filter stays with its column when the
     * column is dragged elsewhere. Editors are created on the first click on a header and kept
     * afterwards.
     */
    private HashMap columnFilters = new HashMap();//<String colName,FilterEditor>

    /**
     * Height the table starts with. applyFilters restores every row to it before hiding the rows
     * that do not match.
     */
    int defaultRowHeight;

    /**
     * CONSTRUCTOR
     *
     * @param admin Admin object
     * @param permDefs Hashtable<String,PermDef> This hashtable contains the permission definitions
     */
    public PermissionsPreview( AdminController admin, Hashtable permDefs )
    {
        super( "AdmTitle_PermissionsPreview", false );

        this.admin = admin;
        
        criteria = new JPanel();

        table = new JTable();
        panel = new JScrollPane( table );



        // Read here, before a model is set and before any per-row height change, so it is the
        // table's uniform row height.
        defaultRowHeight = table.getRowHeight();
        //Buttons
        JButton btnExport = new RavaButton( "AdmBtn_Export" );
        // Writes the current sorted view. Rows hidden by a filter are included, since filtering
        // only shrinks rows.
        btnExport.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                export();
            }
        }
        );

        JButton btnClose = new RavaButton( "AdmBtn_Close" );
        btnClose.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Hides rather than disposes, keeping the models and filter editors for the next
                // showPermissions.
                setVisible( false );
            }
        }
        );
        
        JPanel btnSubPanel = new JPanel();
        btnSubPanel.setLayout( new GridLayout() );
        btnSubPanel.add( btnExport );
        btnSubPanel.add( btnClose );
        
        JPanel btnPanel = new JPanel();
        btnPanel.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
        btnPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
        btnPanel.add( btnSubPanel );
        
        // Keeps the criteria text fields in step with header drags: each text follows its moved
        // column, and both affected fields take the widths of their new columns.
        table.getColumnModel().addColumnModelListener( new TableColumnModelListener()
        {
            public void columnAdded( TableColumnModelEvent e ){}
        	public void columnRemoved( TableColumnModelEvent e ){}
        	public void columnMarginChanged( ChangeEvent e ){}
        	public void columnSelectionChanged( ListSelectionEvent e ){}
        	public void columnMoved( TableColumnModelEvent e )
        	{
        	    int fromIndex = e.getFromIndex();
        	    int toIndex = e.getToIndex();
        	    
        	    // The column model also reports moves with equal indexes while a header drag stays
        	    // within one slot; nothing changes then.
        	    if( fromIndex == toIndex )
        	        return;
        	    
        	    swapTextFieldTexts( fromIndex, toIndex );
        	    
        	    updateCriteriaTextFieldWidth( fromIndex );
        	    updateCriteriaTextFieldWidth( toIndex );
        	}
            
        });
        // Renders headers with a tinted background when their column has a non-blank filter.
        table.getTableHeader().setDefaultRenderer( new HeaderRenderer() );
        table.getTableHeader().addMouseListener( new MouseAdapter()
        {
            public void mouseClicked( MouseEvent e )
            {
                log( "Event" );
                int x = e.getX();
                int y = e.getY();
                
                // Clicks on the header's left or top edge are ignored and logged as out of range.
                if( x > 0 && y > 0 )
                {
                    // View index of the clicked column. The filter is looked up by the column's
                    // name, not its position, so it survives column moves.
                    int column = table.columnAtPoint( new Point( x, y ) );
                    
                    String colName = table.getColumnName( column );

                    FilterEditor edit = (FilterEditor)columnFilters.get( colName );
                    if( edit == null )
                    {
                        edit = new FilterEditor();
                        columnFilters.put( colName, edit );
                    }
                        
                    log( "Show filter component" );

                    // The header-relative click is shifted by the table's screen origin to get
                    // screen coordinates for the undecorated popup window.
                    Point p = table.getLocationOnScreen();

                    x += p.x;
                    y += p.y;
                        
                    edit.showFilterComponent( x, y );
                    
                }
                else
                {
                    log( "out of range" );
                }
            }
        }
        );
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( panel, BorderLayout.CENTER );
        getContentPane().add( btnPanel, BorderLayout.SOUTH );
        
        // The model is filled before the sorter wraps it, so the sorter's first index covers all
        // rows.
        model = new PermissionsModel( permDefs );
        sorter = new SortedTable( table, model );
        
        criteria.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        
        // Installing the sorter makes the table build its columns from it. The criteria fields are
        // created afterwards because they need those columns to exist.
        table.setModel( sorter );
        
        pack();

        createCriteriaTextFields();

        setVisible( true );
    }    

    /**
     * Show (or update) the permissions data
     *
     * @param permDefs The permissions data
     */
    public void showPermissions( Hashtable permDefs )
    {
        // Reloading fires a structure change that the sorter passes on, so the table rebuilds its
        // columns. The criteria fields must then be recreated for the new column count.
        model.setPermissions( permDefs );
        createCriteriaTextFields();
        setVisible( true );
    }
    
  /**
   * Export table contents to ;-separated CSV file
   */
  private void export()
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle( Messages.get("AdmPrm_ExportCSV") );
    if( chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION
    ||  chooser.getSelectedFile() == null
    ) return;
    
    // A path that exists but is not a regular file, such as a directory, ends the export without a
    // message.
    if( chooser.getSelectedFile().exists()
    &&  !chooser.getSelectedFile().isFile()
    ) return;
    
    // Overwriting an existing file needs an explicit Yes; No or closing the dialog aborts.
    if( chooser.getSelectedFile().exists()
    &&  JOptionPane.showConfirmDialog( this, 
        Messages.get( "AdmPrm_TxtWARNING" ) +"\n\n"+
        Messages.get( "AdmPrm_TxtFileExists" ) +"\n"+
        Messages.get( "AdmPrm_TxtContentsWillBeLost" ) +"\n\n"+
        Messages.get( "AdmPrm_TxtConfirmSave" ), 
        Messages.get( "AdmPrm_LblFileExists" ), 
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE
        ) != JOptionPane.YES_OPTION
    ) return;
    
    try
    {
      // Text is encoded as ISO-8859-1, one byte per character.
      PrintWriter out = new PrintWriter( 
        new BufferedWriter( 
        new OutputStreamWriter(
        new FileOutputStream( chooser.getSelectedFile() ),
        "iso-8859-1"
        ) ) );
      
      // The header line uses view order: getTableColumnName maps each view position to its model
      // column, so the file matches the columns as the user arranged them.
      for( int col=0; col < sorter.getColumnCount(); col++ )
      {
        if( col>0 ) out.print( ";" );
        out.print( sorter.getTableColumnName(col) );
      }
      out.println( "" );
      
      // Rows follow the sorter's order, and every row is written, filtered or not. Values are
      // printed unquoted, joined by semicolons.
      for( int row=0; row < sorter.getRowCount(); row++ )
      {
        for( int col=0; col < sorter.getColumnCount(); col++ )
        {
          if( col>0 ) out.print( ";" );
          out.print( sorter.getTableValueAt(row, col) );
        }
        out.println( "" );
      }
      out.close();
    }
    catch( Exception ex )
    {
      // Any failure while opening or writing the file shows the exception message in an error
      // dialog.
      JOptionPane.showMessageDialog( this,
        Messages.get( "AdmDlg_TxtERROR" ) +"\n\n"+
        Messages.get( "AdmPrm_MsgFailedToWriteFile" ) +"\n"+ ex.getMessage(),
        Messages.get( "AdmPrm_ExportCSV" ),
        JOptionPane.ERROR_MESSAGE
        );
    }
  }
  
            
    /**
     * Rebuilds one text field per column and registers a width listener on each column. It runs
     * again after every column rebuild, because the old fields no longer match the new columns.
     */
    private void createCriteriaTextFields()
    {
        // Clearing first keeps each component's index equal to its view column index, which
        // updateCriteriaTextFieldWidth and swapTextFieldTexts rely on.
        criteria.removeAll();
        
        for( int i=0; i<table.getModel().getColumnCount(); i++ )
        {
            criteria.add( new JTextField(  ) );
            // Captures the model index. The listener converts it to the current view position when
            // it fires, because the column may have been dragged since.
            final int index = i;
            
            table.getColumnModel().getColumn( i ).addPropertyChangeListener(
            new PropertyChangeListener()
            {
                public void propertyChange( PropertyChangeEvent e )
                {
                    // Columns fire property changes for other attributes too; only width changes
                    // resize the field.
                    if( !e.getPropertyName().equals( "width" ) )
                        return;

                    updateCriteriaTextFieldWidth( table.convertColumnIndexToView( index ) );
                }
            }
            );
            
            updateCriteriaTextFieldWidth( i );
        }
    }
    
    /**
     * Gives the field at view position index the width of the table column at that position while
     * keeping the field's own preferred height. For example, a 75-pixel-wide column makes its
     * field 75 pixels wide.
     */
    private void updateCriteriaTextFieldWidth( int index )
    {
        JTextField field = (JTextField)criteria.getComponent( index );
        
        int w = table.getColumnModel().getColumn( index ).getWidth();
        int h = (int)field.getPreferredSize().getHeight();
        
        Dimension d = new Dimension( w, h );
        
        field.setMinimumSize( d );
        field.setPreferredSize( d );

        // Invalidating and revalidating makes the FlowLayout place the fields again at their new
        // widths.
        criteria.invalidate();
        criteria.revalidate();
        criteria.repaint();
    }
    
    /**
     * Exchanges the texts only; the fields stay in place, so each text moves with its column.
     */
    private void swapTextFieldTexts( int index1, int index2 )
    {
        JTextField field1 = (JTextField)criteria.getComponent( index1 );
        JTextField field2 = (JTextField)criteria.getComponent( index2 );
        
        String text1 = field1.getText();
        String text2 = field2.getText();
        
        field1.setText( text2 );
        field2.setText( text1 );
    }
    
    /**
     * Table model storing each definition as one row: six fixed columns followed by one column per
     * distinct data name, with "*" for wildcards and absent values.
     */
    private class PermissionsModel extends AbstractTableModel
    {
        /**
         * Parallel arrays indexed by model row, each of length rows.
         */
        String[] groupNames;
        String[] typeNames;
        String[] eventNames;
        String[] statusNames;
        String[] latestReleaseds;
        String[] permissionMasks;
        
        /**
         * dataNames holds the names of columns 6 onward and dataValues the matching String[] per
         * column, both in order of first appearance.
         */
        Vector dataNames = new Vector();
        Vector dataValues = new Vector();
        
        /**
         * Key-to-name caches keyed by the key's decimal string. No shown code clears them, so each
         * key is resolved through admin once for the model's life.
         */
        Hashtable groupNameHash = new Hashtable();
        Hashtable typeNameHash = new Hashtable();
        Hashtable eventNameHash = new Hashtable();
        Hashtable dataNameHash = new Hashtable();
        
        /**
         * First definition seen for each distinct permission mask; its size is logged in debug
         * mode.
         */
        HashMap maskHash = new HashMap();

        /**
         * rows is the definition count, and datas is the number of extra data columns, kept equal
         * to dataNames.size().
         */
        int rows = 0;
        int datas = 0;
        
        public PermissionsModel( Hashtable permDefs )
        {
            setPermissions( permDefs, false );
        }
        
        public void setPermissions( Hashtable permDefs )
        {
            setPermissions( permDefs, true );
        }
        
        /**
         * Clears the data columns, then fills one row per definition in the hashtable's
         * enumeration order. That order is unspecified, so the displayed order comes from the
         * sorter.
         */
        private void setPermissions( Hashtable permDefs, boolean fireEvents )
        {
            rows = 0;
            datas = 0;
            dataNames.removeAllElements();
            dataValues.removeAllElements();
            
            // For a null or empty hashtable, rows and datas stay zero, so the table shows the six
            // fixed headers and no rows.
            if( permDefs != null && permDefs.size() > 0 )
            {
                rows = permDefs.size();
                
                if( DMSConstants.debug )
                log( "Rows in permdef hashtable "+ rows );
                
                groupNames = new String[ rows ];
                typeNames = new String[ rows ];
                eventNames = new String[ rows ];
                statusNames = new String[ rows ];
                latestReleaseds = new String[ rows ];
                permissionMasks = new String[ rows ];
                
                int i = 0;
                Enumeration enume = permDefs.keys();
                while( enume.hasMoreElements() )
                {
                    PermDef permDef = (PermDef)permDefs.get( enume.nextElement() );

                    // Only a group key of -1 shows as "*", whereas the type and event keys below
                    // treat every negative value as a wildcard.
                    String groupName = "*";
                    if( permDef.groupKey != -1 )
                    {
                        groupName = (String)groupNameHash.get( ""+ permDef.groupKey );
                        if( groupName == null )
                        {
                            groupName = admin.getGroupName( permDef.groupKey, false );
                            groupNameHash.put( ""+ permDef.groupKey, groupName );
                        }
                    }


                    String typeName = "*";
                    if( permDef.typeKey >= 0 )
                    {
                        typeName = (String)typeNameHash.get( ""+ permDef.typeKey );
                        if( typeName == null )
                        {
                            typeName = admin.getTypeName( permDef.typeKey, false );
                            typeNameHash.put( ""+ permDef.typeKey, typeName );
                        }
                    }

                    String eventName = "*";
                    if( permDef.eventKey >= 0 )
                    {
                        eventName = (String)eventNameHash.get( ""+ permDef.eventKey );
                        if( eventName == null )
                        {
                            eventName = admin.getEventName( permDef.eventKey, false );
                            eventNameHash.put( ""+ permDef.eventKey, eventName );
                        }
                    }

                    String statusName = "*";
                    if( permDef.statusName != null )
                        statusName = permDef.statusName;

                    String latestReleased = "*";
                    if( permDef.latestReleased != null )
                        latestReleased = permDef.latestReleased.toString();

                    groupNames[ i ] = groupName;
                    typeNames[ i ] = typeName;
                    eventNames[ i ] = eventName;
                    statusNames[ i ] = statusName;
                    latestReleaseds[ i ] = latestReleased;
                    
                    permissionMasks[ i ] = permDef.getPermissionMask();
                    
                    // Each data entry fills this row's cell in its column. A column first seen at
                    // row i gets "*" in every other row, including rows filled earlier. For
                    // example, with three definitions where only the last has data "Site" = "B",
                    // the Site column becomes {"*","*","B"}.
                    for( int j=0; j<permDef.permDatas.size(); j++ )
                    {
                        PermData permData = (PermData)permDef.permDatas.get( j );

                        String dataName = (String)dataNameHash.get( ""+ permData.dataKey );
                        if( dataName == null )
                        {
                            dataName = admin.getDataName( permData.dataKey, false );
                            dataNameHash.put( ""+ permData.dataKey, dataName );
                        }
                        
                        // A null value shows as "*".
                        String dataValue = "*";
                        if( permData != null && permData.dataValue != null )
                            dataValue = permData.dataValue;
                        
                        int index;
                        if( (index=dataNames.indexOf( dataName )) < 0 )
                        {
                            //New data
                            String[] values = new String[ rows ];
                            Arrays.fill( values, "*" );
                            values[i] = dataValue;
                            
                            dataNames.add( dataName );
                            dataValues.add( values );
                            datas++;
                        }
                        else
                        {
                            String[] values = (String[])dataValues.get( index );
                            values[i] = dataValue;
                        }
                        
                    }
                    
                    // Keeps only the first definition per mask; later duplicates are ignored.
                    if( !maskHash.containsKey( permDef.getPermissionMask() ) )
                        maskHash.put( permDef.getPermissionMask(), permDef );
                    
                    i++;
                    
                }
                
                if( DMSConstants.debug )
                {
                    log( "Permission definition count " + i );
                    log( "Permission masks count " + maskHash.size() );
                }
                
                // Fires a structure change because the column count depends on datas; the sorter
                // rebuilds its index when it receives this event.
                fireTableStructureChanged();
            }
            else
            {
                fireTableStructureChanged();
            }
            
        }

        /**
         * Six fixed columns plus one per distinct data name; for example, two data names give 8
         * columns.
         */
        public int getColumnCount()
        {
            return 6 + datas;
        }

        public int getRowCount()
        {
            return rows;
        }
        
        /**
         * Names for columns 0 to 5 come from Messages, and higher columns take their data name. An
         * out-of-range column or any lookup failure yields "*".
         */
        public String getColumnName( int col )
        {
            try
            {
                switch( col )
                {
                    case 0:
                        return Messages.get( "AdmPrm_LblGroup" );
                    case 1:
                        return Messages.get( "AdmPrm_LblType" );
                    case 2:
                        return Messages.get( "AdmPrm_LblEvent" );
                    case 3:
                        return Messages.get( "AdmPrm_LblStatus" );
                    case 4:
                        return Messages.get( "AdmPrm_LblLatestReleased" );
                    case 5:
                        return Messages.get( "AdmPrm_PermissionMask" );
                    default:
                        if( col-6 < datas )
                            return (String)dataNames.get( col-6 );
                        else
                            return "*";
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
                return "*";
            }
        
        }
                
        /**
         * row is a model row; an index outside the arrays is caught and shown as "*".
         */
        public Object getValueAt( int row, int col )
        {
            try
            {
                switch( col )
                {
                    case 0:
                        return groupNames[ row ];
                    case 1:
                        return typeNames[ row ];
                    case 2:
                        return eventNames[ row ];
                    case 3:
                        return statusNames[ row ];
                    case 4:
                        return latestReleaseds[ row ];
                    case 5:
                        return permissionMasks[ row ];
                    default:
                        if( col-6 < datas )
                            return ((String[])dataValues.get( col-6 ))[row];
                        else
                            return "*";
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
                return "*";
            }
        }
        
        /**
         * Hides each row whose value in any filtered column does not contain that filter's text,
         * ignoring case and surrounding blanks. Filters on several columns must all match. For
         * example, the filter " adm " keeps "Admins" and "BADMIN" but hides "Users".
         */
        public void applyFilters()
        {
            // x is a view row. Values are read through sorter, so the height change lands on the
            // row that displays that value.
            for( int x=0; x<getRowCount(); x++ )
            {
                // Resetting first brings back rows that match again after a filter was relaxed or
                // cleared.
                table.setRowHeight( x, defaultRowHeight );

                boolean showRow = true;
                for( int y=0; y<getColumnCount(); y++ )
                {
                    // y serves both as the model column for the name and as the column passed to
                    // sorter.getValueAt, which also takes a model column, so the two agree.
                    String colName = getColumnName( y );
                    
                    if( columnFilters.containsKey( colName ) )
                    {
                        FilterEditor fe = (FilterEditor)columnFilters.get( colName );

                        String filter = fe.getFilter().trim();
                        
                        if( filter.length() > 0 )
                        {
                            if( sorter.getValueAt( x, y ).toString().toLowerCase().indexOf( filter.toLowerCase() ) < 0 )
                            {
                                showRow = false;
                                break;
                            }
                        }
                    }
                }
                
                // Rows that don't match the filters are hidden by shrinking them to 1 pixel
                if( !showRow )
                {
                    table.setRowHeight( x, 1 );
                }
            }
        }

    }
    
    /**
     * Sorting wrapper: index[v] is the model row shown at view row v. Rows are ordered by all
     * columns, compared as text in the table's current left-to-right column order.
     */
    private class SortedTable extends AbstractTableModel implements TableModelListener, Comparator
    {
        JTable table;
        TableModel model;
        Integer[] index;

        public SortedTable( JTable table, TableModel model )
        {
            this.table = table;
            
            // Dragging a header changes which column decides the order first, so any real move
            // re-sorts.
            table.getColumnModel().addColumnModelListener( new TableColumnModelListener()
            {
                public void columnAdded( TableColumnModelEvent e ) { }
                public void columnMarginChanged( ChangeEvent e ) { }

                public void columnMoved( TableColumnModelEvent e )
                {
                    if( e.getFromIndex() != e.getToIndex() )
                        _columnMoved();
                }

                public void columnRemoved( TableColumnModelEvent e ) { }
                public void columnSelectionChanged( ListSelectionEvent e ) { }
            }
            );
            
            setTableModel( model );
        }

        /**
         * Registers this as a listener on the model so that model changes rebuild the index, then
         * announces a new structure.
         */
        public void setTableModel( TableModel model )
        {
            if( model != null )
                model.removeTableModelListener( this );

            this.model = model;
            if ( model != null )
                model.addTableModelListener( this );
            _buildIndex();
            fireTableStructureChanged();
        }

        /**
         * Starts from the identity mapping and sorts it with compare. With no model, the index is
         * null and the row count is zero.
         */
        private void _buildIndex()
        {
            if ( model != null )
            {
                // Create an index
                index = new Integer[ model.getRowCount() ];

                // Default index mapping
                for ( int i = 0 ; i < model.getRowCount() ; i++ )
                    index[ i ] = new Integer( i );

                // Sort 'index'
                Arrays.sort( index, this );
            }
            else
                index = null;
        }

        /**
         * Re-sorts the existing index in place for the new column order. Filters are then
         * reapplied because the hidden row heights belong to view positions whose content has just
         * changed.
         */
        private void _columnMoved()
        {
            // update index
            Arrays.sort( index, this );
            
            fireTableDataChanged();
            PermissionsPreview.this.model.applyFilters();
        }

        public int getColumnCount()
        {
            return model != null ? model.getColumnCount() : 0;
        }

        public int getRowCount()
        {
            return model != null ? model.getRowCount() : 0;
        }

        /**
         * Takes a model column index, as JTable passes it after its own view-to-model conversion.
         */
        public String getColumnName( int col )
        {
            return model.getColumnName( col );
        }
        
        /**
         * Takes a view column index and converts it to a model column; export uses it for the
         * header line.
         */
        public String getTableColumnName( int col )
        {
            return model.getColumnName( table.convertColumnIndexToModel( col ) );
        }

        /**
         * row is a view row and col a model column.
         */
        public Object getValueAt( int row, int col )
        {
            return model.getValueAt( index[ row ].intValue(), col );
        }

        /**
         * Both row and col are view positions; export uses this to write cells in on-screen order.
         */
        public Object getTableValueAt( int row, int col )
        {
            return model.getValueAt( index[ row ].intValue(), table.convertColumnIndexToModel( col ) );
        }
        
        public void setValueAt( Object value, int row, int col )
        {
            model.setValueAt( value, index[ row ].intValue(), col );
        }

        /**
         * Any change invalidates the index, so it is rebuilt. A header-row event means the columns
         * changed and is passed on as a structure change so the table rebuilds its columns.
         */
        public void tableChanged( TableModelEvent event )
        {
            if ( event.getFirstRow() == TableModelEvent.HEADER_ROW )
            {
                _buildIndex();
                fireTableStructureChanged();
            }
            else
            {
                // At this point 'index' is invalid. There should be a more
                // elegant approach than rebuilding the index at this point
                _buildIndex();
                fireTableDataChanged();
            }
        }

        /**
         * Compares two model rows column by column in view order; the first column that differs
         * decides. For example, rows ("*","Doc") and ("Admins","Doc") put the "*" row first, since
         * '*' precedes letters and digits in String.compareTo.
         */
        public int compare( Object o1, Object o2 )
        {
            for( int i=0; i<getColumnCount(); i++ )
            {
                int col = i;
                // While columns are being rebuilt, the table can have fewer columns than the
                // model; model columns beyond them are compared at their own index.
                if( i < table.getColumnCount() )
                    col = table.convertColumnIndexToModel( i );
                
                int c = _compare(
                    model.getValueAt( ((Integer)o1).intValue(), col ),
                    model.getValueAt( ((Integer)o2).intValue(), col )
                    );
                if( c != 0 )
                {
                    return c;
                }
            }
            return 0;

        }

        /**
         * This handles the case that a value could be <code>null</code>
         */
        private int _compare( Object o1, Object o2 )
        {
            if ( o1 == null && o2 == null )
                return 0;
            else if ( o1 == null ) // define <null> lower than everything.
                return -1;
            else if ( o2 == null )
                return 1;

            // Values are compared by their text, so numbers sort as strings: "10" comes before
            // "9".
            return o1.toString().compareTo( o2.toString() );
        }

    }

    /**
     * Prints prefixed messages only when the debug flag is set.
     */
    private void log(String s)
    {
      if (DMSConstants.debug) System.out.println("[PermissionPreview] " + s);
    }
  
    /**
     * Takes a view column. A filter made only of blanks counts as none, matching how applyFilters
     * ignores it.
     */
    private boolean hasFilter( int column )
    {
        String colName = table.getColumnName( column );

        if( columnFilters.containsKey( colName ) )
        {
            FilterEditor fe = (FilterEditor)columnFilters.get( colName );

            return fe.getFilter().trim().length() > 0;
        }
        return false;
    }
    
    /**
     * Header renderer whose background turns reddish for filtered columns.
     */
    private class HeaderRenderer extends DefaultTableCellRenderer
    {
        Color normal;
        Color filtered;
        public HeaderRenderer()
        {
            super();

        }
        
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            Component c = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

            // Both colors are derived once, from the background of the first rendered header cell;
            // the filtered color lowers green and blue by 20. For example, a background of
            // (238,238,238) gives (238,218,218).
            if( normal == null
            ||  filtered == null
            )
            {
                normal = c.getBackground();
                filtered = new Color( normal.getRed(), normal.getGreen()-20, normal.getBlue()-20 );
            }

            c.setBackground( hasFilter( column ) ? filtered : normal );
            
            return c;
        }
    }
        
    /**
     * Popup editor for one column's filter: an undecorated window holding a single text field.
     * Enter commits the text, Escape reverts to the last committed text, and losing focus only
     * hides the window.
     */
    private class FilterEditor extends JPanel
    {
        /**
         * Window for filter editor
         */
        private JFrame frame;

        /**
         * Filter value
         */
        private JTextField filter;

        private JPanel editorPanel;
        
        /**
         * Text last committed with Enter; Escape restores it.
         */
        String lastValue = "";
        
        public FilterEditor()
        {
            super();

            filter = new JTextField();
            filter.addKeyListener( new KeyListener()
            {
                public void keyPressed( KeyEvent e )
                {
                }

                // Key-typed events carry no key code, so Enter and Escape are recognised only
                // through this key-released path.
                public void keyReleased( KeyEvent e )
                {
                    keyTyped( e );
                    
                }

                public void keyTyped( KeyEvent e )
                {
                    if( e != null )
                    {
                        if( e.getKeyCode() == KeyEvent.VK_ENTER )
                        {
                            // Hides the window, records the committed text, then recomputes row
                            // visibility.
                            frame.setVisible( false );
                            lastValue = filter.getText();
                            model.applyFilters();
                        }
                        else if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
                        {
                            // Restores the last committed text before re-filtering, so an
                            // abandoned edit has no effect.
                            filter.setText( lastValue );
                            frame.setVisible( false );
                            model.applyFilters();
                        }
                    }
                }
            }
            );
            filter.addFocusListener( new FocusListener()
            {
                public void focusGained( FocusEvent e )
                {
                }

                public void focusLost( FocusEvent e )
                {
                    // Hides without committing or reverting. The typed text stays in the field and
                    // hasFilter already sees it, but rows are re-filtered only on the next Enter,
                    // Escape or column move.
                    frame.setVisible( false );
                }
            }
            );
        }

        /**
         * Builds the window on first use with a 150x20 editor and reuses it afterwards, only
         * moving it to the given screen point.
         */
        public void showFilterComponent( int x, int y )
        {
            if( editorPanel == null )
            {
                editorPanel = new JPanel( new BorderLayout() );
                editorPanel.add( filter, BorderLayout.CENTER );

                editorPanel.setPreferredSize( new Dimension( 150, 20 ) );
                frame = new JFrame();
                frame.setUndecorated( true );

                frame.add( editorPanel );

                frame.pack();
            }

            frame.setLocation( x, y );
            frame.setVisible( true );

        }

        /**
         * Returns the raw field text; callers trim it.
         */
        public String getFilter()
        {
            return filter.getText();
        }
    }
    
}
