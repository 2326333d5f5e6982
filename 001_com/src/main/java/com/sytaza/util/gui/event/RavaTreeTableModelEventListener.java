package com.sytaza.util.gui.event;

import java.util.EventListener;

/**
 * Listeners for the RavaTreeTable model.
 */

public interface RavaTreeTableModelEventListener extends EventListener {

    /**
     * A hint that the node of the event should be expanded.
     */
    public void treeShouldExpand(RavaTreeTableModelEvent rtmme);
    
    /**
     * A hint that the parents of the node of the event should be known.
     */
    public void expandKnownParents(RavaTreeTableModelEvent rtmme);
}
