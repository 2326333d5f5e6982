package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface TypeDataAdminListener
 */
public interface TypeDataAdminListener extends EventListener {
    /**
     * Example: Handle Case: data added
     *
     * @param dae event to handle
     */
    public void dataAdded(TypeDataAdminEvent dae);

    /**
     * Example: Handle Case: data removed
     *
     * @param dae event to handle
     */
    public void dataRemoved(TypeDataAdminEvent dae);

    /**
     * Example: Handle Case: data changed
     *
     * @param dae event to handle
     */
    public void dataChanged(TypeDataAdminEvent dae);

    /**
     * Example: Handle Case: datas swapped
     *
     * @param dae event to handle
     */
    public void datasSwapped(TypeDataAdminEvent dae);

    /**
     * Example: Handle Case: type changed
     *
     * @param dae event to handle
     */
    public void typeChanged(TypeDataAdminEvent dae);
}
