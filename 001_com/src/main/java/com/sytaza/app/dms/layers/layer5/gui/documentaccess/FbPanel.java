/*
 * Shows a document's feedback entries in a table, with the selected entry's full text below it,
 * and lets the user add entries and mark entries for deletion before the changes are written back.
 * The table model holds a list of FbEntry rows, filled from the mediator's document by createFb or
 * from a given document by panelAssign. Selecting a row loads its message into the text pane,
 * which is editable only for new rows, and typed text flows back into the selected row through the
 * document listener. docAssign later walks all rows and turns new and deletion-marked rows into
 * calls on the Document.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FbPanel extends JPanel implements DocPanel {

    private final boolean debug = false;
    private final boolean ADD_DEBUG_ROWS = false;

    /**
     * Column headers are message keys looked up through Messages.get, and their order must match
     * the four COLUMN_ index constants below, which getValueAt and the renderers use to pick a
     * column.
     */
    private final String[] columnNames = {" ", "DocDat_FbUser", "DocDat_FbDate", "DocDat_FbFeedback"};
    /**
     * Column 0 shows status markers for new and deletion-marked rows rather than a stored field.
     */
    private final int COLUMN_DELETED_SELECTED_NEW = 0;
    private final int COLUMN_FROMUSER = 1;
    private final int COLUMN_GIVENDATE = 2;
    private final int COLUMN_MESSAGE = 3;

    private DocFrameMediator dfm;

    // gui elements
    private RavaButton btnNew, btnDelete;
    private TblFb tblFb;
    private TblFbModel tblFbModel;
    private JTextPane txtFbText;
    JScrollPane jScrollPaneFbText;
    private JSplitPane fbInfoPanel;

    /**
     * Builds the split pane, table and text pane and wires their listeners. The mediator is kept
     * for document access and the current user, so createFb and the New button need it to be
     * non-null.
     */
    public FbPanel(DocFrameMediator dfm) {
        this.dfm = dfm;

        // feedback table above, message text below
        fbInfoPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        tblFbModel = new TblFbModel();
        tblFb = new TblFb(tblFbModel);
        tblFb.setPreferredScrollableViewportSize(new Dimension(500, 70));
        // Single selection lets the listeners treat getSelectedRow and getMinSelectionIndex as the
        // one selected entry.
        tblFb.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
        tblFb.setRowSelectionAllowed(true);
        tblFb.setColumnSelectionAllowed(false);
        tblFb.getSelectionModel().addListSelectionListener( new FbListSelectionListener());

        txtFbText = new JTextPane();
        txtFbText.setEditable(false);
        // The document listener copies typed text back into the model for new rows, and it also
        // fires when the selection listener calls setText.
        txtFbText.getDocument().addDocumentListener( new TxtFbDocumentListener());

        fbInfoPanel.add( new JScrollPane( tblFb));
        jScrollPaneFbText = new JScrollPane( txtFbText);
        fbInfoPanel.add( jScrollPaneFbText);
        // A resize weight of 0.3 gives the table 30 percent of any extra height and the text pane
        // the rest.
        fbInfoPanel.setResizeWeight( 0.3);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.Y_AXIS));

        BtnListener buttonListener = new BtnListener();
        // Both buttons get a fixed 80 by 25 size, and setting the maximum size as well keeps
        // BoxLayout from growing them beyond it.
        Dimension btnDim = new Dimension(80, 25);
        btnNew = new RavaButton("DocDat_FbNew");
        btnNew.setPreferredSize( btnDim);
        btnNew.setMaximumSize(btnDim);
        btnNew.addActionListener( buttonListener);

        btnDelete = new RavaButton("DocDat_FbDelete");
        btnDelete.setPreferredSize( btnDim);
        btnDelete.setMaximumSize(btnDim);
        btnDelete.addActionListener( buttonListener);

        buttonPanel.add(btnNew);
        buttonPanel.add(btnDelete);

        setLayout( new BorderLayout());
        add( fbInfoPanel, BorderLayout.CENTER);
        add( buttonPanel, BorderLayout.EAST);

        // Column widths can only be set once the table has built its columns from the model, so
        // this runs after the table exists.
        initColumnWidths();
    }

    /**
     * Fills the table from the mediator's current document and does nothing when there is no
     * document or it has no feedback messages. The user, date and key arrays are read by the same
     * index as the message array, so they must be at least as long. Rows created here keep their
     * keys and are not new, so their text stays read-only. Rows are appended, so calling it twice
     * lists each entry twice.
     */
    public void createFb() {
        if( dfm.getDocument() == null) return;
        if( dfm.getDocument().getFeedbackMessages() == null) return;
        String[] m = dfm.getDocument().getFeedbackMessages();
        UserInfo[] u = dfm.getDocument().getFeedbackUsers();
        com.sytaza.util.simple.RavaDate[] d = dfm.getDocument().getFeedbackDates();
        int[] k = dfm.getDocument().getFeedbackKeys();

        for( int i=0; i<m.length; i++)  tblFbModel.add( new FbEntry( u[i], d[i], m[i], k[i]));

        tblFb.revalidate();
        tblFb.repaint();
    }

    /**
     * Writes the panel's changes into the given document. New rows not marked deleted are added
     * with a running number, and new rows marked deleted are dropped. Each existing row is passed
     * to deleteFeedback by key, with false added when it is not marked. Example: rows [existing
     * key 7, new, new marked deleted, new] give deleteFeedback(7, false), then addFeedback(1,
     * ...), then nothing, then addFeedback(2, ...).
     */
    public void docAssign(Document d) {
        // The counter rises only for rows actually added, so a dropped new row leaves no gap in
        // the numbering.
        int a = 0;
        for( int i=0; i<tblFbModel.getRowCount(); i++) {
            if( tblFbModel.isNew(i) == true) {
                if( tblFbModel.doDelete(i) == false) {
                    a++;
                    d.addFeedback( a,
                                   (UserInfo) tblFbModel.getValueAt( i, COLUMN_FROMUSER),
                                   (com.sytaza.util.simple.RavaDate) tblFbModel.getValueAt( i, COLUMN_GIVENDATE),
                                   (String) tblFbModel.getValueAt( i, COLUMN_MESSAGE));
                }
            } else {
                if( tblFbModel.doDelete(i) == true) {
                    d.deleteFeedback( tblFbModel.getFbKey(i));
                } else {
                    d.deleteFeedback( tblFbModel.getFbKey(i), false);
                }
            }
        }
    }

    /**
     * Adds one row per feedback message of the given document and returns early when it has none;
     * the users and dates arrays are indexed alongside the messages. Unlike createFb, no keys are
     * read, and the rows come from the three-argument FbEntry constructor, which sets isNew.
     */
    public void panelAssign(Document d) {
        String[] months = d.getFeedbackMessages();
        if(months==null) return;

        UserInfo[] users = d.getFeedbackUsers();
        com.sytaza.util.simple.RavaDate[] dates = d.getFeedbackDates();

        for( int i=0; i<months.length; i++) {
            tblFbModel.add( new FbEntry( users[i], dates[i], months[i]));
        }
    }

    /**
     * Enables or disables only the two buttons; the table selection and the text pane's
     * editability are left as they are.
     */
    public void disableAll( boolean disable) {
        btnNew.setEnabled(  !disable);
        btnDelete.setEnabled(  !disable);
    }

    /**
     * Sets preferred widths of 30, 40 and 80 pixels for the status, user and date columns, each
     * allowed between 10 and 700. The message column gets width 0, which the check below skips, so
     * it keeps the table's default sizing.
     */
    private void initColumnWidths() {
        TableColumn column = null;
        int width = 0;
        for( int i=0; i<columnNames.length; i++) {
            column = tblFb.getColumnModel().getColumn(i);
            if( column != null) {
                switch( i) {
                    case COLUMN_DELETED_SELECTED_NEW:   width = 30; break;
                    case COLUMN_FROMUSER:               width = 40; break;
                    case COLUMN_GIVENDATE:              width = 80; break;
                    case COLUMN_MESSAGE:                width = 0; break;
                }
                if( width > 0) {
                    column.setMinWidth( 10);
                    column.setMaxWidth( 700);
                    column.setPreferredWidth( width);
                }
            }
        }
    }

    /**
     * Appends three sample rows from a placeholder user with key -1 and feedback key 0. The
     * four-argument constructor makes them existing, read-only rows.
     */
    private void addDebugRows() {
        UserInfo ui = new UserInfo();
        ui.userKey = -1;
        ui.userLogin = "debug";
        ui.userFullname = "Debugger";
        ui.userInitials = "DD";

        tblFbModel.add( new FbEntry( ui, new com.sytaza.util.simple.RavaDate(),
            "\nOffspring: Americana\n" +
            "0=Welcome\n" +
            "1=Have You Ever\n" +
            "2=Staring At The Sun\n" +
            "3=Pretty Fly (For A White Guy)\n" +
            "4=The Kids Aren't Alright\n" +
            "5=Feelings\n" +
            "6=She's Got Issues\n" +
            "7=Walla Walla\n" +
            "8=The End Of The Line\n" +
            "9=No Brakes\n" +
            "10=Why Don't You Get A Job\n" +
            "11=Americana\n" +
            "12=Pay The Man\n" +
            "\n" +
            "Offspring: Ignition\n" +
            "0=Session\n" +
            "1=We Are One\n" +
            "2=Kick Him When He's Down\n" +
            "3=Take It Like A Man\n" +
            "4=Get It Right\n" +
            "5=Dirty Magic\n" +
            "6=Hypodermic\n" +
            "7=Burn It Up\n" +
            "8=No Hero\n" +
            "9=L.A.P.D.\n" +
            "10=Nothing From Something\n" +
            "11=Forever And A Day\n" +
            "\n" +
            "Offspring: Ixnay On The Hombre\n" +
            "0=Disclaimer\n" +
            "1=The Meaning Of Life\n" +
            "2=Mota\n" +
            "3=Me & My Old Lady\n" +
            "4=Cool To Hate\n" +
            "5=Leave It Behind\n" +
            "6=Gone Away\n" +
            "7=I Choose\n" +
            "8=Intermission\n" +
            "9=All I Want\n" +
            "10=Way Down The Line\n" +
            "11=Don't Pick It Up\n" +
            "12=Amazed\n" +
            "13=Change The World\n"
            , 0));

        tblFbModel.add( new FbEntry( ui, new com.sytaza.util.simple.RavaDate(), "Hello world", 0));
        tblFbModel.add( new FbEntry( ui, new com.sytaza.util.simple.RavaDate(), "and thanks for fishes", 0));
    }

    /**
     * Shows a UserInfo as its initials and full name joined by a dash, for example "DD -
     * Debugger". If the value is not a UserInfo, or is null, the cast or the field access throws,
     * and the catch renders the raw value instead.
     */
    private class UserRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            try {
                UserInfo ui = (UserInfo) value;
                return super.getTableCellRendererComponent( table, ui.userInitials + " - " + ui.userFullname, isSelected, hasFocus, row, column);
            } catch( Exception e) {
                return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
            }
        }
    }

    class TblFb extends JTable{

        public TblFb( AbstractTableModel atm) {
            super( atm);
        }

        /**
         * Picks the renderer per column: flattened text for messages, initials and name for users,
         * and the class-based default for the rest. A new renderer object is created on every
         * call.
         */
        public TableCellRenderer getCellRenderer( int row, int column) {
            if( column == COLUMN_MESSAGE) return new FbMessageCellRenderer();

            if( column == COLUMN_FROMUSER) return new UserRenderer();

            return super.getCellRenderer( row, column);
        }
    }

    class BtnListener implements ActionListener{
        /**
         * New appends an empty entry for the mediator's current user with the current date,
         * selects it and scrolls to it, then focuses the now editable text pane so typing lands in
         * that row. Delete toggles the deletion mark on the selected row; with no selection,
         * getSelectedRow returns -1 and setDeleted ignores it.
         */
        public void actionPerformed(ActionEvent e) {
            if( e.getSource() == btnNew) {
                FbEntry fbEntry = new FbEntry( dfm.getCurrentUser());
                tblFbModel.add( fbEntry);
                // Selecting the row fires the selection listener, which loads the empty message
                // and makes the text pane editable because the entry is new.
                tblFb.setRowSelectionInterval( tblFbModel.indexOf( fbEntry), tblFbModel.indexOf( fbEntry));
                tblFb.scrollRectToVisible( tblFb.getCellRect( tblFbModel.indexOf( fbEntry), 0, true));
                tblFb.revalidate();
                tblFb.repaint();
                txtFbText.setEditable( true);
                txtFbText.requestFocus();
            } else
            if( e.getSource() == btnDelete) {
                tblFbModel.setDeleted( tblFb.getSelectedRow());
                tblFb.repaint();
            }
        }
    }

    /**
     * Table model over a Vector of FbEntry rows. No cell is editable through the table, so message
     * text changes only through setMessage, called from the text pane listener.
     */
    class TblFbModel extends AbstractTableModel {

        final Vector fbData = new Vector();

        public int getRowCount() {
            return fbData.size();
        }
        public int getColumnCount() {
            return columnNames.length;
        }
        public String getColumnName(int columnIndex) {
            return Messages.get( columnNames[columnIndex]);
        }
        public boolean isCellEditable( int rowIndex, int columnIndex) {
            return false;
        }

        public int indexOf( FbEntry fbEntry) {
            return fbData.indexOf( fbEntry);
        }
        /**
         * Out-of-range indexes, such as -1 when nothing is selected, return false here instead of
         * throwing, and the document listener relies on this.
         */
        public boolean isNew( int rowIndex) {
            if( fbData.size() > 0 && rowIndex >= 0 && rowIndex < fbData.size()) {
                return( ((FbEntry) fbData.get( rowIndex)).isNew());
            }
            return false;
        }
        public boolean doDelete( int rowIndex) {
            if( fbData.size() > 0 && rowIndex >= 0 && rowIndex < fbData.size()) {
                return( ((FbEntry) fbData.get( rowIndex)).doDelete());
            }
            return false;
        }

        /**
         * Only the empty-list case is guarded, so otherwise the index must be a valid row.
         */
        public boolean setMessage( int rowIndex, String msg) {
            if( fbData.size() == 0) return( false);

            ((FbEntry) fbData.get( rowIndex)).setMessage( msg);
            return( true);
        }

        public int getFbKey( int rowIndex) {
            if( fbData.size() > 0 && rowIndex >= 0 && rowIndex < fbData.size()) {
                return( ((FbEntry) fbData.get( rowIndex)).getFbKey());
            }
            return 0;
        }

        /**
         * Returns null for every cell of an empty model; otherwise the row index must be valid.
         * Column 0 joins the localized new and deleted markers, so a new row marked for deletion
         * shows both and an untouched existing row shows an empty string.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if( fbData.size() == 0) return( null);
            FbEntry fbEntry = (FbEntry) fbData.get( rowIndex);
            switch( columnIndex) {
                case COLUMN_FROMUSER:
                    return( fbEntry.getFromUser());
                case COLUMN_GIVENDATE:
                    return( fbEntry.getGivenDate());
                case COLUMN_MESSAGE:
                    return( fbEntry.getMessage());
                case COLUMN_DELETED_SELECTED_NEW:
                    return( (fbEntry.isNew() ? Messages.get("DocDat_FbIsNew") : "") +
                            (fbEntry.doDelete() ? Messages.get( "DocDat_FbIsDeleted") : "") );
            }
            return null;
        }

        /**
         * Derives the column class from the first row's value, so the class-based default renderer
         * depends on what row 0 holds. With no rows, or a null value, the Vector class is
         * returned.
         */
        public Class getColumnClass( int columnIndex) {
            if( getValueAt( 0, columnIndex) == null) return fbData.getClass();
            else return getValueAt( 0, columnIndex).getClass();
        }

        public boolean add( FbEntry fbEntry) {
            return fbData.add( fbEntry);
        }

        /**
         * Flips the deletion mark, so pressing Delete twice on the same row clears it again;
         * indexes outside the list are ignored.
         */
        public void setDeleted( int index) {
            if( index < 0 || index >= fbData.size()) return;
            ((FbEntry) fbData.elementAt( index)).setDeleted( !((FbEntry) fbData.elementAt( index)).doDelete());
        }
    }

    /**
     * One feedback row holding the author, date, text, stored key and two flags. isNew decides
     * whether docAssign adds the row and whether its text may be edited, and doDelete marks the
     * row for removal.
     */
    class FbEntry {
        private UserInfo fromUsr;
        private com.sytaza.util.simple.RavaDate givenDate;
        private String msg;
        private int fbKey;
        private boolean doDelete;
        private boolean isNew;

        public FbEntry( UserInfo fromUsr, com.sytaza.util.simple.RavaDate givenDate, String msg, int fbKey) {
            this.fromUsr = fromUsr;
            this.givenDate = givenDate;
            this.msg = msg;
            this.fbKey = fbKey;
            doDelete = false;
            isNew = false;
        }

        /**
         * Builds an entry marked new from the given author, date and text, with no key parameter.
         */
        public FbEntry( UserInfo fromUsr, com.sytaza.util.simple.RavaDate givenDate, String msg) {
            this.fromUsr = fromUsr;
            this.givenDate = givenDate;
            this.msg = msg;
            fbKey = fbKey;
            doDelete = false;
            isNew = true;
        }

        /**
         * Builds a blank new entry for the given author, dated now, with an empty message and key
         * 0; the New button uses it.
         */
        public FbEntry( UserInfo fromUsr) {
            this.fromUsr = fromUsr;
            this.givenDate = new com.sytaza.util.simple.RavaDate();
            this.msg = "";
            fbKey = 0;
            doDelete = false;
            isNew = true;
        }

        public UserInfo getFromUser() {
            return fromUsr;
        }

        public com.sytaza.util.simple.RavaDate getGivenDate() {
            return givenDate;
        }

        public String getMessage() {
            return msg;
        }

        public void setMessage( String msg) {
            this.msg = msg;
        }

        public int getFbKey() {
            return fbKey;
        }

        public boolean doDelete() {
            return doDelete;
        }

        public void setDeleted( boolean delete) {
            doDelete = delete;
        }

        public boolean isNew() {
            return isNew;
        }
    }

    class FbListSelectionListener implements ListSelectionListener {
        /**
         * Keeps the text pane in step with the selection. With no selection the pane is empty and
         * read-only; otherwise it shows the row's message and is editable only if the row is new.
         */
        public void valueChanged( ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if( lsm == null) {
                txtFbText.setText("");
                txtFbText.setEditable( false);
                return;
            }

            if (lsm.getValueIsAdjusting()) {
                return; // ignore while the selection is still adjusting
            }

            if (lsm.isSelectionEmpty()) {
                txtFbText.setText("");
                txtFbText.setEditable( false);
            } else {
                txtFbText.setText( (String) tblFbModel.getValueAt( lsm.getMinSelectionIndex(), COLUMN_MESSAGE));
                txtFbText.setEditable( tblFbModel.isNew( lsm.getMinSelectionIndex()));
            }
        }
    }

    /**
     * Replaces line breaks with spaces so a multi-line message fits on one line of its cell, while
     * the full text appears in the text pane.
     */
    class FbMessageCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
            String newValue = (value == null ? null : ((String) value).replace('\n', ' '));
            return super.getTableCellRendererComponent( table, newValue, isSelected, hasFocus, row, column);
        }
    }

    /**
     * All three change kinds go to update, which copies the pane's whole text into the selected
     * row when that row is new. With no selection, getSelectedRow is -1, isNew returns false and
     * nothing is written.
     */
    class TxtFbDocumentListener implements DocumentListener {
        public void changedUpdate( DocumentEvent e) {
            update( e);
        }
        public void insertUpdate( DocumentEvent e) {
            update( e);
        }
        public void removeUpdate( DocumentEvent e) {
            update( e);
        }
        private void update( DocumentEvent e) {
            if( tblFbModel.isNew( tblFb.getSelectedRow()) == true) {
                tblFbModel.setMessage( tblFb.getSelectedRow(), txtFbText.getText());
            }
        }
    }

    private void log( String string) {
        System.out.println( "[FbPanel] " + string);
    }

}
