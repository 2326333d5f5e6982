/*
 * Swing panel that lists one client's commands and edits the selected command, writing every field
 * change straight to ClientCommandAdmin. The inner list model mirrors the command names and
 * follows add, remove and rename events from the admin, while the panel follows client removal and
 * renaming from the controller. Two flags, inSelect and inModify, break the loop between loading
 * fields from the selection and writing fields back. Nothing is shown or editable until setClient
 * receives a non-null client name.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.ClientCommandAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientCommandAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientCommandAdminListener;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.language.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	Panel to display and edit client commands.
 *
 *	@see CommandListModel
 */
public class ClientCommandsPanel extends RavaItemPanel {
	private AdminController controller;
	private StatusBarInterface statusBar;

	private JTextField tfDescr;
	private JTextField tfType;
	private JTextField tfCommand;
	private JTextField tfArgs;
	private JCheckBox cbMulti;
	private JTextField tfPrefix;

	private ClientCommandAdmin commandAdmin;
	private CommandListModel commandListModel;

	/**
	 * Client whose commands are shown; null means none, and every edit handler then returns
	 * without doing anything.
	 */
	private String clntName;

	/**
	 * Numbers generated command names; it is never reset, so it keeps rising across clients and
	 * retries.
	 */
	private int counter;
	/**
	 * True while fields are filled from the selection, so the field listeners do not write the
	 * loaded values back as edits.
	 */
	private boolean inSelect;
	/**
	 * True while a description edit renames the command, so moving the selection to the new name
	 * does not reload the fields. Reloading would call setText on tfDescr inside its own document
	 * notification, which Swing rejects.
	 */
	private boolean inModify;

