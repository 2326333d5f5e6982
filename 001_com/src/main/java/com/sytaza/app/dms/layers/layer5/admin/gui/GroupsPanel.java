/*
 * Swing admin panel for editing user groups: a searchable, sorted list of group names, fields for
 * the selected group's name and description, and a swap list that moves login names between
 * "available" and "members". Selecting a group runs selectGroup, which fills the fields and the
 * swap list. Edits in the fields and the swap list are written through GroupAdmin and
 * GroupUserAdmin. Change events from those objects and from the controller flow back into the list
 * model and the swap list. The inSelect and inModify flags stop the listeners feeding their own
 * updates back into each other, and the CopyPasteProvider methods duplicate groups either in
 * memory or through XML clipboard text.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.CopyPasteProvider;
import com.sytaza.app.dms.layers.layer5.admin.logic.GroupAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.GroupUserAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.User;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupUserAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupUserAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminListener;
import com.sytaza.util.RavaFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaFilteredListModel;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaSortedListModel;
import com.sytaza.util.gui.RavaSwapList;
import com.sytaza.util.gui.SpecialValuesRenderer;
import com.sytaza.util.gui.event.RavaSwapListEvent;
import com.sytaza.util.gui.event.RavaSwapListListener;
import com.sytaza.util.language.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupsPanel extends RavaItemPanel implements CopyPasteProvider {

	private StatusBarInterface statusBar;
	private AdminController controller;
	private JTextField tfName, tfDescr;
	private RavaSwapList slUsers;
	private GroupAdmin groupAdmin;
	private GroupUserAdmin groupUserAdmin;
	
	private FilteredGroupListModel groupListModel;
	
	/**
	 * Running number for placeholder names of new groups; it grows on every addGroup(null) call
	 * and is never reset, so placeholder names are not reused within one panel.
	 */
	private int counter;
	/**
	 * inSelect is true while fields are being filled from the selection, so the document listeners
	 * do not write the text back. inModify is true while a rename is stored, so selection changes
	 * caused by the rename do not reload the fields.
	 */
	private boolean inSelect, inModify;
	/**
	 * Login name to Integer user key, reloaded by selectGroup for every non-null selection;
	 * addUsers and removeUsers look moved items up here by their toString().
	 */
	private HashMap allUsers;
	private GroupListFilter groupListFilter;
	
	public GroupsPanel(AdminController controller, StatusBarInterface statusBar) {
		super(null, 2, 559, 200, "AdmGrp_LblGroupUsers", "AdmBtn_");
		this.statusBar = statusBar;
		this.controller = controller;
		
		groupAdmin = controller.getGroupAdmin();
		groupUserAdmin = controller.getGroupUserAdmin();
		 
		// Three model layers: the raw GroupListModel mirrors groupAdmin, FilteredGroupListModel
		// hides rows rejected by groupListFilter, and the RavaSortedListModel set below sorts what
		// remains.
		groupListModel = new FilteredGroupListModel(new GroupListModel());
		groupListFilter = new GroupListFilter();
		
		tfName = new JTextField();
		tfDescr = new JTextField();
		slUsers = new RavaSwapList();
		
		add("AdmGrp_FilGroup", tfName);
		add("AdmGrp_FilDescription", tfDescr);
		extraPanel.setLayout(new java.awt.GridLayout());
		extraPanel.add(slUsers);
		
		listItems.setModel(new RavaSortedListModel(groupListModel));
		listItems.setCellRenderer(new SpecialValuesRenderer(controller.getGroupNameArray(true)));
		setCopyPasteProvider(this);
		
		//listeners
		
		listItems.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// A rename reselects the new name from inside setGroupName; skipping it here keeps
				// the fields from being rewritten mid-edit.
				if (!inModify) {
					inSelect = true;
					selectGroup();
					inSelect = false;
				}
			}
		});
		
		addAddListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				addGroup(null);
			}
		});
		
		addRemoveListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				removeGroup();
			}
		});
		
		tfName.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				// Every keystroke in the name field is stored as a rename at once, not when the
				// field loses focus.
				if (!inSelect) {
					inModify = true;
					setGroupName();
					inModify = false;
				}
			}
		});
		
		tfDescr.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				// Also skipped during a rename, so only direct typing in the description field
				// updates the stored description.
				if (!inSelect && !inModify) setGroupDescr();
			}
		});
		
		slUsers.addRavaSwapListListener(new RavaSwapListListener() {
			// addUsers stops at the first refusal, so some of the moved users may already be
			// members; removing all of them undoes that partial add before false is returned to
			// the swap list.
			public boolean itemsAdded(RavaSwapListEvent e) {
				boolean ret = addUsers(e.getItems());
				if (!ret) removeUsers(e.getItems());
				return ret;
			}
			public void itemsRemoved(RavaSwapListEvent e) {
				removeUsers(e.getItems());
			}
			public void itemOrderChanged(RavaSwapListEvent e) {
				// Stored membership is rebuilt for the moved items by removing and then re-adding
				// them; a failed re-add is ignored here.
				removeUsers(e.getItems());
				addUsers(e.getItems());
			}
		});
		
		// Events raised by this panel carry it as source and are ignored in the handlers, so only
		// changes made elsewhere update the swap list.
		groupUserAdmin.addGroupUserAdminListener(new GroupUserAdminListener() {
			public void groupUserAdded(GroupUserAdminEvent event) {addUserEvent(event);}
			public void groupUserRemoved(GroupUserAdminEvent event) {removeUserEvent(event);}
			public void groupChanged(GroupUserAdminEvent event) {}
			public void userChanged(GroupUserAdminEvent event) {}
			public void groupUsersChanged(GroupUserAdminEvent event) {refresh();}
		});
		
		controller.addUserAdminListener(new UserAdminListener() {
			public void userAdded(UserAdminEvent event) {}
			public void userRemoved(UserAdminEvent event) {}
			public void userChanged(UserAdminEvent event) {userChangedEvent(event);}
			public void usersChanged(UserAdminEvent event) {refresh();}
			public void userKeyChanged(UserAdminEvent event) {}
		});
		
		// Clearing the selection empties the fields and the swap list before the filter changes,
		// so no stale group stays in the editor while its row may be hidden.
		addSearchListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				listItems.clearSelection();
				selectGroup();
				groupListFilter.setFilter(getSearchString());
				groupListModel.setFilter(groupListFilter);
				
			}
		});
	}
	
	/**
	 * Fills the editor from the selected group. Available users are all login names not matched by
	 * toString() against a member. For example, logins {anna, bob, carl} with members [bob] give
	 * available [anna, carl] and selected [bob]. With no selection, everything is cleared instead.
	 */
	private void selectGroup() {
		String groupName = (String)listItems.getSelectedValue();
		if (groupName==null) {
			tfName.setText(null);
			tfDescr.setText(null);
			slUsers.clearAvailable();
			slUsers.clearSelected();
			statusBar.setStatus();
			return;
		}
		
		tfName.setText(groupName);
		tfDescr.setText(groupAdmin.getDescr(groupName));
		
		allUsers = controller.getLoginNameArray(); //loginname=>userkey
		Vector availableUsers = new Vector();
		
		Vector selectedUsers = groupUserAdmin.getGroupUsers(groupName);
		
	    Iterator iter = allUsers.keySet().iterator();
	    while(iter.hasNext()) {
	    	Object o = iter.next();
			boolean found = false;
	        // Null login names are skipped, and null members are skipped in the inner comparison.
	        if(o == null) continue;
	        for(int j=0;j<selectedUsers.size();j++) { 
	            if(selectedUsers.get(j)!= null && 
	            o.toString().equals(selectedUsers.elementAt(j).toString())) found = true;
	        }
	        if(!found) availableUsers.add(o.toString());
	    }
	    
		slUsers.setAvailable(availableUsers);
		slUsers.setSelected(selectedUsers);
		statusBar.setStatus();
	}
	
	/**
	 * Creates a group and selects it. A null name becomes a numbered placeholder built from the
	 * "AdmGrp_NewGroup" message. If the name already exists, the method retries with the next
	 * placeholder, so a clash on "Copy of X" yields a numbered group instead. Returns the name
	 * actually created, or null on any other failure.
	 */
	private String addGroup(String groupName) {
		if (groupName == null) {
			counter++;
			groupName = "<"+Messages.get("AdmGrp_NewGroup")+" "+counter+">";
		}
		if (!groupAdmin.createGroup(this,groupName)) {
			if (groupAdmin.getLastError() == GroupAdmin.GROUP_EXISTS)
				return addGroup(null);
			statusBar.setStatus(3, "AdmMsg_FailedToCreateGroup");
			return null;
		}
		// Selecting the name finds the new row only if the groupAdded event has already added it
		// to the list model.
		listItems.setSelectedValue(groupName, true);
		statusBar.setStatus();
		// Focusing the name field and selecting its text lets the user type straight over the
		// placeholder.
		tfName.requestFocus();
		tfName.selectAll();
		return groupName;
	}
	
	/**
	 * Deletes the selected group; the list row disappears through the groupRemoved event, not
	 * here.
	 */
	private void removeGroup() {
		String groupName = (String)listItems.getSelectedValue();
		if (groupName == null) return;
		if (!groupAdmin.deleteGroup(this,groupName)) {
			switch (groupAdmin.getLastError()) {
				case GroupAdmin.CANT_DELETE_GROUP:
					statusBar.setStatus(3, "AdmMsg_CantDeleteGroup");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToDeleteGroup");
					break;
			}
			return;
		}
		statusBar.setStatus();
	}
	
	/**
	 * On failure the stored name keeps its old value while the field shows the rejected text, and
	 * the status bar names the reason.
	 */
	private void setGroupName() {
		String groupName = (String)listItems.getSelectedValue();
		if (groupName == null) return;
		String newName = tfName.getText();
		if (!groupAdmin.setName(this,groupName, newName)) {
			switch (groupAdmin.getLastError()) {
				case GroupAdmin.GROUP_EXISTS:
					statusBar.setStatus(3, "AdmMsg_GroupAlreadyExists");
					break;
				case GroupAdmin.INVALID_GROUP_NAME:
					statusBar.setStatus(3, "AdmMsg_InvalidGroupName");
					break;
				case GroupAdmin.CANT_MODIFY_GROUP:
					statusBar.setStatus(3, "AdmMsg_CantRenameGroup");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToSetGroupName");
			}
			return;
		}
		// The rename event replaced the list element, so the new name is reselected to keep the
		// same row selected.
		listItems.setSelectedValue(newName, true);
		statusBar.setStatus();
	}
	
	private void setGroupDescr() {
		String groupName = (String)listItems.getSelectedValue();
		if (groupName == null) return;
		if (!groupAdmin.setDescr(this,groupName, tfDescr.getText())) {
			switch (groupAdmin.getLastError()) {
				case GroupAdmin.CANT_MODIFY_GROUP:
					statusBar.setStatus(3, "AdmMsg_CantModifyGroup");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToSetGroupDescr");
			}
			return;
		}
		statusBar.setStatus();
	}
	
	/**
	 * Adds each moved login to the selected group by its user key; names not in allUsers are
	 * skipped silently. The first refused add sets the status and returns false, leaving the
	 * remaining items unprocessed.
	 */
	private boolean addUsers(Object[] items) {
		String groupName = (String)listItems.getSelectedValue();
		if (groupName == null) return false;
		for (int i = 0; i<items.length; i++) {
			if (allUsers.containsKey(items[i].toString())) {
				if (!groupUserAdmin.addGroupUser(this,groupName,((Integer)allUsers.get(items[i].toString())).intValue())) {
						System.out.println("[GroupsPanel] Permission denied. Setting Error");
						statusBar.setStatus(3, "AdmMsg_NoPermissionToAddUserToGroup");
						return false;
				}
			}
		}
		statusBar.setStatus();
		return true;
	}
	
	/**
	 * Shows an externally added member as selected in the swap list, but only when the event's
	 * group is the one being edited.
	 */
	private void addUserEvent(GroupUserAdminEvent event) {
		if (event.getSource() == this) return;
		String groupName = (String)listItems.getSelectedValue();
		if (groupName == null) return;
		if (!groupName.equals(event.getGroupName())) return;
		slUsers.setItemSelected(new User(controller,event.getUserKey()),true);
	}
	
	/**
	 * Results of removeGroupUser are not checked, so a refused removal leaves no status message.
	 */
	private void removeUsers(Object[] items) {
		String groupName = (String)listItems.getSelectedValue();
		if (groupName == null) return;
		for (int i = 0; i<items.length; i++) {
			if (allUsers.containsKey(items[i].toString())) {
				groupUserAdmin.removeGroupUser(this,groupName,(Integer)allUsers.get(items[i].toString()));
			}
		}
		statusBar.setStatus();
	}
	
	/**
	 * Counterpart of addUserEvent: moves an externally removed member back to the available side.
	 */
	private void removeUserEvent(GroupUserAdminEvent event) {
		if (event.getSource() == this) return;
		String groupName = (String)listItems.getSelectedValue();
		if (groupName == null) return;
		if (!groupName.equals(event.getGroupName())) return;
		slUsers.setItemSelected(new User(controller,event.getUserKey()),false);
	}
	
	/**
	 * Builds a User for the changed key and passes it as both old and new item, so the swap list
	 * can refresh how that user is shown.
	 */
	private void userChangedEvent(UserAdminEvent event) {
		if (event.getSource() == this) return;
		User user = new User(controller,event.getUserKey());
		slUsers.changeItem(user,user);
	}

	/**
	 * Reloads the selected group with inSelect set so the text listeners do not store the refilled
	 * text. The old flag is restored rather than cleared, because refresh can run while a
	 * selection is already being handled.
	 */
	public void refresh() {
		boolean oldInSelect = inSelect;
		inSelect = true;
		selectGroup();
		inSelect = oldInSelect;
	}
	
	// CopyPaste
	
	public Object copy() {
		return listItems.getSelectedValue();
	}
	
	/**
	 * Creates "Copy of <name>" with a note in its description and the source group's members;
	 * unlike addGroup there is no retry, so an existing copy name only reports failure.
	 */
	public void paste(Object copied) {
		String sourceGroupName = (String)copied;
		String newGroupName = "Copy of "+sourceGroupName;
		if (!groupAdmin.createGroup(this, newGroupName)) {
			statusBar.setStatus(3, "AdmMsg_FailedToCreateGroup");
			return;
		}
		groupAdmin.setDescr(this, newGroupName, "Copied From " + sourceGroupName);
		Vector users = groupUserAdmin.getGroupUsers(sourceGroupName);
		for (int x = 0; (users != null) && (x < users.size()); x++) {
			groupUserAdmin.addGroupUser(this, newGroupName, ((User)users.get(x)).getKey());
		}
		listItems.setSelectedValue(newGroupName,true);
	}
	
	/**
	 * Dumps every selected group, not just the first, and renders the dump as XML text with the
	 * "admin/default_export" template.
	 */
	public String copyToClipboard() {
		RavaRavaDataData rrdd = groupAdmin.getDump(listItems.getSelectedValues());
		return controller.getXML(rrdd, "admin/default_export").toString();
	}
	
	/**
	 * Each group entry in the parsed data becomes a new group named "Copy of <GroupName>" through
	 * addGroup, so a name clash falls back to a numbered placeholder. Entries whose creation fails
	 * are skipped, and members are added by the search value of each user entry.
	 */
	public void pasteFromClipboard(String data) {
		RavaRavaDataData rrdd = controller.getRRDD(data);
		Iterator iter = rrdd.getRavaRavaDataDataNames();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			RavaRavaDataData rrddGroup = (RavaRavaDataData)rrdd.get(name);
			String groupName = "Copy of "+((RavaStringData)rrddGroup.get("GroupName")).getSearchValue();
			groupName = addGroup(groupName);
			if (groupName == null) continue;
			groupAdmin.setDescr(this, groupName, "Copied from "+((RavaStringData)rrddGroup.get("GroupName")).getSearchValue());
			RavaRavaDataData groupUsers = (RavaRavaDataData)rrddGroup.get("UsersOfGroup");
			Iterator iterGU = groupUsers.getRavaDataNames();
			while (iterGU.hasNext()) {
				RavaStringData rrddUser = (RavaStringData)groupUsers.get((String)iterGU.next());
				groupUserAdmin.addGroupUser(this, groupName, rrddUser.getSearchValue());
			}
		}
	}
	
	/**
	 * ListModel over group names, loaded in groupAdmin index order when built, then kept current
	 * only by GroupAdmin events; listeners are called directly on the calling thread.
	 */
	private class GroupListModel implements ListModel {
		
		Vector groups = new Vector();
		
		Vector listeners = new Vector();
		
		public GroupListModel() {
			for(int i = 0; i < groupAdmin.getNumberOfGroups(); i++) 
				groups.add(groupAdmin.getName(i));
			groupAdmin.addGroupAdminListener(new GroupAdminListener() {
				public void groupAdded(GroupAdminEvent event) {addGroupToList(event.getGroupName());}
				public void groupRemoved(GroupAdminEvent event) { removeGroupFromList(event.getGroupName());}
				public void groupChanged(GroupAdminEvent event) { renameGroupInList(event.getGroupName(), event.getNewName());}
				public void groupsChanged(GroupAdminEvent event) { changeContents();}
			});
		}
		
		public int getSize() {
			return groups.size();
		}
	
		public Object getElementAt(int index) {
			return groups.elementAt(index);
		}
		
		public void addListDataListener(ListDataListener listener) {
			listeners.add(listener);
		}
			
		public void removeListDataListener(ListDataListener listener) {
			listeners.remove(listener);
		}
		
		/**
		 * New groups are always appended, so index size-1 is the only row reported.
		 */
		private void addGroupToList(String group) {
			groups.add(group);
			fireListDataEvent(ListDataEvent.INTERVAL_ADDED, groups.size()-1);
		}
		
		/**
		 * Unknown names are ignored, so a removal event for a group never listed fires nothing.
		 */
		private void removeGroupFromList(String group) {
			int index = groups.indexOf(group);
			if (index == -1) return;
			groups.removeElementAt(index);
			fireListDataEvent(ListDataEvent.INTERVAL_REMOVED, index);
		}
		
		private void renameGroupInList(String group, String newName) {
			int index = groups.indexOf(group);
			if (index == -1) return;
			groups.setElementAt(newName, index);
			fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, index);
		}
		
		/**
		 * Reloads all names from groupAdmin. With a size change it reports a removal of the old
		 * range and an insertion of the new one; for example, 3 to 5 fires removed 0..2, then
		 * added 0..4. With equal sizes, such as 4 to 4, it fires one change for 0..3. The early
		 * return keeps an empty-to-empty reload from firing a change with index -1.
		 */
		private void changeContents() {
			int oldSize = groups.size();
			int newSize = groupAdmin.getNumberOfGroups();
			if (oldSize == 0 && newSize == 0) return; 
			if (oldSize > 0) {
				groups.removeAllElements();
				if (newSize != oldSize) fireListDataEvent(ListDataEvent.INTERVAL_REMOVED, 0, oldSize-1);
			}
			if (newSize > 0) {
				for(int i = 0; i < newSize; i++) groups.add(groupAdmin.getName(i));
				if (newSize != oldSize) fireListDataEvent(ListDataEvent.INTERVAL_ADDED, 0, newSize-1);
			}
			if (newSize == oldSize) fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, 0, newSize-1);
		}
		
		private void fireListDataEvent(int type, int index) {
			fireListDataEvent(type, index, index);
		}
		
		private void fireListDataEvent(int type, int index0, int index1) {
			ListDataEvent event = new ListDataEvent(this, type, index0, index1);
			fireListDataEvent(event);
		}
		
		/**
		 * Listeners are read by index on every event, and event types other than the three
		 * ListDataEvent kinds are dropped.
		 */
		private void fireListDataEvent(ListDataEvent event) {
			for(int i=0; i< listeners.size(); i++) {
				ListDataListener listener = (ListDataListener)listeners.elementAt(i);
				switch (event.getType()) {
					case ListDataEvent.CONTENTS_CHANGED: listener.contentsChanged(event);
						break;
					case ListDataEvent.INTERVAL_ADDED: listener.intervalAdded(event);
						break;
					case ListDataEvent.INTERVAL_REMOVED: listener.intervalRemoved(event);
						break;
					default:
				}
			}
		}
	}
	
	/**
	 * Adapts the base filtered model to this source model; positions maps each source row to its
	 * filtered row, and a value above -1 is taken to mean the row is shown.
	 */
	private class FilteredGroupListModel extends RavaFilteredListModel {
	
		public FilteredGroupListModel(ListModel listModel) {
			super(listModel);
		}
		
		protected void addInterval(ListDataEvent event) {
			int i0 = event.getIndex0();
			int i1 = event.getIndex1();
			// Index0 and index1 may arrive in either order, so they are swapped into ascending
			// order.
			if (i1<i0) { int dummy = i0; i0=i1; i1=dummy; }
			// Each added source row is appended to items and mapped to the last filtered row
			// without consulting the filter, one INTERVAL_ADDED per row.
			for(int i=i0; i<=i1; i++) {
				int[] newpositions = new int[positions.length+1];
				for (int j=0; j<positions.length; j++) newpositions[j]=positions[j];
				items.addElement(listModel.getElementAt(i));
				newpositions[positions.length]=items.size()-1;
				positions=newpositions;
				fireListDataEvent(ListDataEvent.INTERVAL_ADDED, items.size()-1, items.size()-1);
			}
		}
		
		/**
		 * Only source rows currently shown are copied into items and reported; hidden rows keep no
		 * change here.
		 */
		protected void changeContents(ListDataEvent event) {
			int i0 = event.getIndex0();
			int i1 = event.getIndex1();
			if (i1<i0) { int dummy = i0; i0=i1; i1=dummy; }
			for(int i=i0; i<=i1; i++) {
				if (positions[i]>-1) {
					items.setElementAt(listModel.getElementAt(i), positions[i]);
					fireListDataEvent(ListDataEvent.CONTENTS_CHANGED, positions[i], positions[i]);
				}
			}
		}
		
	}
	
	/**
	 * Routes all three DocumentListener callbacks to one update method, so insertions, removals
	 * and attribute changes are handled alike.
	 */
	private abstract class TextFieldListener implements DocumentListener {
		public abstract void update(DocumentEvent e);
		public void changedUpdate(DocumentEvent e) {update(e);}
		public void insertUpdate(DocumentEvent e) {update(e);}
		public void removeUpdate(DocumentEvent e) {update(e);}
	}
	
	/**
	 * Accepts a group when every space-separated token of the filter occurs in
	 * "name|||description", in lower case. For example, "adm sales" accepts "Admins" described as
	 * "Sales team". The "|||" separator keeps a token from matching across the end of the name and
	 * the start of the description, so "bc" does not match name "ab" with description "cd".
	 */
	private class GroupListFilter implements RavaFilter {
		
		String filter; 
		
		public boolean accept(Object object) {	
			if (filter == null || filter.equals("")) return true;
			StringTokenizer flttok = new StringTokenizer(filter," ");
			while(flttok.hasMoreTokens()) {
				String flt = flttok.nextToken();
				String groupie = ""+object+"|||"+groupAdmin.getDescr(""+object);
				boolean found = false;
				if (groupie != null && groupie.toLowerCase().indexOf(flt) > -1)
					found = true;	
				if (!found) return false;
			}
			return true;
		}
		
		public void setFilter(String filter) {
			// The filter is lower-cased once here, while accept lower-cases the group text on
			// every call; a null or empty filter accepts everything.
			this.filter = (filter != null ? filter.toLowerCase() : null);
		}
	}
	
}
