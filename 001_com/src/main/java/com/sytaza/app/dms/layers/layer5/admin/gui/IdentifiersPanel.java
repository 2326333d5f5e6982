/*
 * Swing panel for administering identifier sequences: a searchable list of identifier names, plus
 * four editable fields (name, counter, maximum, format) and a types table for the selected one.
 * Every keystroke in a field is written straight back through IdentifierAdmin, and failures are
 * reported as keyed status-bar messages. The list content lives in the inner IdentifierListModel,
 * which is filled from the admin at construction and then kept in step by admin events; it is
 * wrapped by a filtered model and then a sorted model before RavaItemPanel shows it. The flags
 * inSelect and inModify stop selection changes that fill the fields and field edits that change
 * the selection from triggering each other.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.IdentifierAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypesTableModel;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminListener;
import com.sytaza.util.RavaGenericFilter;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class IdentifiersPanel extends JPanel {
    private AdminController adminCtl;
    private StatusBarInterface statusBar;
    private IdentifierAdmin idAdmin;
    private RavaItemPanel idPanel;
    private RavaFilteredListModel idListModel;
    private JTextField filSequence;
    private JTextField filCounter;
    private JTextField filMaximum;
    private JTextField filFormat;
    /**
     * Name of the identifier currently selected in the list, or null when nothing is selected;
     * every field handler edits this identifier.
     */
    private String idSequence;
    /**
     * Suffix for placeholder names of new identifiers; it only grows, so numbering carries on
     * across additions made in this panel.
     */
    private int counter;
    /**
     * True while refresh is writing values into the fields, so that the document listeners do not
     * push those values back to the admin as edits.
     */
    private boolean inSelect;
    /**
     * True while a name edit is being applied, so that the selection event caused by reselecting
     * the renamed entry does not call refresh and overwrite the field being typed in.
     */
    private boolean inModify;
    private RavaGenericFilter identifierFilter;
    private TypesTableModel typesTableModel;
    private JTable tblTypes;

    public IdentifiersPanel(AdminController controller, 
            StatusBarInterface statusBar) {
        adminCtl = controller;
        this.statusBar = statusBar;
        idAdmin = adminCtl.getIdentifierAdmin();
        idListModel = new RavaFilteredListModel(new IdentifierListModel());
        identifierFilter = new RavaGenericFilter();
        typesTableModel = new TypesTableModel(controller, 3);
        tblTypes = new JTable(typesTableModel);
        idPanel = new RavaItemPanel(null, 5, 807, 200, null, "AdmBtn_"); 
        idPanel.setListModel(new RavaSortedListModel(idListModel));
        filSequence = new JTextField();
        filCounter  = new JTextField();
        filMaximum  = new JTextField();
        filFormat   = new JTextField();
        JScrollPane sp = new JScrollPane(tblTypes);
        sp.setPreferredSize(new Dimension(400, 200));
        idPanel.add("AdmIds_FilSequence", filSequence);
        idPanel.add("AdmIds_FilCounter",  filCounter);  
        idPanel.add("AdmIds_FilMaximum",  filMaximum);  
        idPanel.add("AdmIds_FilFormat",   filFormat);  
        idPanel.add("Types",              sp);  

        setLayout(new BorderLayout());
        add(idPanel, BorderLayout.CENTER);

        // Runs refresh with inSelect set unless a rename is in progress, so that filling the
        // fields is not taken for user edits.
        idPanel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                if (!inModify) {
                    inSelect = true;
                    refresh();
                    inSelect = false;
                }
            }
        } );
        idPanel.addAddListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addIdentifier();
            }
        });
        idPanel.addRemoveListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                removeIdentifier();
            }
        });
        // Name edits set inModify for the whole of setSequence, which may reselect the list entry
        // and, through the admin's change event, update the list model while the flag is set.
        filSequence.getDocument().addDocumentListener(new TextFieldListener() {
            public void update(DocumentEvent event) {
                if (!inSelect) {
                    inModify = true;
                    setSequence();
                    inModify = false;
                }
            }
        });
        // Counter, maximum and format edits are also ignored during a rename, so that a selection
        // change caused by the rename cannot write stale field text back.
        filCounter.getDocument().addDocumentListener(new TextFieldListener() {
            public void update(DocumentEvent event) {
                if (!inSelect && !inModify) {
                    setCounter();
                }
            }
        });
        filMaximum.getDocument().addDocumentListener(new TextFieldListener() {
            public void update(DocumentEvent event) {
                if (!inSelect && !inModify) {
                    setMaximum();
                }
            }
        });
        filFormat.getDocument().addDocumentListener(new TextFieldListener() {
            public void update(DocumentEvent event) {
                if (!inSelect && !inModify) {
                    setFormat();
                }
            }
        });
        // The selection is cleared before the filter changes, so the fields empty and no selection
        // index carries over into the re-filtered list.
        idPanel.addSearchListener(new TextFieldListener() {
            public void update(DocumentEvent e) {
                idPanel.getItemList().clearSelection();
                identifierFilter.setFilter(idPanel.getSearchString());
                idListModel.setFilter(identifierFilter);
            }
        });
        // Sets the starting state of the fields and buttons from the current selection; with no
        // selection the fields are cleared and disabled.
        refresh();
    }

    /**
     * Copies the selected identifier's values into the fields and enables them, or clears and
     * disables them when nothing is selected; Add stays enabled in both cases.
     */
    public void refresh() {
        idSequence = (String)idPanel.getSelectedListValue();
        if (idSequence == null) {
            filSequence.setText("");
            filCounter.setText("");
            filMaximum.setText("");
            filFormat.setText("");
            filSequence.setEnabled(false);
            filCounter.setEnabled(false);
            filMaximum.setEnabled(false);
            filFormat.setEnabled(false);
            idPanel.setAddEnabled(true);
            idPanel.setRemoveEnabled(false);
            statusBar.setStatus();
            return;
        }
        // setText on a non-empty field fires a remove and then an insert event. The inSelect flag
        // suppresses both.
        boolean wasInSelect = inSelect;
        inSelect = true;
        filSequence.setText(idSequence);
        filCounter.setText(idAdmin.getCounter(idSequence) + "");
        filMaximum.setText(idAdmin.getMaximum(idSequence) + "");
        filFormat.setText(idAdmin.getFormat(idSequence));
        // Restores the previous value instead of clearing it, because the selection listener sets
        // and clears inSelect around this call itself.
        inSelect = wasInSelect;
        filSequence.setEnabled(true);
        filCounter.setEnabled(true);
        filMaximum.setEnabled(true);
        filFormat.setEnabled(true);
        idPanel.setAddEnabled(true);
        idPanel.setRemoveEnabled(true);
        // The types table is updated only when an identifier is selected; with no selection it
        // keeps showing the last identifier's types.
        typesTableModel.setTypes(idSequence);
        statusBar.setStatus();
    }

    /**
     * Creates an identifier with a placeholder name such as "<New sequence 1>" (text from the
     * message bundle), then selects it and selects the name field's text so the user can type over
     * it.
     */
    private void addIdentifier() {
        counter++;
        String newSequence = "<" + 
                Messages.get("AdmIds_NewSequence") + " " + counter + ">";
        if (!idAdmin.createIdentifier(this, newSequence)) {
            // Name already taken: retry with the next counter value
            if (idAdmin.getLastError() == IdentifierAdmin.IDENTIFIER_EXISTS) {
                // Recurses with counter incremented: if names 1 and 2 are taken, the calls try 1,
                // then 2, then create 3; each taken name adds one level of recursion.
                addIdentifier();
                return;
            }
            statusBar.setStatus(3,
                    "AdmMsg_FailedToCreateIdentifier");
            return;
        }
        // Selecting the new name works only once the list model holds it, which it gets through
        // its identifierAdded handler.
        idPanel.setSelectedListValue(newSequence);
        statusBar.setStatus();
        filSequence.requestFocus();
        filSequence.selectAll();
    }

    /**
     * Removes the selected identifier; the list entry disappears through the list model's
     * identifierRemoved handler rather than here.
     */
    private void removeIdentifier() {
        if (idSequence == null)
            return;
        if (!idAdmin.removeIdentifier(this, idSequence)) {
            switch (idAdmin.getLastError()) {
                case IdentifierAdmin.IDENTIFIER_IS_IN_USE:
                    statusBar.setStatus(3,
                            "AdmMsg_IdentifierIsInUse");
                    break;
                default:
                    statusBar.setStatus(3,
                            "AdmMsg_FailedToDeleteIdentifier");
                    break;
            }
            return;
        }
        statusBar.setStatus();
    }

    /**
     * Renames the selected identifier to the text in the name field, on each keystroke; a rejected
     * name leaves the old name in force and shows a status message.
     */
    private void setSequence() {
        if (idSequence == null)
            return;
        String newSequence = filSequence.getText();
        if (!idAdmin.setName(this, idSequence, newSequence)) {
            switch (idAdmin.getLastError()) {
                case IdentifierAdmin.IDENTIFIER_EXISTS:
                    statusBar.setStatus(3,
                            "AdmMsg_IdentifierAlreadyExists");
                    break;
                case IdentifierAdmin.INVALID_IDENTIFIER_NAME:
                    statusBar.setStatus(3,
                            "AdmMsg_InvalidIdentifierName");
                    break;
                default:
                    statusBar.setStatus(3,
                            "AdmMsg_FailedToDeleteIdentifier");
                    break;
            }
            return;
        }
        // idSequence is updated before reselecting, so later counter, maximum or format edits go
        // to the new name.
        idSequence = newSequence;
        idPanel.setSelectedListValue(newSequence);
        statusBar.setStatus();
    }

    /**
     * Parses the counter field and stores the value; text such as "" or "12a" fails parsing and
     * only sets a status message.
     */
    private void setCounter() {
        // This local hides the field of the same name, so the placeholder counter used by
        // addIdentifier is left unchanged.
        int counter;
        try {
            counter = Integer.parseInt(filCounter.getText());
        } catch (NumberFormatException e) {
            statusBar.setStatus(3,
                    "AdmMsg_IdentifierCounterMustBeNumeric");
            return;
        }
        if (!idAdmin.setCounter(this, idSequence, counter)) {
            statusBar.setStatus(3,
                    "AdmMsg_FailedToSetIdentifierCounter");
            return;
        }
        statusBar.setStatus();
    }

    /**
     * Same parse-then-store steps as setCounter, applied to the maximum.
     */
    private void setMaximum() {
        int maximum;
        try {
            maximum = Integer.parseInt(filMaximum.getText());
        } catch (NumberFormatException e) {
            statusBar.setStatus(3,
                    "AdmMsg_IdentifierMaximumMustBeNumeric");
            return;
        }
        if (!idAdmin.setMaximum(this, idSequence, maximum)) {
            statusBar.setStatus(3,
                    "AdmMsg_FailedToSetIdentifierMaximum");
            return;
        }
        statusBar.setStatus();
    }

    /**
     * Stores the format text unchanged; unlike counter and maximum, it needs no parsing.
     */
    private void setFormat() {
        if (idSequence == null)
            return;
        if (!idAdmin.setFormat(this, idSequence, filFormat.getText())) {
            statusBar.setStatus(3,
                    "AdmMsg_FailedToSetIdentifierFormat");
            return;
        }
        statusBar.setStatus();
    }

    /**
     * Sends all three DocumentListener callbacks to one update method, so each field reacts the
     * same way to inserts, removals and attribute changes.
     */
    private abstract class TextFieldListener implements DocumentListener {
        public abstract void update(DocumentEvent event);
        public void changedUpdate(DocumentEvent e) {
            update(e);
        }
        public void insertUpdate(DocumentEvent e) {
            update(e);
        }
        public void removeUpdate(DocumentEvent e) {
            update(e);
        }
    }

    /**
     * Holds identifier labels in the admin's order and tells its registered ListDataListeners of
     * each change, so the filtered and sorted wrappers above it can follow.
     */
    private class IdentifierListModel implements ListModel {
        private Vector ids;
        private Vector listeners;

        public IdentifierListModel() {
            ids = new Vector();
            listeners = new Vector();
            // Takes a one-time copy of the current labels; after this, only the admin events below
            // change the content.
            for (int i = 0; i < idAdmin.getNumberOfIdentifiers(); i++)
                ids.add(idAdmin.getIdentifierLabel(i));
            idAdmin.addIdentifierAdminListener(
                    new IdentifierAdminListener() {
                        public void identifierAdded(IdentifierAdminEvent event) {
                            handleIdentifierAddedEvent(event);
                        }
                        public void identifierRemoved(
                                IdentifierAdminEvent event) {
                            handleIdentifierRemovedEvent(event);
                        }
                        public void identifierChanged(
                                IdentifierAdminEvent event) {
                            handleIdentifierChangedEvent(event);
                        }
                    });
        }

        public int getSize() {
            return ids.size();
        }

        public Object getElementAt(int index) {
            return ids.elementAt(index);
        }
        
        public void addListDataListener(ListDataListener listener) {
            listeners.add(listener);
        }

        public void removeListDataListener(ListDataListener listener) {
            listeners.remove(listener);
        }

        /**
         * Ignores a name already present, so a repeated add event does not create a duplicate
         * entry.
         */
        private void handleIdentifierAddedEvent(IdentifierAdminEvent event) {
            if (ids.contains(event.getIdentifierName()))
                return;
            ids.add(event.getIdentifierName());
            // The new entry is always appended, so the interval is the last index; with 4 entries
            // the new one is at index 4 and the event carries (4, 4).
            launchIntervalAddedEvent(new ListDataEvent(event.getSource(), 
                    ListDataEvent.INTERVAL_ADDED, ids.size() - 1,
                    ids.size() - 1));
        }

        /**
         * Looks up the name by equality; a name not present (index -1) is ignored without firing
         * an event.
         */
        private void handleIdentifierRemovedEvent(IdentifierAdminEvent event) {
            int index = ids.indexOf(event.getIdentifierName());
            if (index == -1)
                return;
            ids.removeElementAt(index);
            launchIntervalRemovedEvent(new ListDataEvent(event.getSource(), 
                    ListDataEvent.INTERVAL_REMOVED, index, index));
        }

        /**
         * Renames in place, keeping the entry's position, and reports only that index as changed.
         */
        private void handleIdentifierChangedEvent(IdentifierAdminEvent event) {
            int index = ids.indexOf(event.getIdentifierName());
            if (index == -1)
                return;
            ids.setElementAt(event.getNewName(), index);
            launchContentsChangedEvent(new ListDataEvent(event.getSource(), 
                    ListDataEvent.CONTENTS_CHANGED, index, index));
        }

        /**
         * Notifies listeners in registration order; the three launch methods differ only in which
         * listener callback they invoke.
         */
        private void launchIntervalAddedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.
                        elementAt(i);
                listener.intervalAdded(event);
            }
        }

        private void launchIntervalRemovedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.
                        elementAt(i);
                listener.intervalRemoved(event);
            }
        }

        private void launchContentsChangedEvent(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.
                        elementAt(i);
                listener.contentsChanged(event);
            }
        }
    }
}
