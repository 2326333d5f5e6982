/*
 * Shows and edits, for one client at a time, the formats assigned to that client, with columns for
 * the format name and its editor, viewer, plotter, view converter and plot converter. The inner
 * table model reads every cell live from clientFormatAdmin. Edits do not go through the model: the
 * combo boxes and text fields behind the cell editors write straight to clientFormatAdmin for the
 * selected row's format. Adding and removing also go through clientFormatAdmin, after which the
 * panel fires insert or delete events by hand to the listeners kept in one shared vector. Until
 * setClient supplies a client, every action returns early.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.ClientFormatAdmin;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaMenuItem;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.gui.RavaSortedTableModel;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ClientFormatsPanel extends JPanel {

  private AdminController              controller;
  private StatusBarInterface           statusBar;

  private ClientFormatAdmin            clientFormatAdmin;

  /**
   * One editor per editable column. The click count set below means each starts only on a double
   * click, so a single click just selects the row. The editors are attached to their columns in
   * refresh, not here.
   */
  private DefaultCellEditor            editorEditor;
  private DefaultCellEditor            viewerEditor;
  private DefaultCellEditor            plotterEditor;
  private DefaultCellEditor            viewConvEditor;
  private DefaultCellEditor            plotConvEditor;

  private JTable                       clientFormatTable;
  private ClientFormatTableModel       clientFormatTableModel;
  /**
   * Shared by every ClientFormatTableModel this panel creates: addTableModelListener stores
   * listeners here, and addClientFormat and removeClientFormat fire their events to whatever it
   * holds.
   */
  private Vector                       clientFormatTableModelListeners;

  /**
   * Client whose formats are shown. It is null until setClient runs, and while it is null the
   * table has no rows, the combo boxes are empty, and add, remove and the setters do nothing.
   */
  private String                       clntName;

  private JComboBox                    cbEditor, cbViewer, cbPlotter;
  private JTextField                   tfViewConv, tfPlotConv;

  private JList                        formatList;
  /**
   * Popup opened from the add button, holding the list of all format names and a close item.
   */
  private JPopupMenu                   addPopup;

  /**
   * True while setClient switches clients. The combo and text-field listeners skip writing while
   * it is set, so component changes made during the switch are not stored against any client.
   */
  private boolean                      inSelect;

  public ClientFormatsPanel(AdminController controller,
                            StatusBarInterface statusBar)
  {
    
    // Delegates with border set to true, giving the panel a titled border.
    this(controller, statusBar, true);
  }
  
  public ClientFormatsPanel(AdminController controller,
            StatusBarInterface statusBar, boolean border)
  {
    this.controller = controller;
    this.statusBar = statusBar;

    this.clientFormatAdmin = controller.getClientFormatAdmin();

    clientFormatTableModel = new ClientFormatTableModel();
    clientFormatTableModelListeners = new Vector();

    cbEditor = new JComboBox(new EditorComboBoxModel());
    cbViewer = new JComboBox(new ViewerComboBoxModel());
    cbPlotter = new JComboBox(new PlotterComboBoxModel());

    tfViewConv = new JTextField();
    tfPlotConv = new JTextField();

    editorEditor = new DefaultCellEditor(cbEditor);
    editorEditor.setClickCountToStart(2);
    viewerEditor = new DefaultCellEditor(cbViewer);
    viewerEditor.setClickCountToStart(2);
    plotterEditor = new DefaultCellEditor(cbPlotter);
    plotterEditor.setClickCountToStart(2);
    viewConvEditor = new DefaultCellEditor(tfViewConv);
    viewConvEditor.setClickCountToStart(2);
    plotConvEditor = new DefaultCellEditor(tfPlotConv);
    plotConvEditor.setClickCountToStart(2);

    // Row numbers read from the table belong to the RavaSortedTableModel wrapper. Events sent to
    // the inner model's listeners therefore use the index from clientFormatAdmin.getIndexOf
    // instead.
    clientFormatTable = new JTable(
        new RavaSortedTableModel(clientFormatTableModel, 0));
    clientFormatTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane scrollPane = new JScrollPane(clientFormatTable);

    RavaButton addButton = new RavaButton("AdmBtn_Add");
    RavaButton removeButton = new RavaButton("AdmBtn_Remove");

    JPanel buttonSubPanel = new JPanel();
    buttonSubPanel.setLayout(new GridLayout());
    buttonSubPanel.add(addButton);
    buttonSubPanel.add(removeButton);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonSubPanel, BorderLayout.EAST);

    JPanel subPanel = new JPanel();
    subPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
    subPanel.setLayout(new BorderLayout());
    subPanel.add(scrollPane, BorderLayout.CENTER);
    subPanel.add(buttonPanel, BorderLayout.SOUTH);

    // When border is false the titled border is replaced by a plain 5-pixel gap at the top.
    if(border)
      this.setBorder(new RavaTitleBorder("AdmClF_LblFormats"));
    else
      this.setBorder(new EmptyBorder(5, 0, 0, 0));
    setLayout(new GridLayout());
    add(subPanel);

    formatList = new JList();
    formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    addPopup = new JPopupMenu();
    addPopup.add(new JScrollPane(formatList));
    addPopup.add(new RavaMenuItem("AdmBtn_Close"));

    addButton.addMouseListener(new MouseAdapter()
    {
      // Each press installs a new list model, so the list shows the controller's current format
      // names. FormatListModel never notifies listeners, so replacing it is how the list is
      // refreshed. Nothing opens without a client.
      public void mousePressed(MouseEvent e) {
        if(clntName == null)
          return;

        formatList.clearSelection();
        formatList.setModel(new RavaSortedListModel(new FormatListModel()));
        addPopup.show(e.getComponent(), e.getX(), e.getY());
      }
    });

    formatList.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e) {
        if(e.getClickCount() == 2)
          addClientFormat();
      }
    });

    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        removeClientFormat();
      }
    });

    // Choosing an item in the editor combo stores it at once for the selected row, because the
    // model's setValueAt keeps nothing.
    cbEditor.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        if(!inSelect)
          setEditCmd();
      }
    });

    cbViewer.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        if(!inSelect)
          setViewCmd();
      }
    });

    cbPlotter.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        if(!inSelect)
          setPlotCmd();
      }
    });

    // Every document change, keystroke by keystroke, is written as the view converter of the
    // selected row.
    tfViewConv.getDocument().addDocumentListener(new TextFieldListener()
    {
      public void update(DocumentEvent e) {
        if(!inSelect)
          setViewConv();
      }
    });

    tfPlotConv.getDocument().addDocumentListener(new TextFieldListener()
    {
      public void update(DocumentEvent e) {
        if(!inSelect)
          setPlotConv();
      }
    });

  }

  /***************************************************************************/
  /*                          Public methods                                 */
  /***************************************************************************/

  public void setClient(String clntName) {
    // Set first so that listeners triggered while the table is cleared and rebuilt do not write.
    // Clearing the selection also leaves any setter that does run with row -1.
    inSelect = true;
    clientFormatTable.clearSelection();
    this.clntName = clntName;

    refresh();
    inSelect = false;
  }

  public void addClientFormat() {
    // Needs both a client and a selected entry in the popup list; a double click that leaves
    // nothing selected does nothing.
    if(clntName == null || formatList.getSelectedValue() == null)
      return;

    addClientFormat(formatList.getSelectedValue().toString());
  }

  public void addClientFormat(String formatName) {
    if(clntName == null)
      return;

    // On failure the table stays unchanged and the status bar gets 3 plus a message key chosen by
    // getLastError: FORMAT_EXISTS reports a duplicate, and every other code reports the generic
    // failure.
    if(!clientFormatAdmin.createClientFormat(this, clntName, formatName)) {
      switch(clientFormatAdmin.getLastError()) {
        case ClientFormatAdmin.FORMAT_EXISTS :
          statusBar.setStatus(3,
                                    "AdmMsg_ClientFormatAlreadyExists");
          break;
        default :
          statusBar.setStatus(3,
                                    "AdmMsg_FailedToCreateClientFormat");
      }
      return;
    }

    // The index is looked up after creation, so it is the new entry's position in
    // clientFormatAdmin's ordering. Listeners get an INSERT for that single row; for example, a
    // format landing at index 2 produces an event covering rows 2 to 2.
    int row = clientFormatAdmin.getIndexOf(clntName, formatName);
    TableModelEvent event = new TableModelEvent(clientFormatTableModel,
                                                row, row, TableModelEvent.ALL_COLUMNS,
                                                TableModelEvent.INSERT);
    for(int i = 0; i < clientFormatTableModelListeners.size(); i++) {
      TableModelListener listener = (TableModelListener)clientFormatTableModelListeners.elementAt(i);
      listener.tableChanged(event);
    }

    statusBar.setStatus();
  }

  public void removeClientFormat() {
    // This is the selected view row; nothing happens when no row is selected.
    int row = clientFormatTable.getSelectedRow();
    if(row == -1)
      return;

    // Column 0 holds the format name, which is the key clientFormatAdmin uses.
    String formatName = clientFormatTable.getValueAt(row, 0).toString();
    // The model index must be taken before deleting, because afterwards getIndexOf can no longer
    // find the entry. This index, not the view row, goes into the DELETE event.
    row = clientFormatAdmin.getIndexOf(clntName, formatName);
    // If the delete fails, no event is fired and the table keeps showing the entry.
    if(!clientFormatAdmin.deleteClientFormat(this, clntName, formatName)) {
      statusBar.setStatus(3,
                                "AdmMsg_FailedToDeleteClientFormat");
      return;
    }

    TableModelEvent event = new TableModelEvent(clientFormatTableModel,
                                                row, row, TableModelEvent.ALL_COLUMNS,
                                                TableModelEvent.DELETE);
    for(int i = 0; i < clientFormatTableModelListeners.size(); i++) {
      TableModelListener listener = (TableModelListener)clientFormatTableModelListeners.elementAt(i);
      listener.tableChanged(event);
    }

    statusBar.setStatus();
  }

  /***************************************************************************/
  /*                          Private methods                                */
  /***************************************************************************/

  private void setEditCmd() {
    // Reads the format from column 0 of the selected view row and stores the combo's current item
    // as that format's edit command. String concatenation turns the item into a String.
    int row = clientFormatTable.getSelectedRow();
    if(clntName == null || row == -1)
      return;

    String formatName = clientFormatTable.getValueAt(row, 0).toString();
    String editCmd = cbEditor.getSelectedItem() + "";
    clientFormatAdmin.setEditCmd(this, clntName, formatName, editCmd);

    statusBar.setStatus();
  }

  /**
   * Same steps as setEditCmd, using cbViewer and the view command.
   */
  private void setViewCmd() {
    int row = clientFormatTable.getSelectedRow();
    if(clntName == null || row == -1)
      return;

    String formatName = clientFormatTable.getValueAt(row, 0).toString();
    String viewCmd = cbViewer.getSelectedItem() + "";
    clientFormatAdmin.setViewCmd(this, clntName, formatName, viewCmd);

    statusBar.setStatus();
  }

  /**
   * Same steps as setEditCmd, using cbPlotter and the plot command.
   */
  private void setPlotCmd() {
    int row = clientFormatTable.getSelectedRow();
    if(clntName == null || row == -1)
      return;

    String formatName = clientFormatTable.getValueAt(row, 0).toString();
    String plotCmd = cbPlotter.getSelectedItem() + "";
    clientFormatAdmin.setPlotCmd(this, clntName, formatName, plotCmd);

    statusBar.setStatus();
  }

  /**
   * Stores the field's whole current text. Because it runs on every document change, the stored
   * value follows the text as it is typed.
   */
  private void setViewConv() {
    int row = clientFormatTable.getSelectedRow();
    if(clntName == null || row == -1)
      return;

    String formatName = clientFormatTable.getValueAt(row, 0).toString();
    String viewConv = tfViewConv.getText();
    clientFormatAdmin.setViewConv(this, clntName, formatName, viewConv);

    statusBar.setStatus();
  }

  private void setPlotConv() {
    int row = clientFormatTable.getSelectedRow();
    if(clntName == null || row == -1)
      return;

    String formatName = clientFormatTable.getValueAt(row, 0).toString();
    String plotConv = tfPlotConv.getText();
    clientFormatAdmin.setPlotConv(this, clntName, formatName, plotConv);

    statusBar.setStatus();
  }

  /**
   * Builds a fresh model for the current clntName and wraps it again. The listener vector is
   * emptied first because every model shares it; otherwise the replaced wrapper's listeners would
   * still receive insert and delete events.
   */
  public void refresh() {
    clientFormatTableModelListeners.clear();
    clientFormatTableModel = new ClientFormatTableModel(clntName);
    clientFormatTable.setModel(new RavaSortedTableModel(clientFormatTableModel,
      0));

    // setModel rebuilds the table's columns from the new model, which drops the cell editors, so
    // they are attached again on every refresh. Columns 1 to 5 are editor, viewer, plotter, view
    // converter and plot converter.
    clientFormatTable.getColumnModel().getColumn(1).setCellEditor(editorEditor);
    clientFormatTable.getColumnModel().getColumn(2).setCellEditor(viewerEditor);
    clientFormatTable.getColumnModel().getColumn(3).setCellEditor(plotterEditor);
    clientFormatTable.getColumnModel().getColumn(4).setCellEditor(viewConvEditor);
    clientFormatTable.getColumnModel().getColumn(5).setCellEditor(plotConvEditor);
  }

  /***************************************************************************/
  /*                           Inner classes                                 */
  /***************************************************************************/

  private class ClientFormatTableModel implements TableModel {
    
    /**
     * A null client gives a table with no rows. The value is fixed per instance, since refresh
     * replaces the whole model when the client changes.
     */
    private String clntName;
    
    public ClientFormatTableModel() {
      this(null);
    }
    
    public ClientFormatTableModel(String clntName) {
      this.clntName = clntName;
    }

    public int getColumnCount() {
      return 6;
    }

    public int getRowCount() {
      return clntName == null ? 0 :
        clientFormatAdmin.getNumberOfClientFormats(clntName);
    }

    public String getColumnName(int columnIndex) {
      switch(columnIndex) {
        case 0 :
          return Messages.get("AdmClF_LblFormat");
        case 1 :
          return Messages.get("AdmClF_LblEditor");
        case 2 :
          return Messages.get("AdmClF_LblViewer");
        case 3 :
          return Messages.get("AdmClF_LblPlotter");
        case 4 :
          return Messages.get("AdmClF_LblViewConverter");
        case 5 :
          return Messages.get("AdmClF_LblPlotConverter");
      }
      return null;
    }

    public Class getColumnClass(int columnIndex) {
      return String.class;
    }

    /**
     * Ignores the value. The editor components' listeners have already stored it through
     * clientFormatAdmin, and getValueAt reads it back from there.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      if(clntName == null)
        return null;
      
      // Rows follow clientFormatAdmin's numbering: the row index yields the format name, and the
      // other columns are looked up by that name.
      String formatName = clientFormatAdmin.getDescr(clntName, rowIndex);

      switch(columnIndex) {
        case 0 :
          return formatName;
        case 1 :
          return clientFormatAdmin.getEditCmd(clntName, formatName);
        case 2 :
          return clientFormatAdmin.getViewCmd(clntName, formatName);
        case 3 :
          return clientFormatAdmin.getPlotCmd(clntName, formatName);
        case 4 :
          return clientFormatAdmin.getViewConv(clntName, formatName);
        case 5 :
          return clientFormatAdmin.getPlotConv(clntName, formatName);
      }
      return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Only the format name is read-only; the other columns use the editors set in refresh.
      return columnIndex != 0;
    }

    /**
     * Listeners go into the panel's shared vector rather than this instance, so they stay there
     * until refresh clears it.
     */
    public void addTableModelListener(TableModelListener listener) {
      clientFormatTableModelListeners.add(listener);
    }

    public void removeTableModelListener(TableModelListener listener) {
      clientFormatTableModelListeners.remove(listener);
    }

  }

  /**
   * Reads the controller's format name array on every call and never notifies listeners.
   */
  private class FormatListModel implements ListModel {

    public int getSize() {
      return controller.getFormatNameArray().length;
    }

    public Object getElementAt(int index) {
      return controller.getFormatNameArray()[index];
    }

    public void addListDataListener(ListDataListener l) {
    }

    public void removeListDataListener(ListDataListener l) {
    }

  }

  /**
   * Keeps only the selected item and never notifies listeners. Subclasses supply the items from
   * the controller for the current clntName.
   */
  private abstract class CommandComboBoxModel implements ComboBoxModel {

    Object selected;

    public Object getSelectedItem() {
      return selected;
    }

    public void setSelectedItem(Object anItem) {
      selected = anItem;
    }

    public void addListDataListener(ListDataListener l) {
    }

    public void removeListDataListener(ListDataListener l) {
    }

  }

  private class EditorComboBoxModel extends CommandComboBoxModel {

    public int getSize() {
      // Zero without a client, so the combo shows no entries. The command array is fetched again
      // on each call rather than cached.
      return clntName == null ? 0 : 
        controller.getClientEditCommandArray(clntName).length;
    }

    public Object getElementAt(int index) {
      return controller.getClientEditCommandArray(clntName)[index];
    }

  }

  private class ViewerComboBoxModel extends CommandComboBoxModel {

    public int getSize() {
      return clntName == null ? 0 :
        controller.getClientViewCommandArray(clntName).length;
    }

    public Object getElementAt(int index) {
      return controller.getClientViewCommandArray(clntName)[index];
    }

  }

  private class PlotterComboBoxModel extends CommandComboBoxModel {

    public int getSize() {
      return clntName == null ? 0 :
        controller.getClientPlotCommandArray(clntName).length;
    }

    public Object getElementAt(int index) {
      return controller.getClientPlotCommandArray(clntName)[index];
    }

  }
  
  /**
   * Sends insert, remove and attribute changes to one update method, so a subclass reacts to any
   * change in the document.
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
  

}
