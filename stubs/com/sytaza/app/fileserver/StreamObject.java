/* Stand-in: host file server receiver of a stream's chunks. */
package com.sytaza.app.fileserver;

import com.sytaza.app.dms.layers.interlayer.StreamHandle;

import java.io.IOException;

public interface StreamObject
{
	public void write(StreamHandle strh, byte[] buffer, int off, int len) throws IOException;

	public void stop(StreamHandle strh) throws IOException;
}
