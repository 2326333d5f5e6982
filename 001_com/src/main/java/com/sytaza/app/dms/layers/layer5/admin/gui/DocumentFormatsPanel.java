/*
 * Edits document formats through a searchable list of format descriptions, fields for the selected
 * format's description and filter, and a swap list that assigns volumes to the format in order.
 * The list is backed by FormatListModel, which reads straight from FormatAdmin and is wrapped
 * first in a filtering model and then in a sorting model. That model learns of changes only
 * through the ListDataEvents this panel fires to formatListDataListeners, so every add, remove,
 * rename and refresh sends one by hand. The flags inSelect and inModify stop feedback loops:
 * filling the fields from a selection must not write back to FormatAdmin, and saving a rename must
 * not reload the fields. Volume membership and order are stored through FormatVolumeAdmin.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.FormatAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.FormatVolumeAdmin;
import com.sytaza.util.RavaAbstractFilter;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.gui.RavaSwapList;
import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;
import com.sytaza.util.language.Messages;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DocumentFormatsPanel extends RavaItemPanel {

    private AdminController controller;
    private StatusBarInterface statusBar;
    private JTextField tfDescr;
    private JTextField tfFilter;
    private RavaSwapList slVolumes;
    private FormatAdmin formatAdmin;
    private FormatVolumeAdmin formatVolumeAdmin;
    private RavaFilteredListModel formatListModel;
    /**
     * Every listener registered on FormatListModel is kept here and receives each event this panel
     * fires.
     */
    private Vector formatListDataListeners;
    /**
     * Number used in the next placeholder name; it only increases, so a number is never reused
     * within this panel, even after deletes.
     */
    private int counter;
    /**
     * True while the fields are being filled from the list selection, so the text field listeners
     * do not write those values back.
     */
    private boolean inSelect;
    /**
     * True while a description edit is being saved, so the reselection that follows does not
     * reload the fields under the user's cursor.
     */
    private boolean inModify;
    private FormatFilter formatFilter;

    public DocumentFormatsPanel(AdminController controller, StatusBarInterface statusBar) {
        super(null, 2, 559, 200,
                "AdmFmt_LblFormatVolumes", "AdmBtn_");
        this.controller = controller;
        this.statusBar = statusBar;
        formatAdmin = controller.getFormatAdmin();
        formatVolumeAdmin = controller.getFormatVolumeAdmin();
        formatListDataListeners = new Vector();
        formatListModel = new RavaFilteredListModel(new FormatListModel());
        formatFilter = new FormatFilter();

        tfDescr = new JTextField();
        tfFilter = new JTextField();
        slVolumes = new RavaSwapList();

        add("AdmFmt_FilFormat", tfDescr);
        add("AdmFmt_FilFilter", tfFilter);
        extraPanel.setLayout(new GridLayout());
        extraPanel.add(slVolumes);

        listItems.setModel(new RavaSortedListModel(formatListModel));

        listItems.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Saving a rename moves the selection to the new name; returning here keeps the
                // description field from being reset while the user types.
                if (inModify) {
                    return;
                }
                inSelect = true;
                selectFormat();
                inSelect = false;
            }
        });
        addAddListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFormat();
            }
        });
        addRemoveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeFormat();
            }
        });
        // Each edit renames the selected format at once; skipped while selectFormat is filling the
        // field.
        tfDescr.getDocument().addDocumentListener(new TextFieldListener() {
            public void update(DocumentEvent e) {
                if (inSelect) {
                    return;
                }
                inModify = true;
                setFormatDescr();
                inModify = false;
            }
        });
        tfFilter.getDocument().addDocumentListener(new TextFieldListener() {
            public void update(DocumentEvent e) {
                // The filter is saved on each edit, but not while the fields are being filled or a
                // rename is being saved.
                if (inSelect || inModify) {
                    return;
                }
                setFormatFilter();
            }
        });
        slVolumes.addRavaSwapListListener(new RavaSwapListListener() {
            public boolean itemsAdded(RavaSwapListEvent e) {
                addVolumes(e.getItems());
                return true;
            }

            public void itemsRemoved(RavaSwapListEvent e) {
                removeVolumes(e.getItems());
            }

            public void itemOrderChanged(RavaSwapListEvent e) {
                // remove and re-add the moved volumes so the order gets renumbered
                removeVolumes(e.getItems());
                addVolumes(e.getItems());
            }
        });
        addSearchListener(new TextFieldListener() {
            public void update(DocumentEvent e) {
                // With the selection cleared, selectFormat empties the fields, and the text field
                // listeners this triggers find no selected format and return early.
                listItems.clearSelection();
                selectFormat();
                formatFilter.setFilter(getSearchString());
                formatListModel.setFilter(formatFilter);
            }
        });

    }

    /**
     * Loads the editor from the current list selection, or clears it when nothing is selected.
     * Callers that must not write the loaded values back set inSelect around the call.
     */
    private void selectFormat() {
        String fmtDescr = (String) listItems.getSelectedValue();
        if (fmtDescr == null) {
            tfDescr.setText(null);
            tfFilter.setText(null);
            slVolumes.clearAvailable();
            slVolumes.clearSelected();
            statusBar.setStatus();
            return;
        }
        tfDescr.setText(fmtDescr);
        tfFilter.setText(formatAdmin.getFilter(fmtDescr));
        String[] allVolumes = controller.getVolumeNameArray();
        Vector availableVolumes = new Vector();
        Vector selectedVolumes = formatVolumeAdmin.getFormatVolumes(fmtDescr);
        // Available volumes are all volumes minus the assigned ones, matched by equals on the
        // names; e.g. volumes A, B, C with B assigned gives available A, C and selected B.
        for (int i = 0; i < allVolumes.length; i++) {
            boolean found = false;
            for (int j = 0; j < selectedVolumes.size(); j++) {
                if (allVolumes[i].equals(selectedVolumes.elementAt(j))) {
                    found = true;
                }
            }
            if (!found) {
                availableVolumes.add(allVolumes[i]);
            }
        }
        slVolumes.setAvailable(availableVolumes);
        slVolumes.setSelected(selectedVolumes);
        statusBar.setStatus();
    }

    /**
     * Creates a placeholder format named from the localized new-format text and the counter, e.g.
     * counter 3 gives the text followed by 3 inside angle brackets. If that name exists, the
     * method calls itself with the next number until an unused one is found; any other failure
     * ends with an error status.
     */
    private void addFormat() {
        counter++;
        String fmtDescr = "<" + Messages.get("AdmFmt_NewFormat") + " " + counter + ">";
        if (!formatAdmin.createFormat(this, fmtDescr)) {
            // name already taken: try the next number
            if (formatAdmin.getLastError() == FormatAdmin.FORMAT_EXISTS) {
                addFormat();
                return;
            }
            statusBar.setStatus(3, "AdmMsg_FailedToCreateFormat");
            return;
        }
        // The INTERVAL_ADDED event reports the new row at its index in FormatAdmin, which is the
        // position FormatListModel uses.
        int index = formatAdmin.getIndexOf(fmtDescr);
        ListDataEvent event = new ListDataEvent(listItems, ListDataEvent.INTERVAL_ADDED, index, index);
        for (int i = 0; i < formatListDataListeners.size(); i++) {
            ListDataListener listener = (ListDataListener) formatListDataListeners.elementAt(i);
            listener.intervalAdded(event);
        }
        // Selecting the new entry loads it into the editor; focusing the field and selecting all
        // its text lets the user type over the placeholder name straight away.
        listItems.setSelectedValue(fmtDescr, true);
        statusBar.setStatus();
        tfDescr.requestFocus();
        tfDescr.selectAll();
    }

    private void removeFormat() {
        String fmtDescr = (String) listItems.getSelectedValue();
        if (fmtDescr == null) {
            return;
        }
        // The selected format is reloaded into the fields with inSelect set, so the reload writes
        // nothing back.
        inSelect = true;
        listItems.setSelectedValue(fmtDescr, false);
        selectFormat();
        inSelect = false;
        // The index is read before the delete, while the format still exists, because the removal
        // event needs its position.
        int index = formatAdmin.getIndexOf(fmtDescr);
        if (!formatAdmin.deleteFormat(this, fmtDescr)) {
            // FORMAT_IS_IN_USE gets its own message; every other error code gets the generic
            // delete message.
            switch (formatAdmin.getLastError()) {
                case FormatAdmin.FORMAT_IS_IN_USE:
                    statusBar.setStatus(3, "AdmMsg_FormatIsInUse");
                    break;
                default:
                    statusBar.setStatus(3, "AdmMsg_FailedToDeleteFormat");
            }
            return;
        }
        ListDataEvent event = new ListDataEvent(listItems, ListDataEvent.INTERVAL_REMOVED, index, index);
        for (int i = 0; i < formatListDataListeners.size(); i++) {
            ListDataListener listener = (ListDataListener) formatListDataListeners.elementAt(i);
            listener.intervalRemoved(event);
        }
        statusBar.setStatus();
    }

    private void setFormatDescr() {
        String fmtDescr = (String) listItems.getSelectedValue();
        if (fmtDescr == null) {
            return;
        }
        // The index is read under the old description, before the rename, for the CONTENTS_CHANGED
        // event.
        int index = formatAdmin.getIndexOf(fmtDescr);
        String newDescr = tfDescr.getText();
        if (!formatAdmin.setDescr(this, fmtDescr, newDescr)) {
            switch (formatAdmin.getLastError()) {
                case FormatAdmin.FORMAT_EXISTS:
                    statusBar.setStatus(3, "AdmMsg_FormatAlreadyExists");
                    break;
                case FormatAdmin.INVALID_FORMAT_DESCR:
                    statusBar.setStatus(3, "AdmMsg_InvalidFormatDescr");
                    break;
                default:
                    statusBar.setStatus(3, "AdmMsg_FailedToSetFormatDescr");
            }
            return;
        }
        ListDataEvent event = new ListDataEvent(listItems, ListDataEvent.CONTENTS_CHANGED, index, index);
        for (int i = 0; i < formatListDataListeners.size(); i++) {
            ListDataListener listener = (ListDataListener) formatListDataListeners.elementAt(i);
            listener.contentsChanged(event);
        }
        // Reselects the entry under its new name; inModify, set by the caller, stops the selection
        // listener from reloading the fields.
        listItems.setSelectedValue(newDescr, true);
        statusBar.setStatus();
    }

    private void setFormatFilter() {
        String fmtDescr = (String) listItems.getSelectedValue();
        if (fmtDescr == null) {
            return;
        }
        // On failure the typed text stays in the field and only the status reports the error.
        if (!formatAdmin.setFilter(this, fmtDescr, tfFilter.getText())) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetFormatFilter");
            return;
        }
        statusBar.setStatus();
    }

    /**
     * Adds each moved volume with order -1, then renumbers every volume returned by getSelected
     * from 1 upward in swap list order, e.g. [X, Y, Z] gets orders 1, 2 and 3.
     */
    private void addVolumes(Object[] obj) {
        String fmtDescr = (String) listItems.getSelectedValue();
        if (fmtDescr == null) {
            return;
        }
        for (int i = 0; i < obj.length; i++) {
            formatVolumeAdmin.addFormatVolume(this, fmtDescr, (String) obj[i], -1);
        }
        int c = 1;
        Iterator i = slVolumes.getSelected().iterator();
        while (i.hasNext()) {
            formatVolumeAdmin.setOrder(this, fmtDescr, (String) i.next(), c++);
        }
        statusBar.setStatus();
    }

    /**
     * Removes each moved volume, then renumbers whatever getSelected returns from 1 upward so the
     * stored order has no gaps.
     */
    private void removeVolumes(Object[] obj) {
        String fmtDescr = (String) listItems.getSelectedValue();
        if (fmtDescr == null) {
            return;
        }
        for (int i = 0; i < obj.length; i++) {
            formatVolumeAdmin.removeFormatVolume(this, fmtDescr, (String) obj[i]);
        }
        int c = 1;
        Iterator i = slVolumes.getSelected().iterator();
        while (i.hasNext()) {
            formatVolumeAdmin.setOrder(this, fmtDescr, (String) i.next(), c++);
        }
        statusBar.setStatus();
    }

    public void refresh() {
        // With zero formats no event is sent.
        if (formatAdmin.getNumberOfFormats() > 0) {
            // One CONTENTS_CHANGED event spans rows 0 to count minus 1, e.g. 0 to 4 for five
            // formats, so the listening models reread every row.
            ListDataEvent event = new ListDataEvent(listItems, ListDataEvent.CONTENTS_CHANGED,
                    0, formatAdmin.getNumberOfFormats() - 1);
            for (int i = 0; i < formatListDataListeners.size(); i++) {
                ListDataListener listener = (ListDataListener) formatListDataListeners.elementAt(i);
                listener.contentsChanged(event);
            }
        }
        // The editor is reloaded for the current selection with inSelect set, so the reload writes
        // nothing back.
        inSelect = true;
        selectFormat();
        inSelect = false;
    }

    /**
     * Sends all three DocumentListener callbacks to a single update method, so inserts, removals
     * and attribute changes are handled alike.
     */
    private abstract class TextFieldListener implements DocumentListener {
        public abstract void update(DocumentEvent e);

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
     * Reads the size and elements from FormatAdmin on every call and keeps no copy; registering a
     * listener only adds it to formatListDataListeners.
     */
    private class FormatListModel implements ListModel {
        public int getSize() {
            return formatAdmin.getNumberOfFormats();
        }

        public Object getElementAt(int index) {
            return formatAdmin.getDescr(index);
        }

        public void addListDataListener(ListDataListener listener) {
            formatListDataListeners.add(listener);
        }

        public void removeListDataListener(ListDataListener listener) {
            formatListDataListeners.remove(listener);
        }
    }

    /**
     * Accepts every entry when the search string is null or empty. Otherwise an entry matches when
     * the search string occurs in the entry, in its description from FormatAdmin or in its filter;
     * those texts are lowercased before the test, but the search string is used as it is.
     */
    private class FormatFilter extends RavaAbstractFilter {
        public boolean accept(Object object) {
            if (filter == null || filter.length() == 0) {
                return true;
            }
            String descr = formatAdmin.getDescr(formatAdmin.getIndexOf((String) object));
            String formatFilter = formatAdmin.getFilter(descr);
            return ((String) object).toLowerCase().indexOf(filter) >= 0 ||
                    (descr != null && descr.toLowerCase().indexOf(filter) >= 0)
                    || (formatFilter != null && formatFilter.toLowerCase().indexOf(filter) >= 0);
        }
    }

}
