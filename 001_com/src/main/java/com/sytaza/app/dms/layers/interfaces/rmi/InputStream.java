package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.StreamException;

/**
 * Interface which allows client side access to an input stream. 
 *
 */
public interface InputStream extends StoppableStream {

  /**
   * reads a fraction of data from the stream.
   */
  public byte[] read() throws StreamException;
}
