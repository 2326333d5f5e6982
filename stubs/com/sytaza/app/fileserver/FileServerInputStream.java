/* Stand-in: host file server input stream base. */
package com.sytaza.app.fileserver;

import java.io.IOException;
import java.io.InputStream;

public abstract class FileServerInputStream extends InputStream
{
	public abstract void stop() throws IOException;

	public abstract long getSize() throws IOException;
}
