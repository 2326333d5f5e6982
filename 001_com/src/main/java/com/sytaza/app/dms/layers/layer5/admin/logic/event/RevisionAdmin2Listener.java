package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

/**
 * Description of the interface RevisionAdmin2Listener
 */
public interface RevisionAdmin2Listener extends EventListener {
    /**
     * Example: Handle Case: revision added
     *
     * @param rae event to handle
     */
    public void revisionAdded(RevisionAdmin2Event rae);

    /**
     * Example: Handle Case: revision removed
     *
     * @param rae event to handle
     */
    public void revisionRemoved(RevisionAdmin2Event rae);

    /**
     * Example: Handle Case: revision changed
     *
     * @param rae event to handle
     */
    public void revisionChanged(RevisionAdmin2Event rae);

    /**
     * Example: Handle Case: revision selected
     *
     * @param rae event to handle
     */
    public void revisionSelected(RevisionAdmin2Event rae);
}
