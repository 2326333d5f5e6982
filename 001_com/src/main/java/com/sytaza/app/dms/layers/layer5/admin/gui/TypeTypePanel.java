/*
 * Edits one document type chosen elsewhere. The name in typeName drives refresh, which loads the
 * type's description, its may-contain-documents flag and its object classes from TypeAdmin,
 * TypeClassAdmin and the controller into the widgets. Edits in those widgets are written straight
 * back through the admin objects, with this panel passed as the source, and each result is
 * reported on the shared status bar. Controller events for removed or renamed types and renamed
 * classes keep the panel in step. The inSelect and inModify flags stop values loaded by refresh,
 * or a description save in progress, from being echoed back as new edits.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeClassAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaRadioButton;
import com.sytaza.util.gui.RavaSwapList;
import com.sytaza.util.gui.RavaTitleBorder;
import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Callers choose what is shown with setType; a null type clears and disables every control.
 */
public class TypeTypePanel extends JPanel implements TypeSubPanelInterface {

	private AdminController controller;
	private StatusBarInterface statusBar;
	private DocumentTypesPanel docTypesPanel;
	/**
	 * Name of the type being edited. With null the add, remove and edit methods return early; the
	 * empty string leaves only the Add button enabled.
	 */
	private String typeName;
	private JTextField tfTypeDescr;
	private RavaRadioButton rbAllowDocs0;
	private RavaRadioButton rbAllowDocs1;
	/**
	 * Hidden third button in the group, never added to a panel; selecting it is how refresh clears
	 * both visible choices, since a ButtonGroup cannot otherwise return to having none selected.
	 */
	private JRadioButton rbInvis;
	private RavaButton btnAdd;
	private RavaButton btnRemove;
	private RavaSwapList slClasses;
	private TypeAdmin typeAdmin;
	private TypeClassAdmin typeClassAdmin;
	/**
	 * Numbers generated names for new types; it only grows, with each unnamed add during this
	 * panel's life, so generated names keep moving on.
	 */
	private int counter;
	/**
	 * Set while refresh loads values into the widgets, so the listeners do not write them back as
	 * edits.
	 */
	protected boolean inSelect;
	/**
	 * Set while typed text is being saved, so the radio listeners ignore any events raised during
	 * that save.
	 */
	protected boolean inModify;


	public TypeTypePanel(AdminController controller, StatusBarInterface statusBar) {
		// Without a DocumentTypesPanel, removal and flag changes skip the other panel's updates.
		this(controller, statusBar, null);
	}


	public TypeTypePanel(AdminController controller, StatusBarInterface statusBar, DocumentTypesPanel typesPanel) {
		this.controller = controller;
		this.statusBar = statusBar;
		this.docTypesPanel = typesPanel;
		// Both admin objects are fetched once, so every later read and edit here goes through the
		// same instances.
		typeAdmin = controller.getTypeAdmin();
		typeClassAdmin = controller.getTypeClassAdmin();

		tfTypeDescr = new JTextField();
		rbAllowDocs0 = new RavaRadioButton("AdmTyp_RadMayNotContainDocuments", false);
		rbAllowDocs1 = new RavaRadioButton("AdmTyp_RadMayContainDocuments", false);
		rbInvis = new JRadioButton();
		btnAdd = new RavaButton("AdmBtn_Add");
		btnRemove = new RavaButton("AdmBtn_Remove");

		ButtonGroup bgContainDocs = new ButtonGroup();
		bgContainDocs.add(rbAllowDocs0);
		bgContainDocs.add(rbAllowDocs1);
		// rbInvis joins the group but is not placed in any panel.
		bgContainDocs.add(rbInvis);

		RavaItemPanel typePanel = new RavaItemPanel("AdmTyp_LblDocumentType", 3, 14, 0, null);
		typePanel.add("AdmTyp_FilDocumentType", tfTypeDescr);
		typePanel.add(rbAllowDocs0);
		typePanel.add(rbAllowDocs1);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout());
		buttonPanel.add(btnAdd);
		buttonPanel.add(btnRemove);

		// The Add and Remove buttons sit at the right edge of the item panel's extra area.
		typePanel.extraPanel.setLayout(new BorderLayout());
		typePanel.extraPanel.add(buttonPanel, BorderLayout.EAST);

