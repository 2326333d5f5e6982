package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/**
 * Administration of group definitions.
 */
public class GroupAdmin {


	public static final int NO_ERROR = 0;
	public static final int GROUP_EXISTS = 1;
	public static final int GROUP_DOES_NOT_EXIST = 2;
	public static final int EXECUTE_UPDATE_FAILED = 3;
	public static final int GET_NEXT_KEY_FAILED = 4;
	public static final int INVALID_ACTION_CODE = 5;
	public static final int INVALID_GROUP_NAME = 6;
	public static final int CANT_DELETE_GROUP = 7;
	public static final int CANT_MODIFY_GROUP = 8;
	public static final int PERMISSION_DENIED = 10;


	// key=String(GroupName)=>value=>GroupDef
	protected Hashtable index;
	// value=>GroupDef
	protected Vector groups;
	// value=>GroupDef
	protected Vector deleted;
	protected AdminController admin;
	protected Vector listeners;
	protected int errno;


	public GroupAdmin(AdminController admin, Vector listeners) {
		setAdminController(admin);
		index = new Hashtable();
		groups = new Vector();
		deleted = new Vector();
		// The caller's vector is used as given, so listeners added or removed here also change it
		// for the caller.
		this.listeners = listeners;
		errno = NO_ERROR;

		// Transfer data from DB to local structures
		DataObject[] data = getGroupDefs();

		for (int i = 0; i < data.length; i++) {
			// Column order follows the SELECT in getGroupDefs: 0 = key, 1 = name, 2 = description.
			int groupKey = ((Integer) data[i].getCol(0)).intValue();
			String groupName = (String) data[i].getCol(1);
			String groupDescr = (String) data[i].getCol(2);
			GroupDef group = new GroupDef(GroupDef.ACTION_NONE, groupKey, groupName, groupDescr);
			groups.add(group);
			index.put(groupName, group);
		}
	}

	/**
	 * Receive new data from group administration and discard the old data.
	 *
	 * @param source Change initiator.
	 * @param groupAdmin New data.
	 */
	public void updateGroupAdmin(Object source, GroupAdmin groupAdmin) {
		// Take over the group data of the passed groupAdmin.
		index = groupAdmin.index;
		// After this both GroupAdmin objects share the same index and vectors, so a change through
		// either one shows in the other. admin and listeners are kept as they are.
		groups = groupAdmin.groups;
		deleted = groupAdmin.deleted;
		errno = NO_ERROR;

		// Fire the event (4 = groups changed)
		fireGroupAdminEvent(new GroupAdminEvent(
				source,
				GroupAdminEvent.GROUPS_CHANGED));
	}


	protected void setAdminController(AdminController admin) {
		this.admin = admin;
	}


	/**
	 * Internal group data structure.
	 */
	protected class GroupDef {

		public static final int ACTION_NONE = 0;
		public static final int ACTION_CREATE = 1;
		public static final int ACTION_DELETE = 2;

		/**
		 * Pending change to be applied in the DB on the next commit:
		 * ACTION_NONE, ACTION_CREATE or ACTION_DELETE.
		 */
		private int action;

		private int groupKey;
		private String groupName;
		private String groupDescr;

		// See postcommit() for info
		private String origName;
		private String origDescr;

		/**
		 * Creates the entry and remembers its data as the original data.
		 */
		public GroupDef(int action, int groupKey, String groupName, String groupDescr) {
			this.action = action;
			this.groupKey = groupKey;
			this.groupName = groupName;
			this.groupDescr = groupDescr;

			// See postcommit() for info
			origName = groupName;
			origDescr = groupDescr;
		}

		public void setDescr(String groupName) {
			this.groupName = groupName;
		}

		public void setFilter(String groupDescr) {
			this.groupDescr = groupDescr;
		}


		public int getKey() {
			return groupKey;
		}


		public String getName() {
			return groupName;
		}

		public String getDescr() {
			return groupDescr;
		}


