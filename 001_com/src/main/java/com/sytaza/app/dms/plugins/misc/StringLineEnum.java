/*
 * Enumerates text lines from a file handle. A ReaderThread is given the handle, the session and
 * the output end of a pipe, and lines are read from the pipe's input end. hasMoreElements reads
 * one line ahead and caches it. nextElement returns the cached line and clears it, giving null
 * once the stream ends.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.app.sessions.SessionHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.rmi.RemoteException;
import java.util.Enumeration;

public class StringLineEnum implements Enumeration {

    byte[] stream;

    String line = null;

    BufferedReader linereader;

    PipedOutputStream pos = new PipedOutputStream();

    public StringLineEnum(FileHandle fh, SessionHandle sh) throws IOException, RemoteException {
        // The pipe is connected before the thread starts, because writing to an unconnected
        // PipedOutputStream throws IOException.
        this.linereader = new BufferedReader(new InputStreamReader(new PipedInputStream(pos)));

        ReaderThread rt = new ReaderThread(fh, sh, pos);
        rt.start();
    }

    @Override
    public boolean hasMoreElements() {
        try {
            // A new line is read only when none is cached, so repeated calls do not skip lines.
            if (line == null) {
                line = linereader.readLine();
            }
            return (line != null);
        } catch (IOException ioe) {
            // A read error is treated as the end of the data.
            return false;
        }

    }

    @Override
    public Object nextElement() {
        // Fills the cache if it is empty, so nextElement works without a prior hasMoreElements
        // call.
        hasMoreElements();
        String result = line;
        line = null;
        return result;
    }
}
