/*
 * Contract for running one trigger against one document and event.
 */
package com.sytaza.app.dms.layers.interlayer;

public interface TriggerInterface
{
  TriggerResult execute(TriggerData td, DocumentData dd, EventData ed);
}