		/**
		 * Returns true if current entry is to be created in the next
		 * commit().
		 *
		 * @return
		 */
		public boolean isCreated() {
			return action == ACTION_CREATE;
		}

		/**
		 * Returns true if current entry is to be deleted from the DB
		 * during next commit();
		 *
		 * @return
		 */
		public boolean isDeleted() {
			return action == ACTION_DELETE;
		}

		/**
		 * Returns true if current data is modified in comparison to the
		 * original data.
		 *
		 * @return
		 */
		public boolean isModified() {
			// A null name or description is compared with the original like any other value.
			return (action != ACTION_NONE)
				|| !Objects.equals(groupName, origName)
				|| !Objects.equals(groupDescr, origDescr);
		}


		/**
		 * Inserts itself into the database.
		 */
		public boolean create() {
			errno = NO_ERROR;

			// assign the ID to me, not very clean
			this.groupKey = admin.getNextSequenceValue(3);
			if (this.groupKey == -1) {
				errno = GET_NEXT_KEY_FAILED;
				return false;
			}

			// add it to db
			return createGroup(groupKey, groupName, groupDescr);
		}


		/**
		 * Deletes group entry from the database.
		 */
		public boolean delete() {
			return deleteGroup(this.groupKey);
		}

		/**
		 * Modifies the entry in the database.
		 */
		public boolean modify() {
			return modifyGroup(this.groupKey, this.groupName, this.groupDescr);
		}

		/**
		 * Sets entry action=ACTION_NONE and sets original data to current
		 * data.
		 */
		public void postcommit() {
			// Any previous data for action (even ACTION_NONE) has
			// now been made real (in the DB).
			action = ACTION_NONE;

			// there isn't any reason to keep original data now
			origName = groupName;
			origDescr = groupDescr;
		}

		/**
		 * Restores the values of this data object to the original
		 * as read from the database.
		 *
		 * No changes are done on the data in the database.
		 *
		 */
		public void restoreOriginal() {
			action = ACTION_NONE;
			groupName = origName;
			groupDescr = origDescr;
			// groupKey doesn't change
		}

		public void setDeleted() {
			action = ACTION_DELETE;
		}
	}


	/**
	 * Check if there has been any change since last commit.
	 *
	 * @return
	 */
	public boolean isModified() {

		errno = NO_ERROR;

		if (deleted.size() > 0) {
			return true;
		}

		for (int i = 0; i < groups.size(); i++) {
			GroupDef group = (GroupDef) groups.elementAt(i);
			if (group.isModified()) {
				// it has really been modified
				return true;
			}
		}

		return false;
	}


	/**
	 * Commit changes to the GroupDef table. Does not
	 * execute postcommit.
	 *
	 * @return
	 */
	public boolean commit() {

		errno = NO_ERROR;

		// With nothing pending, commit succeeds without touching the DB.
		if (!isModified()) {
			return true;
		}

		// first perform delete, then create. Doesn't effect
		// this.groups
		for (int i = 0; i < deleted.size(); i++) {
			GroupDef group = (GroupDef) deleted.elementAt(i);
			if (!group.delete()) {
				// Statements already run stay run. The first failure stops the commit with errno
				// set by the failing call, and since postcommit is not reached the pending actions
				// are kept.
				return false;
			}
		}

		for (int i = 0; i < groups.size(); i++) {
			GroupDef group = (GroupDef) groups.elementAt(i);
			// A created group is inserted with its current name and description, so renames made
			// before the commit need no separate update.
			if (group.isCreated()) {
				// only group action is being tracked,
				// changes to the group do not change
				// the action
				if (!group.create()) {
					return false;
				}
			} else if (group.isModified()) {
				if (!group.modify()) {
					return false;
				}
			}
		}


		return true;
	}


	/**
	 * Set original data to committed data and forget the
	 * deleted groups.
	 *
	 */
	public void postcommit() {

		// Forgetting the deleted entries here means a later rollback can no longer restore them.
		deleted.removeAllElements();

		for (int i = 0; i < groups.size(); i++) {
			GroupDef group = (GroupDef) groups.elementAt(i);
			group.postcommit();
		}

	}


