/*
 * Describes the addition, removal or change of a named identifier; both names are stored as given
 * for every type.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class IdentifierAdminEvent extends EventObject {

	public static final int IDENTIFIER_ADDED = 1;
	public static final int IDENTIFIER_REMOVED = 2;
	public static final int IDENTIFIER_CHANGED = 3;

	private int type;
	private String identifierName;
	private String newName;

	/**
	 * Passes null as newName, so getNewName returns null here instead of repeating identifierName,
	 * as the three-argument forms of most other events in this package do.
	 */
	public IdentifierAdminEvent(Object source, int type, String identifierName) {
		this(source, type, identifierName, null);
	}

	public IdentifierAdminEvent(Object source, int type, String identifierName,
			String newName) {
		super(source);

		this.type = type;
		this.identifierName = identifierName;
		this.newName = newName;
	}

	public int getType() {
		return type;
	}

	public String getIdentifierName() {
		return identifierName;
	}

	public String getNewName() {
		return newName;
	}
}