	/**
	 * Same as the three-argument constructor with the titled border enabled.
	 */
	public ClientCommandsPanel(AdminController controller, StatusBarInterface statusBar)
	{ this(controller, statusBar, true); }
	public ClientCommandsPanel(AdminController controller, StatusBarInterface statusBar, boolean border) {
		// With border false no title key is passed.
		super(border ? "AdmClC_LblCommands" : null, 5, 39, 200, null, "AdmBtn_");
		
		this.controller = controller;
		this.statusBar = statusBar;
		commandAdmin = controller.getClientCommandAdmin();
		
		// The model's constructor registers listeners on commandAdmin and controller, so it must
		// be built after commandAdmin is assigned.
		commandListModel = new CommandListModel();

		tfDescr = new JTextField();
		tfType = new JTextField();
		tfCommand = new JTextField();
		tfArgs = new JTextField();
		cbMulti = new JCheckBox();
		tfPrefix = new JTextField();
		
		add("AdmClC_FilDescription", tfDescr);
		add("AdmClC_FilCommand", tfCommand);
		add("AdmClC_FilArguments", tfArgs);
		add("AdmClC_TglMultipleFiles", cbMulti);
		add("AdmClC_FilFilePrefix", tfPrefix);
		
		// The list shows the model through the sorted wrapper; this class only reads and sets the
		// selection by value, never by index.
		listItems.setModel(new RavaSortedListModel(commandListModel));
		
		listItems.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!inModify) {
					inSelect = true;
					selectCommand();
					inSelect = false;
				}
			}
		});
		
		addAddListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{ addCommand(); }
		});
		
		addRemoveListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{ removeCommand(); }
		});
		
		// A description change is a rename, so it sets inModify for the selection listener and
		// only checks inSelect.
		tfDescr.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				if (!inSelect) {
					inModify = true;
					setDescr();
					inModify = false;
				}
			}
		});
		// The other fields ignore changes during both a load and a rename.
		tfType.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e)
			{ if (!inSelect && !inModify) setType(); }
		});
		tfCommand.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e)
			{ if (!inSelect && !inModify) setCommand(); }
		});
		tfArgs.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e)
			{ if (!inSelect && !inModify) setArgs(); }
		});
		cbMulti.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{ if (!inSelect && !inModify) setMulti(); }
		});
		tfPrefix.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e)
			{ if (!inSelect && !inModify) setPrefix(); }
		});
		// The panel keeps its own client name in step; the model tracks its copy through a
		// separate listener.
		controller.addClientAdminListener(new ClientAdminListener() {
			public void clientAdded(ClientAdminEvent event) {}
			public void clientRemoved(ClientAdminEvent event) {
				if (clntName != null && event.getClientName().equals(clntName))
				{ setClient(null); }
			}
			public void clientChanged(ClientAdminEvent event) {
				if (clntName != null && event.getClientName().equals(clntName))
				{ clntName = event.getNewName(); }
			}
		});
	}
	
	/**
	 * Clearing the selection first makes the selection listener blank the fields. The model is
	 * then reloaded, and refresh clears the status bar.
	 */
	public void setClient(String clntName) {
		listItems.clearSelection();
		this.clntName = clntName;
		commandListModel.setClient(clntName);
		refresh();
	}
	
	/**
	 * Must run with inSelect set, or each setText would write back as an edit. With no client or
	 * no selection, all fields are blanked.
	 */
	private void selectCommand() {
		String cmdName = (String) listItems.getSelectedValue();
		if (clntName == null || cmdName == null) {
			tfDescr.setText(null);
			tfType.setText(null);
			tfCommand.setText(null);
			tfArgs.setText(null);
			cbMulti.setSelected(false);
			tfPrefix.setText(null);
			statusBar.setStatus();
			return;
		}
		
		// The list entries are the command descriptions, so the selected value doubles as the
		// command's name and as its description text.
		tfDescr.setText(cmdName);
		tfType.setText(commandAdmin.getType(clntName, cmdName));
		tfCommand.setText(commandAdmin.getCommand(clntName, cmdName));
		tfArgs.setText(commandAdmin.getArgs(clntName, cmdName));
		cbMulti.setSelected(commandAdmin.getMulti(clntName, cmdName));
		tfPrefix.setText(commandAdmin.getPrefix(clntName, cmdName));
		statusBar.setStatus();
	}
	
	/**
	 * Creates a placeholder command. The first call makes a name with number 1. If that name
	 * exists, the method calls itself with counter 2, and so on, until creation succeeds or fails
	 * for another reason.
	 */
	private void addCommand() {
		if (clntName == null) return;
		counter++;
		String cmdName = "<" + Messages.get("AdmClC_NewCommand") + " " + counter + ">";
		if (commandAdmin.createCommand(this, clntName, cmdName)) {
			// setSelectedValue finds the name only once the model has received the added event.
			// Selecting it fills the fields, and selectAll lets typing replace the placeholder
			// text.
			listItems.setSelectedValue(cmdName, true);
			statusBar.setStatus();
			tfDescr.requestFocus();
			tfDescr.selectAll();
			return;
		}
		switch (commandAdmin.getLastError()) {
			case ClientCommandAdmin.COMMAND_EXISTS:
				// name already taken: try the next number
				addCommand();
				break;
			default:
				statusBar.setStatus(3,
						"AdmMsg_FailedToAddCommand");
		}
	}
	
	/**
	 * The name is read before the selection is cleared. Clearing blanks the fields, and the field
	 * listeners that fire then return early because nothing is selected.
	 */
	private void removeCommand() {
		String cmdName = (String) listItems.getSelectedValue();
		if (clntName == null || cmdName == null) return;
		listItems.clearSelection();
		selectCommand();
		if (commandAdmin.deleteCommand(this, clntName, cmdName)) {
			statusBar.setStatus();
			return;
		}
		statusBar.setStatus(3,
				"AdmMsg_FailedToDeleteCommand");
	}
	
	/**
	 * Runs on every document change, so typing renames once per keystroke. The selected value is
	 * whatever name the previous keystroke left, and a successful rename moves the selection to
	 * the new text.
	 */
	private void setDescr() {
		String cmdName = (String) listItems.getSelectedValue();
		if (clntName == null || cmdName == null) return;
		String newName = tfDescr.getText();
		if (commandAdmin.setDescr(this, clntName, cmdName, newName)) {
			listItems.setSelectedValue(newName, true);
			statusBar.setStatus();
			return;
		}
		switch (commandAdmin.getLastError()) {
			case ClientCommandAdmin.COMMAND_EXISTS:
				statusBar.setStatus(3,
						"AdmMsg_CommandAlreadyExists");
				break;
			case ClientCommandAdmin.INVALID_COMMAND_NAME:
				statusBar.setStatus(3,
						"AdmMsg_InvalidCommandName");
				break;
			default:
				statusBar.setStatus(3,
						"AdmMsg_FailedToSetCommandName");
		}
	}
	
	/**
	 * setCommand, setArgs, setMulti and setPrefix follow the same shape: no-op without a client
	 * and selection, clear the status on success, else show a failure message key.
	 */
	private void setType() {
		String cmdName = (String) listItems.getSelectedValue();
		if (clntName == null || cmdName == null) return;
		if (commandAdmin.setType(this, clntName, cmdName, tfType.getText())) {
			statusBar.setStatus();
			return;
		}
		statusBar.setStatus(3,
				"AdmMsg_FailedToSetCommandType");
	}
	
	private void setCommand() {
		String cmdName = (String) listItems.getSelectedValue();
		if (clntName == null || cmdName == null) return;
		if (commandAdmin.setCommand(this, clntName, cmdName, tfCommand.getText())) {
			statusBar.setStatus();
			return;
		}
		statusBar.setStatus(3,
				"AdmMsg_FailedToSetCommandCommand");
	}
	
	private void setArgs() {
		String cmdName = (String) listItems.getSelectedValue();
		if (clntName == null || cmdName == null) return;
		if (commandAdmin.setArgs(this, clntName, cmdName, tfArgs.getText())) {
			statusBar.setStatus();
			return;
		}
		statusBar.setStatus(3,
				"AdmMsg_FailedToSetCommandArgs");
	}
	
	private void setMulti() {
		String cmdName = (String) listItems.getSelectedValue();
		if (clntName == null || cmdName == null) return;
		if (commandAdmin.setMulti(this, clntName, cmdName, cbMulti.isSelected())) {
			statusBar.setStatus();
			return;
		}
		statusBar.setStatus(3,
				"AdmMsg_FailedToSetCommandMulti");
	}
	
	private void setPrefix() {
		String cmdName = (String) listItems.getSelectedValue();
		if (clntName == null || cmdName == null) return;
		if (commandAdmin.setPrefix(this, clntName, cmdName, tfPrefix.getText())) {
			statusBar.setStatus();
			return;
		}
		statusBar.setStatus(3,
				"AdmMsg_FailedToSetCommandPrefix");
	}
	
	/**
	 * Reloads the selected command's values under inSelect, so the reload is not treated as edits.
	 */
	public void refresh()
	{ inSelect = true; selectCommand(); inSelect = false; }
	
	/**
	 * List model holding the command names of one client. It starts with the names in the admin's
	 * index order, and newly added names are appended at the end. Each change is reported to the
	 * registered listeners.
	 */
	private class CommandListModel implements ListModel {
		/**
		 * Separate from the panel's clntName, and kept current by this model's own controller
		 * listener.
		 */
		String clntName = null;
		Vector commands = new Vector();
		Vector listeners = new Vector();
		
		public CommandListModel() {
			commandAdmin.addClientCommandAdminListener(new ClientCommandAdminListener() {
				public void clientCommandAdded(ClientCommandAdminEvent event)
				{ addCommand(event); }
				public void clientCommandRemoved(ClientCommandAdminEvent event)
				{ removeCommand(event); }
				public void clientCommandChanged(ClientCommandAdminEvent event)
				{ renameCommand(event); }
				public void clientChanged(ClientCommandAdminEvent event) {}
			});
			controller.addClientAdminListener(new ClientAdminListener() {
				public void clientAdded(ClientAdminEvent event) {}
				public void clientRemoved(ClientAdminEvent event) {
					if (clntName != null && event.getClientName().equals(clntName))
					{ setClient(null); }
				}
				public void clientChanged(ClientAdminEvent event) {
					if (clntName != null && event.getClientName().equals(clntName))
					{ clntName = event.getNewName(); }
				}
			});
		}
		
		/**
		 * Reports the full swap as two intervals. For example, 4 old entries give removed 0..3,
		 * and 2 new ones give added 0..1. An empty side fires nothing, since its range would be
		 * 0..-1.
		 */
		public void setClient(String clntName) {
			int oldSize = commands.size();
			this.clntName = clntName;
			commands.removeAllElements();
			if (oldSize > 0)
			{ fireListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, oldSize - 1); }
			if (clntName != null)
			{ for (int i = 0; i < commandAdmin.getNumberOfCommands(clntName); i++)
				{ commands.add(commandAdmin.getDescr(clntName, i)); } }
			int newSize = commands.size();
			if (newSize > 0)
			{ fireListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, newSize - 1); }
		}
		
		public int getSize()
		{ return commands.size(); }
		
		public Object getElementAt(int index)
		{ return commands.elementAt(index); }
		
		private void addCommand(ClientCommandAdminEvent event) {
			// Events for other clients, or when no client is set, are ignored.
			if (clntName == null || !event.getClientName().equals(clntName)) return;
			int index = commands.size();
			commands.add(event.getClientCommandName());
			// The source of the admin event becomes the source of the list event, so listeners see
			// who made the change.
			fireListDataEvent(event.getSource(), ListDataEvent.INTERVAL_ADDED, index);
		}
		
		private void removeCommand(ClientCommandAdminEvent event) {
			if (clntName == null || !event.getClientName().equals(clntName)) return;
			// The name is looked up by equals; a name not in the list is ignored.
			int index = commands.indexOf(event.getClientCommandName());
			if (index == -1) return;
			commands.removeElementAt(index);
			fireListDataEvent(event.getSource(), ListDataEvent.INTERVAL_REMOVED, index);
		}
		
		private void renameCommand(ClientCommandAdminEvent event) {
			if (clntName == null || !event.getClientName().equals(clntName)) return;
			int index = commands.indexOf(event.getClientCommandName());
			if (index == -1) return;
			// The name is replaced in place, so its position in the vector stays the same.
			commands.setElementAt(event.getNewName(), index);
			fireListDataEvent(event.getSource(), ListDataEvent.CONTENTS_CHANGED, index);
		}
		
		public void addListDataListener(ListDataListener listener)
		{ listeners.add(listener); }
		
		public void removeListDataListener(ListDataListener listener)
		{ listeners.remove(listener); }
		
		private void fireListDataEvent(Object source, int type, int index)
		{ fireListDataEvent(source, type, index, index); }
		
		private void fireListDataEvent(Object source, int type, int index0, int index1)
		{ fireListDataEvent(new ListDataEvent(source, type, index0, index1)); }
		
		/**
		 * Listeners are called in registration order, each with the callback that matches the
		 * event type.
		 */
		private void fireListDataEvent(ListDataEvent event) {
			for(int i = 0; i < listeners.size(); i++) {
				ListDataListener listener = (ListDataListener) listeners.elementAt(i);
				switch(event.getType()) {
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
	 * Sends insertions, removals and attribute changes to the same update, so any change to a
	 * field's document counts as an edit.
	 */
	private abstract class TextFieldListener implements DocumentListener {
		abstract public void update(DocumentEvent e);
		public void changedUpdate(DocumentEvent e)
		{ update(e); }
		public void insertUpdate(DocumentEvent e)
		{ update(e); }
		public void removeUpdate(DocumentEvent e)
		{ update(e); }
	}

}
