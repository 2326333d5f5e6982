/*
 * Event that carries a RavaRavaDataData payload and a flag telling whether it arose from saving
 * data. The two-argument constructor leaves the flag false.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.util.RavaRavaDataData;

import java.util.EventObject;

public class RelationEvent extends EventObject
{
  private RavaRavaDataData rrdd;
  private boolean fromSaveData;

  public RelationEvent(Object source, RavaRavaDataData rrdd)
  {
    this(source, rrdd, false);
  }

  public RelationEvent(Object source, RavaRavaDataData rrdd, boolean fromSaveData)
  {
    super(source);
    this.rrdd = rrdd;
    this.fromSaveData = fromSaveData;
  }

  public RavaRavaDataData getRRDD()
  {
    return this.rrdd;
  }

  public boolean isFromSaveData()
  {
    return this.fromSaveData;
  }
}
