/*
 * Describes a change to a pairing of a class and a format; the constructor reads its two name
 * arguments by type, so a change event carries only one old name and the getter for the other
 * returns null.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class ClassFormatAdminEvent extends EventObject {

	public static final int CLASS_FORMAT_ADDED = 1;
	public static final int CLASS_FORMAT_REMOVED = 2;
	public static final int CLASS_CHANGED = 4;
	public static final int FORMAT_CHANGED = 5;

	private int type;
	private String className;
	private String formatName;
	private String newName;

	public ClassFormatAdminEvent(Object source, int type, String className,
			String formatName) {
		super(source);

		this.type = type;

		// For CLASS_CHANGED formatName stays null, and for FORMAT_CHANGED className stays null,
		// e.g. (FORMAT_CHANGED, "old", "new") gives formatName "old" and newName "new".
		switch (this.type) {
			case CLASS_CHANGED:
				// second argument carries the new class name
				this.className = className;
				this.newName = formatName;
				break;
			case FORMAT_CHANGED:
				// first argument is the old format name, second the new one
				this.formatName = className;
				this.newName = formatName;
				break;
			default:
				this.className = className;
				this.formatName = formatName;
				break;
		}
	}

	public int getType() {
		return type;
	}

	public String getClassName() {
		return className;
	}

	public String getFormatName() {
		return formatName;
	}

	public String getNewName() {
		return newName;
	}
}
