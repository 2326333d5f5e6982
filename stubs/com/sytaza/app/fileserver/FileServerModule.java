/* Stand-in: host file server module; it holds the stream manager the document server shares. */
package com.sytaza.app.fileserver;

import com.sytaza.app.framework.server.ModuleTools;
import com.sytaza.app.framework.server.SolrivexModule;

public class FileServerModule extends SolrivexModule
{
	private final StreamManager sm = new StreamManager();

	public FileServerModule(ModuleTools mt)
	{
		this.mt = mt;
	}

	public StreamManager getStreamManager()
	{
		return sm;
	}
}
