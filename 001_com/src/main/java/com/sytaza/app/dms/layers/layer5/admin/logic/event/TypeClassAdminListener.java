package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface TypeClassAdminListener
 */
public interface TypeClassAdminListener extends EventListener {
    /**
     * Example: Handle Case: type class added
     *
     * @param event event to handle
     */
    public void typeClassAdded(TypeClassAdminEvent event);

    /**
     * Example: Handle Case: type class removed
     *
     * @param event event to handle
     */
    public void typeClassRemoved(TypeClassAdminEvent event);

    /**
     * Example: Handle Case: class changed
     *
     * @param event event to handle
     */
    public void classChanged(TypeClassAdminEvent event);

    /**
     * Example: Handle Case: classes swapped
     *
     * @param event event to handle
     */
    public void classesSwapped(TypeClassAdminEvent event);

    /**
     * Example: Handle Case: type changed
     *
     * @param event event to handle
     */
    public void typeChanged(TypeClassAdminEvent event);
}
