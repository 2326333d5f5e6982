/*
 * Typed result of a conversion: the type is fixed at construction, and setData stores a value only
 * if ConversionParameters.verifyType accepts it for that type.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

import solrivex.util.Kuitti;

public class ConversionDestination implements Serializable {
  private int type=ConversionParameters.NONE;
  private Object data=null;
  
  public Kuitti kuitti;

  public ConversionDestination(int type) {
    super();
    this.type = type;
  }
  
  /**
   * On rejection the previous data stays and false is returned.
   */
  public boolean setData(Object data) {
    if (ConversionParameters.verifyType(data, type)) {
      this.data=data;
      return true;
    }
    else
      return false;
  }
  
  public Object getData() {
    return data;
  }
}
