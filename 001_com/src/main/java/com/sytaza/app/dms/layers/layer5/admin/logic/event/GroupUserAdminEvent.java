/*
 * Describes a change to a user's membership in a group, with the user given by an integer key.
 * Every constructor delegates to the five-argument one, which stores the values as given without
 * checking the type.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class GroupUserAdminEvent extends EventObject {

	public static final int GROUP_USER_ADDED = 1;
	public static final int GROUP_USER_REMOVED = 2;
	public static final int GROUP_CHANGED = 4;
	public static final int USER_CHANGED = 5;
	public static final int GROUP_USERS_CHANGED = 6;

	private int type;
	private String groupName;
	/**
	 * 0 when a constructor without a key is used.
	 */
	private int userKey;
	private String newName;

	/**
	 * No group, key 0 and no new name, for events like GROUP_USERS_CHANGED that name no single
	 * pair.
	 */
	public GroupUserAdminEvent(Object source, int type) {
		this(source, type, null, 0, null);
	}

	public GroupUserAdminEvent(Object source, int type, int userKey) {
		this(source, type, null, userKey, null);
	}

	public GroupUserAdminEvent(Object source, int type, String groupName,
			int userKey) {
		this(source, type, groupName, userKey, null);
	}

	/**
	 * Sets userKey to 0 and keeps the given newName.
	 */
	public GroupUserAdminEvent(Object source, int type, String groupName,
			String newName) {
		this(source, type, groupName, 0, newName);
	}

	public GroupUserAdminEvent(Object source, int type, String groupName,
			int userKey, String newName) {
		super(source);

		this.type = type;
		this.groupName = groupName;
		this.userKey = userKey;
		this.newName = newName;
	}

	public int getType() {
		return type;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getUserKey() {
		return userKey;
	}

	public String getNewName() {
		return newName;
	}
}
