/*
 * Shows an admin panel that lists object classes and edits the selected one. Changes go straight
 * to ClassAdmin, ClassFormatAdmin and ClassRelationAdmin, and each change updates the status bar.
 * ClassListModel reads names live from ClassAdmin and raises no events of its own. After every
 * create, delete, rename or refresh, the panel fires ListDataEvents to the listeners stored in
 * classListDataListeners, and these flow through the filtered and sorted list models. The inSelect
 * and inModify flags stop the form from writing back while it is loaded from the admin, and stop
 * the list from reloading the form while a rename is typed. A card area shows either the format
 * swap list or the relation table, depending on the flags.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.ClassAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.ClassFormatAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.ClassRelationAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.CopyPasteProvider;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypesTableModel;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassRelationAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassRelationAdminListener;
import com.sytaza.util.RavaAbstractFilter;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaDialog;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.gui.RavaSwapList;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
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
import javax.swing.table.AbstractTableModel;

public class ObjectClassesPanel extends RavaItemPanel implements CopyPasteProvider {

	/**
	 * Card names for the CardLayout of extraPanel, chosen by showCard.
	 */
	private static final String EMPTY = "Empty";
	private static final String FORMATS = "Formats";
	private static final String CLASSES = "Classes";

	private AdminController controller;
	private StatusBarInterface statusBar;

	private JTextField tfName;
	private JTextField tfDescr;
	private RavaCheckBox cbFiles;
	private RavaCheckBox cbFolder;
	private RavaCheckBox cbRelation;
	private RavaCheckBox cbLinkToLastRev;
	private RavaCheckBox cbCopyLinksOnCopy;
	private RavaCheckBox cbFileSystemFolder;
	private RavaSwapList slFormats;

	private ClassAdmin classAdmin;
	private ClassFormatAdmin classFormatAdmin;
	private ClassRelationAdmin classRelationAdmin;
	private ClassListModel classListModel;
	/**
	 * Holds every ListDataListener registered through any ClassListModel instance, including the
	 * ones behind the relation dialog's combo boxes, so one manual event reaches the panel list
	 * and both combos.
	 */
	private Vector classListDataListeners;

	private JTable classRelationTable;
	private ClassRelationTableModel classRelationTableModel;
	private RavaButton btnAddRelation;
	private RavaButton btnRemoveRelation;
	private RelationDialog dlgAddRelation;
	private RelationDialog dlgModifyRelation;
	/**
	 * Suffix for generated class names; it only ever increases, so a name rejected as existing is
	 * retried with the next number.
	 */
	private int counter;
	/**
	 * True while selectClass fills the form, so the field and checkbox listeners do not write the
	 * loaded values back to the admin.
	 */
	private boolean inSelect;
	/**
	 * True while a typed name is applied, so the list's selection change does not reload the form
	 * and call setText on the document that is firing the event, which Swing does not allow.
	 */
	private boolean inModify;
	private RavaCheckBox cbParentLock;
	private TypesTableModel typesTableModel;
	private FilteredClassListModel filteredListModel;

	private ClassFilter classFilter;

	public ObjectClassesPanel(AdminController controller, StatusBarInterface statusBar) {
		super(null, 8, 559, 200, null, "AdmBtn_");
		this.controller = controller;
		this.statusBar = statusBar;

		classAdmin = controller.getClassAdmin();
		classFormatAdmin = controller.getClassFormatAdmin();
		classRelationAdmin = controller.getClassRelationAdmin();
		classListModel = new ClassListModel();
		classListDataListeners = new Vector();
		classRelationTableModel = new ClassRelationTableModel();
		typesTableModel = new TypesTableModel(controller, 0);
		classFilter = new ClassFilter();
		// The filter wraps the live model, and the sorted model installed on listItems wraps the
		// filter, so events fired to classListDataListeners reach the filter first.
		filteredListModel = new FilteredClassListModel(classListModel);

		tfName = new JTextField();
		tfDescr = new JTextField();
		cbFiles = new RavaCheckBox("AdmCls_TglFiles");
		cbFolder = new RavaCheckBox("AdmCls_TglFolder");
		cbRelation = new RavaCheckBox("AdmCls_TglRelation");
		cbLinkToLastRev = new RavaCheckBox("AdmCls_TglLinkToLastRev");
		cbCopyLinksOnCopy = new RavaCheckBox("AdmCls_TglCopyLinksOnCopy");
		cbParentLock = new RavaCheckBox("AdmCls_TglParentLock");
		cbFileSystemFolder = new RavaCheckBox("AdmCls_TglFileSystemFolder");
		slFormats = new RavaSwapList();

		add("AdmCls_FilObjectClass", tfName);
		add("AdmCls_FilDescription", tfDescr);
		add(cbFiles);
		add(cbFolder);
		add(cbFileSystemFolder);
		add(cbRelation);
		add(cbParentLock);

		// Types table for the selected class; selectClass reloads it through setTypes.
		JScrollPane sp = new JScrollPane(new JTable(typesTableModel));
		sp.setPreferredSize(new Dimension(400, 100));
		add(sp);


		JPanel formatsPanel = new JPanel();
		formatsPanel.setBorder(new RavaTitleBorder("AdmCls_LblDocumentFormats"));
		formatsPanel.setLayout(new GridLayout());
		formatsPanel.add(slFormats);


		classRelationTable = new JTable(classRelationTableModel);
		JScrollPane scrollPane = new JScrollPane(classRelationTable);
		btnAddRelation = new RavaButton("AdmBtn_Add");
		btnRemoveRelation = new RavaButton("AdmBtn_Remove");

		JPanel buttonSubPanel = new JPanel();
		buttonSubPanel.setLayout(new GridLayout());
		buttonSubPanel.add(btnAddRelation);
		buttonSubPanel.add(btnRemoveRelation);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonSubPanel, BorderLayout.EAST);

		JPanel classesPanel = new JPanel();
		classesPanel.setBorder(new RavaTitleBorder("AdmCls_LblRelationClasses"));
		classesPanel.setLayout(new BorderLayout());
		classesPanel.add(scrollPane, BorderLayout.CENTER);
		classesPanel.add(buttonPanel, BorderLayout.SOUTH);

		// extraPanel comes from the superclass; only one of the three cards is visible at a time.
		extraPanel.setLayout(new CardLayout());
		extraPanel.add(EMPTY, new JPanel());
		extraPanel.add(FORMATS, formatsPanel);
		extraPanel.add(CLASSES, classesPanel);

		// Parent lock is hidden until the relation flag is on; showParentLock keeps the two in
		// step.
		cbParentLock.setVisible(false);

		listItems.setModel(new RavaSortedListModel(filteredListModel));
		setCopyPasteProvider(this);

		// Reloads the form once per finished selection; skipped during a rename so the field being
		// typed in is not overwritten.
		listItems.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!inModify && !e.getValueIsAdjusting()) {
					inSelect = true;
					selectClass();
					inSelect = false;
				}
			}
		});

		addAddListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addClass();
			}
		});

		addRemoveListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeClass();
			}
		});

		// Each keystroke renames the class at once; an intermediate name that the admin rejects
		// leaves the old name in place and shows an error.
		tfName.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				if (!inSelect) {
					inModify = true;
					setClassName();
					inModify = false;
				}
			}
		});

		// Description edits are saved per keystroke, under the same guards as the checkboxes.
		tfDescr.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				if (!inSelect && !inModify) {
					setClassDescr();
				}
			}
		});

		// Checkbox handlers run only on user clicks: AbstractButton.setSelected fires no
		// ActionEvent, so the cascades below that tick or untick other boxes do not re-enter these
		// handlers.
		cbFiles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setFiles();
				}
			}
		});

		cbFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setFolder();
				}
			}
		});

		cbRelation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setRelation();
				}
			}
		});

		cbParentLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setParentLock();
				}
			}
		});

		cbLinkToLastRev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setLinkToLastRev();
				}
			}
		});

		cbCopyLinksOnCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setCopyLinksOnCopy();
				}
			}
		});

		cbFileSystemFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setFileSystemFolder();
				}
			}
		});

		// Moves in the swap list update the class's formats; itemsAdded always returns true.
		slFormats.addRavaSwapListListener(new RavaSwapListListener() {
			public boolean itemsAdded(RavaSwapListEvent e) {
				addFormats( e.getItems() );
				return true;
			}
			public void itemsRemoved(RavaSwapListEvent e) {
				removeFormats( e.getItems() );
			}
			// A reorder is applied as removing the moved items and then adding them again.
			public void itemOrderChanged(RavaSwapListEvent e) {
				removeFormats( e.getItems() );
				addFormats( e.getItems() );
			}
		});

		btnAddRelation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addRelation();
			}
		});

		btnRemoveRelation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeRelation();
			}
		});

		// Clears the selection and the form before filtering, because the selected class may not
		// pass the new filter.
		addSearchListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				listItems.clearSelection();
				selectClass();
				classFilter.setFilter( getSearchString() );
				filteredListModel.setFilter( classFilter );
			}
		});

		// With no class loaded all boxes are unticked, so the empty card is shown.
		showCard();
	}

	/**
	 * Picks the card from the ticked boxes: files or file system folder without relation shows
	 * FORMATS, relation without files shows CLASSES, anything else shows EMPTY. For example,
	 * relation plus file system folder without files shows CLASSES.
	 */
	private void showCard() {
		if( (cbFiles.isSelected() || cbFileSystemFolder.isSelected()) && !cbRelation.isSelected() ){
			((CardLayout)extraPanel.getLayout()).show(extraPanel, FORMATS);	
		}
		else if( !cbFiles.isSelected() && cbRelation.isSelected() ) {
			((CardLayout)extraPanel.getLayout()).show(extraPanel, CLASSES);
		}
		else
			((CardLayout)extraPanel.getLayout()).show(extraPanel, EMPTY);
	}
	
	/**
	 * Unticking relation also unticks the parent lock box; the stored flag is cleared by
	 * setRelation, not here.
	 */
	private void showParentLock() {
		if ( cbRelation.isSelected() ) {
			cbParentLock.setVisible(true);	
		} else if ( !cbRelation.isSelected() ) {
			cbParentLock.setSelected(false);
			cbParentLock.setVisible(false);	
		}
	}

	/**
	 * Callers must set inSelect or have no selection: otherwise the setText calls fire the field
	 * listeners, and the name field would rename the selected class to the text being loaded.
	 */
	private void selectClass() {
		String className = (String) listItems.getSelectedValue();
		// No selection: the form, swap list and relation table are blanked.
		if (className == null) {
			tfName.setText(null);
			tfDescr.setText(null);
			cbFiles.setSelected(false);
			cbFolder.setSelected(false);
			cbRelation.setSelected(false);
			cbLinkToLastRev.setSelected(false);
			cbCopyLinksOnCopy.setSelected(false);
			cbParentLock.setSelected(false);
			cbFileSystemFolder.setSelected(false);
			slFormats.clearAvailable();
			slFormats.clearSelected();
			classRelationTableModel.setClass(null);
			showCard();
			showParentLock();
			statusBar.setStatus();
		} else {
			tfName.setText(className);
			tfDescr.setText(classAdmin.getDescr(className));
			cbFiles.setSelected(classAdmin.isFilesSet(className));
			cbFolder.setSelected(classAdmin.isFolderSet(className));
			cbRelation.setSelected(classAdmin.isRelationSet(className));
			cbLinkToLastRev.setSelected(classAdmin.isLinkToLastRevSet(className));
			cbCopyLinksOnCopy.setSelected(classAdmin.isCopyLinksOnCopySet(className));
			cbParentLock.setSelected(classAdmin.isParentLockSet(className));
			cbFileSystemFolder.setSelected(classAdmin.isFileSystemFolder(className));

			// Splits all known formats into available and selected. For example, with formats [A,
			// B, C] and class formats [B], available is [A, C] and selected is [B].
			String[] allFormats = controller.getFormatNameArray();
			Vector availableFormats = new Vector();
			Vector selectedFormats = classFormatAdmin.getClassFormats(className);

			for (int i = 0; i < allFormats.length; i++) {
				boolean found = false;
				for (int j = 0; j < selectedFormats.size(); j++) {
					if (allFormats[i].equals(selectedFormats.elementAt(j))) {
						found = true;
					}
				}
				if (!found) {
					availableFormats.add(allFormats[i]);
				}
			}

			// Available formats come out in the controller's order; selected formats keep the
			// order that ClassFormatAdmin returns.
			slFormats.setAvailable(availableFormats);
			slFormats.setSelected(selectedFormats);
			classRelationTableModel.setClass(className);
			showCard();
			showParentLock();
			typesTableModel.setTypes(className);
			statusBar.setStatus();
		}
	}

	/**
	 * Creates a class with a generated name.
	 */
	private void addClass() {
		addClass(null);
	}

	/**
	 * With a null name, builds "<" + localized text + " " + counter + ">"; with counter at 2, the
	 * suffix part is " 3>". A given name that already exists also falls back to a generated name
	 * through the retry below.
	 */
	private void addClass(String className) {
		if (className == null) {
			counter++;
			className = "<" + Messages.get("AdmCls_NewClass") + " " + counter + ">";
		}

		// On CLASS_EXISTS the call recurses with a new number until a free name is found; any
		// other error stops with a message.
		if (!classAdmin.createClass(this, className)) {
			// error 1: the name already exists, so try the next generated name
			if (classAdmin.getLastError() == ClassAdmin.CLASS_EXISTS) {
				addClass();
			} else {
				statusBar.setStatus(3, "AdmMsg_FailedToCreateObjectClass");
			}
			return;
		}

		// The index comes from ClassAdmin after creation, so the INTERVAL_ADDED event matches the
		// live model's new size.
		int index = classAdmin.getIndexOf(className);
		ListDataEvent event = new ListDataEvent(listItems, ListDataEvent.INTERVAL_ADDED, index, index);
		for (int i = 0; i < classListDataListeners.size(); i++) {
			ListDataListener listener = (ListDataListener) classListDataListeners.elementAt(i);
			listener.intervalAdded(event);
		}

		// Selecting the new name loads it into the form; focusing and selecting the name text lets
		// typing replace the generated name.
		listItems.setSelectedValue(className, true);
		statusBar.setStatus();
		tfName.requestFocus();
		tfName.selectAll();
	}

	/**
	 * Deletes the selected class and tells the list models its index is gone; nothing happens
	 * without a selection.
	 */
	private void removeClass() {
		String className = (String) listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		// Reselects and reloads the class with inSelect set, so the loaded values are not written
		// back.
		inSelect = true;
		listItems.setSelectedValue(className, false);
		selectClass();
		inSelect = false;
		// The index is read before deletion, while the name still resolves in ClassAdmin.
		int index = classAdmin.getIndexOf(className);

		if (!classAdmin.deleteClass(this, className)) {
			switch (classAdmin.getLastError()) {
				case ClassAdmin.CLASS_IS_IN_USE:
					statusBar.setStatus(3, "AdmMsg_ObjectClassIsInUse");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToDeleteObjectClass");
					break;
			}
			return;
		}

		// Only a successful delete raises INTERVAL_REMOVED, so the lists keep the class when the
		// admin refuses, for example when it is in use.
		ListDataEvent event = new ListDataEvent(listItems, ListDataEvent.INTERVAL_REMOVED, index, index);
		for (int i = 0; i < classListDataListeners.size(); i++) {
			ListDataListener listener = (ListDataListener) classListDataListeners.elementAt(i);
			listener.intervalRemoved(event);
		}

		statusBar.setStatus();
	}

	/**
	 * Renames the selected class to the name field's text; it runs under inModify from the name
	 * listener.
	 */
	private void setClassName() {
		String className = (String) listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		// The index is taken under the old name, before the rename, so the CONTENTS_CHANGED event
		// points at the renamed entry.
		int index = classAdmin.getIndexOf(className);

		String newName = tfName.getText();
		// Each failure code maps to its own status message, and the class keeps its old name.
		if (!classAdmin.setName(this, className, newName)) {
			switch (classAdmin.getLastError()) {
				case ClassAdmin.CLASS_EXISTS:
					statusBar.setStatus(3, "AdmMsg_ObjectClassAlreadyExists");
					break;
				case ClassAdmin.INVALID_CLASS_NAME:
					statusBar.setStatus(3, "AdmMsg_InvalidObjectClassName");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToSetObjectClassName");
					break;
			}
			return;
		}

		// The filtered model replaces the entry at this index with the new name, if it is shown.
		ListDataEvent event = new ListDataEvent(listItems, ListDataEvent.CONTENTS_CHANGED, index, index);
		for (int i = 0; i < classListDataListeners.size(); i++) {
			ListDataListener listener = (ListDataListener) classListDataListeners.elementAt(i);
			listener.contentsChanged(event);
		}

		// Reselects under the new name, since sorting may move it; inModify stops this selection
		// from reloading the form.
		listItems.setSelectedValue(newName, true);
		statusBar.setStatus();
	}

	/**
	 * Saves the description field for the selected class; no selection does nothing.
	 */
	private void setClassDescr() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		if (!classAdmin.setDescr(this, className, tfDescr.getText())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetObjectClassDescr");
			return;
		}
		statusBar.setStatus();
	}

	/**
	 * Sets the files flag. Turning it on also clears relation, link to last revision, copy links
	 * on copy and file system folder, both in the admin and on the boxes.
	 */
	private void setFiles() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		if (!classAdmin.setFiles(this, className, cbFiles.isSelected())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetObjectClassFiles");
			return;
		}
		// The secondary admin calls ignore their return values; only the primary flag above can
		// report failure.
		if (cbFiles.isSelected()) {
			classAdmin.setRelation(this, className, false);
			classAdmin.setLinkToLastRev(this, className, false);
			classAdmin.setCopyLinksOnCopy(this, className, false);
			classAdmin.setFileSystemFolder(this, className, false);
			if (cbRelation.isSelected()) {
				cbRelation.setSelected(false);				
			}
			if (cbLinkToLastRev.isSelected()) {
				cbLinkToLastRev.setSelected(false);				
			}
			if (cbCopyLinksOnCopy.isSelected()) {
				cbCopyLinksOnCopy.setSelected(false);				
			}
			if (cbFileSystemFolder.isSelected()) {
				cbFileSystemFolder.setSelected(false);
			}
		}
		showCard();
		showParentLock();
		statusBar.setStatus();
	}

	/**
	 * Sets the folder flag. Turning it on clears relation, parent lock, link to last revision,
	 * copy links on copy and file system folder; files is left as it is.
	 */
	private void setFolder() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		if(! classAdmin.setFolder(this, className, cbFolder.isSelected())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetObjectClassFolder");
			return;
		}

		// Boxes are unticked by hand because the admin calls above do not touch the form.
		if (cbFolder.isSelected()) {
			classAdmin.setRelation(this, className, false);
			classAdmin.setParentLock(this, className, false);
			classAdmin.setLinkToLastRev(this, className, false);
			classAdmin.setCopyLinksOnCopy(this, className, false);
			classAdmin.setFileSystemFolder(this, className, false);
			if (cbRelation.isSelected()) {
				cbRelation.setSelected(false);
			}
			if (cbParentLock.isSelected()) {
				cbParentLock.setSelected(false);
			}			
			if (cbLinkToLastRev.isSelected()) {
				cbLinkToLastRev.setSelected(false);				
			}
			if (cbCopyLinksOnCopy.isSelected()) {
				cbCopyLinksOnCopy.setSelected(false);				
			}
			if (cbFileSystemFolder.isSelected()) {
				cbFileSystemFolder.setSelected(false);
			}
		}
		showCard();
		showParentLock();
		statusBar.setStatus();
	}

	/**
	 * Sets the file system folder flag. Turning it on clears every other flag shown in the form,
	 * including files and folder.
	 */
	private void setFileSystemFolder() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		if(! classAdmin.setFileSystemFolder(this, className, cbFileSystemFolder.isSelected())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetFileSystemFolder");
			return;
		}

		if (cbFileSystemFolder.isSelected()) {
			classAdmin.setFiles(this, className, false);
			classAdmin.setRelation(this, className, false);
			classAdmin.setParentLock(this, className, false);
			classAdmin.setLinkToLastRev(this, className, false);
			classAdmin.setCopyLinksOnCopy(this, className, false);
			classAdmin.setFolder(this, className, false);
			if (cbFiles.isSelected()) {
				cbFiles.setSelected(false);
			}
			if (cbRelation.isSelected()) {
				cbRelation.setSelected(false);
			}
			if (cbParentLock.isSelected()) {
				cbParentLock.setSelected(false);
			}			
			if (cbLinkToLastRev.isSelected()) {
				cbLinkToLastRev.setSelected(false);				
			}
			if (cbCopyLinksOnCopy.isSelected()) {
				cbCopyLinksOnCopy.setSelected(false);				
			}
			if (cbFolder.isSelected()) {
				cbFolder.setSelected(false);
			}
		}
		showCard();
		showParentLock();
		statusBar.setStatus();
	}

	/**
	 * Stores the parent lock flag alone, with no cascade; the box is visible only while relation
	 * is ticked.
	 */
	private void setParentLock() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		if(! classAdmin.setParentLock(this, className, cbParentLock.isSelected())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetParentLock");
			return;
		}

		statusBar.setStatus();
	}

	/**
	 * Sets the relation flag. Turning it on clears files, folder and file system folder. Turning
	 * it off clears parent lock, link to last revision, copy links on copy and file system folder.
	 */
	private void setRelation() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		if(! classAdmin.setRelation(this, className, cbRelation.isSelected())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetObjectClassRelation");
			return;
		}
		if (cbRelation.isSelected()) {
			classAdmin.setFiles(this, className, false);
			classAdmin.setFolder(this, className, false);
			classAdmin.setFileSystemFolder(this, className, false);
			if (cbFiles.isSelected()) {
				cbFiles.setSelected(false);
			}
			if (cbFolder.isSelected()) {
				cbFolder.setSelected(false);
			}
			if (cbFileSystemFolder.isSelected()) {
				cbFileSystemFolder.setSelected(false);
			}
		} else {
			// Parent lock's box is unticked by showParentLock below, so only its stored flag is
			// cleared here.
			classAdmin.setParentLock(this, className, false);
			classAdmin.setLinkToLastRev(this, className, false);
			classAdmin.setCopyLinksOnCopy(this, className, false);
			classAdmin.setFileSystemFolder(this, className, false);
			if (cbLinkToLastRev.isSelected()) {
				cbLinkToLastRev.setSelected(false);				
			}
			if (cbCopyLinksOnCopy.isSelected()) {
				cbCopyLinksOnCopy.setSelected(false);				
			}
			if (cbFileSystemFolder.isSelected()) {
				cbFileSystemFolder.setSelected(false);
			}
		}
		showCard();
		showParentLock();
		statusBar.setStatus();
	}

	/**
	 * Sets link to last revision. Turning it on forces relation on and clears files and folder, so
	 * showCard then shows the relation table.
	 */
	private void setLinkToLastRev() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		if(! classAdmin.setLinkToLastRev(this, className, cbLinkToLastRev.isSelected())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetObjectClassLinkToLastRev");
			return;
		}
		if (cbLinkToLastRev.isSelected()) {
			classAdmin.setFiles(this, className, false);
			classAdmin.setFolder(this, className, false);
			classAdmin.setRelation(this, className, true);
			if (cbFiles.isSelected()) {
				cbFiles.setSelected(false);
			}
			if (cbFolder.isSelected()) {
				cbFolder.setSelected(false);
			}
			if (!cbRelation.isSelected()) {
				cbRelation.setSelected(true);
			}
		}
		showCard();
		showParentLock();
		statusBar.setStatus();
	}

	/**
	 * Sets copy links on copy with the same cascade as link to last revision: relation on, files
	 * and folder off.
	 */
	private void setCopyLinksOnCopy() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		if(! classAdmin.setCopyLinksOnCopy(this, className, cbCopyLinksOnCopy.isSelected())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetObjectClassCopyLinksOnCopy");
			return;
		}
		if (cbCopyLinksOnCopy.isSelected()) {
			classAdmin.setFiles(this, className, false);
			classAdmin.setFolder(this, className, false);
			classAdmin.setRelation(this, className, true);
			if (cbFiles.isSelected()) {
				cbFiles.setSelected(false);
			}
			if (cbFolder.isSelected()) {
				cbFolder.setSelected(false);
			}
			if (!cbRelation.isSelected()) {
				cbRelation.setSelected(true);
			}
		}
		showCard();
		showParentLock();
		statusBar.setStatus();
	}

	/**
	 * Adds each moved format to the selected class in item order; per-item failures are not
	 * reported.
	 */
	private void addFormats(Object[] items) {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			classFormatAdmin.addClassFormat(this, className, (String)items[i]);
		}
		statusBar.setStatus();
	}


	/**
	 * Removes each moved format from the selected class; ignored when no class is selected.
	 */
	private void removeFormats(Object[] items) {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			classFormatAdmin.removeClassFormat(this, className, (String)items[i]);
		}
		statusBar.setStatus();
	}

	/**
	 * Asks for a from/to pair in a modal dialog and creates the relation for the selected class.
	 * The table is not changed here; it updates when ClassRelationAdmin calls its listener.
	 */
	private void addRelation() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		statusBar.setStatus();
		// The dialog is built on first use and kept; its combos follow later class changes through
		// the shared listener list.
		if (dlgAddRelation == null) {
			dlgAddRelation = new RelationDialog(null, this, "AdmCls_LblAddClassRelation");
		}
		dlgAddRelation.setParentClass(null);
		dlgAddRelation.setChildClass(null);
		// Blocks until OK or Cancel; isOk is false after Cancel or a close.
		dlgAddRelation.show();
		if (!dlgAddRelation.isOk()) {
			return;
		}
		// RELATION_EXISTS gets its own message; other failures share a generic one.
		if (! classRelationAdmin.createClassRelation(this, className, dlgAddRelation.getParentClass(), dlgAddRelation.getChildClass())) {
			switch (classRelationAdmin.getLastError()) {
				case ClassRelationAdmin.RELATION_EXISTS:
					statusBar.setStatus(3, "AdmMsg_ClassRelationAlreadyExists");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToCreateClassRelation");
					break;
			}
			return;
		}
		statusBar.setStatus();
	}

	/**
	 * Deletes every relation row selected in the table from the selected class.
	 */
	private void removeRelation() {
		String className = (String)listItems.getSelectedValue();
		if (className == null) {
			return;
		}
		// Names are collected before any delete because each delete fires classRelationRemoved,
		// which removes rows and would shift the selected row indices.
		Vector parentNames = new Vector();
		Vector childNames = new Vector();
		int[] selected = classRelationTable.getSelectedRows();
		for (int i = 0; selected != null && i < selected.length; i++) {
			parentNames.add( classRelationTable.getValueAt(selected[i],0) );
			childNames.add( classRelationTable.getValueAt(selected[i],1) );
		}
		for (int i = 0; i < parentNames.size(); i++) {
			classRelationAdmin.deleteClassRelation(this, className, (String)parentNames.get(i), (String)childNames.get(i));
		}
		statusBar.setStatus();
	}

	/**
	 * Tells the list models that every class may have changed, then reloads the form for the
	 * current selection.
	 */
	public void refresh() {
		if (classAdmin.getNumberOfClasses() > 0) {
			// The range covers all classes, so 5 classes give 0..4. The event is skipped when
			// there are none, since 0..-1 is not a valid range.
			ListDataEvent event = new ListDataEvent(listItems, ListDataEvent.CONTENTS_CHANGED, 0, classAdmin.getNumberOfClasses()-1);
			for (int i = 0; i < classListDataListeners.size(); i++) {
				ListDataListener listener = (ListDataListener) classListDataListeners.elementAt(i);
				listener.contentsChanged(event);
			}
		}

		// Reloads the form with inSelect set, so the refreshed values are not written back.
		inSelect = true;
		selectClass();
		inSelect = false;
	}

	// Implements the CopyPasteProvider interface

	public Object copy() {
		// Returns only the first selected class name.
		return listItems.getSelectedValue();
	}

	/**
	 * Creates "Copy of " plus the source name and copies description, files, folder, file system
	 * folder, relation and parent lock from the source. Stops with a message if that name already
	 * exists.
	 */
	public void paste(Object o) {
		if( o == null ) return;
		String source = (String) o;
		// The prefix is fixed English text, unlike the localized generated names.
		String target = "Copy of " + source;
		if (classAdmin.getIndexOf(target) >= 0) {
			statusBar.setStatus(3, "AdmMsg_ObjectClassAlreadyExists");
			return;
		}
		addClass(target);
		classAdmin.setDescr(this, target, "Copied from " + classAdmin.getDescr(source));
		classAdmin.setFiles(this, target, classAdmin.isFilesSet(source));
		classAdmin.setFolder(this, target, classAdmin.isFolderSet(source));
		classAdmin.setFileSystemFolder(this, target, classAdmin.isFileSystemFolder(source));
		classAdmin.setRelation(this, target, classAdmin.isRelationSet(source));
		classAdmin.setParentLock(this, target, classAdmin.isParentLockSet(source));
		// Formats are copied only when the copy stores files or is a file system folder; relations
		// only when it is a relation class.
		if (classAdmin.isFilesSet(target) || classAdmin.isFileSystemFolder(target)) classFormatAdmin.copyFormats(this, source, target);
		if (classAdmin.isRelationSet(target)) classRelationAdmin.copyRelations(this, source, target);
		listItems.setSelectedValue(target, false);
	}

	public String copyToClipboard() {
		// Dumps every selected class, not only the first, and serializes the dump with the
		// "admin/default_export" XML template.
		RavaRavaDataData rrdd = classAdmin.getDump( listItems.getSelectedValues());
		return controller.getXML(rrdd, "admin/default_export").toString();
	}

	/**
	 * Each named entry in the parsed data is one class definition, pasted as "Copy of " plus its
	 * ClassName. An existing name shows a message and moves on to the next entry.
	 */
	public void pasteFromClipboard(String data) {
		RavaRavaDataData rrdd = controller.getRRDD(data);
		Iterator iter = rrdd.getRavaDataNames();
		while (iter.hasNext()) {
			RavaRavaDataData classDef = (RavaRavaDataData) rrdd.get((String)iter.next());
			// ClassName, ClassDescr and the seven boolean keys are cast without null checks; only
			// Formats and Relations are treated as optional.
			String className = "Copy of " + ((RavaStringData)classDef.get("ClassName")).getSearchValue();
			if (classAdmin.getIndexOf(className) >= 0) {
				statusBar.setStatus(3, "AdmMsg_ObjectClassAlreadyExists");
				continue;
			}
			// addClass selects the new class before its flags are set, so the form shows defaults
			// until the reload at the end of the loop.
			addClass(className);
			classAdmin.setDescr(this, className, "Copied from " + ((RavaStringData)classDef.get("ClassDescr")).getSearchValue());
			classAdmin.setFiles(this, className, ((RavaBooleanData)classDef.get("Files")).getValue(false));
			classAdmin.setFolder(this, className, ((RavaBooleanData)classDef.get("Folder")).getValue(false));
			classAdmin.setFileSystemFolder(this, className, ((RavaBooleanData)classDef.get("FileSystemFolder")).getValue(false));
			classAdmin.setRelation(this, className, ((RavaBooleanData)classDef.get("Relation")).getValue(false));
			classAdmin.setParentLock(this, className, ((RavaBooleanData)classDef.get("ParentLock")).getValue(false));
			classAdmin.setLinkToLastRev(this, className, ((RavaBooleanData)classDef.get("LinkToLastRev")).getValue(false));
			classAdmin.setCopyLinksOnCopy(this, className, ((RavaBooleanData)classDef.get("CopyLinksOnCopy")).getValue(false));
			// Formats and relations are pasted from nested data when present.
			if (classDef.get("Formats") != null) {
				classFormatAdmin.pasteClassFormats((RavaRavaDataData)classDef.get("Formats"), className);
			}
			if (classDef.get("Relations") != null) {
				classRelationAdmin.pasteClassFormats((RavaRavaDataData)classDef.get("Relations"), className);
			}
		    // Reloads the form with inSelect set, so it shows the pasted flags without writing
		    // them back.
		    listItems.setSelectedValue(className, true);
			inSelect = true;
			selectClass();
			inSelect = false;
		}
	}

	// Inner classes

	private class ClassListModel implements ComboBoxModel {

		/**
		 * Each instance keeps its own selected item for its combo box, while names and listeners
		 * come from the outer panel.
		 */
		private Object selectedItem;

		public int getSize() {
			return classAdmin.getNumberOfClasses();
		}

		public Object getElementAt(int index) {
			return classAdmin.getName(index);
		}

		/**
		 * Listeners go into the panel-wide vector, not per instance.
		 */
		public void addListDataListener(ListDataListener listener) {
			classListDataListeners.add(listener);
		}

		public void removeListDataListener(ListDataListener listener) {
			classListDataListeners.remove(listener);
		}

		public Object getSelectedItem() {
			return selectedItem;
		}

		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
		}
	}

	/**
	 * Sends insert, remove and attribute changes to one update method, so every text change is
	 * handled the same way.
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
	 * Relation rows of one class as two parallel vectors: col0 holds parents, col1 holds children,
	 * and index i of both is row i.
	 */
	private class ClassRelationTableModel extends AbstractTableModel implements ClassRelationAdminListener {

		private String className;
		private Vector col0;
		private Vector col1;

		public ClassRelationTableModel() {
			this(null);
		}

		/**
		 * Registers with ClassRelationAdmin for its whole lifetime and is never removed, so events
		 * for other classes are filtered out by name.
		 */
		public ClassRelationTableModel(String className) {
			setClass(className);
			classRelationAdmin.addClassRelationAdminListener(this);
		}

		/**
		 * Rebuilds the rows from the admin. With parent P having children [C1, C2], the rows
		 * become (P, C1) and (P, C2).
		 */
		public void setClass(String className) {
			this.className = className;
			col0 = new Vector();
			col1 = new Vector();
			if (className != null) {
				Vector parents = classRelationAdmin.getClassRelationParents(className);
				for (int i = 0; i < parents.size(); i++) {
					String parentName = (String) parents.get(i);
					Vector children = classRelationAdmin.getClassRelationChildren(className, parentName);
					for (int j = 0; j < children.size(); j++) {
						String childName = (String) children.get(j);
						col0.add(parentName);
						col1.add(childName);
					}
				}
			}
			fireTableDataChanged();
		}

		public int getColumnCount() {
			return 2;
		}

		/**
		 * A null class gives zero rows even though the vectors exist.
		 */
		public int getRowCount() {
			return (className == null) ? 0 : col0.size();
		}

		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
				case 0 :
					return Messages.get("AdmCls_LblFrom");
				case 1 :
					return Messages.get("AdmCls_LblTo");
				default :
					return null;
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				case 0 :
					return col0.get(rowIndex);
				case 1 :
					return col1.get(rowIndex);
				default :
					return null;
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		// Implements ClassRelationAdminListener interface

		public void classRelationAdded(ClassRelationAdminEvent event) {
			// Ignores events for other classes; a new relation becomes a row appended at the end,
			// not sorted.
			if (className == null || !event.getClassName().equals(className)) {
				return;
			}
			col0.add(event.getParentName());
			col1.add(event.getChildName());
			int row = col0.size() - 1;
			fireTableRowsInserted(row, row);
		}

		public void classRelationRemoved(ClassRelationAdminEvent event) {
			// Removes rows that match both parent and child, firing a delete event for each one.
			if (className == null || !event.getClassName().equals(className)) {
				return;
			}
			for (int i = 0; i < col0.size(); i++) {
				if (col0.get(i).equals(event.getParentName()) && col1.get(i).equals(event.getChildName())) {
					col0.remove(i);
					col1.remove(i);
					fireTableRowsDeleted(i, i);
				}
			}
		}

		public void classRelationChanged(ClassRelationAdminEvent event) {
			// A null new parent or child name leaves that side of the row unchanged.
			if (className == null || !event.getClassName().equals(className)) {
				return;
			}

			for (int i = 0; i < col0.size(); i++) {
				if (col0.get(i).equals(event.getParentName()) && col1.get(i).equals(event.getChildName())) {
					if (event.getNewParentName() != null) {
						col0.set(i, event.getNewParentName());
					}
					if (event.getNewChildName() != null) {
						col1.set(i, event.getNewChildName());
					}
					fireTableRowsUpdated(i, i);
				}
			}
		}

		public void classRelationParentChanged(ClassRelationAdminEvent event) {
			classRelationChanged(event);
		}

		public void classRelationChildChanged(ClassRelationAdminEvent event) {
			classRelationChanged(event);
		}

		public void classChanged(ClassRelationAdminEvent event) {
			// Handles a class rename: follows it if it is the shown class, and replaces the old
			// name in either column of every row.
			if (className == null) {
				return;
			}
			// getClassName is the old name and getNewName the new one.
			if (className.equals(event.getClassName())) {
				className = event.getNewName();
			}
			// A full data change is fired only if a row changed. For example, renaming A to B
			// turns row (A, C) into (B, C).
			boolean found = false;
			for (int i = 0; i < col0.size(); i++) {
				if (col0.get(i).equals(event.getClassName())) {
					col0.set(i, event.getNewName());
					found = true;
				}
				if (col1.get(i).equals(event.getClassName())) {
					col1.set(i, event.getNewName());
					found = true;
				}
			}
			if (found) {
				fireTableDataChanged();
			}
		}

	}

	/**
	 * Modal picker for a relation's from and to classes; ok records whether OK closed it.
	 */
	private class RelationDialog extends RavaDialog {

		private JComboBox cmbParentClass;
		private JComboBox cmbChildClass;
		private RavaButton btnOk;
		private RavaButton btnCancel;
		private boolean ok;

		/**
		 * The dialog is modal, so show() blocks until OK or Cancel hides it. It is built once and
		 * reused; addRelation clears both combo boxes before each show.
		 */
		public RelationDialog(JFrame frame, JComponent parent, String title) {
			super(frame, title, true);

			// Each combo has its own ClassListModel, so the two selections are independent.
			cmbParentClass = new JComboBox(new ClassListModel());
			cmbChildClass = new JComboBox(new ClassListModel());
			btnOk = new RavaButton("AdmBtn_OK");
			btnCancel = new RavaButton("AdmBtn_Cancel");

			JPanel labels = new JPanel();
			labels.setLayout(new GridLayout(2, 1));
			labels.add(new RavaLabel("AdmCls_LblFrom"));
			labels.add(new RavaLabel("AdmCls_LblTo"));

			JPanel selectors = new JPanel();
			selectors.setLayout(new GridLayout(2, 1));
			selectors.add(cmbParentClass);
			selectors.add(cmbChildClass);

			JPanel buttons = new JPanel();
			buttons.setLayout(new GridLayout());
			buttons.add(btnOk);
			buttons.add(btnCancel);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new RavaLabel(title), BorderLayout.NORTH);
			getContentPane().add(labels, BorderLayout.WEST);
			getContentPane().add(selectors, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			pack();
			setLocationRelativeTo(parent);

			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// OK does nothing until both classes are chosen.
					if (cmbParentClass.getSelectedItem() == null || cmbChildClass.getSelectedItem() == null) {
						return;
					}
					ok = true;
					hide();
				}
			});

			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					hide();
				}
			});

		}

		/**
		 * Resets ok before blocking, so any way of closing other than OK reports false.
		 */
		public void show() {
			ok = false;
			super.show();
		}

		public boolean isOk() {
			return ok;
		}

		public String getParentClass() {
			return (String) cmbParentClass.getSelectedItem();
		}

		public String getChildClass() {
			return (String) cmbChildClass.getSelectedItem();
		}

		public void setParentClass(String parentClass) {
			cmbParentClass.setSelectedItem(parentClass);
		}

		public void setChildClass(String childClass) {
			cmbChildClass.setSelectedItem(childClass);
		}
	}

	/**
	 * Accepts everything while the filter is empty. Otherwise it accepts when the filter text
	 * occurs in the lower-cased class name or description.
	 */
	private class ClassFilter extends RavaAbstractFilter {
		public boolean accept(Object object) {
			if (filter == null || filter.length() == 0) {
				return true;
			}
			// The description can be null, so it is checked before lower-casing.
			String descr = classAdmin.getDescr((String) object);
			return ((String) object).toLowerCase().indexOf(filter) >= 0 ||
			       (descr != null && descr.toLowerCase().indexOf(filter) >= 0);
		}
	}

	/**
	 * Overrides how additions and content changes from the live class model update the inherited
	 * items and positions.
	 */
	private class FilteredClassListModel extends RavaFilteredListModel {
		
		public FilteredClassListModel(ListModel model) {
			super(model);
		}
			
		/**
		 * Appends each added source index in the range and fires INTERVAL_ADDED at its new place
		 * in items.
		 */
		protected void addInterval(ListDataEvent event) {
	        int i0 = event.getIndex0();
			int i1 = event.getIndex1();
			int i;
			
			// Swaps the ends, so an event given as 4..2 is handled as 2..4.
			if (i1 < i0) {
				i = i0;
				i0 = i1;
				i1 = i;
			}
			
			// Grows positions by one slot per item. For example, with 3 positions and 2 items, the
			// element is appended as items[2], the new slot positions[3] holds 2, and the event
			// covers 2..2.
			for (i = i0; i <= i1; i++) {
				int[] newpositions = new int[positions.length+1];
				for (int j = 0; j < positions.length; j++)
	                newpositions[j] = positions[j];
				items.addElement(listModel.getElementAt(i));
				newpositions[positions.length] = items.size() - 1;
				positions = newpositions;
				fireListDataEvent(ListDataEvent.INTERVAL_ADDED, items.size()-1, items.size()-1);
			}
		}

		/**
		 * Copies the new source values of changed entries into items at their mapped positions.
		 */
		protected void changeContents(ListDataEvent event) {
			int i0 = event.getIndex0();
			int i1 = event.getIndex1();
			int i;
			
			if (i1 < i0) {
				i = i0;
				i0 = i1;
				i1 = i;
			}
			
			// Entries with position -1 are not in items and are skipped. For example, a rename at
			// source index 4 with positions[4] equal to 1 replaces items[1] and fires a change
			// event for 1..1.
			for (i = i0; i <= i1; i++) {
				if (positions[i] > -1) {
					items.setElementAt(listModel.getElementAt(i), positions[i]);
					fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, positions[i], positions[i]);
				}
			}
		}

	}

}
