package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.StatusAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for administration of document type document statuses.
 */
public class TypeStatusesPanel
	extends JPanel
	implements TypeSubPanelInterface {

	/**
	 * The administration logic controller.
	 */
	private AdminController controller;

	/**
	 * The window's status bar.
	 */
	private StatusBarInterface statusBar;

	/**
	 * The document types panel.
	 */
	private DocumentTypesPanel documentTypesPanel;

	/**
	 * The statuses administration logic component.
	 */
	private StatusAdmin statusAdmin;

	/**
	 * The list model of statuses in the statuses list.
	 */
	private StatusListModel statusListModel;

	/**
	 * The list of listeners for statuses list changes.
	 */
	private Vector statusListDataListeners;

	/**
	 * The status list panel.
	 */
	private RavaItemPanel statusPanel;

	/**
	 * The status name field.
	 */
	private JTextField filStatus;

	/**
	 * The status description field.
	 */
	private JTextField filDescription;

	/**
	 * The status drop level text field.
	 */
	private JTextField filDropLevel;

	/**
	 * The login only toggle button.
	 */
	private RavaCheckBox tglLoginOnly;

	/**
	 * The new revision toggle button.
	 */
	private RavaCheckBox tglNewRevision;

	/**
	 * The original release status toggle button.
	 */
	private RavaCheckBox tglOrigRelStat;

	/**
	 * The revision release status toggle button.
	 */
	private RavaCheckBox tglRevRelStat;

	/**
	 * The inherit statuses flag.
	 */
	private RavaCheckBox tglInherit;

	/**
	 * The assimilate button.
	 */
	private RavaButton btnAssimilate;

	/**
	 * The currently selected type.
	 */
	private String typeName;

	/**
	 * The name of the currently selected status.
	 */
	private String statName;

	/**
	 * The new status name generating counter.
	 */
	private int counter;

	/**
	 * Flag set whilst in type select.
	 */
	private boolean inTypeSelect;

	/**
	 * Flag set whilst in status select.
	 */
	private boolean inSelect;

	/**
	 * Flag set whilst modifying (to prevent child calls).
	 */
	private boolean inModify;

	/**
	 * Creates a new statuses panel.
	 * @param controller the administration logic controller.
	 * @param statusBar the window's status bar.
	 */
	public TypeStatusesPanel(AdminController controller,
							 StatusBarInterface statusBar) {
		// Without a document types panel, the tree refreshes after changes are skipped.
		this(controller, statusBar, null);
	}

	/**
	 * Creates a new statuses panel.
	 * @param controller the administration logic controller.
	 * @param statusBar the window's status bar.
	 * @param typesPanel the document types panel.
	 */
	public TypeStatusesPanel(AdminController controller,
							 StatusBarInterface statusBar,
							 DocumentTypesPanel typesPanel) {
		this.controller = controller;
		this.statusBar = statusBar;
		this.documentTypesPanel = typesPanel;
		statusAdmin = controller.getStatusAdmin();

		statusListModel = new StatusListModel();
		statusListDataListeners = new Vector();

		statusPanel = new RavaItemPanel(
			"AdmTyS_LblDocumentStatuses", 7, 291, 100, null, "AdmBtn_");
		filStatus = new JTextField();
		filDescription = new JTextField();
		filDropLevel = new JTextField();
		tglLoginOnly = new RavaCheckBox("AdmTyS_TglLoginOnly");
		tglNewRevision = new RavaCheckBox("AdmTyS_TglNewRevision");
		tglOrigRelStat = new RavaCheckBox("AdmTyS_TglOriginalReleaseStatus");
		tglRevRelStat = new RavaCheckBox("AdmTyS_TglRevisionReleaseStatus");
		tglInherit = new RavaCheckBox("AdmTyS_TglUseParentStatuses");
		btnAssimilate = new RavaButton("AdmTyp_BtnAssimilate");

		statusPanel.add("AdmTyS_FilStatus", filStatus);
		statusPanel.add("AdmTyS_FilDescription", filDescription);
		statusPanel.add("AdmTyS_CmbRevisionLevel", filDropLevel);
		statusPanel.add(tglLoginOnly);
		statusPanel.add(tglNewRevision);
		statusPanel.add(tglOrigRelStat);
		statusPanel.add(tglRevRelStat);

		JPanel inheritanceSubPanel = new JPanel();
		inheritanceSubPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
		inheritanceSubPanel.setLayout(new BorderLayout());
		inheritanceSubPanel.add(tglInherit, BorderLayout.WEST);
		inheritanceSubPanel.add(btnAssimilate, BorderLayout.EAST);

		JPanel inheritancePanel = new JPanel();
		inheritancePanel.setBorder(new RavaTitleBorder("AdmTyp_LblInheritance"));
		inheritancePanel.setLayout(new GridLayout());
		inheritancePanel.add(inheritanceSubPanel);

		statusPanel.setListCellRenderer(new StatusListCellRenderer());
		statusPanel.setListModel(statusListModel);

		// These stay disabled until refresh() runs with a type selected.
		tglInherit.setEnabled(false);
		btnAssimilate.setEnabled(false);

		setBorder(new EmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout());
		add(statusPanel, BorderLayout.CENTER);
		add(inheritancePanel, BorderLayout.SOUTH);

		controller.addTypeAdminListener(new TypeAdminListener() {
			public void typeAdded(TypeAdminEvent e) {
			}

			public void typeRemoved(TypeAdminEvent e) {
				removeType(e.getTypeName());
			}

			public void typeChanged(TypeAdminEvent e) {
				renameType(e.getTypeName(), e.getNewName());
			}
		});

		statusPanel.addListListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// While a rename is in progress, the list notification it sends must not cause a
				// re-select. That would refresh the panel and overwrite the text being typed.
				if (!inModify) {
					inSelect = true;
					selectStatus();
					inSelect = false;
				}
			}
		});

		statusPanel.addAddListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addStatus();
			}
		});

		statusPanel.addRemoveListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeStatus();
			}
		});

		statusPanel.addUpListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveStatusUp();
			}
		});

		statusPanel.addDownListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveStatusDown();
			}
		});

		filStatus.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				// During a selection, refresh() fills the fields with setText, which fires these
				// listeners. inSelect stops those programmatic changes from being written back as
				// edits. Every keystroke here renames the status straight away.
				if (!inSelect) {
					inModify = true;
					setStatName(filStatus.getText());
					inModify = false;
				}
			}
		});

		filDescription.
		getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				// This is skipped while inModify is set, so a rename in progress does not also
				// write a description.
				if ((!inSelect) && (!inModify)) {
					inModify = true;
					setStatDescr(filDescription.getText());
					inModify = false;
				}
			}
		});

		filDropLevel.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				if ((!inSelect) && (!inModify)) {
					setDropLevel(filDropLevel.getText());
				}
			}
		});

		tglLoginOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((!inSelect) && (!inModify)) {
					setLoginOnly(tglLoginOnly.isSelected());
				}
			}
		});

		tglNewRevision.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((!inSelect) && (!inModify)) {
					setNewRevision(tglNewRevision.isSelected());
				}
			}
		});

		tglOrigRelStat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((!inSelect) && (!inModify)) {
					setOrigRelStat(tglOrigRelStat.isSelected());
				}
			}
		});

		tglRevRelStat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((!inSelect) && (!inModify)) {
					setRevRelStat(tglRevRelStat.isSelected());
				}
			}
		});

		tglInherit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Programmatic checkbox updates made while a type is being selected are not
				// treated as a request to change inheritance.
				if (!inTypeSelect) {
					setInheritance();
				}
			}
		});

		btnAssimilate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAssimilate();
			}
		});
	}

	/**
	 * Deselects the specified document type if it is the current one.
	 */
	private void removeType(String typeName) {
		// When the shown type is removed, the panel is cleared as if no type were selected.
		if ((this.typeName != null) && (this.typeName.equals(typeName))) {
			setType(null);
		}
	}

	/**
	 * Renames the specified document type.
	 */
	private void renameType(String typeName, String newName) {
		if ((this.typeName != null) && (this.typeName.equals(typeName))) {
			// Only the stored name changes. The statuses shown stay the same.
			this.typeName = newName;
		}
	}

	/**
	 * Sets the currently selected document type.
	 * @param typeName the name of the type to select.
	 */
	public void setType(String typeName) {
		inTypeSelect = true;
		// Clearing the selection before switching the type fires the selection listener with the
		// old type still set. statName becomes null, so the previous type's status name is never
		// looked up under the new type.
		statusPanel.clearListSelection();
		this.typeName = typeName;
		refresh();
		inTypeSelect = false;
	}

	/**
	 * Selects the status with the specified name for the current document
	 * type.
	 */
	private void selectStatus() {
		refresh();

		// Clean up status bar
		statusBar.setStatus();
	}

	/**
	 * Adds a new status to the list for the current document type.
	 * A status can only be deleted when it is the last in the list.
	 */
	private void addStatus() {
		if (typeName == null) return;

		// Generate a new status name
		counter++;
		// Each call takes the next counter value, so names run "<S1>", "<S2>" and so on. When the
		// name already exists (error 1), the method calls itself and tries the next number, until
		// a name is free or a different error stops it.
		String newName = "<S" + counter + ">";

		// Create the new status
		if (!statusAdmin.createStatus(this, typeName, newName)) {

			// If the new status name already exists...
			if (statusAdmin.getLastError() == StatusAdmin.STATUS_EXISTS) {

				// Retry to append to give unique name
				addStatus();

			// If the document type is in use...
			} else if (statusAdmin.getLastError() == StatusAdmin.TYPE_IS_IN_USE) {
				statusBar.setStatus(3, "AdmMsg_DocumentTypeIsInUse");
				JOptionPane.showMessageDialog(this,
					Messages.get("AdmDlg_TxtERROR") + "\n\n" +
					Messages.get("AdmDlg_TxtDocumentTypeIsInUse"),
					Messages.get("AdmDlg_LblCreateStatusError"),
					JOptionPane.ERROR_MESSAGE);

			// For all other errors simply alert user
			} else {
				statusBar.setStatus(3, "AdmMsg_FailedToCreateStatus");
			}
			return;
		}

		// Inform any interested list data listeners
		int index = statusAdmin.getIndexOf(typeName, newName);
		ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index);
		for (int i = 0; i < statusListDataListeners.size(); i++) {
			ListDataListener l = (ListDataListener)statusListDataListeners.elementAt(i);
			l.intervalAdded(e);
		}
		// Selecting the new status triggers the selection listener, which fills the fields from
		// it.
		statusPanel.setSelectedListIndex(index);

		// Refresh the document types tree
		if (documentTypesPanel != null) documentTypesPanel.refreshTree(this, typeName);

		// Refresh the window's status bar
		statusBar.setStatus();

		// Select the status name
		filStatus.requestFocus();
		// The generated name is selected so that typing replaces it at once.
		filStatus.selectAll();
	}

	/**
	 * Removes any current status from the current document type.
	 */
	private void removeStatus() {
		if ((typeName == null) || (statName == null)) return;

		// Delete the status from the document type
		int index = statusAdmin.getIndexOf(typeName, statName);
		if (!statusAdmin.deleteStatus(this, typeName, statName)) {

			// If the document type is in use...
			if (statusAdmin.getLastError() == StatusAdmin.TYPE_IS_IN_USE) {
				statusBar.setStatus(3, "AdmMsg_DocumentTypeIsInUse");
				JOptionPane.showMessageDialog(this,
					Messages.get("AdmDlg_TxtERROR") + "\n\n" +
					Messages.get("AdmDlg_TxtDocumentTypeIsInUse"),
					Messages.get("AdmDlg_LblDeleteStatusError"),
					JOptionPane.ERROR_MESSAGE);

			// For all other errors simply alert user
			} else {
				statusBar.setStatus(3, "AdmMsg_FailedToDeleteStatus");
			}
			return;
		}
		statusPanel.clearListSelection();

		// Inform any interested list data listeners
		ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index);
		for (int i = 0; i < statusListDataListeners.size(); i++) {
			ListDataListener l = (ListDataListener)statusListDataListeners.elementAt(i);
			l.intervalRemoved(e);
		}

		// Refresh the document types tree
		if (documentTypesPanel != null) documentTypesPanel.refreshTree(this, typeName);

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Moves the current status up one space in the list.
	 */
	private void moveStatusUp() {
		if ((typeName == null) || (statName == null)) return;

		// Not implemented
		statusBar.setStatus(2, "AdmMsg_NotImplemented");
	}

	/**
	 * Moves the current status down one space in the list.
	 */
	private void moveStatusDown() {
		if ((typeName == null) || (statName == null)) return;

		// Not implemented
		statusBar.setStatus(2, "AdmMsg_NotImplemented");
	}

	/**
	 * Sets the user interactive statuses administration inheritance for the
	 * specified document type.
	 */
	private void setInheritance() {
		if (typeName == null) return;

		// If inheriting parent statuses...
		if (tglInherit.isSelected()) {

			// Only if currently set to original statuses...
			if (!hasData(typeName)) return;

			// Delete all the current statuses
			if (!statusAdmin.deleteStatuses(this, typeName)) {
				statusBar.setStatus(3, "AdmMsg_FailedToDeleteStatuses");
				tglInherit.setSelected(false);
				return;
			}

		// If not inheriting parent statuses...
		} else {

			// Delete all the current statuses
			if ((hasData(typeName)) &&
				(!statusAdmin.deleteStatuses(this, typeName))) {
				statusBar.setStatus(3, "AdmMsg_FailedToDeleteStatuses");
				return;
			}

			// Copy the statuses from the parent
			if (!statusAdmin.copyParentStatuses(this, typeName)) {

				// If the document type is in use...
				if (statusAdmin.getLastError() == StatusAdmin.TYPE_IS_IN_USE) {
					statusBar.setStatus(3, "AdmMsg_DocumentTypeIsInUse");
					JOptionPane.showMessageDialog(this,
						Messages.get("AdmDlg_TxtERROR") + "\n\n" +
						Messages.get("AdmDlg_TxtDocumentTypeIsInUse"),
						Messages.get("AdmDlg_LblInheritStatusesError"),
						JOptionPane.ERROR_MESSAGE);

				// For all other errors simply alert user
				} else {
					statusBar.setStatus(3, "AdmMsg_FailedToCopyParentStatuses");
				}
				// The copy failed, so the type has no own statuses, and the box goes back to
				// checked to show it is still inheriting.
				tglInherit.setSelected(true);
				return;
			}
		}

		// Refresh the document types tree
		if (documentTypesPanel != null) documentTypesPanel.refreshTree(this, typeName);

		// Refresh the panel
		refresh();

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Performs assimilation of the current statuses into any inherting child
	 * document types.
	 */
	private void doAssimilate() {
		if (typeName == null) return;

		// Prompt to confirm action
		int result = JOptionPane.showConfirmDialog(
			this,
			Messages.get("AdmDlg_TxtWARNING") + "\n\n" +
				Messages.get("AdmDlg_TxtDescribeAssimilation") + "\n" +
				Messages.get("AdmDlg_TxtConfirmAssimilation"),
			Messages.get("AdmDlg_LblConfirmAssimilation"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE);
		// Anything other than an explicit "yes" stops the assimilation here.
		if (result != JOptionPane.YES_OPTION) {
			statusBar.setStatus();
			return;
		}

		// Delete any child type separate (i.e. non-inherited) statuses...
		if (!statusAdmin.deleteStatusesFromChildren(this, typeName)) {
			statusBar.setStatus(3, "AdmMsg_FailedToDeleteStatusesFromChildren");
			return;
		}

		// Refresh the document types tree
		if (documentTypesPanel != null) documentTypesPanel.refreshTree(this, typeName);

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Sets the current document statuses name.
	 */
	private void setStatName(String newName) {
		if ((typeName == null) || (statName == null)) return;

		// Rename the status
		int index = statusAdmin.getIndexOf(typeName, statName);
		if (!statusAdmin.setStatName(this, typeName, statName, newName)) {
			switch (statusAdmin.getLastError()) {
				case StatusAdmin.STATUS_EXISTS:
					statusBar.setStatus(3, "AdmMsg_StatusAlreadyExists");
					break;
				case StatusAdmin.INVALID_STATUS_NAME:
					statusBar.setStatus(3, "AdmMsg_InvalidStatusName");
					break;
				case StatusAdmin.TYPE_IS_IN_USE:
					statusBar.setStatus(3, "AdmMsg_DocumentTypeIsInUse");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToSetStatusName");
					break;
			}
			return;
		}
		// statName only follows the new name on success, so later edits still address the status
		// under whatever name it really has.
		statName = newName;

		// Inform any interested list data listeners
		ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index);
		for (int i = 0; i < statusListDataListeners.size(); i++) {
			ListDataListener l = (ListDataListener)statusListDataListeners.elementAt(i);
			l.contentsChanged(e);
		}

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Sets the current document statuses description.
	 */
	private void setStatDescr(String statDescr) {
		if ((typeName == null) || (statName == null)) return;

		// Set the status's description
		if (!statusAdmin.setStatDescr(
			this, typeName, statName, statDescr)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetStatusDescr");
			return;
		}

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Sets the current document statuses drop level.
	 */
	private void setDropLevel(String dropLevel) {
		if ((typeName == null) || (statName == null)) return;
		int dl;

		// Convert the drop level to numeric
		try {
			// The parameter is not read; the field's current text is parsed instead. For example
			// "12" stores 12, while "", "1.5" or a value outside the int range only report the
			// message and store nothing.
			dl = Integer.parseInt(filDropLevel.getText());
		} catch (NumberFormatException e) {
			statusBar.setStatus(3, "AdmMsg_StatusDropLevelMustBeNumeric");
			return;
		}

		// Set the status's drop level
		if (!statusAdmin.setDropLevel(
			this, typeName, statName, dl)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetStatusDropLevel");
			return;
		}

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Sets the current document statuses login only flag.
	 */
	private void setLoginOnly(boolean loginOnly) {
		if ((typeName == null) || (statName == null)) return;

		// Set the status's login only
		if (!statusAdmin.setLoginOnly(
			this, typeName, statName, loginOnly)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetStatusLoginOnly");
			return;
		}

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Sets the current document statuses new revision flag.
	 */
	private void setNewRevision(boolean newRevision) {
		if ((typeName == null) || (statName == null)) return;

		// Set the status's new revision
		if (!statusAdmin.setNewRevision(
			this, typeName, statName, newRevision)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetStatusNewRevision");
			return;
		}

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Sets the current document statuses original release flag.
	 */
	private void setOrigRelStat(boolean origRelStat) {
		if ((typeName == null) || (statName == null)) return;

		// Set the status's original release status
		if (!statusAdmin.setOrigRelStat(
			this, typeName, statName, origRelStat)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetStatusOrigRelStat");
			return;
		}

		// Refresh the panel
		refresh();

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Sets the current document statuses revision release flag.
	 */
	private void setRevRelStat(boolean revRelStat) {
		if ((typeName == null) || (statName == null)) return;

		// Set the status's revision release status
		if (!statusAdmin.setRevRelStat(
			this, typeName, statName, revRelStat)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetStatusRevRelStat");
			return;
		}

		// Refresh the panel
		refresh();

		// Refresh the window's status bar
		statusBar.setStatus();
	}

	/**
	 * Refreshes the panels data and associated components.
	 */
	public void refresh() {

		// Update the current selection
		statName = (String)statusPanel.getSelectedListValue();

		// Inform any interested list data listeners
		ListDataEvent e = new ListDataEvent(
			this,
			ListDataEvent.CONTENTS_CHANGED,
			0,
			typeName == null ? 0 : statusListModel.getSize() - 1
		);
		for (int i = 0; i < statusListDataListeners.size(); i++) {
			ListDataListener l = (ListDataListener)statusListDataListeners.elementAt(i);
			l.contentsChanged(e);
		}

		// Set the toggle buttons
		tglInherit.setSelected((typeName != null) && (!typeName.equals("")) &&
			(!statusAdmin.hasStatusDefinition(typeName)) &&
			(statusListModel.getSize() > 0));
		// Only offered when the list is not empty.
		tglInherit.setEnabled((typeName != null) &&
			(!typeName.equals("")) &&
			(statusListModel.getSize() > 0));
		btnAssimilate.setEnabled(typeName != null);

		// Enable / disable the status panel buttons
		boolean enabled = (typeName != null) &&
			statusAdmin.hasStatusDefinition(typeName);
		// Adding is only allowed when the type has its own definition, or when the list is empty
		// so that the first status starts one.
		statusPanel.setAddEnabled((typeName != null) &&
			(enabled || (statusListModel.getSize() == 0)));
		// A status can only be removed when it is the last one in its type's list and the type
		// owns its definition.
		statusPanel.setRemoveEnabled((typeName != null) &&
			(statName != null) &&
			(statusAdmin.getIndexOf(typeName, statName) == (statusAdmin.getNumberOfStatuses(typeName) - 1)) &&
			enabled);

		// If status present in list...
		if ((typeName != null) && (statName != null)) {

			// Enable the status fields
			filStatus.setEnabled(enabled);
			filDescription.setEnabled(enabled);
			filDropLevel.setEnabled(enabled);
			tglLoginOnly.setEnabled(enabled);
			tglNewRevision.setEnabled(enabled);
			tglOrigRelStat.setEnabled(enabled);
			tglRevRelStat.setEnabled(enabled);

			// Set the document type controls to match the current status
			String statDefType =
				statusAdmin.getStatusDefinitionType(typeName);
			// A null definition type is treated as "".
			if (statDefType == null) statDefType = "";
			boolean oldInSelect = inSelect;
			inSelect = true;
			filStatus.setText(statName);
			filDescription.setText(
				statusAdmin.getStatDescr(statDefType, statName));
			filDropLevel.setText("" +
				statusAdmin.getDropLevel(statDefType, statName));
			tglLoginOnly.setSelected(
				statusAdmin.getLoginOnly(statDefType, statName));
			tglNewRevision.setSelected(
				statusAdmin.getNewRevision(statDefType, statName));
			tglOrigRelStat.setSelected(
				statusAdmin.getOrigRelStat(statDefType, statName));
			tglRevRelStat.setSelected(
				statusAdmin.getRevRelStat(statDefType, statName));
			inSelect = oldInSelect;

			// Enable / disable the status panel up / down buttons
			if (enabled) {
				int index = statusPanel.getSelectedListIndex();
				int statuses = statusListModel.getSize();
				// Up is enabled unless the first entry is selected, and down unless the last one
				// is. With 3 statuses and index 2 selected, only up is enabled.
				statusPanel.setUpEnabled(index > 0);
				statusPanel.setDownEnabled(index < (statuses - 1));
			} else {
				statusPanel.setUpDownEnabled(false);
			}

		// If no status selected...
		} else {

			// Clear and disable the status fields
			filStatus.setText(null);
			filDescription.setText(null);
			filDropLevel.setText(null);
			tglLoginOnly.setSelected(false);
			tglNewRevision.setSelected(false);
			tglOrigRelStat.setSelected(false);
			tglRevRelStat.setSelected(false);
			filStatus.setEnabled(false);
			filDescription.setEnabled(false);
			filDropLevel.setEnabled(false);
			tglLoginOnly.setEnabled(false);
			tglNewRevision.setEnabled(false);
			tglOrigRelStat.setEnabled(false);
			tglRevRelStat.setEnabled(false);
			statusPanel.setUpDownEnabled(false);
		}
	}

	/**
	 * Returns whether the specified document type has document statuses.
	 */
	public boolean hasData(String typeName) {
		// This counts only statuses held under this name, not ones shown through another type.
		return statusAdmin.getNumberOfStatuses(typeName) > 0;
	}

	/**
	 * A cell renderer that renders statuses in different styles.
	 */
	private class StatusListCellRenderer
		implements ListCellRenderer {

		/**
		 * The default list cell renderer.
		 */
		private DefaultListCellRenderer cr;

		/**
		 * Creates a new status list cell renderer.
		 */
		public StatusListCellRenderer() {
			cr = new DefaultListCellRenderer();
		}

		/**
		 * Returns the component to use for rendering the specified cell.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
													  int index, boolean isSelected, boolean cellHasFocus) {
			Component component = cr.getListCellRendererComponent(
									  list, value, index, isSelected, cellHasFocus);

			if (typeName != null) {
				String status = value.toString();
				String statDefType = statusAdmin.getStatusDefinitionType(typeName);
				if (statDefType == null) statDefType = "";

				// Change the cell font to bold for a release status...
				Font font = component.getFont();
				// Styling is skipped when the default renderer provides no font.
				if (font != null) {
					if (statusAdmin.getOrigRelStat(statDefType, status) ||
							statusAdmin.getRevRelStat(statDefType, status)) {
						component.setFont(
							font.deriveFont(font.getStyle() | Font.BOLD));
					} else {
						component.setFont(
							font.deriveFont(font.getStyle() & ~Font.BOLD));
					}
				}

				// Change the cell foreground colour to magenta, red or blue
				// for a release status...
				if (statusAdmin.getOrigRelStat(statDefType, status) &&
						statusAdmin.getRevRelStat(statDefType, status)) {
					component.setForeground(Color.magenta);
				} else if (statusAdmin.getOrigRelStat(statDefType, status)) {
					component.setForeground(Color.red);
				} else if (statusAdmin.getRevRelStat(statDefType, status)) {
					component.setForeground(Color.blue);
				}
			}

			return component;
		}
	}

	/**
	 * A list model for rendering document type document statuses.
	 */
	private class StatusListModel
		implements ListModel {

		/**
		 * Returns the size of the list model.
		 */
		public int getSize() {
			if (typeName == null) return 0;
			// The size is taken from the type that holds the status definition. With no type the
			// list is empty.
			String statDefType = statusAdmin.getStatusDefinitionType(typeName);
			if (statDefType == null) statDefType = "";
			return statusAdmin.getNumberOfStatuses(statDefType);
		}

		/**
		 * Returns the object at the specified index in the list.
		 */
		public Object getElementAt(int index) {
			String statDefType =
				statusAdmin.getStatusDefinitionType(typeName);
			return statusAdmin.getStatusName(statDefType, index);
		}

		/**
		 * Adds a list data listener to the list of listeners.
		 * @param l the new listener.
		 */
		public void addListDataListener(ListDataListener l) {
			statusListDataListeners.add(l);
		}

		/**
		 * Removes a list data listener from the list of listeners.
		 * @param l the listener to remove.
		 */
		public void removeListDataListener(ListDataListener l) {
			statusListDataListeners.remove(l);
		}
	}

	/**
	 * A document listener base class for text field listeners.
	 */
	private abstract class TextFieldListener
		implements DocumentListener {

		/**
		 * Updates the listener.
		 */
		public abstract void update(DocumentEvent e);

		/**
		 * Accepts notification of a change to a document.
		 * @param e the document event.
		 */
		public void changedUpdate(DocumentEvent e) {
			// All three document notifications go to update(), so any change, including setText
			// from refresh(), reaches the subclass. setText can report a removal and then an
			// insertion, which means update() may run twice.
			this.update(e);
		}

		/**
		 * Accepts notification of the insertion of text into a document.
		 * @param e the document event.
		 */
		public void insertUpdate(DocumentEvent e) {
			this.update(e);
		}

		/**
		 * Accepts notification of the removal of text from a document.
		 * @param e the document event.
		 */
		public void removeUpdate(DocumentEvent e) {
			this.update(e);
		}
	}

}
