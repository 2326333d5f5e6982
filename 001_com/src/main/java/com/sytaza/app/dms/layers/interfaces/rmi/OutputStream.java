package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.StreamException;

/**
 * Interface which allows client side access to an output stream. 
 *
 */
public interface OutputStream {
  /**
   * writes a piece of data to an output stream
   */
  public void write(byte[] data) throws StreamException;

  /**
   * terminates the data flow
   */
  public void stop() throws StreamException;

  /**
   * sets the total size of the stream
   */
  public void setSize(long size) throws StreamException;
}
