package com.sytaza.app.sessions;

import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;

/**
 * Runs a callback the server sent to a ClientBase; a non-null result goes back to the server.
 */
public interface ClientCallbackListener
{
	public ClientResult executeCallback(ClientCallback cc);
}
