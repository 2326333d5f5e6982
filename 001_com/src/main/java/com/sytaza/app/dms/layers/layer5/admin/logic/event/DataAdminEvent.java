/*
 * Describes the addition, removal or renaming of a named data entry; both names are stored as
 * given for every type, and the three-argument constructor uses dataName as newName.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class DataAdminEvent extends EventObject {

	public static final int DATA_ADDED = 1;
	public static final int DATA_REMOVED = 2;
	public static final int DATA_CHANGED = 3;

	private int type;
	private String dataName;
	private String newName;

	public DataAdminEvent(Object source, int type, String dataName) {
		this(source, type, dataName, dataName);
	}

	public DataAdminEvent(Object source, int type, String dataName,
			String newName) {
		super(source);

		this.type = type;
		this.dataName = dataName;
		// Not tied to the type: a four-argument DATA_ADDED event keeps whatever newName it was
		// given.
		this.newName = newName;
	}

	public int getType() {
		return type;
	}

	public String getDataName() {
		return dataName;
	}

	public String getNewName() {
		return newName;
	}
}
