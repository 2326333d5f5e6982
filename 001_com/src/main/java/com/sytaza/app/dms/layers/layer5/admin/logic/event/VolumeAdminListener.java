package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface VolumeAdminListener
 */
public interface VolumeAdminListener extends EventListener {
    /**
     * Example: Handle Case: volume added
     *
     * @param e event to handle
     */
    public void volumeAdded(VolumeAdminEvent e);

    /**
     * Example: Handle Case: volume removed
     *
     * @param e event to handle
     */
    public void volumeRemoved(VolumeAdminEvent e);

    /**
     * Example: Handle Case: volume changed
     *
     * @param e event to handle
     */
    public void volumeChanged(VolumeAdminEvent e);
}
