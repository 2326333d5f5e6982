package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.StreamException;
import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.sessions.SessionHandle;

import java.io.Serializable;

/**
 * Function ids run from 1900 to 1904, and FUNCID_MIN and FUNCID_MAX must cover every constant
 * here. Unlike the other modules, this one does not extend SolrivexModule.
 */
public interface StreamModule {
    final int STOP = 1900;
    final int GET_SIZE = 1901;
    final int READ = 1902;
    final int WRITE = 1903;
    final int SET_SIZE = 1904;
    
    final int FUNCID_MIN = 1900;
    final int FUNCID_MAX = 1904;

    /** The stream in question is identified by a handle passed in as an argument. **/
    public void stop(SessionHandle sh, StreamHandle streamHandle) throws StreamException;
    /**
     * The size here is an int, while StoppableStream.getSize returns a long.
     */
    public int getSize(SessionHandle sh, StreamHandle streamHandle) throws StreamException;
    public Serializable read(SessionHandle sh, StreamHandle streamHandle) throws StreamException;
    public String write(SessionHandle sh, StreamHandle streamHandle, Serializable data) throws StreamException;
    public void setSize(SessionHandle sh, StreamHandle streamHandle, int size) throws StreamException;
}
