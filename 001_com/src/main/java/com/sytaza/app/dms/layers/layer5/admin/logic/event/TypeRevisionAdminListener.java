package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the Interface TypeRevisionAdminListener
 */
public interface TypeRevisionAdminListener  extends EventListener {
    /**
     * Example: Handle Case: revision added
     *
     * @param trae event to handle
     */
    public void revisionAdded(TypeRevisionAdminEvent trae);

    /**
     * Example: Handle Case: revision removed
     *
     * @param trae event to handle
     */
    public void revisionRemoved(TypeRevisionAdminEvent trae);

    /**
     * Example: Handle Case: revision changed
     *
     * @param trae event to handle
     */
    public void revisionChanged(TypeRevisionAdminEvent trae);

    /**
     * Example: Handle Case: revision swapped
     *
     * @param trae event to handle
     */
    public void revisionSwapped(TypeRevisionAdminEvent trae);

    /**
     * Example: Handle Case: type changed
     *
     * @param trae event to handle
     */
    public void typeChanged(TypeRevisionAdminEvent trae);
}
