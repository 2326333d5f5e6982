package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface TypeAdminListener
 */
public interface TypeAdminListener extends EventListener {
    /**
     * Example: Handle Case: type added
     *
     * @param vae event to handle
     */
    public void typeAdded(TypeAdminEvent vae);

    /**
     * Example: Handle Case: type removed
     *
     * @param vae event to handle
     */
    public void typeRemoved(TypeAdminEvent vae);

    /**
     * Example: Handle Case: type changed
     *
     * @param vae event to handle
     */
    public void typeChanged(TypeAdminEvent vae);
}
