/*
 * A thread that copies a file handle's stream into a PipedOutputStream chunk by chunk. When read
 * returns null, it closes the pipe so that the connected input side sees end of stream.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.app.sessions.SessionHandle;

import java.io.PipedOutputStream;

class ReaderThread extends Thread {
    FileHandle fh;
    SessionHandle sh;
    PipedOutputStream pos;

    public ReaderThread(FileHandle fh, SessionHandle sh, PipedOutputStream i_pos) {
        this.fh = fh;
        this.sh = sh;
        this.pos = i_pos;
    }

    @Override
    public void run() {
        try {
            while(true) {
                // Each read returns the next chunk as a byte array, and null marks the end of the
                // data.
                byte[] stream = (byte[])this.fh.streamModule.read(this.sh, this.fh.is);
                if (stream == null) {
                    this.pos.close();
                    return;
                }

                this.pos.write(stream, 0, stream.length);
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                // The pipe is closed on error as well, so the connected reader gets end of stream.
                this.pos.close();
            } catch (Exception closeException) {
                e.printStackTrace();
            }

        }
    }
}
