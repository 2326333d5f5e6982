/*
 * Describes a change to a location within a named volume; the constructor sets the names by type,
 * and the four-argument form passes locationName again as newName.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class LocationAdminEvent extends EventObject {

	public static final int LOCATION_ADDED = 1;
	public static final int LOCATION_REMOVED = 2;
	public static final int LOCATION_CHANGED = 3;
	public static final int VOLUME_CHANGED = 4;

	private int type;
	private String volumeName;
	private String locationName;
	private String newName;

	public LocationAdminEvent(Object source, int type, String volumeName,
			String locationName) {
		this(source, type, volumeName, locationName, locationName);
	}

	public LocationAdminEvent(Object source, int type, String volumeName,
			String locationName, String newName) {
		super(source);

		this.type = type;

		switch (this.type) {
			// Only a location change keeps the caller's newName next to both old names.
			case LOCATION_CHANGED:
				this.volumeName = volumeName;
				this.locationName = locationName;
				this.newName = newName;
				break;
			// The event concerns the volume, so locationName is null and newName is the volume's
			// new name.
			case VOLUME_CHANGED:
				this.volumeName = volumeName;
				this.locationName = null;
				this.newName = newName;
				break;
			// e.g. (LOCATION_ADDED, "v", "l", "m") stores newName "l", dropping "m".
			default:
				this.volumeName = volumeName;
				this.locationName = locationName;
				this.newName = locationName;
		}
	}

	public int getType() {
		return type;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getNewName() {
		return newName;
	}
}
