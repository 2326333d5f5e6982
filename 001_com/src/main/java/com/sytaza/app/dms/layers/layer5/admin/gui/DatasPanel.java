/*
 * Builds the admin screen for data definitions and keeps it in step with DataAdmin in both
 * directions. The list shows DataAdmin's labels through DataListModel, wrapped in a filter model
 * and then a sorted model, and the search box narrows it. Selecting a label makes refresh() fill
 * the fields; typing or clicking then sends each change at once to a DataAdmin setter and reports
 * failures in the status bar. The inSelect and inModify flags break the loops between these paths:
 * values that refresh puts into the fields are not written back, and reselecting after a rename
 * does not refill the label being typed.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.DataAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminListener;
import com.sytaza.util.RavaGenericFilter;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits the data definitions of DataAdmin: a searchable list of data labels and, for the selected
 * data, its label, identifier, type, format, values, default, groups and flags. Every edit is
 * written straight to dataAdmin.
 */
public class DatasPanel extends JPanel {
    private AdminController adminCtl;
    private StatusBarInterface statusBar;
    private DataAdmin dataAdmin;
    /**
     * Holds the list, the search box, the Add and Remove buttons and the edit fields; selection
     * and search events come from it.
     */
    private RavaItemPanel dataPanel;
    private RavaFilteredListModel dataListModel;
    /**
     * Reused on every search: its filter string is replaced and it is set on the list model again
     * each time.
     */
    private RavaGenericFilter dataFilter;
    private JTextField filLabel;
    private JTextField filTBName;
    private JComboBox cbType;
    private JTextField filFormat;
    private JTextField filValues;
    private JTextField filDefault;
    private JTextField filViewGroups;
    private JTextField filEditGroups;
    private RavaCheckBox cbVisible;
    private RavaCheckBox cbRequired;
    private RavaCheckBox cbSearchable;
    private RavaCheckBox cbRestricted;
    private RavaCheckBox cbPrimary;
    private RavaCheckBox cbMultiselect;
    private RavaCheckBox cbSorted;
    /**
     * Label of the selected data, as read by refresh() or moved on by setLabel(); null when
     * nothing is selected, which makes removeData, setLabel and setAttribute return at once.
     */
    private String dataLabel;
    /**
     * Number behind addData's default names; it only ever grows, including past numbers whose
     * names were taken.
     */
    private int counter;
    /** Set while refresh() fills the fields, so those programmatic edits are not written back. */
    private boolean inSelect;
    /** Set while a rename is applied, so the reselection does not rewrite the field being typed in. */
    private boolean inModify;

