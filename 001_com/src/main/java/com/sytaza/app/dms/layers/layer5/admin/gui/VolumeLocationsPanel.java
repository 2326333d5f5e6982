/*
 * A Swing panel that lists the locations of one volume and edits the selected location's name,
 * path and size, with a progress bar showing its document count against its size.
 * LocationListModel copies the location names from LocationAdmin and keeps them current through
 * location and volume events; it is wrapped in a RavaSortedListModel for display. Nothing is
 * listed until setVolume is called with a volume name. The inSelect and inModify flags stop a
 * feedback loop between the list selection and the text-field listeners: filling fields must not
 * write back to LocationAdmin, and a rename must not refill the field being typed into.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.LocationAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.LocationAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.LocationAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminListener;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.language.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for managing volume locations.
 */
 public class VolumeLocationsPanel extends RavaItemPanel {
  private StatusBarInterface statusBar;
  private AdminController controller;

  private JTextField tfLocName;
  private JTextField tfLocPath;
  private JTextField tfLocSize;
  private JProgressBar pbDocs;

  private LocationAdmin locationAdmin;
  private LocationListModel locationListModel;
  private String volName;
  /**
   * Suffix for generated location names; it is never reset, so each add on this panel tries a
   * higher number than the last.
   */
  private int counter;
  /**
   * True while selectLocation fills the text fields from code, so the document listeners do not
   * send those values back to LocationAdmin.
   */
  private boolean inSelect;
  /**
   * True while a name edit is being applied, so the selection change it causes does not overwrite
   * the name field and the path and size listeners do nothing.
   */
  private boolean inModify;

  /**
   * Create a VolumeLocationsPanel.
   */
   public VolumeLocationsPanel(AdminController controller, StatusBarInterface statusBar) {
    super("AdmLoc_LblLocations", 4, 39, 200, null, "AdmBtn_");

    this.statusBar = statusBar;
    this.controller = controller;
    this.locationAdmin = controller.getLocationAdmin();

    locationListModel = new LocationListModel();

    tfLocName = new JTextField();
    tfLocPath = new JTextField();
    tfLocSize = new JTextField();
    pbDocs = new JProgressBar();

    pbDocs.setString("");
    pbDocs.setStringPainted(true);

    add("AdmLoc_FilLocation", tfLocName);
    add("AdmLoc_FilPath", tfLocPath);
    add("AdmLoc_FilSize", tfLocSize);
    add("AdmLoc_BarDocuments", pbDocs);

    // Set the list model

    listItems.setModel(new RavaSortedListModel(locationListModel));

    // Add listeners

    listItems.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // setLocationName reselects the renamed entry, and this check keeps that reselection from
        // reloading the fields mid-edit.
        if (!inModify) {
          inSelect = true;
          selectLocation();
          inSelect = false;
        }
      }
    });

    addAddListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addLocation();
      }
    });

    addRemoveListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeLocation();
      }
    });

    // Each keystroke in the name field renames the location at once, so typing "a" after "Loc"
    // renames the location to "Loca", then reselects it under that name.
    tfLocName.getDocument().addDocumentListener(new TextFieldListener() {
      public void update(DocumentEvent e) {
        if (!inSelect) {
          inModify = true;
          setLocationName();
          inModify = false;
        }
      }
    });

    tfLocPath.getDocument().addDocumentListener(new TextFieldListener() {
      public void update(DocumentEvent e) {
        if (!inSelect && !inModify) setLocationPath();
      }
    });

    tfLocSize.getDocument().addDocumentListener(new TextFieldListener() {
      public void update(DocumentEvent e) {
        if (!inSelect && !inModify) setLocationSize();
      }
    });

    controller.addVolumeAdminListener(new VolumeAdminListener() {
      public void volumeAdded(VolumeAdminEvent event) {
      }

      public void volumeRemoved(VolumeAdminEvent event) {
        // If the shown volume is deleted, the panel empties itself.
        if (volName != null && event.getVolumeName().equals(volName)) setVolume(null);
      }

      public void volumeChanged(VolumeAdminEvent event) {
        // Keeps the panel's volume name in step with a rename, because every later LocationAdmin
        // call is keyed by this name; the model's own copy is updated by its own listener.
        if (volName != null && event.getVolumeName().equals(volName))
          volName = event.getNewName();
      }
    });
  }

  /**
   * Show locations from volume.
   */
   public void setVolume(String volName) {
    // Clearing first fires the selection listener while the old volume is still set, which empties
    // the fields before the list contents are replaced.
    listItems.clearSelection();
    this.volName = volName;
    locationListModel.setVolume(volName);
    refresh();
  }

  /**
   * The bar's maximum is the location's size and its value is the document count, so a size of 200
   * with 50 documents draws a quarter-full bar labelled "50"; with no location the bar is zeroed
   * and unlabelled.
   */
  private void updateDocs(String volName, String locName) {
    if (volName != null && locName != null) {
      pbDocs.setMinimum(0);
      pbDocs.setMaximum(locationAdmin.getSize(volName, locName));
      pbDocs.setValue(locationAdmin.getNumberOfDocuments(volName, locName));
      pbDocs.setString("" + locationAdmin.getNumberOfDocuments(volName, locName));
    } else {
      pbDocs.setString("");
      pbDocs.setMinimum(0);
      pbDocs.setMaximum(0);
      pbDocs.setValue(0);
    }
  }

  /*
  	 * Show information about selected location.
   */
  private void selectLocation() {
    // Null when nothing is selected, in which case all fields and the bar are cleared.
    String locName = (String) listItems.getSelectedValue();

    if (volName != null && locName != null) {
      tfLocName.setText(locName);
      tfLocPath.setText(locationAdmin.getPath(volName, locName));
      tfLocSize.setText("" + locationAdmin.getSize(volName, locName));
      updateDocs(volName, locName);
      statusBar.setStatus();
    } else {
      tfLocName.setText(null);
      tfLocPath.setText(null);
      tfLocSize.setText(null);
      updateDocs(null, null);
      statusBar.setStatus();
    }
  }

  /*
  	 * Add a new location.
   */
  private void addLocation() {
    // Without a volume there is nowhere to create a location, so the button does nothing.
    if (volName == null) return;
    counter++;
    String locName = "<" + Messages.get("AdmLoc_NewLocation") + " " + counter + ">";
    if (!locationAdmin.createLocation(this, volName, locName)) {
      // Error 1: name already taken, try the next number
      if (locationAdmin.getLastError() == LocationAdmin.LOCATION_EXISTS) {
        addLocation();
      } else {
        statusBar.setStatus(3, "AdmMsg_FailedToCreateLocation");
      }
    } else {
      // On success the new entry is selected and its name highlighted in the focused field, so
      // typing replaces the generated name.
      listItems.setSelectedValue(locName, true);
      statusBar.setStatus();
      tfLocName.requestFocus();
      tfLocName.selectAll();
    }
  }

  /*
  	 * Remove the selected location.
   */
  private void removeLocation() {
    String locName = (String) listItems.getSelectedValue();

    if (volName != null && locName != null) {
      // Re-selects and reloads the fields with inSelect set, so the values shown come from
      // LocationAdmin without the text listeners writing them back.
      listItems.setSelectedValue(locName, false);
      inSelect = true;
      selectLocation();
      inSelect = false;
      if (!locationAdmin.deleteLocation(this, volName, locName)) {
        // Failures are mapped to a status message by error code; a location still in use gets its
        // own message.
        switch (locationAdmin.getLastError()) {
          case LocationAdmin.LOCATION_IS_IN_USE:
            statusBar.setStatus(3, "AdmMsg_LocationIsInUse");
            break;
          default:
            statusBar.setStatus(3, "AdmMsg_FailedToDeleteLocation");
            break;
        }
      } else {
        statusBar.setStatus();
      }
    }
  }

  /*
  	 * Set location name.
   */
  private void setLocationName() {
    String locName = (String) listItems.getSelectedValue();

    if (volName != null && locName != null) {
      String newName = tfLocName.getText();
      // Any failure leaves the old name in LocationAdmin while the field keeps the typed text,
      // with the error code choosing the status message.
      if (!locationAdmin.setName(this, volName, locName, newName)) {
        switch (locationAdmin.getLastError()) {
          case LocationAdmin.LOCATION_EXISTS:
            statusBar.setStatus(3, "AdmMsg_LocationAlreadyExists");
            break;
          case LocationAdmin.INVALID_LOCATION_NAME:
            statusBar.setStatus(3, "AdmMsg_InvalidLocationName");
            break;
          default:
            statusBar.setStatus(3, "AdmMsg_FailedToSetLocationName");
            break;
        }
      } else {
        // The list entry now holds the new name, so the selection is moved to it; inModify is
        // still true here, so the selection listener skips reloading.
        listItems.setSelectedValue(newName, true);
        statusBar.setStatus();
      }
    }
  }

  /*
  	 * Set location path.
   */
  private void setLocationPath() {
    String locName = (String) listItems.getSelectedValue();

    if (volName != null && locName != null) {
      // The path is sent as typed, on every change to the field.
      if (!locationAdmin.setPath(this, volName, locName, tfLocPath.getText())) {
        statusBar.setStatus(3, "AdmMsg_FailedToSetLocationPath");
      } else {
        statusBar.setStatus();
      }
    }
  }

  /*
  	 * Set location size.
   */
  private void setLocationSize() {
    String locName = (String) listItems.getSelectedValue();

    if (volName != null && locName != null) {
      int size;
      try {
        // Text that is not a whole number, such as "12a", reports an error and returns without
        // changing the stored size.
        size = Integer.parseInt(tfLocSize.getText());
      } catch (NumberFormatException e) {
        statusBar.setStatus(3, "AdmMsg_LocationSizeMustBeNumeric");
        return;
      }
      if (!locationAdmin.setSize(this, volName, locName, size)) {
        statusBar.setStatus(3, "AdmMsg_FailedToSetLocationSize");
      } else {
        // The bar is redrawn because its maximum is the size just changed.
        updateDocs(volName, locName);
        statusBar.setStatus();
      }
    }
  }

  /**
   * Refresh panel.
   */
   public void refresh() {
    // Reloads the fields and bar from whatever is currently selected.
    selectLocation();
  }

  /*
  	 * List model that keeps track of the locations of a volume.
   */
  private class LocationListModel implements ListModel {
    /**
     * The model's own volume name, set by setVolume and updated by the volume listener below,
     * independent of the panel's field.
     */
    String volName;
    Vector locations;
    Vector listeners;

    public LocationListModel() {
      volName = null;
      locations = new Vector();
      listeners = new Vector();

      locationAdmin.addLocationAdminListener(new LocationAdminListener() {
        public void locationAdded(LocationAdminEvent event) {
          addLocation(event);
        }

        public void locationRemoved(LocationAdminEvent event) {
          removeLocation(event);
        }

        public void locationChanged(LocationAdminEvent event) {
          renameLocation(event);
        }

        public void volumeChanged(LocationAdminEvent event) {
        }
      });

      controller.addVolumeAdminListener(new VolumeAdminListener() {
        public void volumeAdded(VolumeAdminEvent event) {
        }

        public void volumeRemoved(VolumeAdminEvent event) {
          if (volName != null && event.getVolumeName().equals(volName)) setVolume(null);
        }

        public void volumeChanged(VolumeAdminEvent event) {
          if (volName != null && event.getVolumeName().equals(volName))
            volName = event.getNewName();
        }
      });
    }

    /*
  	 * Set the locations of a volume.
     */
    public void setVolume(String volName) {
      // Listeners get one removal event for the whole old range and then one addition event for
      // the new range; going from 3 to 5 locations fires removed 0..2 then added 0..4.
      int oldSize = locations.size();

      this.volName = volName;
      locations.removeAllElements();
      if (oldSize > 0) fireListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, oldSize - 1);

      if (volName != null) {
        // Names are read by index from LocationAdmin, with the count queried again on every pass.
        for (int i = 0; i < locationAdmin.getNumberOfLocations(volName); i++) {
          locations.add(locationAdmin.getName(volName, i));
        }
      }

      int newSize = locations.size();
      if (newSize > 0) fireListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, newSize - 1);
    }

    /*
  	 * Retrieve the size of the list.
     */
    public int getSize() {
      return locations.size();
    }

    /*
  	 * Retrieve an element at the specified index.
     */
    public Object getElementAt(int index) {
      return locations.elementAt(index);
    }

    /*
  	 * Add new location to list.
     */
    private void addLocation(LocationAdminEvent event) {
      // Events for other volumes, or when no volume is shown, are ignored; a new name is appended
      // and announced at the last index.
      if (volName == null || !event.getVolumeName().equals(volName)) return;
      int index = locations.size();
      locations.add(event.getLocationName());
      fireListDataEvent(event.getSource(), ListDataEvent.INTERVAL_ADDED, index);
    }

    /*
  	 * Remove location from list.
     */
    private void removeLocation(LocationAdminEvent event) {
      if (volName == null || !event.getVolumeName().equals(volName)) return;
      // Looks the entry up by its name; names not in the list are ignored.
      int index = locations.indexOf(event.getLocationName());
      if (index == -1) return;
      locations.removeElementAt(index);
      fireListDataEvent(event.getSource(), ListDataEvent.INTERVAL_REMOVED, index);
    }

    /*
  	 * Rename location in list.
     */
    private void renameLocation(LocationAdminEvent event) {
      if (volName == null || !event.getVolumeName().equals(volName)) return;
      int index = locations.indexOf(event.getLocationName());
      if (index == -1) return;
      // A rename replaces the entry in place and reports a change at that single index.
      locations.setElementAt(event.getNewName(), index);
      fireListDataEvent(event.getSource(), ListDataEvent.CONTENTS_CHANGED, index);
    }

    /*
  	 * Adds a listener to the list that is notified each time a change to the
  	 * data model occurs.
     */
    public void addListDataListener(ListDataListener listener) {
      listeners.add(listener);
    }

    /*
  	 * Removes a listener from the list that is notified each time a change to
  	 * the data model occurs.
     */
    public void removeListDataListener(ListDataListener listener) {
      listeners.remove(listener);
    }

    /*
  	 * Fire a list data event.
     */
    private void fireListDataEvent(Object source, int type, int index) {
      // Single-index events use the same index for both ends of the interval.
      fireListDataEvent(source, type, index, index);
    }

    /*
  	 * Fire a list data event.
     */
    private void fireListDataEvent(Object source, int type, int index0, int index1) {
      fireListDataEvent(new ListDataEvent(source, type, index0, index1));
    }

    /*
  	 * Fire a list data event.
     */
    private void fireListDataEvent(ListDataEvent event) {
      // Each registered listener gets the callback matching the event type; any other type is
      // ignored.
      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener listener = (ListDataListener) listeners.elementAt(i);
        switch (event.getType()) {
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

  /*
  	 * Listener for a text field.
   */
  private abstract class TextFieldListener implements DocumentListener {
    /**
     * All three document callbacks funnel into update, so insertions, removals and attribute
     * changes run the same handler; a Swing setText on a non-empty field fires a removal and then
     * an insertion, so the handler can run twice per programmatic update.
     */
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
}
