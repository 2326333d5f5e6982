/*
 * Swing panel for choosing which triggers run for a document type, per trigger state, status and
 * event. On the left, a status list is split into one block per state label (a label row followed
 * by every status of the type), next to an event list. On the right, the triggers for the chosen
 * type, status, event and state are listed in sequence order, with Add and Remove buttons and a
 * popup of the controller's trigger sequences. Selection handlers write the shared fields
 * typeName, statusName, eventName and triggerState, which all list models and renderers read back.
 * The trigger list reloads from TypeTriggerAdmin on every selection change and on each add or
 * remove event it reports. In trigger state 2, a delayed separator row splits triggers numbered
 * from 1 from those numbered 1000000 and up.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.TriggerDef;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeTriggerAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.StatusAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.StatusAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeTriggerAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeTriggerAdminListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.gui.RavaTitleBorder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solrivex.util.Log;

public class TypeTriggersPanel
    extends JPanel
    implements TypeSubPanelInterface {

  /**
   * Source of status, event and trigger-sequence names for the type, and of the events that keep
   * the models in step.
   */
  private AdminController controller;
  private StatusBarInterface statusBar;
  /**
   * Reads and writes the trigger lists; the trigger list model listens to it and reloads after
   * each add or remove.
   */
  private TypeTriggerAdmin typeTriggerAdmin;
  private DocumentTypesPanel typesPanel;

  private JList statusList;
  private StatusListModel statusListModel;

  private JList eventList;
  private EventListModel eventListModel;

  private JList triggerList;
  private TriggerListModel triggerListModel;

  private RavaButton btnAdd;
  private RavaButton btnRemove;
  private RavaButton btnUp;
  private RavaButton btnDown;

  /**
   * Current selection; addTriggers, addTrigger and removeTrigger do nothing unless all three are
   * non-null.
   */
  private String typeName;
  private String statusName;
  private String eventName;
  private JList addPopupList;
  private JPopupMenu addPopup;
  private TriggerDefComparator triggerDefComp = new TriggerDefComparator();
  /**
   * Trigger list row that was selected when the add popup was last opened, or -1 for none. It is
   * the insertion point for both the popup and Ctrl+V.
   */
  private int addIndex = -1;
  private boolean separatorAdded = false;

  /**
   * State block of the selected status row, computed as selected row / (statuses + 1); it is
   * passed with every trigger query and change.
   */
  private int triggerState;

  public TypeTriggersPanel(
      AdminController controller,
      StatusBarInterface statusBar) {

    this(controller, statusBar, null);
  }

  /**
   * typesPanel may be null when built through the two-argument constructor.
   */
  public TypeTriggersPanel(
      AdminController controller,
      StatusBarInterface statusBar,
      DocumentTypesPanel typesPanel) {

    this.controller = controller;
    this.statusBar = statusBar;
    typeTriggerAdmin
        = controller.getTypeTriggerAdmin();
    this.typesPanel = typesPanel;

    // Create panels ------------------------------------------------------------
    statusListModel = new StatusListModel();
    statusList = new JList(statusListModel);
    statusList.setCellRenderer(new StatusListCellRenderer());
    statusList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Replaces the default selection model. Its setSelectionInterval selects at most one row and
    // steers clicks away from state label rows.
    statusList.setSelectionModel(new StatusListSelectionModel());

    JScrollPane statusScrollPane = new JScrollPane(statusList);
    // Width is fixed at 100; the height of 0 leaves the vertical size to the BorderLayout.
    statusScrollPane.setPreferredSize(new Dimension(100, 0));

    JPanel panelActionStatus = new JPanel();
    panelActionStatus.setLayout(new BorderLayout());
    panelActionStatus.add(
        new RavaLabel("AdmTyT_LblStatus"), BorderLayout.NORTH);
    panelActionStatus.add(statusScrollPane, BorderLayout.CENTER);

    eventListModel = new EventListModel();
    eventList = new JList(eventListModel);
    eventList.setCellRenderer(new EventListCellRenderer());
    eventList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane actionScrollPane = new JScrollPane(eventList);
    actionScrollPane.setPreferredSize(new Dimension(100, 0));

    JPanel panelActionEvent = new JPanel();
    panelActionEvent.setLayout(new BorderLayout());
    panelActionEvent.add(
        new RavaLabel("AdmTyT_LblEvent"), BorderLayout.NORTH);
    panelActionEvent.add(actionScrollPane, BorderLayout.CENTER);

    JPanel panelActions = new JPanel();
    panelActions.setBorder(new EmptyBorder(0, 5, 5, 5));
    panelActions.setLayout(new BorderLayout());
    panelActions.add(panelActionStatus, BorderLayout.WEST);
    panelActions.add(panelActionEvent, BorderLayout.CENTER);

    triggerListModel = new TriggerListModel();
    triggerList = new JList(triggerListModel);
    triggerList.setCellRenderer(new TriggerListCellRenderer());
    RavaLabel lblTriggers = new RavaLabel("AdmTyT_LblTriggers");
    btnAdd = new RavaButton("AdmBtn_Add");
    btnRemove = new RavaButton("AdmBtn_Remove");
    btnUp = new RavaButton("AdmBtn_Up");
    btnDown = new RavaButton("AdmBtn_Down");
    JScrollPane pnlTriggers = new JScrollPane(triggerList);

    JPanel buttonSubPanel1 = new JPanel();
    buttonSubPanel1.setLayout(new GridLayout(2, 1));
    JPanel buttonSubPanel2 = new JPanel();
    buttonSubPanel2.setLayout(new GridLayout(2, 1));
    buttonSubPanel2.add(btnAdd);
    buttonSubPanel2.add(btnRemove);
    JPanel buttonPanel = new JPanel();

    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonSubPanel1, BorderLayout.NORTH);
    buttonPanel.add(buttonSubPanel2, BorderLayout.SOUTH);

    JPanel panelTriggers = new JPanel();
    panelTriggers.setBorder(new EmptyBorder(0, 5, 5, 5));
    panelTriggers.setLayout(new BorderLayout());
    panelTriggers.add(lblTriggers, BorderLayout.NORTH);
    panelTriggers.add(pnlTriggers, BorderLayout.CENTER);
    panelTriggers.add(buttonPanel, BorderLayout.EAST);

    JPanel leftPanel = new JPanel();
    leftPanel.setBorder(new RavaTitleBorder("AdmTyT_LblTrigger"));
    leftPanel.setLayout(new GridLayout());
    leftPanel.add(panelActions);

    JPanel rightPanel = new JPanel();
    rightPanel.setBorder(new RavaTitleBorder("AdmTyT_LblAction"));
    rightPanel.setLayout(new GridLayout());
    rightPanel.add(panelTriggers);

    setBorder(new EmptyBorder(5, 5, 5, 5));
    setLayout(new GridLayout());
    add(leftPanel);
    add(rightPanel);

    // Create Popup window for adding triggers ----------------------------------
    addPopupList = new JList();
    // Multiple selection lets several trigger sequences be added in one step; they get consecutive
    // sequence numbers in addTriggers.
    addPopupList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    RavaButton addPopupOk = new RavaButton("AdmBtn_OK");
    RavaButton addPopupCancel = new RavaButton("AdmBtn_Cancel");

    JPanel addPopupButtons = new JPanel();
    addPopupButtons.setLayout(new GridLayout());
    addPopupButtons.add(addPopupOk);
    addPopupButtons.add(addPopupCancel);
    addPopupButtons.setPreferredSize(new Dimension(70, 20));

    addPopup = new JPopupMenu();
    addPopup.add(new JScrollPane(addPopupList));
    addPopup.add(addPopupButtons);

    // Add listeners -----------------------------------------------------------
    // AdminController.addTypeAdminListener
    controller.addTypeAdminListener(
        new TypeAdminListener() {
          public void typeAdded(TypeAdminEvent event) {}

          // When the displayed type is deleted, the whole panel is cleared through setType(null).
          public void typeRemoved(TypeAdminEvent event) {
            removeType(event.getTypeName());
          }

          // Only the stored name is swapped; the models are not reloaded, so the panel keeps
          // showing the same type.
          public void typeChanged(TypeAdminEvent event) {
            renameType(
                event.getTypeName(), event.getNewName());
          }
        });

    // statusList.addListSelectionListener
    statusList.addListSelectionListener(
        new ListSelectionListener() {
          // Clearing the selection in setType also fires this, which resets statusName and
          // triggerState.
          public void valueChanged(ListSelectionEvent event) {
            selectStatus();
          }
        });

    // eventList.addListSelectionListener
    eventList.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent event) {
            selectEvent();
          }
        });

    // triggerList.addListSelectionListener
    triggerList.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent event) {
            // Selecting a trigger changes no data; it only decides whether Remove is enabled, for
            // example disabling it on the separator row.
            refresh();
          }
        });

    // btnAdd.addActionListener
    btnAdd.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            addTrigger();
          }
        });

    // btnRemove.addActionListener
    btnRemove.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            removeTrigger();
          }
        });

    // addPopupOk.addActionListener
    addPopupOk.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            // Values come from the sorted popup model and are trigger sequence names (strings), in
            // list order.
            Object[] triggers = addPopupList.
                                getSelectedValues();
            addTriggers(triggers);
          }
        });

    // addPopupList.addMouseListener
    addPopupList.addMouseListener(
        new MouseAdapter() {
          public void mouseClicked(MouseEvent event) {
            // A double click adds only the clicked entry, and only when type, status and event are
            // all chosen.
            if (event.getClickCount() == 2 &&
                typeName != null && statusName != null &&
                eventName != null) {
              int index = addPopupList.locationToIndex(
                          event.getPoint());
              Object trigger = addPopupList.getModel().
                               getElementAt(index);
              addTriggers(new Object[] {trigger});
            }
          }
        });

    // addPopupCancel.addActionListener
    addPopupCancel.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            addPopup.setVisible(false);
          }
        });

    // Ctrl+C copies the selected triggers, Ctrl+V adds them to the current selection
    triggerList.addKeyListener(new KeyAdapter() {
      // Holds the TriggerDef objects captured by the last Ctrl+C across key events, so one copy
      // can be pasted several times, including into another status or event.
      private Object[] items;

      public void keyReleased(KeyEvent ke) {
        if (ke.isControlDown()) {
          if (ke.getKeyCode() == KeyEvent.VK_C) {
            items = triggerList.getSelectedValues();
          }
          // Pasting converts the copied TriggerDefs to names and inserts them at addIndex, the row
          // saved the last time the add popup was opened, not the row selected now.
          if (ke.getKeyCode() == KeyEvent.VK_V &&
              items != null) {
            Object[] triggers = new Object[items.length];
            for (int x = 0; x < items.length; x++) {
              triggers[x] = ( (TriggerDef) items[x]).getName();
            }
            addTriggers(triggers);
          }
        }
      }
    });
  }

  // Adds the selected triggers to the selected type, status and event
  private void addTriggers(Object[] triggers) {
    // Without a full selection nothing is added, but the popup is still hidden and the trigger
    // list reloaded below.
    if (triggers != null &&
        typeName != null &&
        statusName != null &&
        eventName != null) {

      int selIndex = addIndex;
      // Row of the delayed separator in the current trigger list, or -1 if there is none.
      int delayedIndex = getDelayedIndex();

      // Only trigger state 2 uses the separator. If it is missing, one is created at sequence
      // 1000000, and the user chooses whether the new triggers go after it (yes) or before it
      // (no).
      if (delayedIndex < 0 && triggerState == 2) {
        typeTriggerAdmin.addTrigger(this, typeName, statusName, eventName, triggerState, TypeTriggerAdmin.SEPARATOR_DELAYED, 1000000);
        // Read again after the add, because the separator's row is found only by scanning the
        // trigger list model.
        delayedIndex = getDelayedIndex();

        try {
          // Examples: with an empty list the separator sits at row 0, so yes gives row 1, which
          // maps to 1000001, and no gives row -1, which maps to 0. With A and B at 1 and 2, the
          // separator is at row 2, so yes gives 1000001 and no gives row 1, which is sequence 2.
          if (typeTriggerAdmin.getApplication().messages.askQuestion("AdmTyt_AddAsDelayed", "GuiBtn_Yes", "GuiBtn_No", false)) {
            selIndex = delayedIndex + 1;
          } else {
            selIndex = delayedIndex - 1;
          }
        } catch (Exception e) {
          // If the question fails, the method returns before hiding the popup or reloading the
          // list, although the separator has already been added.
          e.printStackTrace();
          return;
        }
      }

      // Maps the target row to the sequence number it currently holds, so new triggers take that
      // slot. Rows before the separator are numbered row + 1 and rows after it 1000000 + distance.
      // With the separator at row 3: row 1 gives 2, row 3 gives 1000000, row 5 gives 1000002. With
      // no separator (delayedIndex -1), no selection gives 1000000 and row 2 gives 3.
      if (selIndex < delayedIndex || (delayedIndex < 0 && selIndex >= 0)) {
        selIndex++;
      } else {
        if (selIndex == delayedIndex) {
          selIndex = 1000000;
        } else {
          selIndex = 1000000 + (selIndex - delayedIndex);
        }
      }

      // Triggers take consecutive numbers from the mapped slot, so their order in the array is
      // kept, for example 3, 4, 5 for three triggers dropped at row 2.
      for (int i = 0; i < triggers.length; i++) {
        typeTriggerAdmin.addTrigger(
            this, typeName, statusName, eventName, triggerState, (String) triggers[i], selIndex + i);
      }
    }

    addPopup.setVisible(false);

    // Reloads the trigger list from the admin so the new rows and renumbered sequences show.
    triggerListModel.setSelection(
        typeName, statusName, eventName, triggerState);

    // In state 2, puts the selection on the row just above the separator rather than leaving it
    // elsewhere.
    if (triggerState == 2 && getDelayedIndex() >= 0) {
      triggerList.setSelectedIndex(getDelayedIndex() - 1);
    }
  }

  // Finds the index of the delayed trigger type separator
  private int getDelayedIndex() {
    // The list is kept sorted by sequence order, so this first match is the boundary between
    // normal and delayed triggers.
    for (int x = 0; x < triggerListModel.getSize(); x++) {
      String name =
          ( (TriggerDef) triggerListModel.getElementAt(x)).getName();
      if (name.equals(TypeTriggerAdmin.SEPARATOR_DELAYED)) {
        return x;
      }
    }
    return -1;
  }

  // Removes a type and refreshes the GUI
  private void removeType(String typeName) {
    // Only reacts if the removed type is the one shown; other types do not affect this panel.
    if (this.typeName != null &&
        this.typeName.equals(typeName)) {
      setType(null);
    }
  }

  // Renames the current type
  private void renameType(String typeName, String newName) {
    if (this.typeName != null &&
        this.typeName.equals(typeName)) {
      this.typeName = newName;
    }
  }

  public void setType(String typeName) {
    // Clearing both selections first fires the selection listeners, which reset statusName,
    // eventName and triggerState before the models reload for the new type.
    Log.log("TypeTriggerPanel", 10, "before setType typeName: " + this.typeName);
    this.typeName = typeName;
    statusList.clearSelection();
    eventList.clearSelection();
    // A null type empties the status and event lists, and therefore the trigger list as well.
    statusListModel.setType(typeName);
    eventListModel.setType(typeName);
    triggerListModel.setSelection(typeName, statusName, eventName, triggerState);
    refresh();
    Log.log("TypeTriggerPanel", 10, "after setType typeName: " + this.typeName);
  }

  public boolean hasData(String typeName) {
    // The panel has content for a type only when the controller holds a status definition for it.
    return controller.hasStatusDefinition(typeName);
  }

  // Updates GUI after a status selection
  private void selectStatus() {

    Log.log("TypeTriggerPanel", 10, "Select status typeName: "+typeName+
        " , number of statuses: "+getEachStateStatusSize()+
        " , selected index: "+statusList.getSelectedIndex());

    // A label row can't be selected (see StatusListSelectionModel), so the value is a status name,
    // or null when nothing is selected.
    statusName = (String)statusList.getSelectedValue();
    int statuses = getEachStateStatusSize();
    // Integer division picks the block. With 3 statuses each block is 4 rows, so row 9 gives state
    // 2 and row 1 gives state 0. No selection (-1) also gives 0.
    triggerState = statuses > 0 ? (int)Math.floor((statusList.getSelectedIndex()/statuses)) : 0;
    // The event list is repainted so its bold marks match the new status and state.
    eventListModel.setStatus(statusName);
    triggerListModel.setSelection(
        typeName, statusName, eventName, triggerState);

    Log.log("TypeTriggerPanel", 10, "Select status Trigger state: : "+triggerState);
    refresh();
    statusBar.setStatus();
  }

  // Updates GUI after an event selection
  private void selectEvent() {
    int index = eventList.getSelectedIndex();
    // Event rows map one to one to the controller's event name array; no selection gives null,
    // which empties the trigger list.
    eventName = index >= 0 ? controller.getTriggerEventNameArray()[index] :
                null;
    triggerListModel.setSelection(
        typeName, statusName, eventName, triggerState);

    Log.log("TypeTriggerPanel", 10, "Select Event index: "+index+" , event name: "+
        eventName+" ,Trigger state: : "+triggerState);

    refresh();
    statusBar.setStatus();
  }

  // Refreshes state of GUI
  public void refresh() {
    // Add needs a type that has a status definition. Remove also needs a selected trigger row that
    // is not the delayed separator.
    boolean enabled =
        typeName != null &&
        controller.hasStatusDefinition(typeName);

    btnAdd.setEnabled(enabled);

    btnRemove.setEnabled(
        enabled &&
        triggerList.getSelectedValue() != null &&
        triggerList.getSelectedIndex() != getDelayedIndex());
  }

  // Opens the popup for adding triggers
  private void addTrigger() {

    if (typeName != null &&
        statusName != null &&
        eventName != null) {

      // Saved before the popup opens; addTriggers turns this row into the sequence number the new
      // triggers take.
      addIndex = triggerList.getSelectedIndex();

      addPopupList.clearSelection();
      // A fresh sorted model on each opening picks up the current trigger sequences, since
      // AddPopupListModel fires no change events. The popup is shown at the top-left corner of the
      // Add button.
      addPopupList.setModel(
          new RavaSortedListModel(new AddPopupListModel()));
      addPopup.show(btnAdd, 0, 0);
      refresh();
      statusBar.setStatus();
    }
  }

  // Removes a trigger from a type
  private void removeTrigger() {

    if (typeName != null &&
        statusName != null &&
        eventName != null) {

      int index = triggerList.getSelectedIndex();
      if (index == -1) {
        return;
      }
      // The separator is fixed structure and is refused here with a status message, as well as
      // being blocked by refresh.
      if (index == getDelayedIndex()) {
        statusBar.setStatus(
            2,
            "AdmMsg_CannotRemoveSeparator");
        return;
      }

      String triggerName =
          ( (TriggerDef) triggerList.getSelectedValue()).getName();

      // On failure the status bar shows a message and the buttons are not refreshed.
      if (!typeTriggerAdmin.removeTrigger(
          this, typeName, statusName, eventName, triggerState, triggerName)) {
        statusBar.setStatus(
            3,
            "AdmMsg_FailedToRemoveTrigger");
        return;
      }

      // The list itself is reloaded by the trigger list model's admin listener; this only updates
      // button state.
      refresh();
      statusBar.setStatus();
    }
  }

  // Filters out state separator selections in the status list
  private class StatusListSelectionModel
      extends DefaultListSelectionModel {

    /**
     * Rows where row % (statuses + 1) == 0 are state labels. A non-label row is selected as is. On
     * a label row the selection moves forward to the next status if the anchor lies above,
     * otherwise back to the previous one. With 2 statuses (blocks of 3), going down from row 1
     * onto label row 3 selects row 4, and going up from row 4 selects row 2.
     */
    public void setSelectionInterval(int start, int end) {
      int statuses = getEachStateStatusSize();
      int x;
      if (start % statuses != 0) {
        super.setSelectionInterval(start, start);
      } else if (getAnchorSelectionIndex() < start) {
        for (x = start; x < statusList.getModel().getSize(); x++) {
          if (x % statuses != 0) {
            super.setSelectionInterval(x, x);
            return;
          }
        }
      } else {
        // Searching back from label row 0 finds no status row, so the selection stays as it was.
        for (x = start; x >= 0; x--) {
          if (x % statuses != 0) {
            super.setSelectionInterval(x, x);
            return;
          }
        }
      }
    }
  }

  // Number of rows per trigger state: the state label plus its statuses
  private int getEachStateStatusSize() {
    // Example: 3 statuses give blocks of 4 rows. Returns 0 when no type is set, and callers use
    // the result as a divisor.
    int EACH_STATE_COUNT = 1;
    if(typeName == null){ return 0; }
    return controller.getNumberOfStatuses(typeName)+EACH_STATE_COUNT;
  }

  private class StatusListModel
      implements ListModel {

    private String typeName;
    private Vector listeners = new Vector();
    /**
     * Row count last announced to listeners; refreshType removes exactly this many rows even after
     * the controller's status count has changed.
     */
    private int lastSize;

    public StatusListModel() {
      controller.addStatusAdminListener(
          new StatusAdminListener() {
            // Fires one insertion per state block, at row block * (statuses + 1) + 1 + index. With
            // blocks of 4 and index 1 that gives rows 2, 6 and 10, in ascending order.
            public void statusAdded(StatusAdminEvent event) {
              if (event.getTypeName().equals(typeName)) {
                int index = controller.getStatusIndex(
                            typeName,
                            event.getStatusName());
                int each = getEachStateStatusSize();
                for (int b = 0; b < TypeTriggerAdmin.STATE_LABELS.length; b++) {
                  int row = b * each + 1 + index;
                  fireIntervalAddedEvent(
                      new ListDataEvent(
                      event.getSource(),
                      ListDataEvent.INTERVAL_ADDED,
                      row, row));
                }
                lastSize = getSize();
              }
            }

            public void statusRemoved(StatusAdminEvent event) {
              if (event.getTypeName().equals(typeName)) {
                // A removal reloads the whole list rather than working out one row per block.
                refreshType(typeName);
              }
            }

            public void statusChanged(StatusAdminEvent event) {
              if (event.getTypeName().equals(typeName)) {
                int index = controller.getStatusIndex(
                            typeName,
                            event.getNewName());
                fireContentsChangedEvent(
                    new ListDataEvent(
                    event.getSource(),
                    ListDataEvent.CONTENTS_CHANGED,
                    index, index));
              }
            }

            public void typeChanged(StatusAdminEvent event) {}
          });

      controller.addTypeAdminListener(
          new TypeAdminListener() {
            public void typeAdded(TypeAdminEvent event) {}

            public void typeRemoved(TypeAdminEvent event) {
              if (event.getTypeName().equals(typeName)) {
                // Calls this model's own setType, so the list empties when the shown type is
                // deleted.
                setType(null);
              }
            }

            public void typeChanged(TypeAdminEvent event) {if (event.getTypeName().equals(typeName)) {
              // Only the stored name changes; no list event is fired.
              typeName = event.getNewName();
            }}
          });
    }

    public void setType(String typeName) {
      this.typeName = typeName;
      refreshType(typeName);
    }

    private void refreshType(String typeName) {
Log.log("TypeTriggersPanel", 10, "before refreshType typeName : "+this.typeName);
      // Announces removal of every old row, then insertion of every new one, so listeners rebuild
      // from scratch.
      if (lastSize > 0) {
        ListDataEvent event = new ListDataEvent(
            this, ListDataEvent.INTERVAL_REMOVED, 0, lastSize - 1);

        fireIntervalRemovedEvent(event);
      }

      lastSize = getSize();
      if (getSize() > 0) {
        ListDataEvent event = new ListDataEvent(
            this, ListDataEvent.INTERVAL_ADDED, 0, getSize() - 1);
        fireIntervalAddedEvent(event);
      }
Log.log("TypeTriggersPanel", 10, "after refreshType typeName : "+this.typeName);
    }

    public int getSize() {
      final int STATE_LABELS_LENGTH = TypeTriggerAdmin.STATE_LABELS.length;
      if (typeName == null) {
        return 0;
      }
      // One block per state label, each holding the label plus every status. For example, 3
      // statuses and 2 labels give 2 * 3 + 2 = 8 rows.
      return controller.getNumberOfStatuses(typeName)* STATE_LABELS_LENGTH + STATE_LABELS_LENGTH;
    }

    public Object getElementAt(int index) {
      Log.log("TypeTriggersPanel", 10, "index: "+index+" , EachStateStatusSize: "+getEachStateStatusSize()+
          " , modulus; "+(index % getEachStateStatusSize())+" , number of Statuses: "+
          getSize()+" , type name: "+typeName);

      // With blocks of 4 rows, row 0 is label 0, row 4 is label 1, and row 6 is status (6 % 4) - 1
      // = 1.
      if(index % getEachStateStatusSize() == 0){
          return TypeTriggerAdmin.STATE_LABELS[Math.round(index/getEachStateStatusSize())];
      }else{
          return controller.getStatusName(typeName, (index%getEachStateStatusSize())-1);
      }
    }

    public void addListDataListener(ListDataListener listener) {
      listeners.add(listener);
    }

    public void removeListDataListener(ListDataListener listener) {
      listeners.remove(listener);
    }

    private void fireIntervalAddedEvent(ListDataEvent event) {
      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener listener = (ListDataListener) listeners.elementAt(i);
        listener.intervalAdded(event);
      }
    }

    private void fireIntervalRemovedEvent(ListDataEvent event) {
      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener listener = (ListDataListener) listeners.elementAt(i);
        listener.intervalRemoved(event);
      }
    }

    private void fireContentsChangedEvent(ListDataEvent event) {
      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener listener = (ListDataListener) listeners.elementAt(i);
        listener.contentsChanged(event);
      }
    }
  }

  private class StatusListCellRenderer
      implements ListCellRenderer {

    private DefaultListCellRenderer cr;

    public StatusListCellRenderer() {
      cr = new DefaultListCellRenderer();
    }

    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

      Log.log("TypeTriggersPanel", 10, "Cell renderer index: "+index);
      Component component = cr.getListCellRendererComponent(
                            list, value, index, isSelected, cellHasFocus);
      String statusName = (String) value;
     Font font = component.getFont();
      if (font != null) {
        // Re-enabled first, since the same component is reused for every row and label rows
        // disable it.
        component.setEnabled(true);

        // Same block arithmetic as selectStatus: row / (statuses + 1) gives the state.
        int triggerState = (int)Math.floor((index/getEachStateStatusSize()));

        // Bold marks a status that has triggers for any event in this row's state; the null event
        // argument is passed as the event.
        if (typeName != null &&
            controller.hasStatusDefinition(typeName) &&
            typeTriggerAdmin.hasTrigger(typeName, statusName,null,triggerState)) {
          component.setFont(font.deriveFont(font.getStyle() |
                                            java.awt.Font.BOLD));
          Log.log("TypeTriggersPanel", 10, "Bold Cell renderer index: "+index+" , state: "+triggerState+" , status name: "+
              statusName);
        } else if(index % getEachStateStatusSize() == 0) {
          component.setEnabled(false);
          component.setFont(font.deriveFont(font.getStyle() |
                                            java.awt.Font.BOLD));
          Log.log("TypeTriggersPanel", 10, "Bold and grey Cell renderer index: "+index+" , state: "+triggerState+" , status name: "+
              statusName);
        } else {
          component.setFont(font.deriveFont(font.getStyle() &
                            ~java.awt.Font.BOLD));
          Log.log("TypeTriggersPanel", 10, "Simple Cell renderer index: "+index+" , state: "+triggerState+" , status name: "+
              statusName);
        }
      }
      return component;
    }
  }

  private class EventListModel
      implements ListModel {

    boolean show;
    Vector listeners = new Vector();

    public int getSize() {
      // The event list is empty until a type is set, then shows every trigger event from the
      // controller.
      return show ? controller.getTriggerEventNameArray().length : 0;
    }

    public Object getElementAt(int index) {
          int eventNo = index;
          return controller.getTriggerEventNameArray()[eventNo];
    }

    public void setType(String typeName) {
      // The first time a type is set, the rows are announced as inserted; after that a type change
      // only repaints them. Setting null removes them, using the size taken before show is
      // cleared. For example, 5 events give removal of rows 0 to 4.
      if (typeName != null) {
        if (show) {
          contentsChangedEvent(0, getSize() - 1);
        } else {
          show = true;
          int size = getSize();
          intervalAddedEvent(0, size - 1);
        }
      } else {
        if (!show) {
          return;
        }
        int size = getSize();
        show = false;
        intervalRemovedEvent(0, size - 1);
      }
    }

    public void setStatus(String statusName) {
      // No data changes with the status; this only makes the renderer recompute the bold marks.
      contentsChangedEvent(0, getSize() - 1);
    }

    public void addListDataListener(ListDataListener listener) {
      listeners.add(listener);
    }

    public void removeListDataListener(ListDataListener listener) {
      listeners.remove(listener);
    }

    private void intervalAddedEvent(int index0, int index1) {
      ListDataEvent event = new ListDataEvent(
          this, ListDataEvent.INTERVAL_ADDED, index0, index1);
      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener listener = (ListDataListener) listeners.elementAt(i);
        listener.intervalAdded(event);
      }
    }

    private void intervalRemovedEvent(int index0, int index1) {
      ListDataEvent event = new ListDataEvent(
          this, ListDataEvent.INTERVAL_REMOVED, index0, index1);
      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener listener = (ListDataListener) listeners.elementAt(i);
        listener.intervalRemoved(event);
      }
    }

    private void contentsChangedEvent(int index0, int index1) {
      ListDataEvent event = new ListDataEvent(
          this, ListDataEvent.CONTENTS_CHANGED, index0, index1);
      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener listener = (ListDataListener) listeners.elementAt(i);
        listener.contentsChanged(event);
      }
    }
  }

  private class EventListCellRenderer
      implements ListCellRenderer {

    private DefaultListCellRenderer cr;

    public EventListCellRenderer() {
      cr = new DefaultListCellRenderer();
    }

    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

      Component component = cr.getListCellRendererComponent(
                            list, value, index, isSelected, cellHasFocus);

      int eventNo = index;
      String eventName = controller.getTriggerEventNameArray()[eventNo];

      Font font = component.getFont();
      if (font != null) {
        // Bold when the current type, status and state have triggers for this event.
        if (typeName != null &&
            statusName != null &&
            controller.hasStatusDefinition(typeName) &&
            typeTriggerAdmin.hasTrigger(
            typeName, statusName, eventName, triggerState)) {
          component.setFont(font.deriveFont(font.getStyle() |
                                            java.awt.Font.BOLD));
        } else {
          component.setFont(font.deriveFont(font.getStyle() &
                            ~java.awt.Font.BOLD));
        }
      }
      return component;
    }
  }

  private class TriggerListModel
      implements ListModel {

    Vector triggers = new Vector();
    Vector listeners = new Vector();

    public TriggerListModel() {
      typeTriggerAdmin.addTypeTriggerAdminListener(
          new TypeTriggerAdminListener() {
            public void typeTriggerAdded(TypeTriggerAdminEvent event) {
              // Any trigger added or removed anywhere reloads the list for the panel's current
              // selection.
              handleTypeTriggerAdminEvent(event);
            }

            public void typeTriggerRemoved(TypeTriggerAdminEvent event) {
              handleTypeTriggerAdminEvent(event);
            }
          });
    }

    public void setSelection(
        String typeName,
        String statusName,
        String eventName,
        int triggerState) {
      // Announces removal of all old rows before loading, so listeners never see stale indexes.
      if (getSize() > 0) {
        int items = getSize();
        triggers.removeAllElements();
        fireListDataEvent(new ListDataEvent
                          (this, ListDataEvent.INTERVAL_REMOVED,
                           0, items - 1));
      }

      if (typeName != null &&
          statusName != null &&
          eventName != null) {
        TriggerDef[] test = typeTriggerAdmin.getTriggerList(
            typeName, statusName, eventName, triggerState);
        for (int j = 0; j < test.length; j++) {
          triggers.add(test[j]);
        }
      }

      // Sorted by the stored sequence order and then renumbered, so the positions shown match the
      // numbers addTriggers calculates.
      Object[] ta = triggers.toArray();
      java.util.Arrays.sort(ta, triggerDefComp);
      triggers.clear();
      for (int i = 0; i < ta.length; i++) {
        triggers.add(ta[i]);
      }
      updateTriggerSequenceNumbers();

      if (getSize() > 0) {
        int items = getSize();
        fireListDataEvent(new ListDataEvent
                          (this, ListDataEvent.INTERVAL_ADDED, 0,
                           items - 1));
      }
    }

    /**
     * Reads the outer panel's fields, not arguments, so it always reloads the selection that is on
     * screen.
     */
    private void handleTypeTriggerAdminEvent(TypeTriggerAdminEvent event) {
      setSelection(
          typeName, statusName, eventName, triggerState);
    }

    public int getSize() {
      return triggers.size();
    }

    public Object getElementAt(int index) {
      return triggers.elementAt(index);
    }

    public void addListDataListener(ListDataListener listener) {
      listeners.add(listener);
    }

    public void removeListDataListener(ListDataListener listener) {
      listeners.remove(listener);
    }

    /**
     * Only insertions and removals are passed on; other event types reach no listener.
     */
    private void fireListDataEvent(ListDataEvent event) {
      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener listener = (ListDataListener) listeners.elementAt(i);
        switch (event.getType()) {
          case ListDataEvent.INTERVAL_ADDED:
            listener.intervalAdded(event);
            break;

          case ListDataEvent.INTERVAL_REMOVED:
            listener.intervalRemoved(event);
            break;
        }
      }
    }

    /**
     * Renumbers the loaded TriggerDefs in place. Rows before the separator get row + 1, rows after
     * it get 1000001, 1000002 and so on, and the separator keeps its own number. For example, [A,
     * B, SEP, C, D] gives A=1, B=2, C=1000001, D=1000002.
     */
    private void updateTriggerSequenceNumbers() {
      boolean delayedFound = false;
      int afterDelayed = 1;
      TriggerDef td;
      for (int x = 0; x < triggers.size(); x++) {
        td = (TriggerDef)triggers.get(x);
        if (td.getName().equals(TypeTriggerAdmin.SEPARATOR_DELAYED)) {
          delayedFound = true;
        } else if(!delayedFound){
          td.setSequenceOrder(x + 1);
        } else{
          td.setSequenceOrder((1000000 + afterDelayed++));
        }
      }
    }
  }

  /**
   * Read-only view of the controller's trigger sequences; it is rebuilt each time the popup opens,
   * so it registers no listeners.
   */
  private class AddPopupListModel
      implements ListModel {

    public int getSize() {
      return controller.getNumberOfTriggerSequences();
    }

    public Object getElementAt(int index) {
      return controller.getTriggerSequenceName(index);
    }

    public void addListDataListener(ListDataListener l) {}

    public void removeListDataListener(ListDataListener l) {}
  }

  /**
   * Sends all three document change callbacks to a single update method.
   */
  private abstract class TextFieldListener
      implements DocumentListener {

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

  private class TriggerDefComparator
      implements Comparator {
    /**
     * Nulls sort first, then ascending sequence order, so a separator at 1000000 sorts after the
     * rows numbered from 1 and before those at 1000000 plus an offset.
     */
    public int compare(Object o1, Object o2) {
      if (o1 == null && o2 == null) {
        return 0;
      }
      if (o1 == null) {
        return -1;
      }
      if (o2 == null) {
        return 1;
      }
      TriggerDef td1 = (TriggerDef) o1;
      TriggerDef td2 = (TriggerDef) o2;
      return td1.getSequenceOrder() - td2.getSequenceOrder();
    }
  }

  private class TriggerListCellRenderer
      extends DefaultListCellRenderer {

    Component ret;

    /**
     * The row whose text equals the separator name is drawn bold and disabled. Every other row is
     * reset to plain and enabled, because the same component draws every row.
     */
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
      ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value != null) {
        String s = value.toString();
        if (s.equals(TypeTriggerAdmin.SEPARATOR_DELAYED)) {
          ret.setFont(ret.getFont().deriveFont(Font.BOLD));
          ret.setEnabled(false);
        } else {
          ret.setFont(ret.getFont().deriveFont(Font.PLAIN));
          ret.setEnabled(true);
        }
      } else {
        ret.setFont(ret.getFont().deriveFont(Font.PLAIN));
        ret.setEnabled(true);
      }
      return ret;
    }
  }

  /**
   * Prints a tagged line to standard output only while DMSConstants.debug is on.
   */
  private void log(String str) {
    if (DMSConstants.debug) {
      System.out.println("[TypeTriggersPanel] " + str);
    }
  }
}
