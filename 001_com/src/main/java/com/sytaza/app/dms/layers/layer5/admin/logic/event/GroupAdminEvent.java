/*
 * Describes a change to a named group or to the groups as a whole; newName is kept apart from
 * groupName only for GROUP_CHANGED.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class GroupAdminEvent extends EventObject {

	public static final int GROUP_ADDED = 1;
	public static final int GROUP_REMOVED = 2;
	public static final int GROUP_CHANGED = 3;
	public static final int GROUPS_CHANGED = 4;

	private int type;
	private String groupName;
	private String newName;

	/**
	 * Leaves groupName and newName null, for events such as GROUPS_CHANGED that name no single
	 * group.
	 */
	public GroupAdminEvent(Object source, int type) {
		this(source, type, null);
	}

	public GroupAdminEvent(Object source, int type, String groupName) {
		this(source, type, groupName, groupName);
	}

	public GroupAdminEvent(Object source, int type, String groupName,
			String newName) {
		super(source);

		this.type = type;
		this.groupName = groupName;

		// e.g. (GROUP_REMOVED, "g", "h") stores newName "g".
		if (type == GROUP_CHANGED) {
			this.newName = newName;
		} else {
			this.newName = groupName;
		}
	}

	public int getType() {
		return type;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getNewName() {
		return newName;
	}
}
