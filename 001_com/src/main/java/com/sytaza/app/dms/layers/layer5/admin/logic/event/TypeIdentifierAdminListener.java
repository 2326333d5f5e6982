package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface TypeIdentifierAdminListener
 */
public interface TypeIdentifierAdminListener extends EventListener {
    /**
     * Example: Handle Case: identifier added
     *
     * @param tiae event to handle
     */
    public void identifierAdded(TypeIdentifierAdminEvent tiae);

    /**
     * Example: Handle Case: identifier removed
     *
     * @param tiae event to handle
     */
    public void identifierRemoved(TypeIdentifierAdminEvent tiae);

    /**
     * Example: Handle Case: identifier changed
     *
     * @param tiae event to handle
     */
    public void identifierChanged(TypeIdentifierAdminEvent tiae);

    /**
     * Example: Handle Case: identifiers swapped
     *
     * @param tiae event to handle
     */
    public void identifiersSwapped(TypeIdentifierAdminEvent tiae);

    /**
     * Example: Handle Case: type changed
     *
     * @param tiae event to handle
     */
    public void typeChanged(TypeIdentifierAdminEvent tiae);
}
