/*
 * Lets a caller stop a stream or ask its size; both calls may throw StreamException.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.StreamException;

public interface StoppableStream {
    public void stop() throws StreamException;
    public long getSize() throws StreamException;
}
