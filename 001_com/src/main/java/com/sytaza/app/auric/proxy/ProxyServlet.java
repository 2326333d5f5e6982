package com.sytaza.app.auric.proxy;

import com.sytaza.app.sessions.ClientBase;

/**
 * Holds the client connection of the server's proxy, whose session PrivilegedRendererCache uses.
 */
public class ProxyServlet
{
	public static ClientBase cb;
}
