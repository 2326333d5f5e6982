package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the interface TriggerAdminListener
 */
public interface TriggerAdminListener extends EventListener {
    /**
     * Example: Handle Case: trigger added
     *
     * @param tae event to handle
     */
    public void triggerAdded(TriggerAdminEvent tae);

    /**
     * Example: Handle Case: trigger removed
     *
     * @param tae event to handle
     */
    public void triggerRemoved(TriggerAdminEvent tae);

    /**
     * Example: Handle Case: trigger changed
     *
     * @param tae event to handle
     */
    public void triggerChanged(TriggerAdminEvent tae);

    /**
     * Example: Handle Case: trigger selected
     *
     * @param tae event to handle
     */
    public void triggerSelected(TriggerAdminEvent tae);
}
