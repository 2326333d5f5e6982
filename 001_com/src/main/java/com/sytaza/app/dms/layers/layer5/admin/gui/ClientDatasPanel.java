/*
 * Shows and edits the named data entries of one client in a two-column Swing table (name and
 * value), reading and writing them through the ClientDataAdmin taken from the AdminController.
 * setClient picks the client and rebuilds the table model; an empty name selects the root entries,
 * and a null name shows an empty table and blocks adding. New entries come from the Add button's
 * popup (a free-text field or a fixed list of names) and go to addClientData. Remove works on the
 * selected row. Edits in the value column are written back on every change of the editor's text
 * field. The inner model keeps its listeners in the panel's shared vector, so add and remove fire
 * their own insert and delete events to those listeners once the admin call succeeds.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.ClientDataAdmin;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaMenuItem;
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

import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ClientDatasPanel extends JPanel
{
	/**
	 * Names offered in the Add popup when the current client is the root client, that is, when the
	 * client name is the empty string.
	 */
	private static final String[] rootDataNames = {"filserverip", "filserverport", "filserverlogin", "filserverpassword", "TmpDir", "WorkDir"};

	/**
	 * Names offered in the Add popup for any non-root client; any other name can still be typed
	 * into the popup's text field.
	 */
	private static final String[] dataNames = {"DefaultBookmark", "AllowedUsers", "Language", "LookAndFeel", "TmpDir", "WorkDir", "NtLogin", "BrowserCommand", "OdmaEnabled", "OdmaSocketNumber"};
	private AdminController controller;
	private StatusBarInterface statusBar;
	private ClientDataAdmin clientDataAdmin;
	private DefaultCellEditor nameEditor;
	private DefaultCellEditor valueEditor;
	private JTable clientDataTable;
	private ClientDataTableModel clientDataTableModel;
	/**
	 * Listeners registered through the inner model's addTableModelListener, shared by whichever
	 * model is current; refresh empties it before a new model is built.
	 */
	private Vector clientDataTableModelListeners;
	/**
	 * Current client: null means none selected, and the empty string means the root client.
	 */
	private String clntName;
	private JTextField tfDataValue;
	private JPopupMenu addPopup;
	private JPopupMenu addPopupRoot;
	/**
	 * Set while setClient runs, so that text changes in the value editor during a client switch
	 * are not written back as values.
	 */
	private boolean inSelect;

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public ClientDatasPanel(AdminController controller, StatusBarInterface statusBar)
	{
		// Uses the titled border.
		this(controller, statusBar, true);
	}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public ClientDatasPanel(AdminController controller, StatusBarInterface statusBar, boolean border)
	{
//- Init ------------------------------------------------------------

		// General initializations
		this.controller = controller;
		this.statusBar = statusBar;
		// Taken once here, so this panel keeps using the same admin object even if the controller
		// later hands out another.
		clientDataAdmin = controller.getClientDataAdmin();
		// Starts with a model for no client, so the table shows zero rows until setClient is
		// called.
		clientDataTableModel = new ClientDataTableModel();
		clientDataTableModelListeners = new Vector();

		// Action listeners initializations
		ActionListener textFieldListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The text field's parent is the popup it was added to, so the cast hides
				// whichever of the two popups held it before the typed name is added; the field is
				// then emptied for its next use.
				JTextField tf = (JTextField)e.getSource();
				((JPopupMenu)tf.getParent()).setVisible(false);
				addClientData(tf.getText().trim());
				tf.setText("");
			}
		};
		ActionListener menuListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each fixed menu item's action command is its label, which is the data name
				// itself.
				addClientData(e.getActionCommand());
			}
		};

		// Popup menu initializations
		addPopupRoot = new JPopupMenu();
		JTextField t;
		JMenuItem menuItem;

		// Both popups get their own text field and the same listeners, so typed and listed names
		// take the same path into addClientData.
		t = new JTextField();
		t.addActionListener(textFieldListener);
		addPopupRoot.add(t);

		for (int i = 0; i < rootDataNames.length; i++)
		{
			menuItem = new JMenuItem(rootDataNames[i]);
			menuItem.addActionListener(menuListener);
			addPopupRoot.add(menuItem);
		}

		addPopupRoot.addSeparator();
		// The cancel item has no listener here; choosing it simply closes the popup.
		addPopupRoot.add(new RavaMenuItem("AdmBtn_Cancel"));

		addPopup = new JPopupMenu();
		t = new JTextField();
		t.addActionListener(textFieldListener);
		addPopup.add(t);

		for (int i = 0; i < dataNames.length; i++)
		{
			menuItem = new JMenuItem(dataNames[i]);
			menuItem.addActionListener(menuListener);
			addPopup.add(menuItem);
		}

		addPopup.addSeparator();
		addPopup.add(new RavaMenuItem("AdmBtn_Cancel"));

		// JTable column editor initializations
		tfDataValue = new JTextField();
		// Only the value column gets this editor; since setValueAt does nothing, the typed value
		// reaches the admin solely through the document listener on this field.
		valueEditor = new DefaultCellEditor(tfDataValue);
		// Editing starts on a double click, so a single click only selects the row that
		// removeClientData and setDataValue act on.
		valueEditor.setClickCountToStart(2);

		// JTable and JScrollPane initializations
		clientDataTable = new JTable(new RavaSortedTableModel(clientDataTableModel, 0));
		clientDataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(clientDataTable);

		// JButton initializations
		RavaButton addButton = new RavaButton("AdmBtn_Add");
		RavaButton removeButton = new RavaButton("AdmBtn_Remove");

		// Main panel definition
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
		// The border flag switches between the titled border and a plain 5-pixel top gap.
		if (border) setBorder(new RavaTitleBorder("AdmClD_LblClientDatas")); else setBorder(new EmptyBorder(5, 0, 0, 0));
		setLayout(new GridLayout());
		add(subPanel);

