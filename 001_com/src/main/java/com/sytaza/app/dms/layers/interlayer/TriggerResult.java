/*
 * Outcome of a trigger run: a message, optional new documents and, for failures, an error message
 * and an optional exception. The success constructors also queue a message starting with '<' for
 * later deletion.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;
import java.util.Vector;

public class TriggerResult implements Serializable
{
  public String message;
  public String errorMessage;
  public AuricException exception;
  public boolean error;
  public TriggerData td;
  public TriggerStackHandle tsh;
  public DocumentData[] docDatas;
  public DocumentData[] newDocDatas;
  /**
   * Transient, and left null by the two error constructors.
   */
  public transient Vector filesToDelete;
  public transient boolean first = false;
  
  public TriggerResult(String message)
  {
    newDocDatas = null;
    filesToDelete = new Vector();
    this.message = message;
    String m = message;
    // A message whose trimmed text starts with '<' is itself queued in filesToDelete. A null
    // message throws inside the try and simply leaves the list empty.
    try {
    	if (m.trim().startsWith("<")) {
    		filesToDelete.addElement(m);
		}
	} catch (Exception e) {}
  }
  
  public TriggerResult(DocumentData[] newDD, String message)
  {
    this(message);
    newDocDatas = newDD;
  }
  
  public TriggerResult(String message, String errorMessage)
  {
    this.error = true;
    this.message = message;
    this.exception = null;
    this.errorMessage =errorMessage;
    this.newDocDatas = null; 
  }
  
  /**
   * ae must be non-null, because its message becomes errorMessage.
   */
  public TriggerResult(String message, AuricException ae)
  {
    this.error = true;
    this.message = message;
    this.exception = ae;
    this.errorMessage = ae.getMessage();
    this.newDocDatas = null; 
  }
  
  
  public String toString()
  {
    return "Trigger result: "+message;
  }
}
