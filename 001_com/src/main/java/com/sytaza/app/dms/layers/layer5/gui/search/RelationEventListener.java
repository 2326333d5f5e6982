/*
 * Callbacks for relations being added, removed, updated or replaced. relationAdded hands back a
 * RavaRavaDataData and relationRemoved a boolean to whoever fires the event.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.util.RavaRavaDataData;

import java.util.EventListener;

public abstract interface RelationEventListener extends EventListener
{
  public abstract RavaRavaDataData relationAdded(RelationEvent event);

  public abstract boolean relationRemoved(RelationEvent event);

  public abstract void relationUpdated(RelationEvent event);

  public abstract void relationReplaced(RelationEvent event);
}
