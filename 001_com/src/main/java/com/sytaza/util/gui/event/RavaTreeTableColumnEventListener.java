/*
 * Holds one callback for each kind of column change: added, removed, renamed, or moved to another
 * index.
 */
package com.sytaza.util.gui.event;

import java.util.EventListener;

public interface RavaTreeTableColumnEventListener extends EventListener {

    public void columnAdded(RavaTreeTableColumnEvent e);

    public void columnRemoved(RavaTreeTableColumnEvent e);

    public void columnRenamed(RavaTreeTableColumnEvent e);
    
    public void columnIndexChanged(RavaTreeTableColumnEvent e);
}
