/*
 * Describes a change to a pairing of a format and a volume; the two name arguments are read by
 * type, so a change event fills only one of formatName and volumeName and leaves the other null.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class FormatVolumeAdminEvent extends EventObject {

	/**
	 * The type codes are 1, 2, 4 and 5; none of them is 3.
	 */
	public static final int FORMAT_VOLUME_ADDED = 1;
	public static final int FORMAT_VOLUME_REMOVED = 2;
	public static final int FORMAT_CHANGED = 4;
	public static final int VOLUME_CHANGED = 5;

	private int type;
	private String formatName;
	private String volumeName;
	private String newName;

	public FormatVolumeAdminEvent(Object source, int type, String formatName,
			String volumeName) {
		super(source);

		this.type = type;

		switch (this.type) {
			case FORMAT_CHANGED:
				// second argument carries the new format name
				this.formatName = formatName;
				this.newName = volumeName;
				break;
			case VOLUME_CHANGED:
				// first argument is the old volume name, second the new one
				this.volumeName = formatName;
				this.newName = volumeName;
				break;
			// Added, removed and any other types keep both names and leave newName null.
			default:
				this.formatName = formatName;
				this.volumeName = volumeName;
		}
	}

	public int getType() {
		return type;
	}

	public String getFormatName() {
		return formatName;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public String getNewName() {
		return newName;
	}
}
