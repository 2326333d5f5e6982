package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface RevisionAdminListener
 */
public interface RevisionAdminListener extends EventListener {
    /**
     * Example: Handle Case: revision added
     *
     * @param e event to handle
     */
    public void revisionAdded(RevisionAdminEvent e);

    /**
     * Example: Handle Case: revision removed
     *
     * @param e event to handle
     */
    public void revisionRemoved(RevisionAdminEvent e);

    /**
     * Example: Handle Case: type changed
     *
     * @param e event to handle
     */
    public void typeChanged(RevisionAdminEvent e);
}
