/*
 * Describes the addition, removal or renaming of a named format; newName differs from formatName
 * only for FORMAT_CHANGED.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class FormatAdminEvent extends EventObject {

	public static final int FORMAT_ADDED = 1;
	public static final int FORMAT_REMOVED = 2;
	public static final int FORMAT_CHANGED = 3;

	private int type;
	private String formatName;
	private String newName;

	/**
	 * With this form newName equals formatName, even for FORMAT_CHANGED.
	 */
	public FormatAdminEvent(Object source, int type, String formatName) {
		this(source, type, formatName, formatName);
	}

	public FormatAdminEvent(Object source, int type, String formatName,
			String newName) {
		super(source);

		this.type = type;
		this.formatName = formatName;

		// Other types drop the newName argument, e.g. (FORMAT_ADDED, "a", "b") gives newName "a".
		if (this.type == FORMAT_CHANGED) {
			this.newName = newName;
		} else {
			this.newName = formatName;
		}
	}

	public int getType() {
		return type;
	}

	public String getFormatName() {
		return formatName;
	}

	public String getNewName() {
		return newName;
	}
}