	/**
	 * Restore original group from the database.
	 */
	public void rollback() {
		errno = NO_ERROR;

		for (int i = 0; i < groups.size(); i++) {
			GroupDef group = (GroupDef) groups.elementAt(i);

			if (group.isCreated()) {
				/* remove the group */
				groups.removeElementAt(i);	// groups must be a vector!
				index.remove(group.getName());
				// removeElementAt shifts the later entries down by one, so i is stepped back to
				// visit the entry that moved into this slot. Without it, of two created groups in
				// a row the second would survive the rollback.
				i--;
			} else {
				/* restore original */
				group.restoreOriginal();
			}

		}

		// rebuild the index from the restored names
		index.clear();
		for (int i = 0; i < groups.size(); i++) {
			GroupDef group = (GroupDef) groups.elementAt(i);
			index.put(group.getName(), group);
		}

		// now iterate through the deleted and put them to
		// the ACTUAL groups (re-creating them)
		for (int i = 0; i < deleted.size(); i++) {
			GroupDef group = (GroupDef) deleted.elementAt(i);
			if (group.isDeleted()) {
				group.restoreOriginal();
				deleted.remove(group);
				groups.add(group);
				// add index
				index.put(group.getName(), group);

				// deleted.remove shifts the remaining entries down, so i is stepped back as above.
				// Every entry here came through deleteGroup with setDeleted, so in practice the
				// whole list is moved back into groups.
				i--;
			}
		}
	}


	/**
	 * Create a new group with the given group name.
	 *
	 * @param groupName
	 * @return
	 */
	public boolean createGroup(Object source, String groupName) {
		errno = NO_ERROR;

		// checkPermission always allows, so the null group name passed here has no effect.
		if (!checkPermission(null)) {
			errno = GroupAdmin.PERMISSION_DENIED;
			return false;
		}

		// Check if the group with the same name already
		// exists.
		if (index.get(groupName) != null) {
			errno = GroupAdmin.GROUP_EXISTS;
			return false;
		}

		// A new group starts with key -1 and an empty description. Its row is inserted on the next
		// commit.
		GroupDef grpos = new GroupDef(GroupDef.ACTION_CREATE, -1, groupName, "");
		groups.add(grpos);
		index.put(groupName, grpos);

		// fire the event (1 = group added)
		fireGroupAdminEvent(new GroupAdminEvent(
				source,
				GroupAdminEvent.GROUP_ADDED,
				groupName));

		return true;
	}


	/**
	 * Rename the group.
	 *
	 * @param groupName current group name
	 * @param newName new group name
	 * @param source
	 * @return
	 */
	public boolean setName(Object source, String groupName, String newName) {
		errno = NO_ERROR;

		// An unchanged name succeeds before the permission and existence checks, even for a name
		// that is not in the index.
		if (newName.equals(groupName)) {
			return true;
		}

		if (!checkPermission(groupName)) {
			errno = PERMISSION_DENIED;
			return false;
		}

		// Names made only of whitespace are rejected, but a name with surrounding spaces is stored
		// as given.
		if (newName.trim().equals("")) {
			errno = INVALID_GROUP_NAME;
			return false;
		}

		GroupDef grpos =
			(GroupDef) index.get(groupName);
		if (grpos == null) {
			errno = GROUP_DOES_NOT_EXIST;
			return false;
		}

		// Check if modifiable
		if ((grpos.getKey() == 0) || (grpos.getKey() < -1)) {
			// It is an internal group (system-wide)
			errno = CANT_MODIFY_GROUP;
			return false;
		}

		if (index.get(newName) != null) {
			errno = GROUP_EXISTS;
			return false;
		}

		// GroupDef.setDescr stores the name. The rename is written to the DB on the next commit
		// through modify().
		grpos.setDescr(newName);
		index.remove(groupName);
		index.put(newName, grpos);

		// fire the event (3 = group changed)
		fireGroupAdminEvent(new GroupAdminEvent(
				source,
				GroupAdminEvent.GROUP_CHANGED,
				groupName,
				newName));

		return true;
	}


