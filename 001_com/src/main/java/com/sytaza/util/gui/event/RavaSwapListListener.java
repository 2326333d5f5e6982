package com.sytaza.util.gui.event;

import java.util.EventListener;

/**
 * A listener that gets notified when a RavaSwapList objects items change.
 */

public interface RavaSwapListListener extends EventListener {

    /**
     * Unlike the other two callbacks, this one returns a boolean to whoever fires the event.
     */
    public boolean itemsAdded(RavaSwapListEvent rsle);

    public void itemsRemoved(RavaSwapListEvent rsle);

    public void itemOrderChanged(RavaSwapListEvent rsle);
}
