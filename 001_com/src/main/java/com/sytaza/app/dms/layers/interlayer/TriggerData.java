/*
 * Carries one trigger's type, command, arguments, parameters, session, and run and target
 * locations. These are either copied from an ActionTrigger or given directly. The ActionTrigger
 * constructor also settles which session to use and whether the trigger is temporary.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.Serializable;
import java.util.Vector;

public class TriggerData implements Serializable
{
  public String triggerType;
  public String triggerCommand;
  public String triggerArguments;
  public String triggerParameters;
  public SessionHandle sh;
  /**
   * Defaults to true; only the ActionTrigger constructor can change it.
   */
  public boolean temporary = true;

  public String formats;
  public int location = RavaFileGroup.CLIENT;
  public int targetLocation = RavaFileGroup.NONE;
  
  
  public ActionTrigger at;
  public Vector triggerCommandVector;
  
  public TriggerData(ActionTrigger at, SessionHandle sh)
  {
    this.at = at;
    triggerType = at.trigType;
    triggerCommand = at.trigCommand;
    triggerArguments = at.trigArgs;
    triggerParameters = at.trigParams;
    targetLocation = at.fileToLocation;
    location = at.runAtLocation;

    // A null session argument falls back to the trigger's own session. Otherwise the argument wins
    // and is written back into at.sh, so when both are null, at.sh stays null.
    if (sh == null && at.sh != null)  this.sh = at.sh;
    else 
    {
      this.sh = sh; 
      at.sh = sh;
    }
    // at.trigType must be non-null. Plugin triggers, in any letter case, are always temporary;
    // others follow DMSConstants.isTempEvent for the inherited event.
    if (triggerType.equalsIgnoreCase("Plugin"))
    	this.temporary = true;
    else
    	this.temporary = DMSConstants.isTempEvent(at.inheritedEvent);
  }

  /**
   * Leaves at and triggerCommandVector null, temporary true, and the locations at CLIENT and NONE.
   */
  public TriggerData(String triggerType, String triggerCommand, String triggerArguments, String triggerParameters, SessionHandle sh)
  {
    this.triggerType = triggerType;
    this.triggerCommand = triggerCommand;
    this.triggerArguments = triggerArguments;
    this.triggerParameters = triggerParameters;
    this.sh = sh;
  }
  
  public String toString()
  {
    return "TriggerData"+
            " triggerType='"+triggerType+"'"+
            " triggerCommand='"+triggerCommand+"'"+
            " triggerArguments='"+triggerArguments+"'"+
            " triggerParameters='"+triggerParameters+"'"+
            " sessionHandle="+sh;
  }
}