	/**
	 * Set the group description.
	 *
	 * @param groupName group name
	 * @param groupDescr new group description
	 * @param source
	 * @return
	 */
	public boolean setDescr(Object source, String groupName, String groupDescr) {
		errno = NO_ERROR;

		if (!checkPermission(groupName)) {
			errno = PERMISSION_DENIED;
			return false;
		}

		GroupDef grpos =
			(GroupDef) index.get(groupName);
		if (grpos == null) {
			errno = GROUP_DOES_NOT_EXIST;
			return false;
		}

		// Check if modifiable
		if ((grpos.getKey() == 0) || (grpos.getKey() < -1)) {
			// It is an internal group (system-wide)
			errno = CANT_MODIFY_GROUP;
			return false;
		}

		// GroupDef.setFilter stores the description. No event is fired for a description change.
		grpos.setFilter(groupDescr);

		return true;
	}


	public int getNumberOfGroups() {
		errno = NO_ERROR;
		return groups.size();
	}


	public String getName(int index) {
		errno = NO_ERROR;
		// An index out of range throws from elementAt. "(null)" is returned only for a null entry.
		GroupDef group = (GroupDef) groups.elementAt(index);
		return (group != null)
			?group.getName()
			:"(null)";
	}


	public int getIndexOf(String groupName) {
		errno = NO_ERROR;
		// Gives -1 for an unknown name, since indexOf then searches for null and no null entry is
		// ever added to groups.
		return groups.indexOf(index.get(groupName));
	}


	public int getKey(String groupName) {
		errno = NO_ERROR;
		GroupDef group = (GroupDef) index.get(groupName);
		if (group == null) {
			errno = GROUP_DOES_NOT_EXIST;
			// -1 is also the key of an uncommitted group, so getLastError is needed to tell the
			// two cases apart.
			return -1;
		}
		return group.getKey();
	}


	public String getDescr(String groupName) {

		errno = NO_ERROR;
		GroupDef group = (GroupDef) index.get(groupName);

		if (group == null) {
			errno = GROUP_DOES_NOT_EXIST;
			return null;
		}

		return group.getDescr();
	}


	/**
	 * Delete a group. The group is deleted from the
	 * database on the next commit.
	 *
	 * @param groupName
	 * @param source
	 * @return
	 */
	public boolean deleteGroup(Object source, String groupName) {
		errno = NO_ERROR;

		if (!checkPermission(groupName)) {
			errno = PERMISSION_DENIED;
			return false;
		}

		GroupDef grpos = (GroupDef) index.get(groupName);

		if (grpos == null) {
			errno = GROUP_DOES_NOT_EXIST;
			return false;
		}

		// Same key rule as in setName. An uncommitted group with key -1 may be deleted.
		if ((grpos.getKey() == 0) || (grpos.getKey() < -1)) {
			// It is an internal group (system-wide)
			errno = CANT_DELETE_GROUP;
			return false;
		}

		// remove it now from all lists
		groups.removeElement(grpos);
		index.remove(groupName);

		// But insert it to another list, if it hasn't been
		// created - for safety.
		if (!grpos.isCreated()) {
			// delete references to this group
			admin.getGroupUserAdmin().removeGroupUsers(source, groupName);

			grpos.setDeleted();
			deleted.add(grpos);
		}

		// fire the event (2 = group removed)
		fireGroupAdminEvent(new GroupAdminEvent(
				source,
				GroupAdminEvent.GROUP_REMOVED,
				groupName));

		return true;
	}


	protected boolean checkPermission(String groupName) {
		// Permission checking is not implemented; everything is allowed.
		return true;
	}


	protected DataObject[] getGroupDefs() {
		return admin.executeQuery("SELECT GroupKey,GroupName,GroupDescr FROM GroupDef");
	}

