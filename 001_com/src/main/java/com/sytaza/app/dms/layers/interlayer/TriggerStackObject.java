/*
 * Value holder for one trigger stack entry: session, documents, message, whether it runs after the
 * event or before commit, and an end flag.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.sessions.SessionHandle;

public class TriggerStackObject
{
  public SessionHandle sh;
  public DocumentData[] docDatas;
  public String message;
  public int mode = MODE_AFTER;
  public boolean end;
  /**
   * Captured from DMSConstants.debug when the object is created.
   */
  private boolean debug = DMSConstants.debug;

  /**
   * Values accepted for mode.
   */
  public static final int MODE_AFTER = 0;
  public static final int MODE_PRE_COMMIT = 1;

  public TriggerStackObject(SessionHandle sh, DocumentData[] docDatas, String message, int mode, boolean end)
  {
    this.sh = sh;
    this.docDatas = docDatas;
    this.message = message;
    this.mode = mode;
    this.end = end;
  }

  public String toString()
  {
    return "TriggerStackObject message:'"+message+"' mode:"+mode+" end:"+end;
  }
  
}