		slClasses = new RavaSwapList(true);

		JPanel classesSubPanel = new JPanel();
		classesSubPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
		classesSubPanel.setLayout(new GridLayout());
		classesSubPanel.add(slClasses);

		JPanel classesPanel = new JPanel();
		classesPanel.setBorder(new RavaTitleBorder("AdmTyp_LblObjectClasses"));
		classesPanel.setLayout(new GridLayout());
		classesPanel.add(classesSubPanel);

		setBorder(new EmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout());
		add(typePanel, BorderLayout.NORTH);
		add(classesPanel, BorderLayout.CENTER);

		// Add listeners
		controller.addTypeAdminListener( new TypeAdminListener() {
			@Override
			public void typeAdded(TypeAdminEvent event) {
			}

			@Override
			public void typeRemoved(TypeAdminEvent event) {
				// Only clears the panel when the removed type is the one on show.
				removeType( event.getTypeName() );
			}

			@Override
			public void typeChanged(TypeAdminEvent event) {
				// Keeps typeName pointing at the same type after a rename, without reloading the
				// widgets.
				renameType( event.getTypeName(), event.getNewName() );
			}
		} );


		btnAdd.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The no-argument form creates a child of the shown type under a generated name.
				addType();
			}
		} );

		btnRemove.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeType();
			}
		} );

		tfTypeDescr.getDocument().addDocumentListener( new TextFieldListener() {
			@Override
			public void update(DocumentEvent e) {
				// Each change saves the whole field text as the description, unless refresh is
				// filling the field.
				if ( !inSelect ) {
					inModify = true;
					setDescr();
					inModify = false;
				}
			}
		} );

		rbAllowDocs0.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ( !inSelect && !inModify ) {
					setDocs(false);
				}
			}
		} );

		rbAllowDocs1.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ( !inSelect && !inModify ) {
					setDocs(true);
				}
			}
		} );

		slClasses.addRavaSwapListListener( new RavaSwapListListener() {
			// Returning true accepts the move; each moved class is assigned to the type at once.
			public boolean itemsAdded( RavaSwapListEvent e ) {
				addClasses( e.getItems() );
				return true;
			}
			public void itemsRemoved( RavaSwapListEvent e ) {
				removeClasses( e.getItems() );
			}
			// This method is for swap list order changed event
			public void itemOrderChanged( RavaSwapListEvent e ) {
				removeClasses( e.getItems() );
				addClasses( e.getItems() );
			}
		} );


		controller.addClassAdminListener( new ClassAdminListener() {
			@Override
			public void classAdded(ClassAdminEvent event) {
			}

			@Override
			public void classRemoved(ClassAdminEvent event) {
			}

			@Override
			public void classChanged(ClassAdminEvent event) {
				classChangedEvent( event );
			}
		} );


	}

	/**
	 * Handles a type removed elsewhere; setType(null) empties and disables the controls and blanks
	 * the status bar.
	 */
	private void removeType(String typeName) {
		if (this.typeName != null && this.typeName.equals(typeName)) {
			setType(null);
		}
	}

	private void renameType(String typeName, String newName) {
		if (this.typeName != null && this.typeName.equals(typeName)) {
			this.typeName = newName;
		}
	}


	/**
	 * Switches the shown type and reloads every control; passing null leaves the panel blank and
	 * disabled.
	 */
	public void setType(String typeName) {
		this.typeName = typeName;
		refresh();
		statusBar.setStatus(); // Set an empty status
	}

	private void addType() {
		addType(null);
	}

	/**
	 * Creates a child of the shown type, called name, or when name is null a generated name built
	 * from the localized new-type label and the counter, such as the label followed by 3 in angle
	 * brackets on the third unnamed add. On TYPE_EXISTS it retries through addType(), which takes
	 * the next counter value, so a clash with a generated name moves on to the next number and a
	 * clash with a given name falls back to a generated one. On success focus goes to the
	 * description field with its text selected.
	 */
	public void addType(String name) {
		if (typeName == null) return;

		String typeDescr = null;

		if (name == null) {
			counter++;
			typeDescr = "<"+Messages.get("AdmTyp_NewType") +" "+counter+">";
		}
		else
			typeDescr = name;

		String parentName = typeName;

		if ( !typeAdmin.createType(this, parentName, typeDescr) ) {
			// 1: a type with this name already exists, retry with a generated name
			if ( typeAdmin.getLastError() == TypeAdmin.TYPE_EXISTS ) addType();
			else statusBar.setStatus( 3, "AdmMsg_FailedToCreateDocumentType" );
		}
		else {
			statusBar.setStatus();
			tfTypeDescr.requestFocus();
			tfTypeDescr.selectAll();
		}
	}

	/**
	 * Deletes the shown type. The name is saved in typeToDelete before the DocumentTypesPanel is
	 * cleared, and both the delete and the later restore of that panel use the saved copy.
	 */
	public void removeType() {
		if (typeName == null) return;

		String typeToDelete = typeName;

		if (docTypesPanel != null) docTypesPanel.setType(null);

		if ( !typeAdmin.deleteType( this, typeToDelete ) ) {
			// 7: the type is still in use
			if ( typeAdmin.getLastError() == TypeAdmin.TYPE_IS_IN_USE ) {
				statusBar.setStatus( 3, "AdmMsg_DocumentTypeIsInUse" );

				// A dialog appears only in the in-use case; other failures go to the status bar
				// alone.
				JOptionPane.showMessageDialog(
					this,
					Messages.get("AdmDlg_TxtERROR") +"\n\n"+ Messages.get("AdmDlg_TxtDocumentTypeIsInUse"),
					Messages.get("AdmDlg_LblDeleteTypeError"),
					JOptionPane.ERROR_MESSAGE
				);
			}
			else statusBar.setStatus( 3, "AdmMsg_FailedToDeleteDocumentType" );

			if (docTypesPanel != null) docTypesPanel.setType(typeToDelete);
		}
		else statusBar.setStatus(); // Set an empty status
	}

	/**
	 * Saves the field text as the shown type's description; on a clash with another type or a
	 * rejected name only the status bar reports it, and the field keeps the typed text.
	 */
	private void setDescr() {
		if (typeName == null) return;

		if ( !typeAdmin.setDescr( this, typeName, tfTypeDescr.getText() ) ) {
			switch ( typeAdmin.getLastError() ) {
				case TypeAdmin.TYPE_EXISTS:
					statusBar.setStatus( 3, "AdmMsg_DocumentTypeAlreadyExists" );
					break;

				case TypeAdmin.INVALID_TYPE_NAME:
					statusBar.setStatus( 3, "AdmMsg_InvalidDocumentTypeName" );
					break;

				default:
					statusBar.setStatus( 3, "AdmMsg_FailedToSetDocumentTypeName" );
					break;
			}
		}
		else statusBar.setStatus(); // Set an empty status
	}

	/**
	 * On success the tree in the DocumentTypesPanel, when present, is refreshed for this type.
	 */
	private void setDocs( boolean allowDocs ) {
		if (typeName == null) return;

		if ( !typeAdmin.setDocs(this, typeName, allowDocs) ) {
			statusBar.setStatus( 3, "AdmMsg_FailedToSetDocumentTypeDocs" );
		}
		else {
			if (docTypesPanel != null)
				docTypesPanel.refreshTree(this, typeName);
			statusBar.setStatus(); // Set an empty status
		}
	}


	/**
	 * Loads the shown type into the controls. With null everything is emptied and disabled; with
	 * the empty string only Add stays enabled; otherwise editing is on and Remove is enabled only
	 * when the type has no children.
	 */
	public void refresh() {
		if (typeName == null) {
			tfTypeDescr.setText(null);
			rbInvis.setSelected(true);

			slClasses.clearAvailable();
			slClasses.clearSelected();

			tfTypeDescr.setEnabled(false);
			rbAllowDocs0.setEnabled(false);
			rbAllowDocs1.setEnabled(false);
			slClasses.setEnabled(false);
			btnAdd.setEnabled(false);
			btnRemove.setEnabled(false);

			return;
		}

		btnAdd.setEnabled(true);
		if ( !typeName.equals("") ) {
			tfTypeDescr.setEnabled(true);
			rbAllowDocs0.setEnabled(true);
			rbAllowDocs1.setEnabled(true);
			slClasses.setEnabled(true);
			btnRemove.setEnabled( typeAdmin.getChildCount(typeName) <= 0 );
		}
		else {
			tfTypeDescr.setEnabled(false);
			rbAllowDocs0.setEnabled(false);
			rbAllowDocs1.setEnabled(false);
			slClasses.setEnabled(false);
			btnRemove.setEnabled(false);
		}

		// setText fires the document listener; inSelect keeps it from writing the same
		// description back through setDescr.
		boolean wasInSelect = inSelect;
		inSelect = true;
		tfTypeDescr.setText( typeAdmin.getDescr(typeName) );
		inSelect = wasInSelect;

		// Selecting either visible button deselects rbInvis through the group.
		if ( !typeAdmin.getDocs(typeName) ) {
			rbAllowDocs0.setSelected(true);
		}
		else {
			rbAllowDocs1.setSelected(true);
		}

		String[] allClasses = controller.getClassNameArray();
		Vector availableClasses = new Vector();
		Vector selectedClasses = typeClassAdmin.getTypeClasses(typeName);

		// Every known class not already assigned goes to the available side: with classes A, B and
		// C and only B assigned, available gets A and C and selected gets B.
		for (int i = 0; i < allClasses.length; i++) {
			boolean found = false;
			for (int j = 0; j < selectedClasses.size(); j++) {
				if (allClasses[i].equals(selectedClasses.elementAt(j))) found = true;
			}
			if ( !found ) availableClasses.add(allClasses[i]);
		}

		slClasses.setAvailable(availableClasses);
		slClasses.setSelected(selectedClasses);
	}


	/**
	 * Answers with the same flag that refresh shows in the radio buttons.
	 */
	public boolean hasData(String typeName) {
		return typeAdmin.getDocs(typeName);
	}


	/**
	 * Assigns each moved class to the shown type, then blanks the status bar.
	 */
	private void addClasses( Object[] items ) {
		if (typeName == null) return;

		for ( int i = 0; i < items.length; i++ ) {
			typeClassAdmin.addClassToType( this, typeName, (String) items[i] );
		}
		statusBar.setStatus();
	}

	/**
	 * Unassigns each moved class from the shown type, then blanks the status bar.
	 */
	private void removeClasses( Object[] items ) {
		if (typeName == null) return;

		for ( int i = 0; i < items.length; i++ ) {
			typeClassAdmin.removeClassFromType( this, typeName, (String) items[i] );
		}
		statusBar.setStatus();
	}

	private void classChangedEvent( ClassAdminEvent event ) {
		// Events raised by this panel are ignored; renames from elsewhere update the matching
		// swap-list item.
		if (event.getSource() == this) return;
		slClasses.changeItem(event.getClassName(), event.getNewName());
	}


	/**
	 * Creates a child of the shown type named from the Copy of prefix and the source description,
	 * then copies classes, the docs flag, data, revision definitions, statuses, triggers and
	 * identifiers from typeFrom with typeName as the target, and reloads the controls.
	 */
	public void pasteType(String typeFrom) {
		String newTypeName = "Copy of " + controller.getTypeDescr(typeFrom);
		addType(newTypeName);

		typeClassAdmin.copyClassesFromTypeToType(typeFrom, typeName);
		typeAdmin.setDocs(this, typeName, typeAdmin.getDocs(typeFrom));
		controller.getTypeDataAdmin().copyDatas(typeFrom, typeName);
		controller.getRevisionAdmin().copyRevisionDefinitions(typeFrom, typeName);
		controller.getStatusAdmin().copyStatuses(typeFrom, typeName);
		controller.getTypeTriggerAdmin().copyTriggers(this, typeFrom, typeName);
		controller.getTypeIdentifierAdmin().copyIdentifiers(this, typeFrom, typeName);

		refresh();
	}



	/**
	 * This is a proxy for all events that catch typed text in textfield.
	 */
	private abstract class TextFieldListener implements DocumentListener {

		/**
		 * Called for every kind of document change, so a subclass handles them all in one method.
		 */
		public abstract void update(DocumentEvent e);

		public void changedUpdate(DocumentEvent e) { update(e); }
		public void insertUpdate(DocumentEvent e) { update(e); }
		public void removeUpdate(DocumentEvent e) { update(e); }

	}

}