	protected boolean createGroup(
		int groupKey,
		String groupName,
		String groupDescr
	) {
		String stmt =
			"INSERT INTO GroupDef(GroupKey,GroupName,GroupDescr) VALUES("
			+ SQLStringFilter.getString(groupKey) + ","
			+ SQLStringFilter.getString(groupName) + ","
			+ SQLStringFilter.getString(groupDescr) + ")";
		if (!admin.executeUpdate(stmt)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		return true;
	}

	protected boolean modifyGroup(
		int groupKey,
		String groupName,
		String groupDescr
	) {
		String stmt =
			"UPDATE GroupDef SET GroupName="
			+ SQLStringFilter.getString(groupName) + ","
			+ "GroupDescr=" + SQLStringFilter.getString(groupDescr)
			+ " WHERE GroupKey=" + SQLStringFilter.getString(groupKey);
		if (!admin.executeUpdate(stmt)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		return true;
	}

	protected boolean deleteGroup(int key) {
		String stmt =
			"DELETE FROM GroupDef WHERE "
			+ "GroupKey=" + SQLStringFilter.getString(key);
		if (!admin.executeUpdate(stmt)) {
			errno = EXECUTE_UPDATE_FAILED;
			return false;
		}
		return true;
	}

	public RavaRavaDataData getDump(Object[] items) {
		RavaRavaDataData ret = new RavaRavaDataData("Groups");

		Enumeration groupDefs = groups.elements();
		int dumped = 0;
		while (groupDefs.hasMoreElements()) {
			GroupDef def = (GroupDef) groupDefs.nextElement();

			boolean found = false;
			// With items null the dump is empty. Every item must be a String.
			for (int x = 0; items != null && x < items.length; x++) {
				if (((String) items[x]).equals(def.groupName)) {
					found = true;
				}
			}

			if (found) {
				RavaRavaDataData group = new RavaRavaDataData(null);
				group.add(new RavaStringData("GroupName",def.groupName));
				group.add(new RavaStringData("Description",def.groupDescr));
				group.add(
					admin.getGroupUserAdmin().getDumpByGroupName(
						def.groupName));
				ret.add(group);
			}
		}

		return ret;
	}


	public boolean groupNameExists(String groupName) {
		return index.containsKey(groupName);
	}

	private void log(String s) {
		System.out.println("[GroupAdmin] " + s);
	}



	/**
	 * Notify all listeners of the GroupAdminEvent.
	 *
	 * @param event GroupAdminEvent to fire.
	 */
	private void fireGroupAdminEvent(GroupAdminEvent event) {

		GroupAdminListener listener;

		for (int i = 0; i < listeners.size(); i++) {

			listener = (GroupAdminListener) listeners.elementAt(i);

			// Only types 1 to 4 reach a listener. Any other type notifies nobody.
			switch (event.getType()) {
			case GroupAdminEvent.GROUP_ADDED:
				listener.groupAdded(event);
				break;
			case GroupAdminEvent.GROUP_REMOVED:
				listener.groupRemoved(event);
				break;
			case GroupAdminEvent.GROUP_CHANGED:
				listener.groupChanged(event);
				break;
			case GroupAdminEvent.GROUPS_CHANGED:
				listener.groupsChanged(event);
				break;
			default:
			}

		}
	}


	/**
	 * Adds a new listener for GroupAdminEvent events.
	 *
	 * @param listener Listener to be added.
	 */
	public void addGroupAdminListener(GroupAdminListener listener) {
		listeners.add(listener);
	}


	/**
	 * Removes one listener for GroupAdminEvent events.
	 *
	 * @param listener Listener to be removed.
	 */
	public void removeGroupAdminListener(GroupAdminListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the number of the last GroupAdmin error or NO_ERROR if no
	 * error has occured.
	 *
	 * @return The number of the last error or NO_ERROR if none.
	 */
	public int getLastError() {
		return errno;
	}
}
