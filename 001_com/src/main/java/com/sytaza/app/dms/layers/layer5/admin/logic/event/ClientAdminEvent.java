/*
 * Describes a change to a client held under a named parent, optionally with a position index and a
 * new name. Each shorter constructor delegates to the six-argument one, which stores all values as
 * given with no branching on the type.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class ClientAdminEvent extends EventObject {

	public static final int CLIENT_ADDED = 1;
	public static final int CLIENT_REMOVED = 2;
	public static final int CLIENT_CHANGED = 3;

	private int type;
	private String parentName;
	private String clientName;
	/**
	 * Position of the client; -1 when a constructor without an index is used.
	 */
	private int index;
	/**
	 * null whenever a constructor without newName is used, for any type.
	 */
	private String newName;

	public ClientAdminEvent(Object source, int type, String parentName,
			String clientName) {
		this(source, type, parentName, clientName, null);
	}

	public ClientAdminEvent(Object source, int type, String parentName,
			String clientName, String newName) {
		this(source, type, parentName, clientName, -1, newName);
	}

	public ClientAdminEvent(Object source, int type, String parentName,
			String clientName, int index) {
		this(source, type, parentName, clientName, index, null);
	}

	public ClientAdminEvent(Object source, int type, String parentName,
			String clientName, int index, String newName) {
		super(source);

		this.type = type;
		this.parentName = parentName;
		this.clientName = clientName;
		this.index = index;
		this.newName = newName;
	}

	public int getType() {
		return type;
	}

	public String getParentName() {
		return parentName;
	}

	public String getClientName() {
		return clientName;
	}

	public int getIndex() {
		return index;
	}

	public String getNewName() {
		return newName;
	}
}
