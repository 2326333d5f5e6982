/*
 * Describes a change to a data entry belonging to a client; the type decides which names are kept,
 * and the four-argument constructor repeats dataName as newName.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class ClientDataAdminEvent extends EventObject {

	public static final int DATA_ADDED = 1;
	public static final int DATA_REMOVED = 2;
	public static final int DATA_CHANGED = 3;
	public static final int CLIENT_CHANGED = 4;

	private int type;
	private String clientName;
	private String dataName;
	private String newName;

	public ClientDataAdminEvent(Object source, int type, String clientName,
			String dataName) {
		this(source, type, clientName, dataName, dataName);
	}

	public ClientDataAdminEvent(Object source, int type, String clientName,
			String dataName, String newName) {
		super(source);

		this.type = type;

		switch (type) {
			case DATA_CHANGED:
				this.clientName = clientName;
				this.dataName = dataName;
				this.newName = newName;
				break;
			// A client change carries no data entry, so dataName is null and newName is the
			// client's new name.
			case CLIENT_CHANGED:
				this.clientName = clientName;
				this.dataName = null;
				this.newName = newName;
				break;
			// DATA_ADDED, DATA_REMOVED and any other type ignore newName and set it to dataName.
			default:
				this.clientName = clientName;
				this.dataName = dataName;
				this.newName = dataName;
		}
	}

	public int getType() {
		return type;
	}

	public String getClientName() {
		return clientName;
	}

	public String getClientDataName() {
		return dataName;
	}

	public String getNewName() {
		return newName;
	}
}
