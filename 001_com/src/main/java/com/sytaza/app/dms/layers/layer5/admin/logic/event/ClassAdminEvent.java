/*
 * Carries one change to a named class to a ClassAdminListener; the type code selects the listener
 * method, and newName holds a distinct new name only for CLASS_CHANGED, otherwise it repeats
 * className.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class ClassAdminEvent extends EventObject {

	public static final int CLASS_ADDED = 1;
	public static final int CLASS_REMOVED = 2;
	public static final int CLASS_CHANGED = 3;

	private int type;
	private String className;
	private String newName;

	public ClassAdminEvent(Object source, int type, String className) {
		this(source, type, className, className);
	}

	public ClassAdminEvent(Object source, int type, String className, String newName) {
		super(source);

		this.type = type;
		this.className = className;

		// For other types the newName argument is dropped, e.g. (CLASS_ADDED, "A", "B") stores
		// newName "A".
		if (type == CLASS_CHANGED) {
			this.newName = newName;
		} else {
			this.newName = className;
		}
	}

	public int getType() {
		return type;
	}

	public String getClassName() {
		return className;
	}

	public String getNewName() {
		return newName;
	}
}
