/*
 * Runs an admin panel for trigger sequences: it lists the sequences held by a
 * TriggerSequenceAdmin, lets the user create, rename, describe and delete them, and lets the user
 * edit the ordered triggers inside the selected sequence. Selecting an entry in the sequence list
 * sets seqName. That value then drives the name and description fields, the trigger table model,
 * the types table, and which buttons are enabled, through refresh and refreshTriggers. The
 * inSelect and inModify flags stop programmatic field updates and list reselection from feeding
 * back into rename or description writes. The list model mirrors admin events as ListDataEvents,
 * and a popup list of all triggers known to the AdminController adds triggers to the current
 * sequence.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.TriggerSequenceAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypesTableModel;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerSequenceAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerSequenceAdminListener;
import com.sytaza.util.RavaGenericFilter;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * <PRE>
 * Title:		TriggerSequencesPanel
 * Description:	A panel used for setting up trigger sequences.
 * </PRE>
 */
public class TriggerSequencesPanel extends RavaItemPanel {
    private AdminController adminCtl;
    private StatusBarInterface statusBar;

    //Trigger sequences
    private TriggerSequenceAdmin triggerSequenceAdmin;
    private RavaFilteredListModel triggerSequenceListModel;
    private JTextField filSeqName;
    private JTextField filSeqDescr;
    private JTable triggerTable;
    private TriggerTableModel triggerTableModel;
    private RavaButton triggerUpButton;
    private RavaButton triggerDownButton;
    private RavaButton triggerAddButton;
    private RavaButton triggerRemoveButton;
    /**
     * Name of the selected sequence, or null when nothing is selected; null disables the editing
     * controls, and every action method returns early on it.
     */
    private String seqName = null;
    /**
     * Row of the selected trigger in the table, or -1 when none; it comes from
     * getMinSelectionIndex, which returns -1 for an empty selection.
     */
    private int trigIndex = -1;
    /**
     * Incremented on every naming attempt in addTriggerSequence and never reset, so placeholder
     * numbers only grow while the panel lives.
     */
    private int counter;

    //Add trigger popup.
    private JList addTriggerPopupList;
    private JPopupMenu addTriggerPopup;

    //Misc.
    private boolean inSelect;
    /**
     * True while a rename runs, so the list reselection it causes does not reload the fields and
     * the description listener stays quiet.
     */
    private boolean inModify;
    /**
     * One filter instance is reused; each search edit sets its text and hands it to the filtered
     * list model again.
     */
    private RavaGenericFilter triggerSeqfilter;

    /**
     * Fed the selected sequence name through setTypes on every selection, and shown below the
     * trigger table.
     */
    private TypesTableModel typesTableModel;

    /**
     * Construct a panel for setting up trigger sequences.
     */
    public TriggerSequencesPanel(AdminController adminCtl,
                                 StatusBarInterface statusBar) {
        super(null, 2, 559, 200, "AdmTrS_LblTriggers", "AdmBtn_");

        this.adminCtl = adminCtl;
        this.statusBar = statusBar;

        triggerSequenceAdmin = adminCtl.getTriggerSequenceAdmin();

        filSeqName = new JTextField();
        filSeqDescr = new JTextField();

        add("AdmTrS_FilSequenceName", filSeqName);
        add("AdmTrS_FilDescription", filSeqDescr);

        //Trigger sequence triggers
        triggerTableModel = new TriggerTableModel();
        triggerTable = new JTable(triggerTableModel);
        // Single selection makes getMinSelectionIndex in selectTrigger the one selected row.
        triggerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane scrollPane = new JScrollPane(triggerTable);
        typesTableModel = new TypesTableModel(adminCtl, 1);
        JScrollPane sp = new JScrollPane(new JTable(typesTableModel));

        triggerUpButton = new RavaButton("AdmBtn_Up");
        triggerDownButton = new RavaButton("AdmBtn_Down");
        JPanel buttonSubPanel1 = new JPanel();
        buttonSubPanel1.setLayout(new java.awt.GridLayout(2,1));

        triggerAddButton = new RavaButton("AdmBtn_Add");
        triggerRemoveButton = new RavaButton("AdmBtn_Remove");
        JPanel buttonSubPanel2 = new JPanel();
        buttonSubPanel2.setLayout(new java.awt.GridLayout(2,1));
        buttonSubPanel2.add(triggerAddButton);
        buttonSubPanel2.add(triggerRemoveButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new java.awt.BorderLayout());
        buttonPanel.add(buttonSubPanel1, BorderLayout.NORTH);
        buttonPanel.add(buttonSubPanel2, BorderLayout.SOUTH);

        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BorderLayout());
        // Top half shows the sequence's triggers, bottom half the types table, with the divider
        // starting 250 pixels down.
        JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        jsp.setDividerLocation(250);
        jsp.setTopComponent(scrollPane);
        jsp.setBottomComponent(sp);

