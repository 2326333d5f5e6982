/*
 * Reply to a ClientCallback, carrying the request's CallbackHandle, an optional stream handle and
 * a return value that may itself be an exception.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.threads.CallbackHandle;
import com.sytaza.util.threads.CallbackResponse;

public class ClientResult extends CallbackResponse {
  private String message;
  private CallbackHandle callbackHandle;
  private StreamHandle strh;
  private Object retVal;
  
  public ClientResult(CallbackHandle callbackHandle) {
    this.callbackHandle=callbackHandle;
  }
  
  public CallbackHandle getCallbackHandle() {
    return callbackHandle;
  }
  
  public void setStreamHandle(StreamHandle strh) {
    this.strh=strh;    
  }
  
  public StreamHandle getStreamHandle() {
    return strh;
  }
  
  public void setReturnValue(Object obj) {
    retVal=obj;
  }
  
  public Object getReturnValue() {
    return retVal;
  }
  
  /**
   * Rethrows retVal when it is an Exception or a subclass; any other value, or null, returns
   * normally, so callers can call this before reading getReturnValue.
   */
  public void throwException() throws Exception {
    if (retVal!=null&&Exception.class.isAssignableFrom(retVal.getClass()))
      throw (Exception) retVal;
  }
}