    public DatasPanel(AdminController controller, StatusBarInterface statusBar) {
        adminCtl = controller;
        this.statusBar = statusBar;
        dataAdmin = adminCtl.getDataAdmin();
        // The base model is wrapped for filtering, and the sorted wrapper set on the panel below
        // sits on top of it, so search filtering happens beneath the sorting.
        dataListModel = new RavaFilteredListModel(new DataListModel());
        dataFilter = new RavaGenericFilter();
        dataPanel = new RavaItemPanel(null, 12, 807, 200, null, "AdmBtn_");
        dataPanel.setListModel(new RavaSortedListModel(dataListModel));
        filLabel = new JTextField();
        filTBName = new JTextField();
        Vector types = new Vector();
        // Only non-null CUSTOM_TYPE entries become choices, so gaps in that array do not show as
        // blank items.
        for (int i = 0; i < DMSConstants.CUSTOM_TYPE.length; i++)
            if (DMSConstants.CUSTOM_TYPE[i] != null) types.add(DMSConstants.CUSTOM_TYPE[i]);
        cbType = new JComboBox(types);
        // Editable, so a type outside CUSTOM_TYPE can be typed in and is sent as text by
        // setAttribute.
        cbType.setEditable(true);
        filFormat = new JTextField();
        filValues = new JTextField();
        filDefault = new JTextField();
        filViewGroups = new JTextField();
        filEditGroups = new JTextField();
        cbVisible = new RavaCheckBox("AdmDat_CbVisible");
        cbRequired = new RavaCheckBox("AdmDat_CbRequired");
        cbSearchable = new RavaCheckBox("AdmDat_CbSearchable");
        cbRestricted = new RavaCheckBox("AdmDat_CbRestricted");
        cbPrimary = new RavaCheckBox("AdmDat_CbPrimary");
        cbMultiselect = new RavaCheckBox("AdmDat_CbMultiselect");
        cbSorted = new RavaCheckBox("AdmDat_CbSorted");
        JPanel flags = new JPanel(new GridLayout(0, 4));
        flags.add(cbVisible);
        flags.add(cbRequired);
        flags.add(cbSearchable);
        flags.add(cbRestricted);
        flags.add(cbPrimary);
        flags.add(cbMultiselect);
        flags.add(cbSorted);
        dataPanel.add("AdmDat_FilLabel", filLabel);
        dataPanel.add("AdmDat_FilTBName", filTBName);
        dataPanel.add("AdmDat_FilType", cbType);
        dataPanel.add("AdmDat_FilFormat", filFormat);
        dataPanel.add("AdmDat_FilValues", filValues);
        dataPanel.add("AdmDat_FilDefault", filDefault);
        dataPanel.add("AdmDat_FilViewGroups", filViewGroups);
        dataPanel.add("AdmDat_FilEditGroups", filEditGroups);
        dataPanel.add(flags);

        setLayout(new BorderLayout());
        add(dataPanel, BorderLayout.CENTER);

        // A selection change refills the fields unless it comes from setLabel's own reselection;
        // inSelect marks the refill so the field listeners ignore it.
        dataPanel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                if (!inModify) {
                    inSelect = true;
                    refresh();
                    inSelect = false;
                }
            }
        });
        dataPanel.addAddListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addData();
            }
        });
        dataPanel.addRemoveListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                removeData();
            }
        });
        // Each keystroke is a rename through setLabel, with inModify set so its reselection skips
        // refresh. Replacing a selection fires a removal and then an insertion, so setLabel first
        // sees the text left after the removal. A rejected rename leaves dataLabel at the old
        // name, and the next keystroke tries again from there.
        filLabel.getDocument().addDocumentListener(new TextFieldListener() {
            public void update(DocumentEvent event) {
                if (!inSelect) {
                    inModify = true;
                    setLabel();
                    inModify = false;
                }
            }
        });
        // The remaining text fields all write back through setAttribute, but only when neither
        // flag is set.
        addTextListener(filTBName);
        addTextListener(filFormat);
        addTextListener(filValues);
        addTextListener(filDefault);
        addTextListener(filViewGroups);
        addTextListener(filEditGroups);
        // One listener serves the combo box and the seven checkboxes; setAttribute tells them
        // apart by the event source. The flags matter here because refresh's setSelectedItem on
        // the combo box also fires an action event.
        ActionListener changeListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!inSelect && !inModify) setAttribute(event.getSource());
            }
        };
        cbType.addActionListener(changeListener);
        cbVisible.addActionListener(changeListener);
        cbRequired.addActionListener(changeListener);
        cbSearchable.addActionListener(changeListener);
        cbRestricted.addActionListener(changeListener);
        cbPrimary.addActionListener(changeListener);
        cbMultiselect.addActionListener(changeListener);
        cbSorted.addActionListener(changeListener);
        // Clears the selection before filtering, so the selection listener refreshes to empty,
        // disabled fields rather than keep a data the filter may hide.
        dataPanel.addSearchListener(new TextFieldListener() {
            public void update(DocumentEvent e) {
                dataPanel.getItemList().clearSelection();
                dataFilter.setFilter(dataPanel.getSearchString());
                dataListModel.setFilter(dataFilter);
            }
        });
        // First fill with no selection: empty, disabled fields, with only Add enabled.
        refresh();
    }

    /**
     * The field is final so the anonymous listener can use it; setAttribute matches it by
     * identity.
     */
    private void addTextListener(final JTextField field) {
        field.getDocument().addDocumentListener(new TextFieldListener() {
            public void update(DocumentEvent event) {
                if (!inSelect && !inModify) setAttribute(field);
            }
        });
    }

    public void refresh() {
        // Saves and restores inSelect instead of clearing it, so when the selection listener has
        // already set the flag, it stays set until that listener clears it.
        boolean wasInSelect = inSelect;
        inSelect = true;
        // The selected list value as a String, or null with no selection, which decides every line
        // below.
        dataLabel = (String)dataPanel.getSelectedListValue();
        boolean selected = dataLabel != null;
        filLabel.setText(selected ? dataLabel : "");
        filTBName.setText(selected ? dataAdmin.getTBName(dataLabel) : "");
        cbType.setSelectedItem(selected ? dataAdmin.getType(dataLabel) : "");
        filFormat.setText(selected ? dataAdmin.getFormat(dataLabel) : "");
        filValues.setText(selected ? dataAdmin.getValues(dataLabel) : "");
        filDefault.setText(selected ? dataAdmin.getDefault(dataLabel) : "");
        filViewGroups.setText(selected ? dataAdmin.getViewGroups(dataLabel) : "");
        filEditGroups.setText(selected ? dataAdmin.getEditGroups(dataLabel) : "");
        // && short-circuits, so no flag getter is called with a null label.
        cbVisible.setSelected(selected && dataAdmin.getVisible(dataLabel));
        cbRequired.setSelected(selected && dataAdmin.getRequired(dataLabel));
        cbSearchable.setSelected(selected && dataAdmin.getSearchable(dataLabel));
        cbRestricted.setSelected(selected && dataAdmin.getRestricted(dataLabel));
        cbPrimary.setSelected(selected && dataAdmin.getPrimary(dataLabel));
        cbMultiselect.setSelected(selected && dataAdmin.getMultiselect(dataLabel));
        cbSorted.setSelected(selected && dataAdmin.getSorted(dataLabel));
        // Fields can be edited only with a selection; Add is always enabled, Remove only with a
        // selection.
        setFieldsEnabled(selected);
        dataPanel.setAddEnabled(true);
        dataPanel.setRemoveEnabled(selected);
        // Resets the status bar with the no-argument setStatus, as each successful action below
        // also does.
        statusBar.setStatus();
        inSelect = wasInSelect;
    }

    private void setFieldsEnabled(boolean enabled) {
        filLabel.setEnabled(enabled);
        filTBName.setEnabled(enabled);
        cbType.setEnabled(enabled);
        filFormat.setEnabled(enabled);
        filValues.setEnabled(enabled);
        filDefault.setEnabled(enabled);
        filViewGroups.setEnabled(enabled);
        filEditGroups.setEnabled(enabled);
        cbVisible.setEnabled(enabled);
        cbRequired.setEnabled(enabled);
        cbSearchable.setEnabled(enabled);
        cbRestricted.setEnabled(enabled);
        cbPrimary.setEnabled(enabled);
        cbMultiselect.setEnabled(enabled);
        cbSorted.setEnabled(enabled);
    }

    /**
     * New datas are named "<... n>" with identifier "Data_n"; a taken name or identifier moves on
     * to the next number.
     */
    private void addData() {
        // Incremented before use, so the first default is number 1 with identifier Data_1. If that
        // name or identifier is taken, createData fails with DATA_EXISTS and the recursive call
        // tries 2. Any other failure shows AdmMsg_FailedToCreateData and leaves the counter
        // advanced.
        counter++;
        String newLabel = "<" + Messages.get("AdmDat_NewData") + " " + counter + ">";
        if (!dataAdmin.createData(this, newLabel, "Data_" + counter)) {
            if (dataAdmin.getLastError() == DataAdmin.DATA_EXISTS) {
                addData();
                return;
            }
            statusBar.setStatus(3, "AdmMsg_FailedToCreateData");
            return;
        }
        // Selecting the new label reaches refresh through the selection listener, which fills and
        // enables the fields; the label text is then selected so the first keystroke replaces it.
        dataPanel.setSelectedListValue(newLabel);
        statusBar.setStatus();
        filLabel.requestFocus();
        filLabel.selectAll();
    }

    private void removeData() {
        // With no selection there is nothing to remove, and refresh has already disabled Remove.
        if (dataLabel == null)
            return;
        // On success this method does not touch the list; DataListModel drops the label when
        // DataAdmin reports dataRemoved. Each known error code has its own message, and any other
        // code gets the generic delete failure.
        if (!dataAdmin.removeData(this, dataLabel)) {
            switch (dataAdmin.getLastError()) {
                case DataAdmin.DATA_IS_IN_USE:
                    statusBar.setStatus(3, "AdmMsg_DataIsInUse");
                    break;
                case DataAdmin.DATA_ASSIGNED_TO_DOCUMENT:
                    statusBar.setStatus(3, "AdmMsg_DataIsAssignedToType");
                    break;
                case DataAdmin.PERMISSION_DENIED:
                    statusBar.setStatus(3, "AdmMsg_PermissionDenied");
                    break;
                default:
                    statusBar.setStatus(3, "AdmMsg_FailedToDeleteData");
                    break;
            }
            return;
        }
        statusBar.setStatus();
    }

    private void setLabel() {
        if (dataLabel == null)
            return;
        String newLabel = filLabel.getText();
        if (!dataAdmin.setLabel(this, dataLabel, newLabel)) {
            switch (dataAdmin.getLastError()) {
                case DataAdmin.DATA_EXISTS:
                    statusBar.setStatus(3, "AdmMsg_DataAlreadyExists");
                    break;
                case DataAdmin.INVALID_DATA_NAME:
                    statusBar.setStatus(3, "AdmMsg_InvalidDataName");
                    break;
                default:
                    statusBar.setStatus(3, "AdmMsg_FailedToRenameData");
                    break;
            }
            return;
        }
        // dataLabel moves on only after a successful rename; the reselection then finds the entry
        // that DataListModel renamed in place on dataChanged.
        dataLabel = newLabel;
        dataPanel.setSelectedListValue(newLabel);
        statusBar.setStatus();
    }

    private void setAttribute(Object field) {
        if (dataLabel == null)
            return;
        boolean ok;
        // Dispatch by identity on the source component; anything not matched before the last
        // branch falls to setSorted, and among the registered sources that can only be cbSorted.
        if (field == filTBName) ok = dataAdmin.setTBName(this, dataLabel, filTBName.getText());
        else if (field == cbType) ok = dataAdmin.setType(this, dataLabel, "" + cbType.getSelectedItem());
        else if (field == filFormat) ok = dataAdmin.setFormat(this, dataLabel, filFormat.getText());
        else if (field == filValues) ok = dataAdmin.setValues(this, dataLabel, filValues.getText());
        else if (field == filDefault) ok = dataAdmin.setDefault(this, dataLabel, filDefault.getText());
        else if (field == filViewGroups) ok = dataAdmin.setViewGroups(this, dataLabel, filViewGroups.getText());
        else if (field == filEditGroups) ok = dataAdmin.setEditGroups(this, dataLabel, filEditGroups.getText());
        else if (field == cbVisible) ok = dataAdmin.setVisible(this, dataLabel, cbVisible.isSelected());
        else if (field == cbRequired) ok = dataAdmin.setRequired(this, dataLabel, cbRequired.isSelected());
        else if (field == cbSearchable) ok = dataAdmin.setSearchable(this, dataLabel, cbSearchable.isSelected());
        else if (field == cbRestricted) ok = dataAdmin.setRestricted(this, dataLabel, cbRestricted.isSelected());
        else if (field == cbPrimary) ok = dataAdmin.setPrimary(this, dataLabel, cbPrimary.isSelected());
        else if (field == cbMultiselect) ok = dataAdmin.setMultiselect(this, dataLabel, cbMultiselect.isSelected());
        else ok = dataAdmin.setSorted(this, dataLabel, cbSorted.isSelected());
        // On failure the field keeps showing the rejected value; only PERMISSION_DENIED gets its
        // own message.
        if (!ok) {
            statusBar.setStatus(3, dataAdmin.getLastError() == DataAdmin.PERMISSION_DENIED
                    ? "AdmMsg_PermissionDenied" : "AdmMsg_FailedToSetDataAttribute");
            return;
        }
        statusBar.setStatus();
    }

    /**
     * Sends insert, remove and attribute-change notifications to one update().
     */
    private abstract class TextFieldListener implements DocumentListener {
        public abstract void update(DocumentEvent event);
        /**
         * Routed like insertions and removals, so an attribute-only change also counts as an edit.
         */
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
     * Starts from a snapshot of dataAdmin's labels and keeps it current through DataAdmin events.
     */
    private class DataListModel implements ListModel {
        /**
         * Labels kept in DataAdmin's index order; any ordering on screen comes from the
         * RavaSortedListModel wrapper.
         */
        private Vector datas;
        private Vector listeners;

        public DataListModel() {
            datas = new Vector();
            listeners = new Vector();
            // Snapshot by index at construction; after that, changes arrive only through the
            // listener registered below.
            for (int i = 0; i < dataAdmin.getNumberOfDatas(); i++)
                datas.add(dataAdmin.getDataLabel(i));
            dataAdmin.addDataAdminListener(new DataAdminListener() {
                public void dataAdded(DataAdminEvent event) {
                    // A label announced twice appears only once. A new label goes at the end, so
                    // with 5 labels the event covers index 5 to 5.
                    if (datas.contains(event.getDataName()))
                        return;
                    datas.add(event.getDataName());
                    fire(new ListDataEvent(event.getSource(), ListDataEvent.INTERVAL_ADDED, datas.size() - 1, datas.size() - 1));
                }
                public void dataRemoved(DataAdminEvent event) {
                    // Unknown labels are ignored; otherwise the one entry is removed and listeners
                    // are given its former index.
                    int index = datas.indexOf(event.getDataName());
                    if (index == -1)
                        return;
                    datas.removeElementAt(index);
                    fire(new ListDataEvent(event.getSource(), ListDataEvent.INTERVAL_REMOVED, index, index));
                }
                public void dataChanged(DataAdminEvent event) {
                    int index = datas.indexOf(event.getDataName());
                    if (index == -1)
                        return;
                    // A rename replaces the entry in place, keeping its index, and reports a
                    // change at that index only.
                    datas.setElementAt(event.getNewName(), index);
                    fire(new ListDataEvent(event.getSource(), ListDataEvent.CONTENTS_CHANGED, index, index));
                }
            });
        }

        public int getSize() {
            return datas.size();
        }

        public Object getElementAt(int index) {
            return datas.elementAt(index);
        }

        public void addListDataListener(ListDataListener listener) {
            listeners.add(listener);
        }

        public void removeListDataListener(ListDataListener listener) {
            listeners.remove(listener);
        }

        /**
         * Calls the ListDataListener method that matches the event type; any type other than added
         * or removed is treated as contents changed.
         */
        private void fire(ListDataEvent event) {
            for (int i = 0; i < listeners.size(); i++) {
                ListDataListener listener = (ListDataListener)listeners.elementAt(i);
                switch (event.getType()) {
                    case ListDataEvent.INTERVAL_ADDED:
                        listener.intervalAdded(event);
                        break;
                    case ListDataEvent.INTERVAL_REMOVED:
                        listener.intervalRemoved(event);
                        break;
                    default:
                        listener.contentsChanged(event);
                }
            }
        }
    }
}
