package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface StatusAdminListener
 */
public interface StatusAdminListener extends EventListener {
    /**
     * Example: Handle Case: status added
     *
     * @param sae event to handle
     */
    public void statusAdded(StatusAdminEvent sae);

    /**
     * Example: Handle Case: status removed
     *
     * @param sae event to handle
     */
    public void statusRemoved(StatusAdminEvent sae);

    /**
     * Example: Handle Case: status changed
     *
     * @param sae event to handle
     */
    public void statusChanged(StatusAdminEvent sae);

    /**
     * Example: Handle Case: type changed
     *
     * @param sae event to handle
     */
    public void typeChanged(StatusAdminEvent sae);
}
