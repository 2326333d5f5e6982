package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface UserAdminListener
 */
public interface UserAdminListener extends EventListener {
    /**
     * Example: Handle Case: user added
     *
     * @param uAdminEvent event to handle
     */
    public void userAdded(UserAdminEvent uAdminEvent);

    /**
     * Example: Handle Case: user removed
     *
     * @param uAdminEvent event to handle
     */
    public void userRemoved(UserAdminEvent uAdminEvent);

    /**
     * Example: Handle Case: user changed
     *
     * @param uAdminEvent event to handle
     */
    public void userChanged(UserAdminEvent uAdminEvent);

    /**
     * Example: Handle Case: users changed
     *
     * @param uAdminEvent event to handle
     */
    public void usersChanged(UserAdminEvent uAdminEvent);

    /**
     * Handle Case: user key changed. The event carries the old key in getUserKey and the new one
     * in getNewUserKey, which is -1 if it was not supplied.
     */
    public void userKeyChanged(UserAdminEvent uAdminEvent);
}