//- Events ----------------------------------------------------------

		addButton.addMouseListener(new MouseAdapter()
		{
			// A mouse-pressed handler rather than an action listener, because the popup is shown
			// at the click position taken from the mouse event.
			public void mousePressed(MouseEvent e)
			{
				// With no client selected there is nothing to add to, so no popup appears.
				if (clntName == null) return;

				// An empty client name stands for the root client data
				if (clntName.equals("")) addPopupRoot.show(e.getComponent(), e.getX(), e.getY());
				else addPopup.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				 removeClientData();
			}
		});

		// Fires on every insert, removal or change in the editor's text, so each keystroke results
		// in one setValue call for the selected row.
		tfDataValue.getDocument().addDocumentListener(new TextFieldListener()
		{
			public void update(DocumentEvent e)
			{
				if (!inSelect) setDataValue();
			}
		});
	}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public void setClient(String clntName)
	{
		// The flag is raised before the selection is cleared and the model replaced, and lowered
		// only after refresh, so no value write happens in between.
		inSelect = true;
		clientDataTable.clearSelection();
		this.clntName = clntName;
		refresh();
		inSelect = false;
	}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public void addClientData(String dataName)
	{
		// Guards against adding before any client is chosen.
		if (clntName == null) return;

		// On failure, getLastError distinguishes an existing name from any other failure, and the
		// status bar shows the matching message key; the table is left untouched.
		if (!clientDataAdmin.createClientData(this, clntName, dataName))
 		{
			switch (clientDataAdmin.getLastError())
			{
				case ClientDataAdmin.DATA_EXISTS:

					statusBar.setStatus(3, "AdmMsg_ClientDataAlreadyExists");
					break;

				default:

					statusBar.setStatus(3, "AdmMsg_FailedToCreateClientData");
			}
			return;
		}

		// The new row index comes from the admin after the create, and an insert event for that
		// single row is sent by hand to each registered listener.
		int row = clientDataAdmin.getIndexOf(clntName, dataName);
		TableModelEvent event = new TableModelEvent(clientDataTableModel, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
		for (int i = 0; i < clientDataTableModelListeners.size(); i++)
		{
			TableModelListener listener = (TableModelListener)clientDataTableModelListeners.elementAt(i);
			listener.tableChanged(event);
		}
		statusBar.setStatus();
	}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public void removeClientData()
	{
		// -1 means nothing is selected, for instance on an empty table, so the method then returns
		// without calling the admin.
		int row = clientDataTable.getSelectedRow();
		if (row == -1) return;

		// The name is read through the table from column 0, the name column.
		String dataName = clientDataTable.getValueAt(row, 0).toString();
		if (!clientDataAdmin.deleteClientData(this, clntName, dataName))
 		{
			statusBar.setStatus(3, "AdmMsg_FailedToDeleteClientData");
			return;
		}

		// The delete event reuses the table's selected row index as the removed row.
		TableModelEvent event = new TableModelEvent(clientDataTableModel, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);

		for (int i = 0; i < clientDataTableModelListeners.size(); i++)
		{
			TableModelListener listener = (TableModelListener)clientDataTableModelListeners.elementAt(i);
			listener.tableChanged(event);
		}

		statusBar.setStatus();
	}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public void setDataValue()
	{
		// Uses the selected row's name from column 0 and the editor field's current text, so it
		// acts on whatever row is selected while the text changes.
		int row = clientDataTable.getSelectedRow();
		if (row == -1) return;

		String dataName = clientDataTable.getValueAt(row, 0).toString();
		String dataValue = tfDataValue.getText();

		if (!clientDataAdmin.setValue(this, clntName, dataName, dataValue))
 		{
			statusBar.setStatus(3, "AdmMsg_FailedToSetClientDataValue");
			return;
		}

		statusBar.setStatus();
	}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public void refresh()
	{
		// The old model's listeners are dropped first, so the events fired by add and remove reach
		// only listeners that registered on the new model.
		clientDataTableModelListeners.clear();
		clientDataTableModel = new ClientDataTableModel(clntName);
		clientDataTable.setModel(new RavaSortedTableModel(clientDataTableModel, 0));
		// Column editors are reattached after setModel, since the new model brings a fresh column
		// model; nameEditor is passed as it stands, and column 0 stays read-only anyway.
		clientDataTable.getColumnModel().getColumn(0).setCellEditor(nameEditor);
		clientDataTable.getColumnModel().getColumn(1).setCellEditor(valueEditor);
	}

//- Internal classes ------------------------------------------------

	private class ClientDataTableModel implements TableModel
	{
		/**
		 * Fixed per model instance; switching clients creates a new model instead of changing this
		 * field.
		 */
		private String clntName;

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public ClientDataTableModel()
		{
			this(null);
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public ClientDataTableModel(String clntName)
		{
			this.clntName = clntName;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public int getColumnCount()
		{
			return 2;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public int getRowCount()
		{
			// A null client yields zero rows, and getValueAt returns null in the same case.
			return clntName == null ? 0 : clientDataAdmin.getNumberOfClientDatas(clntName);
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public String getColumnName(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return Messages.get("AdmClD_LblDataName");

				case 1: return Messages.get("AdmClD_LblDataValue");

				default: return null;
			}
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public Class getColumnClass(int columnIndex)
		{
			return String.class;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (clntName == null) return null;

			// Each row is looked up by position: the admin gives the name at that index, and
			// column 1 then fetches that name's value, so a row costs two admin lookups.
			String dataName = clientDataAdmin.getName(clntName, rowIndex);
			return columnIndex == 0 ? dataName : clientDataAdmin.getValue(clntName, dataName);
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the value column can be edited; names are changed only by removing and adding.
			return columnIndex != 0;
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public void addTableModelListener(TableModelListener listener)
		{
			// Stores the listener in the outer panel's vector, so addClientData and
			// removeClientData can notify it directly.
			clientDataTableModelListeners.add(listener);
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		public void removeTableModelListener(TableModelListener listener)
		{
			clientDataTableModelListeners.remove(listener);
		}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	}

//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	private abstract class TextFieldListener implements DocumentListener
	{
		/**
		 * Single hook for all three document events, so subclasses react to any text change the
		 * same way.
		 */
		public abstract void update(DocumentEvent e);

		public void changedUpdate(DocumentEvent e)
		{
			update(e);
		}

		public void insertUpdate(DocumentEvent e)
		{
			update(e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			update(e);
		}
	}
}
