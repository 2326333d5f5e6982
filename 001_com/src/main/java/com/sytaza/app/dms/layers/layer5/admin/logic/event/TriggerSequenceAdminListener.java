package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the interface TriggerSequenceAdminListener
 */
public interface TriggerSequenceAdminListener extends EventListener {
    /**
     * Example: Handle Case: trigger sequence added
     *
     * @param tsae event to handle
     */
    public void triggerSequenceAdded(TriggerSequenceAdminEvent tsae);

    /**
     * Example: Handle Case: trigger sequence removed
     *
     * @param tsae event to handle
     */
    public void triggerSequenceRemoved(TriggerSequenceAdminEvent tsae);

    /**
     * Example: Handle Case: trigger sequence changed
     *
     * @param tsae event to handle
     */
    public void triggerSequenceChanged(TriggerSequenceAdminEvent tsae);

    /**
     * Example: Handle Case: trigger sequence selected
     *
     * @param tsae event to handle
     */
    public void triggerSequenceSelected(TriggerSequenceAdminEvent tsae);
}