        subPanel.add(jsp, BorderLayout.CENTER);
        subPanel.add(buttonPanel, BorderLayout.EAST);

        extraPanel.setLayout(new GridLayout());
        extraPanel.add(subPanel);

        // Chain of models: the admin-backed list model, wrapped by a filter, wrapped by a sorter
        // that the panel displays; the filter is set on the middle layer.
        triggerSequenceListModel = new RavaFilteredListModel(new TriggerSequenceListModel());
        setListModel(new RavaSortedListModel(triggerSequenceListModel));

        triggerSeqfilter = new RavaGenericFilter();

        //Popup used to select a trigger
        addTriggerPopupList = new JList();
        // Multiple selection lets one OK press add several triggers at once.
        addTriggerPopupList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        RavaButton addTriggerPopupOK = new RavaButton("AdmBtn_OK");
        RavaButton addTriggerPopupCancel = new RavaButton("AdmBtn_Cancel");

        JPanel addTriggerPopupButtons = new JPanel();
        addTriggerPopupButtons.setLayout(new java.awt.GridLayout());
        addTriggerPopupButtons.add(addTriggerPopupOK);
        addTriggerPopupButtons.add(addTriggerPopupCancel);

        // A popup menu serves as a lightweight chooser holding the list and its OK/Cancel buttons.
        addTriggerPopup = new JPopupMenu();
        addTriggerPopup.add (new JScrollPane(addTriggerPopupList));
        addTriggerPopup.add(addTriggerPopupButtons);

