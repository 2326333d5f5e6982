/*
 * An ArrayList carrying one extra boolean, last, which defaults to false and is set with setLast
 * and read with isLast.
 */
package com.sytaza.util.threads;

import java.io.Serializable;
import java.util.ArrayList;

public class BufferVector extends ArrayList implements Serializable {
  private boolean last = false;

  public BufferVector(int initSize) {
    super(initSize);
  }

  public BufferVector() {
    super();
  }

  public boolean isLast() {
    return last;
  }
  public void setLast(boolean last) {
    this.last = last;
  }
}
