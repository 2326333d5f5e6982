package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface LocationAdminListener
 */
public interface LocationAdminListener extends EventListener {
    /**
     * Example: Handle Case: location added
     *
     * @param e event to handle
     */
    public void locationAdded(LocationAdminEvent e);

    /**
     * Example: Handle Case: location removed
     *
     * @param e event to handle
     */
    public void locationRemoved(LocationAdminEvent e);

    /**
     * Example: Handle Case: location changed
     *
     * @param e event to handle
     */
    public void locationChanged(LocationAdminEvent e);

    /**
     * Example: Handle Case: volume changed
     *
     * @param e event to handle
     */
    public void volumeChanged(LocationAdminEvent e);
}
