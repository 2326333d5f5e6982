package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class VolumeAdminEvent
 */
public class VolumeAdminEvent extends EventObject {
    public static final int VOLUME_ADDED = 1;
    public static final int VOLUME_REMOVED = 2;
    public static final int VOLUME_CHANGED = 3;

    private int type;
    private String volumeName;
    private String newName;

    /**
     * Constructor for the VolumeAdminEvent
     *
     * @param source     source of event
     * @param type       type of event
     * @param volumeName name of volume
     */
    public VolumeAdminEvent(Object source, int type, String volumeName) {
        // Passes the volume name twice, so newName equals volumeName.
        this(source, type, volumeName, volumeName);
    }

    /**
     * Constructor for the VolumeAdminEvent
     *
     * @param source     source of event
     * @param type       type of event
     * @param volumeName old name of volume
     * @param newName    new name of volume
     */
    public VolumeAdminEvent(Object source, int type, String volumeName, String newName) {
        super(source);
        this.type = type;
        this.volumeName = volumeName;
        // Only VOLUME_CHANGED keeps the given new name. For added, removed or any other type,
        // newName is forced to volumeName, so getNewName matches getVolumeName there.
        this.newName = (type == VolumeAdminEvent.VOLUME_CHANGED) ? newName : volumeName;
    }

    /**
     * Returns the type of event
     *
     * @return type of event
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the volume name
     *
     * @return volume name
     */
    public String getVolumeName() {
        return volumeName;
    }

    /**
     * Returns the new volume name
     *
     * @return new volume name
     */
    public String getNewName() {
        return newName;
    }
}
