package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface TypeTriggerAdminListener
 */
public interface TypeTriggerAdminListener extends EventListener {
    /**
     * Example: Handle Case: type trigger added
     *
     * @param tae event to handle
     */
    public void typeTriggerAdded(TypeTriggerAdminEvent tae);

    /**
     * Example: Handle Case: type trigger removed
     *
     * @param tae event to handle
     */
    public void typeTriggerRemoved(TypeTriggerAdminEvent tae);
}
