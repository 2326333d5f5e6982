package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.RevisionAdmin2;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.TypeRevisionAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Event;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Listener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeRevisionAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeRevisionAdminListener;
import com.sytaza.util.gui.RavaSwapList;
import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

// View for associating types to revisions.  It uses a RavaSwapList for
// displaying available and selected revisions.
public class TypeRevisioningPanel2 extends JPanel
		implements TypeSubPanelInterface
{	
	/**
	 * True only while refresh rebuilds the swap list, so the list's own events are not written
	 * back to the model.
	 */
	private boolean inSelect = false;
	private String typeName;
	
	private StatusBarInterface statusBar;
	private DocumentTypesPanel typesPanel;
	private AdminController admin;
	
	private RevisionAdmin2 revisionAdmin;
	private TypeRevisionAdmin typeRevisionAdmin;
	private TypeAdmin typeAdmin;
	
	private JPanel revisionsPanel;
	private RavaSwapList swapList;

	public TypeRevisioningPanel2(AdminController admin, StatusBarInterface statusBar, 
			DocumentTypesPanel typesPanel)
	{		
        // Sets a border layout
		super(new BorderLayout());		

		this.admin = admin;
		this.statusBar = statusBar;
		// No type is selected yet, so refresh empties and disables the swap list until setType.
		this.typeName = null;	
		this.typesPanel = typesPanel;
		this.revisionAdmin = admin.getRevisionAdmin2();
		this.typeRevisionAdmin = admin.getTypeRevisionAdmin();
		this.typeAdmin = admin.getTypeAdmin();
		
		this.revisionsPanel = new JPanel(new BorderLayout());	
		this.swapList = new RavaSwapList(true);
		this.revisionsPanel.add(this.swapList, BorderLayout.CENTER);
		
		this.add(this.revisionsPanel, BorderLayout.CENTER);
		
		// -- Add Listeners
		
		this.swapList.addRavaSwapListListener(new RavaSwapListListener()
		{
	
			public boolean itemsAdded(RavaSwapListEvent event)
			{
				if (!inSelect)
					addRevisions(event.getItems());
				// Always accepts the added items, including while inSelect suppresses the model
				// update.
				return true;
			}
	
			public void itemsRemoved(RavaSwapListEvent event)
			{
				if (!inSelect)
					removeRevisions(event.getItems());
			}
	
			public void itemOrderChanged(RavaSwapListEvent event)
			{
				if (!inSelect)
					reOrderRevisions(event.getItems());
			}
	
		});
		
		admin.addTypeAdminListener(new TypeAdminListener()
		{
	        public void typeAdded(TypeAdminEvent event) {} 
	        
			public void typeRemoved(TypeAdminEvent event)
			{
				removeType(event.getTypeName());
			}

			public void typeChanged(TypeAdminEvent event)
			{
				renameType(event.getTypeName(), event.getNewName());
			}			
		});
	
		admin.addRevisionAdmin2Listener(new RevisionAdmin2Listener()
		{
            public void revisionSelected(RevisionAdmin2Event event) {} 
            
			public void revisionChanged(RevisionAdmin2Event event)
			{
				// The renamed revision is relabelled in place, then the lists are rebuilt from the
				// model.
				renameRevision(event.getRevName(), event.getNewName());
				refresh();	
			}

			public void revisionAdded(RevisionAdmin2Event event)
			{
	            refresh();			
			}
	
			public void revisionRemoved(RevisionAdmin2Event event)
			{
            	// Only the list entry is dropped, with no full refresh.
            	removeRevision(event.getRevName());
			}
		});
	    
		admin.addTypeRevisionAdminListener(new TypeRevisionAdminListener()
		{		
			// Listen for events from TypeRevisionAdmin which involve the adding/removing of revisions
			// from a type.
            public void typeChanged(TypeRevisionAdminEvent event) {}
            
			public void revisionChanged(TypeRevisionAdminEvent event)
			{
					refresh();
			}
			
	
			public void revisionAdded(TypeRevisionAdminEvent event)
			{
					refresh();
			}
	
			public void revisionSwapped(TypeRevisionAdminEvent event)
			{
					refresh();
			}

			
			public void revisionRemoved(TypeRevisionAdminEvent event)
			{
					refresh();
			}
		});		
	
	}
	
	// ************************************************************
    private void removeType(String type)
	{
		// typeName is null after the shown type was removed, so it is checked first.
		if (typeName != null)
			if (typeName.equals(type))
			{
				setType(null);		
				return;
			}
	}
	// ************************************************************
	private void renameType(String oldName, String newName)
	{
		// Only the stored name changes; the assigned revisions stay the same.
		if (typeName != null)
			if (typeName.equals(oldName))
					typeName = newName;
	}
	// ************************************************************
	private void renameRevision(String oldRevName, String newRevName)
	{		
		swapList.changeItem(oldRevName, newRevName);
	}	

	// ************************************************************
	public boolean hasData(String typeName)
	{
		return typeRevisionAdmin.hasRevisions(typeName);
	}			
	
	// ************************************************************
	/**
	* Set the name of the type the we are using the Type Revision Panel 
    * to set the data for
	*
	* @param typeName - the name of the type we are getting info for
	*/
	public void setType(String typeName)
	{			
        // set the typeName
        this.typeName = typeName;
        
        // Something Changed, we have to refresh ...
        refresh();

        // Update our status bar
        statusBar.setStatus();            
    }
	
	// ************************************************************
	// Main interface for updating the panel when new data is set.
    // Anytime something changes, a refresh call is made
    // to update the view.
	public void refresh()
	{ 
		// With no type, both lists are emptied and the list is disabled so no edits reach the
		// model.
		if (typeName == null)
		{
			swapList.clearAvailable();
			swapList.clearSelected();
			swapList.setEnabled(false);
		} 
		else
		{			
			log("SwapList Refreshed");
	        
			String allRevisions[] = admin.getRevisionNameArray(true);
			Vector available = new Vector();
			Vector selected = typeRevisionAdmin.getRevisionForType(typeName);
            
            // A null result is treated as a type without revisions.
            if( selected == null ) {
                // make call safe
                selected = new Vector();
            }
			
			// Unassigned revisions go to available. Assigned ones keep the type's order. For
			// example, all {R1, R2, R3} with selected {R3, R1} give available {R2} and selected
			// {R3, R1}.
			for (int x = 0; x < allRevisions.length; x++)
				if (!selected.contains(allRevisions[x]))
					available.add(allRevisions[x]); 
				else
					selected.setElementAt(allRevisions[x], selected.indexOf(allRevisions[x])); 
			
			// inSelect keeps swap list events fired while the lists are rebuilt
			// from being written back to the model
			inSelect = true;            
			swapList.setAvailable(available);
			swapList.setSelected(selected);
			// Unlike the identifiers panel, the list is editable for any set type.
			swapList.setEnabled(true);
			inSelect = false;
		}
	}
    
	// ************************************************************
    /**
     * This method handles calls from the swaplist from an Add event and
     * adds the selected revisions
     */
	private void addRevisions(Object[] items)
	{
		// A null or empty event is ignored without touching the model or status bar.
		if ((items == null)||(items.length == 0)) return;
		String revNames[] = new String[items.length];
		for (int x = 0; x < items.length; x++)
			revNames[x] = items[x]+"";
		System.out.println("Add revision to type: "+typeName);
		// The type-not-found message is used only when the call fails and getLastError() reports
		// 0.
		if (!typeRevisionAdmin.addRevisionsToType(typeName, revNames) && typeRevisionAdmin.getLastError() == TypeRevisionAdmin.NO_TYPE_FOUND)
			statusBar.setStatus(3, "AdmLbL_TypeNotFound");
		statusBar.setStatus();
	}
	
	private void removeRevision(String item)
	{
		swapList.removeItem(item);
	}	
	
	private void removeRevisions(Object[] items)
	{
		if ((items == null)||(items.length == 0)) return;
		String revNames[] = new String[items.length];
		for (int x = 0; x < items.length; x++)
			revNames[x] = items[x]+"";
		if (!typeRevisionAdmin.removeRevisionsFromType(typeName, revNames) && typeRevisionAdmin.getLastError() == TypeRevisionAdmin.NO_TYPE_FOUND)
			statusBar.setStatus(3, "AdmLbL_TypeNotFound");
		statusBar.setStatus();
	}	
	
	private void reOrderRevisions(Object[] items)
	{
		if ((items == null)||(items.length == 0)) return;
		String revNames[] = new String[items.length];
		for (int x = 0; x < items.length; x++)
			revNames[x] = items[x]+"";
		if (!typeRevisionAdmin.reOrderRevisions(typeName, revNames) && typeRevisionAdmin.getLastError() == TypeRevisionAdmin.NO_TYPE_FOUND)
			statusBar.setStatus(3, "AdmLbL_TypeNotFound");
		statusBar.setStatus();
	}
    
    // Log method for this class
	private void log(String message)
	{
		System.out.println("[TypeRevisioninPanel2] "+message);
	}
}
