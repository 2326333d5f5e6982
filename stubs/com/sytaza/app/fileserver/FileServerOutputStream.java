/* Stand-in: host file server output stream base. */
package com.sytaza.app.fileserver;

import java.io.IOException;
import java.io.OutputStream;

public abstract class FileServerOutputStream extends OutputStream
{
	public abstract void stop() throws IOException;

	public abstract long getSize() throws IOException;

	public abstract void setSize(long size) throws Exception;
}
