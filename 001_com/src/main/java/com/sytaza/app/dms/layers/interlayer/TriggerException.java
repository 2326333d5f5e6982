/*
 * Exception holding the trigger stack handle, action trigger, documents and event involved in a
 * trigger failure. It offers a short toString and a longer toDebug listing.
 */
package com.sytaza.app.dms.layers.interlayer;

public class TriggerException extends DMSException
{
  public TriggerStackHandle tsh;
  public ActionTrigger at;
  public DocumentData[] dds;
  public EventData ed;
  
  private boolean pretrigger = false;
  
  public TriggerException(TriggerStackHandle tsh, ActionTrigger at, DocumentData[] dds, EventData ed)
  {
    super("TriggerException");
    this.tsh = tsh;
    this.at = at;
    this.dds = dds;
    this.ed = ed;
  }
  
  public boolean isReadyPretrigger() {
	  return pretrigger;
	  
  }
    
  public String toString()
  {
    // Reports -1 objects when no document array is attached.
    return "TriggerException[tsh="+tsh+"] for " + (dds != null ? dds.length : -1) + " objects";
  }
  
  public String toDebug()
  {
    // tsh and ed must be non-null here. Documents are listed by key, ID and revision, separated by
    // tabs.
    StringBuffer ret = new StringBuffer();
    ret.append("TRIGGER STACK HANDLE#: "+tsh.hashCode()+" ");
    ret.append("EVENT: "+ed.eventName+" USER: "+ed.userName+" ");
    if (dds != null && dds.length > 0) {
      ret.append("DOCUMENTS:"); 
      ret.append("Dockey\tID\tRevision ");
      for (int x = 0; x < dds.length; x++) {
        ret.append(dds[x].docKey+"\t"+ dds[x].docID+"\t"+dds[x].docRev);
      }
    }
    return ret.toString();
  }
    
}
