package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeIdentifierAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeIdentifierAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeIdentifierAdminListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

// Panel for assigning identifiers to a document type, using the identifiers
// provided by the admin controller.
public class TypeIdentifiersPanel extends JPanel implements TypeSubPanelInterface {

	private AdminController controller;
	private StatusBarInterface statusBar;
	private DocumentTypesPanel docTypesPanel;

	private String typeName;

	private RavaSwapList slIdentifiers;
	private RavaCheckBox tglInherit;
	private RavaButton btnAssimilate;
	
	private TypeIdentifierAdmin typeIdentifierAdmin;
	
	private boolean inTypeSelect;

	/**
	 * Without a DocumentTypesPanel, successful inheritance and assimilation changes skip the tree
	 * refresh.
	 */
	public TypeIdentifiersPanel(AdminController controller, StatusBarInterface statusBar) {
		
		this(controller,statusBar,null);
		
	}

	public TypeIdentifiersPanel(
		AdminController controller,
		StatusBarInterface statusBar,
		DocumentTypesPanel docTypesPanel) {

		this.controller = controller;
		this.statusBar = statusBar;
		this.docTypesPanel = docTypesPanel;
		
		this.typeIdentifierAdmin = controller.getTypeIdentifierAdmin();
		// No type is set yet; null leaves the swap list, inherit toggle and Assimilate without
		// effect until setType is called.
		this.typeName = null;
		this.slIdentifiers = new RavaSwapList(true);
		this.tglInherit = new RavaCheckBox("AdmTyI_TglUseParentIdentifiers");
		this.btnAssimilate = new RavaButton("AdmTyp_BtnAssimilate");	
		
		// Setup GUI Panel - Top Panel
		JPanel tmpPanel2 = new JPanel();
		tmpPanel2.setBorder(new EmptyBorder(0,5,5,5));			
		tmpPanel2.setLayout(new GridLayout());
		tmpPanel2.add(this.slIdentifiers);
	
		JPanel topPanel = new JPanel();
		topPanel.setBorder(new RavaTitleBorder("AdmTyp_LblDocumentIdentifiers"));		
		topPanel.setLayout(new GridLayout());
		topPanel.add(tmpPanel2);
		
		// Setup GUI Panel - Bottom Panel	
		JPanel tmpPanel3 = new JPanel();
		tmpPanel3.setBorder(new EmptyBorder(0,5,5,5));
		tmpPanel3.setLayout(new BorderLayout());
		tmpPanel3.add(this.tglInherit,BorderLayout.WEST);
		tmpPanel3.add(this.btnAssimilate,BorderLayout.EAST);

		JPanel botPanel = new JPanel();
		botPanel.setBorder(new RavaTitleBorder("AdmTyp_LblInheritance"));
		botPanel.setLayout(new GridLayout());
		botPanel.add(tmpPanel3);	
		
		// Setup GUI Panel - Main		
		this.setBorder(new EmptyBorder(5,5,5,5));
		this.setLayout(new BorderLayout());
		this.add(topPanel,BorderLayout.CENTER);
		this.add(botPanel,BorderLayout.SOUTH);
		
		slIdentifiers.addRavaSwapListListener(new RavaSwapListListener() {
	
			public boolean itemsAdded(RavaSwapListEvent e) {
				addIdentifiers(e.getItems());
				return true;
			}
	
			public void itemsRemoved(RavaSwapListEvent e) {
				removeIdentifiers(e.getItems());
			}
	
			public void itemOrderChanged(RavaSwapListEvent e) {
				// A reorder removes the moved items and re-adds them in the reported order rather
				// than moving them in place.
				removeIdentifiers(e.getItems());
				addIdentifiers(e.getItems());
			}

		});		
		
		tglInherit.addActionListener(new ActionListener() {
	
			public void actionPerformed(ActionEvent e) {
				// inTypeSelect is true only during setType's refresh, so only user actions on the
				// toggle change the model.
				if (!inTypeSelect)
					setInheritance();
			}
	
		});
		
		this.btnAssimilate.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doAssimilate();
			}

		});					
				
		// Event monitors
		
		controller.addTypeAdminListener(new TypeAdminListener() {

			public void typeAdded(TypeAdminEvent event) {
			}

			public void typeRemoved(TypeAdminEvent event) {
				// If the shown type is deleted, the panel is cleared through setType(null).
				removeType(event.getTypeName());
			}
			
			public void typeChanged(TypeAdminEvent event) {
				// Only the stored name changes; the lists keep their content because a rename
				// doesn't alter the assigned identifiers.
				renameType(event.getTypeName(), event.getNewName());
			}

		});
		
		controller.addIdentifierAdminListener(new IdentifierAdminListener() {

			public void identifierAdded(IdentifierAdminEvent event) {
			}
			
			public void identifierRemoved(IdentifierAdminEvent event) {		
				removeIdentifier(event.getIdentifierName());
			}

			public void identifierChanged(IdentifierAdminEvent event) {
				renameIdentifier(event.getIdentifierName(), event.getNewName());			
			}

		});
		
		controller.addTypeIdentifierAdminListener(new TypeIdentifierAdminListener() {
			
			public void identifierAdded(TypeIdentifierAdminEvent event) {
				// Changes made by this panel also arrive here, so every add, remove or swap
				// rebuilds both lists from the model.
				refresh();
			}

			public void identifierRemoved(TypeIdentifierAdminEvent event) {
				refresh();
			}

			public void identifiersSwapped(TypeIdentifierAdminEvent event) {
				refresh();
			}

			public void identifierChanged(TypeIdentifierAdminEvent event) {		
			}

			public void typeChanged(TypeIdentifierAdminEvent event) {		
			}
			
		});
			
	}
	
	// Remove the specified type from view.
	private void removeType(String type) {
		// typeName is null after the shown type was removed, so it is checked first.
		if (this.typeName != null && this.typeName.equals(type))
			setType(null);
	}	
	
	// Rename the specified type in the view.
	private void renameType(String oldName, String newName) {
		if (this.typeName != null && this.typeName.equals(oldName))
			this.typeName = newName;
	}
	
	// Remove the specified identifier from the view.
	private void removeIdentifier(String identifierName) {
		this.slIdentifiers.removeItem(identifierName);
	}
	
	// Rename the specified identifier in the view.
	private void renameIdentifier(String oldName, String newName) {
		this.slIdentifiers.changeItem(oldName, newName);
	}		

	// Set the specified type for the panel; inTypeSelect keeps the inherit
	// toggle from acting while the panel is refreshed.
	public void setType(String type) {
		this.typeName = type;
		
		this.inTypeSelect = true;
		refresh();	
		this.inTypeSelect = false;

	}
	
	// Refresh the identifiers panel, make sure all listed items are synced
	// with model.
	public void refresh() {
		// Checked only when the type has no identifiers of its own but its definition type has
		// some. For example, a type with 0 identifiers whose definition type has 2 shows as
		// inheriting.
		this.tglInherit.setSelected(typeName==null?false:
			!typeName.equals("") && 
			TypeIdentifiersPanel.this.hasData(typeName) == false &&
			TypeIdentifiersPanel.this.hasData(typeIdentifierAdmin.getIdentifierDefinitionType(typeName)) == true);
		// The toggle can only be used when some definition type actually holds identifiers.
		this.tglInherit.setEnabled(typeName==null?false:
			!typeName.equals("") && 
			TypeIdentifiersPanel.this.hasData(typeIdentifierAdmin.getIdentifierDefinitionType(typeName)) == true);
		this.btnAssimilate.setEnabled(typeName!=null);
		if (typeName == null) {
			this.slIdentifiers.clearAvailable();
			this.slIdentifiers.clearSelected();
			this.slIdentifiers.setEnabled(false);
		}
		else {
			String[]identifiers = controller.getIdentifierNameArray();
			Vector available = new Vector();
			// The selected list comes from the definition type, so an inheriting type shows the
			// identifiers it inherits.
			Vector selected = typeIdentifierAdmin.getTypeIdentifiers(typeIdentifierAdmin.getIdentifierDefinitionType(typeName));
			// Available holds every identifier not already selected. For example, identifiers {A,
			// B, C} with {B} selected give available {A, C}.
			for (int i=0;i<identifiers.length;i++) {
				boolean found = false;
				for (int j=0; j<selected.size(); j++)
				{
					if (identifiers[i].equals(selected.elementAt(j)))
						found = true;
				}
				if (!found)
					available.add(identifiers[i]);
			}
			this.slIdentifiers.setAvailable(available);
			this.slIdentifiers.setSelected(selected);
			// While the type inherits (no own identifiers, definition type has some), the list is
			// read-only and only the toggle can change it.
			this.slIdentifiers.setEnabled(typeName != null && (hasData(typeName) || !hasData(typeIdentifierAdmin.getIdentifierDefinitionType(typeName))));
		}
	}
	
	// Add the specified identifiers to the type, if a type is set.
	private void addIdentifiers(Object[] identifiers) {
		// Swap list events can arrive with no type set; they are ignored.
		if (typeName == null) return;
		for (int i=0;i<identifiers.length;i++)
			typeIdentifierAdmin.addIdentifierToType(this,typeName, (String) identifiers[i]);
		this.statusBar.setStatus();
	}
	
	// Remove the specified identifiers from the type, if a type is set.
	private void removeIdentifiers(Object[] identifiers) {
		if (typeName == null) return;
		for (int i=0;i<identifiers.length;i++)
			typeIdentifierAdmin.removeIdentifierFromType(this,typeName,(String) identifiers[i]);
		this.statusBar.setStatus();
	}

	// Set the identifier inheritance for the selected document type
	// according to the inherit toggle.
	private void setInheritance() {
		// Compared with hasData, so a type that has no identifiers of its own has nothing to
		// remove.
		final boolean DEFINITION = false;
		
		if (typeName == null) 
			return;
		
		// otherwise, select based on inherit flag:
		
		if (this.tglInherit.isSelected()) {
			// make certain type has data:
			if (hasData(typeName) == DEFINITION)
				return;
				
			// If we made it this far, then we can actually remove:			
			if(!typeIdentifierAdmin.removeTypeIdentifiers(this, typeName)) {
				// On failure the method returns before the tree and panel refresh, so the toggle
				// stays as the user set it until the next refresh.
				this.statusBar.setStatus(3 ,"AdmMsg_FailedToRemoveTypeIdentifiers");
				return;
			}
		}
		else 
		{
			// try to remove if something there to remove 
			if (hasData(typeName) == true)
				if(!typeIdentifierAdmin.removeTypeIdentifiers(this, typeName)) {
					this.statusBar.setStatus(3 ,"AdmMsg_FailedToRemoveTypeIdentifiers");
					return;
				}
			
			// if we got this far, then copy parent identifiers
			if(!typeIdentifierAdmin.copyParentIdentifiers(this, typeName)) {
				this.statusBar.setStatus(3 ,"AdmMsg_FailedToCopyParentIdentifiers");
				return;
			}			
		}
		// docTypesPanel is null when the two-argument constructor was used.
		if (this.docTypesPanel != null)
			this.docTypesPanel.refreshTree(this,typeName);
		this.refresh();
		this.statusBar.setStatus();
	}
	
	// Assimilate the selected document type: after confirmation, the
	// identifiers of its children are removed.
	private void doAssimilate() {
		if (typeName == null)
			return;
		
		// Any answer other than Yes, including closing the dialog, cancels without changes.
		if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
			this,
			Messages.get("AdmDlg_TxtWARNING") + "\n\n"
			+ Messages.get("AdmDlg_TxtDescribeAssimilation") + "\n"
			+ Messages.get("AdmDlg_TxtConfirmAssimilation"),
			Messages.get("AdmDlg_LblConfirmAssimilation"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE)) {
			
			this.statusBar.setStatus();
			return;
		}
			
		// Assimilation removes the identifiers of the child types. On failure the tree is left as
		// it was.
		if (!typeIdentifierAdmin.deleteIdentifiersFromChildren(this,typeName))
		{
			this.statusBar.setStatus(3,"AdmMsg_FailedToDeleteIdentifiersFromChildren");
			return;
		}
		if (this.docTypesPanel != null)
			this.docTypesPanel.refreshTree(this,typeName);
		this.statusBar.setStatus();
	}

	// True if the type has at least one identifier.
	public boolean hasData(String typeName) {
		// Counts only the identifiers stored on the named type itself, not inherited ones.
		return typeIdentifierAdmin.getNumberOfIdentifiers(typeName) > 0;
	}

}