        //List listeners
        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Selection changes caused by renameTriggerSequence are ignored; other changes set
                // inSelect around the load so the field setText calls do not rename or rewrite the
                // description.
                if (!inModify) {
                    inSelect = true;
                    selectTriggerSequence();
                    inSelect = false;
                }
            }
        });

        //Button listeners
        addAddListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addTriggerSequence();
            }
        });
        addRemoveListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                removeTriggerSequence();
            }
        });

        //Search text field listener
        addSearchListener(new TextFieldListener() {
            /**
             * If the search string changes, call the filter for the list model.
             */
            public void documentUpdated(DocumentEvent e) {
                System.out.println("[TriggersPanel] Document updated event");
                // Clears the list selection and reloads from it before applying the new filter, so
                // the detail fields match the cleared selection rather than a sequence the filter
                // may hide.
                listItems.clearSelection();
                selectTriggerSequence();
                triggerSeqfilter.setFilter(getSearchString());
                triggerSequenceListModel.setFilter(triggerSeqfilter);

            }
        });

        //Text field listeners
        filSeqName.getDocument().addDocumentListener(new TextFieldListener() {
            protected void documentUpdated(DocumentEvent event) {
                // Each edit of the name field renames the sequence at once, so typing a name goes
                // through several renames.
                if (!inSelect) {
                    inModify = true;
                    renameTriggerSequence();
                    inModify = false;
                }
            }
        });
        filSeqDescr.getDocument().addDocumentListener(new TextFieldListener() {
            public void documentUpdated(DocumentEvent event) {
                // Skipped while fields are filled programmatically and during a rename; otherwise
                // each edit stores the full description.
                if (!inSelect && !inModify) {
                    setSequenceDescr();
                }
            }
        });

        //Trigger sequence triggers listener
        triggerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Keeps trigIndex and the trigger buttons in step with the table selection.
                selectTrigger();
            }
        });

        //Trigger sequence triggers button listeners
        triggerAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addTrigger();
            }
        });
        triggerRemoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                removeTrigger();
            }
        });

        //Trigger sequence popup listeners
        addTriggerPopupOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Adds each selected trigger in list order; for example, two selected names give
                // two addTrigger calls on the same sequence.
                if (seqName != null) {
                    Object[] triggers = addTriggerPopupList.getSelectedValues();
                    for (int i = 0; i < triggers.length; i++) {
                        triggerSequenceAdmin.addTrigger(seqName, (String)triggers[i]);
                    }
                }
                // Hides the popup and re-sets the table model's sequence, whose delete/insert
                // events make the table re-read its rows.
                addTriggerPopup.setVisible(false);
                triggerTableModel.setSeqName(seqName);
            }
        });

        addTriggerPopupList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // A double click adds the clicked trigger straight away, without needing OK.
                if (event.getClickCount() == 2 && seqName != null) {
                    int index = addTriggerPopupList.locationToIndex(event.getPoint());
                    String trigName = (String)addTriggerPopupList.getModel().getElementAt(index);
                    triggerSequenceAdmin.addTrigger(seqName, trigName);
                    addTriggerPopup.setVisible(false);
                    triggerTableModel.setSeqName(seqName);
                }
            }
        });

        addTriggerPopupCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addTriggerPopup.setVisible(false);
            }
        });


        // seqName is still null here, so this first refresh disables the fields and all trigger
        // controls.
        refresh();
    }

    /**
     * Loads the selected sequence into the fields and then updates the trigger controls.
     */
    protected void refresh() {

        if (seqName == null) {

            // Clearing the fields here fires document events, but the rename and description
            // methods return at once because seqName is null.
            filSeqName.setText("");
            filSeqDescr.setText("");
            filSeqName.setEnabled(false);
            filSeqDescr.setEnabled(false);
            setRemoveEnabled(false);
        }
        else {

            filSeqName.setEnabled(true);
            filSeqDescr.setEnabled(true);
            // Restores the previous inSelect value instead of false, because refresh also runs
            // inside the selection listener, which set inSelect itself and clears it afterwards.
            boolean wasInSelect = inSelect;
            inSelect = true;
            filSeqName.setText(seqName);
            filSeqDescr.setText(triggerSequenceAdmin.getDescr(seqName));
            inSelect = wasInSelect;
            setRemoveEnabled(true);
        }
        refreshTriggers();
    }

    /**
     * Add needs only a selected sequence; Up, Down and Remove also need a selected trigger row.
     */
    private void refreshTriggers() {
        if (seqName == null) {
            triggerTable.setEnabled(false);
            triggerUpButton.setEnabled(false);
            triggerDownButton.setEnabled(false);
            triggerAddButton.setEnabled(false);
            triggerRemoveButton.setEnabled(false);
        }
        else {
            triggerTable.setEnabled(true);
            triggerAddButton.setEnabled(true);
            if (trigIndex == -1) {
                triggerUpButton.setEnabled(false);
                triggerDownButton.setEnabled(false);
                triggerRemoveButton.setEnabled(false);
            }
            else {
                triggerUpButton.setEnabled(true);
                triggerDownButton.setEnabled(true);
                triggerRemoveButton.setEnabled(true);
            }
        }
    }

    /**
     * Select a trigger sequence...
     */
    private void selectTriggerSequence() {
        // Takes whatever the displayed list reports as selected as the new current sequence.
        seqName = (String)getSelectedListValue();

        // Clearing a selected row fires selectTrigger, which resets trigIndex to -1, so a row
        // index from the old sequence is not reused.
        triggerTable.getSelectionModel().clearSelection();
        triggerTableModel.setSeqName(seqName);

        refresh();
        // The types table is refreshed for the same sequence after the fields and trigger
        // controls.
        typesTableModel.setTypes(seqName);
        statusBar.setStatus();
    }

    /**
     * Select a trigger...
     */
    private void selectTrigger() {
        trigIndex = triggerTable.getSelectionModel().getMinSelectionIndex();
        refreshTriggers();
    }

    /**
     * Create a new trigger sequence
     */
    private void addTriggerSequence() {
        // Builds a placeholder name from the counter; for example, with counter 0 the first try is
        // "<New Sequence 1>".
        counter++;
        String newName = "<New Sequence " + counter + ">";

        if (!triggerSequenceAdmin.createTriggerSequence(this, newName)) {
            //Name already taken: try the next number
            if (triggerSequenceAdmin.getLastError() == TriggerSequenceAdmin.SEQUENCE_EXISTS) {
                addTriggerSequence();
            }
            else {
                statusBar.setStatus(3, "AdmMsg_FailedToCreateTriggerSequence");
            }
        }
        else {
            // Selects the new entry, loads it, then focuses the name field with its text selected
            // so typing replaces the placeholder and renames the sequence.
            setSelectedListValue(newName);
            selectTriggerSequence();
            filSeqName.requestFocus();
            filSeqName.selectAll();
        }
    }

    /**
     * Remove a trigger sequence
     */
    private void removeTriggerSequence() {
        if (seqName == null) return;

        if (!triggerSequenceAdmin.deleteTriggerSequence(this, seqName)) {
            statusBar.setStatus(3, "AdmMsg_FailedToDeleteTriggerSequence");
        }
        else {
            // After deletion the selection is cleared and reloaded, so seqName follows the list
            // and the editing controls are disabled.
            clearListSelection();
            selectTriggerSequence();
            statusBar.setStatus();
        }
    }

    /**
     * Rename a trigger sequence
     */
    private void renameTriggerSequence() {
        if (seqName == null) return;

        // Uses the whole field text as the new name; on failure seqName keeps the old name, so the
        // next edit retries the rename from it.
        String newName = filSeqName.getText();
        if (!triggerSequenceAdmin.renameTriggerSequence(this, seqName, newName)) {
            // Each known error code gets its own status message; any other code gets a generic
            // one.
            switch(triggerSequenceAdmin.getLastError()) {
                case TriggerSequenceAdmin.SEQUENCE_EXISTS:
                    statusBar.setStatus(3, "AdmMsg_TriggerSequenceAlreadyExists");
                    break;
                case TriggerSequenceAdmin.INVALID_SEQUENCE_NAME:
                    statusBar.setStatus(3, "AdmMsg_InvalidTriggerSequenceName");
                    break;
                default:
                    statusBar.setStatus(3, "AdmMsg_FailedToSetTriggerSequenceName");
            }
        }
        else {
            // Both seqName and the list selection move to the new name; the caller's inModify flag
            // keeps that reselection from reloading the fields.
            seqName = newName;
            listItems.setSelectedValue(newName, true);
            statusBar.setStatus();
        }
    }

    /**
     * Set the trigger sequence description
     */
    private void setSequenceDescr() {
        if (seqName == null) return;

        // Writes the full description text on every edit, not just the change.
        if (!triggerSequenceAdmin.setDescr(this, seqName, filSeqDescr.getText())) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetTriggerSequenceDescr");
        }
        else {
            statusBar.setStatus();
        }
    }

    /**
     * Create a new trigger
     */
    private void addTrigger() {
        if (seqName == null) return;

        // A fresh sorted model is built each time, because the popup model never notifies
        // listeners and would not show later trigger changes otherwise.
        addTriggerPopupList.clearSelection();
        addTriggerPopupList.setModel(new RavaSortedListModel(new AddTriggerPopupListModel()));
        // Opens the chooser at the top-left corner of the Add button.
        addTriggerPopup.show(triggerAddButton, 0, 0);
        statusBar.setStatus();
    }

    /**
     * Remove a trigger
     */
    private void removeTrigger() {
        // Needs both a sequence and a selected trigger row.
        if (seqName == null || trigIndex == -1) return;

        // Removes the trigger by its table row index in the sequence.
        if (!triggerSequenceAdmin.removeTrigger(seqName, trigIndex)) {
            statusBar.setStatus(3, "AdmMsg_FailedToDeleteTriggerSequence");
        }
        else {
            // Rebuilds the table, then re-reads the selection so trigIndex and the buttons match
            // the rows that remain.
            triggerTableModel.setSeqName(seqName);
            selectTrigger();
            statusBar.setStatus();
        }
    }

    /**
     * List model for sequence names; reads go straight to the admin, while the Vector mirror gives
     * positions for removed and changed events.
     */
    private class TriggerSequenceListModel implements ListModel {
        private Vector sequences;
        private Vector listeners;

        /**
         * Create a ListModel that keeps track of the TriggerSequence's defined in the Layer.
         */
        public TriggerSequenceListModel() {
            sequences = new Vector();
            listeners = new Vector();

            // Runs before any listener is registered, so it only fills the mirror without
            // notifying anyone.
            refresh(this);

            // Routes all four admin event kinds to the handlers below.
            triggerSequenceAdmin.addTriggerSequenceAdminListener(new TriggerSequenceAdminListener() {
                public void triggerSequenceAdded(TriggerSequenceAdminEvent event) {
                    handleTriggerSequenceAddedEvent(event);
                }
                public void triggerSequenceRemoved(TriggerSequenceAdminEvent event) {
                    handleTriggerSequenceRemovedEvent(event);
                }
                public void triggerSequenceChanged(TriggerSequenceAdminEvent event) {
                    handleTriggerSequenceChangedEvent(event);
                }
                public void triggerSequenceSelected(TriggerSequenceAdminEvent event) {
                    handleTriggerSequenceSelectedEvent(event);
                }
            });
        }

        /**
         * Refresh the ListModels internal list of trigger sequences from the TriggerSequenceAdmin.
         */
        public void refresh(Object source) {
            // Replaces the mirror wholesale; for example, 3 old and 5 new names fire removed 0..2,
            // then added 0..4, and an empty side fires nothing.
            if (sequences.size() > 0) {
                int items = sequences.size();
                sequences.removeAllElements();
                fireIntervalRemovedEvent(new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED, 0, items - 1));
            }

            //Insert the trigger sequences known to the TriggerSequenceAdmin
            for (int i = 0; i < triggerSequenceAdmin.getNumberOfTriggerSequences(); i++) {
                sequences.add(triggerSequenceAdmin.getTriggerSequenceName(i));
            }
            if (sequences.size() > 0) {
                int items = sequences.size();
                fireIntervalAddedEvent(new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, 0, items - 1));
            }
        }

        /**
         * Handle a TriggerSequenceAddedEvent from the TriggerSequenceAdmin so that the panel can update itself.
         */
        private void handleTriggerSequenceAddedEvent(TriggerSequenceAdminEvent event) {
            // Takes the position from the admin so the mirror keeps the same order; for example,
            // with a mirror of size 2 and admin index 2 the name is appended and the event covers
            // 2..2.
            int index = triggerSequenceAdmin.getIndexOf(event.getSeqName());

            if (index < sequences.size()) {
                sequences.insertElementAt(event.getSeqName(), index);
            }
            else {
                sequences.addElement(event.getSeqName());
            }
            fireIntervalAddedEvent(new ListDataEvent(event.getSource(), ListDataEvent.INTERVAL_ADDED, index, index));
        }

        /**
         * Handle a TriggerSequenceRemovedEvent from the TriggerSequenceAdmin so that the panel can update itself.
         */
        private void handleTriggerSequenceRemovedEvent(TriggerSequenceAdminEvent event) {
            // The index comes from the mirror, which still holds the removed name.
            int index = sequences.indexOf(event.getSeqName());
            sequences.removeElementAt(index);
            fireIntervalRemovedEvent(new ListDataEvent(event.getSource(), ListDataEvent.INTERVAL_REMOVED, index, index));
        }

        /**
         * Handle a TriggerSequenceChangedEvent from the TriggerSequenceAdmin so that the panel can update itself.
         */
        private void handleTriggerSequenceChangedEvent(TriggerSequenceAdminEvent event) {
            // The old name is replaced by the new one at the same position, and a contents-changed
            // event reports that single index.
            int index = sequences.indexOf(event.getSeqName());
            sequences.setElementAt(event.getNewName(), index);
            fireContentsChangedEvent(new ListDataEvent(event.getSource(), ListDataEvent.CONTENTS_CHANGED, index, index));
        }

        /**
         * Handle a TriggerSequenceSelectedEvent from the TriggerSequenceAdmin so that the panel can update itself.
         */
        public void handleTriggerSequenceSelectedEvent(TriggerSequenceAdminEvent event) {
            System.out.println("[TriggerSequencesPanel ] " + event.getSeqName());
            // Selects the named sequence in the displayed list and then asks for focus.
            setSelectedListValue(event.getSeqName());
            askForFocus();
        }

        public int getSize() {
            // Size and elements come live from the admin, not from the mirror.
            return triggerSequenceAdmin.getNumberOfTriggerSequences();
        }

        public Object getElementAt(int index) {
            return triggerSequenceAdmin.getTriggerSequenceName(index);
        }

        public void addListDataListener(ListDataListener listener) {
            listeners.add(listener);
        }

        public void removeListDataListener(ListDataListener listener) {
            listeners.remove(listener);
        }

        /**
         * Listeners are notified in registration order.
         */
        private void fireIntervalAddedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.elementAt(i);
                listener.intervalAdded(event);
            }
        }
        private void fireIntervalRemovedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.elementAt(i);
                listener.intervalRemoved(event);
            }
        }
        private void fireContentsChangedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.elementAt(i);
                listener.contentsChanged(event);
            }
        }
    }

    /**
     * The TableModel used for the table of trigger names.
     */
    private class TriggerTableModel implements TableModel {
        /**
         * Separate from the panel's seqName; the table shows only the sequence set through
         * setSeqName.
         */
        private String seqName;
        private Vector listeners;

        public TriggerTableModel() {
            listeners = new Vector();
        }

        /**
         * Example: switching from a 3-trigger sequence to a 2-trigger one fires DELETE for rows
         * 0..2 and then INSERT for rows 0..1; passing the same name makes the table re-read its
         * rows.
         */
        public void setSeqName(String seqName) {
            if (getRowCount() > 0) {
                int items = getRowCount();
                // seqName is nulled before the delete event, so listeners already see zero rows
                // while they handle it.
                this.seqName = null;
                fireTableChangedEvent(new TableModelEvent(this, 0, items - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
            }
            this.seqName = seqName;
            if (getRowCount() > 0) {
                int items = getRowCount();
                fireTableChangedEvent(new TableModelEvent(this, 0, items - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
            }
        }

        /**
         * The number of columns in the table.
         */
        public int getColumnCount() {
            // Column 0 holds the trigger name and column 1 the run-on-server flag.
            return 2;
        }

        /**
         * The number of rows in the table.
         */
        public int getRowCount() {
            if (seqName == null) {
                return 0;
            }
            else {
                return triggerSequenceAdmin.getNumberOfTriggers(seqName);
            }
        }

        /**
         * The name of the column at <code>columnIndex</code>.
         */
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return Messages.get("AdmTrS_LblTriggerName");
                case 1:
                    return Messages.get("AdmTrS_LblRunOnServer");
                default:
                    return null;
            }
        }

        /**
         * The type of the column at <code>columnIndex</code>.
         */
        public Class getColumnClass(int columnIndex) {
            // Reporting Boolean for column 1 lets the table render and edit it as a check box.
            return columnIndex == 1 ? Boolean.class : String.class;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only column 1 is editable, so the value arriving here is a Boolean server flag for
            // that row.
            triggerSequenceAdmin.setServerTrigger(seqName, rowIndex, ((Boolean)aValue).booleanValue());
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (seqName == null) {
                return null;
            }

            // Both values are fetched for every cell, whichever column is asked for.
            String trigName = triggerSequenceAdmin.getTriggerName(seqName, rowIndex);
            boolean serverTrigger = triggerSequenceAdmin.isServerTrigger(seqName, rowIndex);

            switch (columnIndex) {
                case 0:
                    return trigName;
                case 1:
                    return new Boolean(serverTrigger);
                default:
                    return null;
            }
        }

        /**
         * Whether the cell at <code>rowIndex, columnIndex</code> is editable.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Names are read-only; only the server flag can be changed in the table.
            return columnIndex == 1;
        }

        /**
         * Add a table model listener.
         */
        public void addTableModelListener(TableModelListener listener) {
            listeners.add(listener);
        }

        /**
         * Remove a table model listener.
         */
        public void removeTableModelListener(TableModelListener listener) {
            listeners.remove(listener);
        }

        /**
         * Fire a table changed event to the listeners.
         */
        private void fireTableChangedEvent(TableModelEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                TableModelListener listener = (TableModelListener)listeners.elementAt(i);
                listener.tableChanged(event);
            }
        }
    }

    /**
     * Lists every trigger known to the AdminController; it ignores listeners, so it never reports
     * changes.
     */
    private class AddTriggerPopupListModel implements ListModel {
        /**
         * The size of the list.
         */
        public int getSize() {
            return adminCtl.getNumberOfTriggers();
        }

        /**
         * Element at <code>index</code>.
         */
        public Object getElementAt(int index) {
            return adminCtl.getTriggerName(index);
        }

        /**
         * Add a list data listener.
         */
        public void addListDataListener(ListDataListener l) {
        }

        /**
         * Remove a list data listener.
         */
        public void removeListDataListener(ListDataListener l) {
        }
    }

    /**
     * Sends all three DocumentListener callbacks to one method, so inserts, removals and attribute
     * changes all count as edits; a setText that replaces text causes a removal and then an
     * insert, so the handler runs twice.
     */
    private abstract class TextFieldListener implements DocumentListener {
        abstract protected void documentUpdated(DocumentEvent event);

        public void changedUpdate(DocumentEvent event) {
            documentUpdated(event);
        }
        public void insertUpdate(DocumentEvent event) {
            documentUpdated(event);
        }
        public void removeUpdate(DocumentEvent event) {
            documentUpdated(event);
        }
    }
}
