/*
 * Swing admin panel that lists the volumes known to a VolumeAdmin and edits the selected one's
 * name, description, type, user ID, password and locations. VolumeListModel mirrors the volume
 * names and follows VolumeAdmin's added, removed and changed events. That model is wrapped in a
 * RavaSortedListModel and shown in the inherited item list. Every field edit is written straight
 * back to VolumeAdmin for the volume selected in the list, and each outcome goes to the status
 * bar. The inSelect and inModify flags keep the list selection and the fields from feeding changes
 * back into each other.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.VolumeAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminListener;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.language.Messages;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VolumeDefinitionPanel extends RavaItemPanel {
    /**
     * Each action ends here: the no-argument setStatus after success, or a message key after
     * failure.
     */
    private StatusBarInterface statusBar;
    
    private AdminController controller;

    private JTextField tfName;
    private JTextField tfDescr;
    private JComboBox cbVolType;
    private JTextField tfUserID;
    private JTextField tfPassword;
    
    private VolumeLocationsPanel volumeLocationsPanel;
    
    /**
     * Holds the volumes behind every list entry and every edit; assigned in the constructor before
     * VolumeListModel is built, because that model reads it.
     */
    private VolumeAdmin volumeAdmin;
    
    /**
     * Holds the volume names in their own order; the list sees them only through the
     * RavaSortedListModel wrapper.
     */
    private VolumeListModel volumeListModel;
    
    public VolumeDefinitionPanel(AdminController controller, StatusBarInterface statusBar) {
        super("AdmVol_LblVolumes", 5, 47, 200, null, "AdmBtn_");
 
        this.statusBar = statusBar;
        
        this.controller = controller;
        
        // Must come before the next line, since VolumeListModel's constructor reads volumeAdmin to
        // load the names and register its listener.
        volumeAdmin = controller.getVolumeAdmin();
        volumeListModel = new VolumeListModel();
        
        tfName = new JTextField();
        tfDescr = new JTextField();
        // selectVolume uses getVolumeTypeKey's result as an index into this combo, so those keys
        // have to match the order of getVolumeTypeArray.
        cbVolType = new JComboBox(controller.getVolumeTypeArray());
        volumeLocationsPanel = new VolumeLocationsPanel(controller, statusBar);
        tfUserID = new JTextField();
        tfPassword = new JTextField();
        add("AdmVol_FilVolume", tfName);
        add("AdmVol_FilDescription", tfDescr);
        add("AdmVol_CmbVolumeType", cbVolType);
        add("AdmVol_FilUserID", tfUserID);
        add("AdmVol_FilPassword", tfPassword);
        extraPanel.setLayout(new GridLayout());
        extraPanel.add(volumeLocationsPanel);
        
        listItems.setModel(new RavaSortedListModel(volumeListModel));
        
        listItems.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A rename replaces the list entry and selects it again; inModify skips that
                // selection so the fields being typed in are not reloaded.
                if ( !inModify ) {
                    inSelect = true;
                    selectVolume();
                    inSelect = false;
                }
            }
        });
        
        addAddListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addVolume();
            }
        });
        addRemoveListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeVolume();
            }
        });
        
        // A name edit renames the volume on every keystroke; inModify is held during the rename so
        // the selection listener and the other field listeners ignore the events it causes.
        tfName.getDocument().addDocumentListener(new TextFieldListener() {
            @Override
            public void update(DocumentEvent e) {
                if ( !inSelect ) {
                    inModify = true;
                    setVolumeName();
                    inModify = false;
                }
            }
        });
        // Like the user ID, password and type handlers below, this ignores changes made while
        // selectVolume fills the fields or while a rename is running.
        tfDescr.getDocument().addDocumentListener(new TextFieldListener() {
            @Override
            public void update(DocumentEvent e) {
                if ( !inSelect && !inModify ) {
                    setVolumeDescr();
                }
            }
        });
        cbVolType.addActionListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
               if ( !inSelect && !inModify ) {
                   setVolumeType();
               }
           }
        });
        tfUserID.getDocument().addDocumentListener(new TextFieldListener() {
            @Override
            public void update(DocumentEvent e) {
                if ( !inSelect && !inModify ) {
                    setVolumeUserID();
                }
            }
        });
        tfPassword.getDocument().addDocumentListener(new TextFieldListener() {
            @Override
            public void update(DocumentEvent e) {
                if ( !inSelect && !inModify ) {
                    setVolumePassword();
                }
            }
        });
    }
    
    /**
     * Stays in step with VolumeAdmin through the listener added in its constructor, not by
     * polling. Entries are found by name with indexOf, so only the first of two equal names would
     * ever be updated or removed.
     */
    private class VolumeListModel implements ListModel {
        Vector volumes;
        Vector listeners;
        
        public VolumeListModel() {
            volumes = new Vector();
            listeners = new Vector();
            
            for ( int i=0; i<volumeAdmin.getNumberOfVolumes(); i++) {
                volumes.add(volumeAdmin.getName(i));
            }
            volumeAdmin.addVolumeAdminListener(new VolumeAdminListener() {
                @Override
                public void volumeAdded(VolumeAdminEvent event) { 
                    addVolume(event);
                }
                @Override
                public void volumeRemoved(VolumeAdminEvent event) { 
                    removeVolume(event);
                }
                @Override
                public void volumeChanged(VolumeAdminEvent event) { 
                    renameVolume(event);
                }
            });
        }
             
        @Override
        public int getSize() {
            return volumes.size();
        }

        @Override
        public Object getElementAt(int index) {
            return volumes.elementAt(index);
        }
    
        /**
         * The new name is appended, so its index is the old size; with three names the event
         * covers the single slot 3.
         */
        private void addVolume(VolumeAdminEvent event) {
            int index = volumes.size();
            volumes.add(event.getVolumeName());
            fireListDataEvent(event.getSource(), ListDataEvent.INTERVAL_ADDED, index);
        }
        
        private void removeVolume(VolumeAdminEvent event) {
            int index = volumes.indexOf(event.getVolumeName());
            // Names the list does not hold are ignored, and no event is fired.
            if ( index == -1 ) {
                return;
            }
            volumes.removeElementAt(index);
            fireListDataEvent(event.getSource(), ListDataEvent.INTERVAL_REMOVED, index);
        }
        
        private void renameVolume(VolumeAdminEvent event) {
            int index = volumes.indexOf(event.getVolumeName());
            if ( index == -1 ) {
                return;
            }
            // The volume keeps its place; getVolumeName gives the old name and getNewName the
            // replacement, so the list sees a change, not a removal and an add.
            volumes.setElementAt(event.getNewName(), index);
            fireListDataEvent(event.getSource(), ListDataEvent.CONTENTS_CHANGED, index);
        }
        
        @Override
        public void addListDataListener(ListDataListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListDataListener(ListDataListener listener) {
            listeners.remove(listener);
        }
        
        /**
         * Reports a single row by giving the same index as both ends of the interval.
         */
        private void fireListDataEvent(Object source, int type, int index) {
            fireListDataEvent(source, type, index, index);
        }
        
        private void fireListDataEvent(Object source, int type, int index0, int index1) {
            fireListDataEvent(new ListDataEvent(source, type, index0, index1));
        }
        
        private void fireListDataEvent(ListDataEvent event) {
            // Listeners are called in the order they were added; an event type other than the
            // three handled reaches none of them.
            for ( int i=0; i<listeners.size(); i++) {
                ListDataListener listener = (ListDataListener) listeners.elementAt(i);
                switch ( event.getType() ) {
                    case ListDataEvent.CONTENTS_CHANGED:
                        listener.contentsChanged(event);
                        break;
                    case ListDataEvent.INTERVAL_ADDED:
                        listener.intervalAdded(event);
                        break;
                    case ListDataEvent.INTERVAL_REMOVED:
                        listener.intervalRemoved(event);
                        break;
                }
            }
        }
    }
    
    /**
     * Only ever goes up, so a number used once is not offered again even after that volume is
     * removed.
     */
    private int counter;
    /**
     * Set while the fields are being filled from a volume, so their change listeners do not write
     * those values back.
     */
    private boolean inSelect;
    /**
     * Set while a name edit is being applied, so the selection listener and the other fields
     * ignore what the rename triggers.
     */
    private boolean inModify;
   
    /**
     * Loads the fields and the locations panel for the selected volume, or clears them and selects
     * the first type when nothing is selected.
     */
    private void selectVolume() {
        String volName = (String) listItems.getSelectedValue();
        if ( volName == null ) {
            tfName.setText(null);
            tfDescr.setText(null);
            cbVolType.setSelectedIndex(0);
            tfUserID.setText(null);
            tfPassword.setText(null);
            volumeLocationsPanel.setVolume(null);
            statusBar.setStatus();
            return;
        }

        tfName.setText(volName);
        tfDescr.setText(volumeAdmin.getDescr(volName));
        cbVolType.setSelectedIndex(controller.getVolumeTypeKey(volumeAdmin.getTypeDescr(volName)));
        tfUserID.setText(volumeAdmin.getUserID(volName));
        tfPassword.setText(volumeAdmin.getPassword(volName));

        volumeLocationsPanel.setVolume(volName);

        statusBar.setStatus();
    }
    
    private void addVolume() {
        // Names come out as "<" + the NewVolume message + " " + counter + ">"; if number 1 is
        // taken and 2 is free, the recursive call below creates the one with 2.
        counter++;
        
        String volName = "<" + Messages.get("AdmVol_NewVolume") + " " + counter + ">";

        if ( !volumeAdmin.createVolume(this, volName) ) {
            // name already taken: try the next number
            if ( volumeAdmin.getLastError() == VolumeAdmin.VOLUME_EXISTS ) {
                // Recursion bumps counter again, once for each number already in use.
                addVolume();
                return;
            }
            statusBar.setStatus(3, "AdmMsg_FailedToCreateVolume");
            return;
        }
 
        // Selecting the new entry runs the selection listener, which fills the fields for it.
        listItems.setSelectedValue(volName, true);
        
        statusBar.setStatus();
        
        // With the name field focused and its text selected, the first key typed replaces the
        // generated name.
        tfName.requestFocus();
        tfName.selectAll();
    }

    private void removeVolume() {
        String volName = (String) listItems.getSelectedValue();
        if ( volName == null ) {
            return;
        }
                
        // Selects the same value again without scrolling, then reloads the fields directly;
        // inSelect keeps that reload from being written back as edits.
        listItems.setSelectedValue(volName, false);
        inSelect = true;
        selectVolume();
        inSelect = false;

        // On success the list entry goes through the model's volumeRemoved handler, not through
        // this method.
        if ( !volumeAdmin.deleteVolume(this, volName)) {
            switch ( volumeAdmin.getLastError() ) {
                case VolumeAdmin.VOLUME_IS_IN_USE:
                    statusBar.setStatus(3, "AdmMsg_VolumeIsInUse");
                    break;
                default:
                    statusBar.setStatus(3, "AdmMsg_FailedToDeleteVolume");
            }
            return;
        }
        
        statusBar.setStatus();
    }

    /**
     * Runs on each change to the name field, so every partial name, including an empty one, is
     * tried as a rename; a rejected one leaves the volume under its old name and shows why.
     */
    private void setVolumeName() {
        String volName = (String) listItems.getSelectedValue();
        if ( volName == null ) {
            return;
        }
        String newName = tfName.getText();

        if ( !volumeAdmin.setName(this, volName, newName) ) {
            switch ( volumeAdmin.getLastError() ) {
                case VolumeAdmin.VOLUME_EXISTS:
                    statusBar.setStatus(3, "AdmMsg_VolumeAlreadyExists");
                    break;
                case VolumeAdmin.INVALID_VOLUME_NAME:
                    statusBar.setStatus(3, "AdmMsg_InvalidVolumeName");
                    break;
                default:
                    statusBar.setStatus(3, "AdmMsg_FailedToSetVolumeName");
            }
            return;
        }
        
        // The rename has replaced the list entry, so it is selected again under its new name; the
        // caller's inModify flag stops this from reloading the fields.
        listItems.setSelectedValue(newName, true);
        
        statusBar.setStatus();
    }
    
    private void setVolumeDescr() {
        String volName = (String) listItems.getSelectedValue();
        if ( volName == null ) {
            return;
        }
        if ( !volumeAdmin.setDescr(this, volName, tfDescr.getText()) ) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetVolumeDescr");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setVolumeType() {
        String volName = (String) listItems.getSelectedValue();
        if ( volName == null ) {
            return;
        }
        // The selected combo item is passed to VolumeAdmin as its string form.
        if ( !volumeAdmin.setType(this, volName, cbVolType.getSelectedItem().toString()) ) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetVolumeType");
            return;
        }
        statusBar.setStatus();
    }

    private void setVolumeUserID() {
        String volName = (String) listItems.getSelectedValue();
        if ( volName == null ) {
            return;
        }
        if ( !volumeAdmin.setUserID(this, volName, tfUserID.getText()) ) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetVolumeUserID");
            return;
        }
        statusBar.setStatus();
    }
    
    private void setVolumePassword() {
        String volName = (String) listItems.getSelectedValue();
        if ( volName == null ) {
            return;
        }
        if ( !volumeAdmin.setPassword(this, volName, tfPassword.getText()) ) {
            statusBar.setStatus(3, "AdmMsg_FailedToSetVolumeUserPassword");
            return;
        }
        statusBar.setStatus();
    }
    
    /**
     * Reloads the fields from VolumeAdmin for the current selection without writing anything back.
     */
    public void refresh() {
        inSelect = true;
        selectVolume();
        inSelect = false;
    }
    
    /**
     * Sends all three DocumentListener callbacks to one update method, so each handler above runs
     * for every insertion, removal or change.
     */
    private abstract class TextFieldListener implements DocumentListener {
        public abstract void update(DocumentEvent e);
        
        @Override
        public void changedUpdate(DocumentEvent e) { update(e); }
    
        @Override
        public void insertUpdate(DocumentEvent e) { update(e); }
        
        @Override
        public void removeUpdate(DocumentEvent e) { update(e); }
    }
}
