/*
 * Describes a change to a parent-child relation between classes, where fromName is reported as the
 * parent and toName as the child. Shorter constructors fill the missing arguments with null and
 * delegate to the seven-argument one. That constructor routes the two trailing names into newName,
 * newParentName or newChildName by type, and initialize then sets every field.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class ClassRelationAdminEvent extends EventObject {

	public static final int RELATION_ADDED = 1;
	public static final int RELATION_REMOVED = 2;
	public static final int RELATION_CHANGED = 3;
	public static final int RELATION_PARENT_CHANGED = 4;
	public static final int RELATION_CHILD_CHANGED = 5;
	public static final int CLASS_CHANGED = 6;

	private int type;
	private String className;
	private String fromName;
	private String toName;
	private String newName;
	private String newParentName;
	private String newChildName;

	/**
	 * Leaves className null, for events that name only the two ends of the relation.
	 */
	public ClassRelationAdminEvent(Object source, int type, String fromName,
			String toName) {
		this(source, type, null, fromName, toName);
	}

	public ClassRelationAdminEvent(Object source, int type, String className,
			String fromName, String toName) {
		this(source, type, className, fromName, toName, null);
	}

	public ClassRelationAdminEvent(Object source, int type, String className,
			String fromName, String toName, String newName) {
		this(source, type, className, fromName, toName, newName, null);
	}

	public ClassRelationAdminEvent(Object source, int type, String className,
			String fromName, String toName, String newName1,
			String newName2) {
		super(source);

		// For RELATION_CHANGED newName1 becomes the new parent and newName2 the new child, while
		// newName stays null.
		switch (type) {
			case RELATION_CHANGED:
				initialize(type, className, fromName, toName, null, newName1,
						newName2);
				break;
			// newName1 fills both newName and newParentName, and newChildName stays null.
			case RELATION_PARENT_CHANGED:
				initialize(type, className, fromName, toName, newName1, newName1,
						null);
				break;
			// newName1 fills both newName and newChildName, and newParentName stays null.
			case RELATION_CHILD_CHANGED:
				initialize(type, className, fromName, toName, newName1, null,
						newName1);
				break;
			// e.g. (CLASS_CHANGED, x, "Old", "New") gives className "Old" and newName "New", with
			// parent and child null and the className argument ignored.
			case CLASS_CHANGED:
				// fromName is the old class name, toName the new one
				initialize(type, fromName, null, null, toName, null, null);
				break;
			// Other types, such as RELATION_ADDED, keep the given names and leave all three
			// new-name fields null.
			default:
				initialize(type, className, fromName, toName, null, null, null);
		}
	}

	private void initialize(int type, String className, String fromName,
			String toName, String newName, String newParentName, String newChildName) {
		this.type = type;
		this.className = className;
		this.fromName = fromName;
		this.toName = toName;
		this.newName = newName;
		this.newParentName = newParentName;
		this.newChildName = newChildName;
	}

	public int getType() {
		return type;
	}

	public String getClassName() {
		return className;
	}

	public String getParentName() {
		return fromName;
	}

	public String getChildName() {
		return toName;
	}

	public String getNewName() {
		return newName;
	}

	public String getNewParentName() {
		return newParentName;
	}

	public String getNewChildName() {
		return newChildName;
	}
}
