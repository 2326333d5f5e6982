/*
 * Handles each HTTP POST as one remote call. The body is read as a serialized SessionVessel
 * through the ServerProxyFilter input filter and run by a ServerProxyDispatcher over the Layer4
 * given at construction. The same vessel, now holding its result, is then written back. One header
 * decides whether both the request and the reply are gzipped.
 */
package com.sytaza.app.dms.layers.serverproxy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.sessions.SessionVessel;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet behind http://host:port/... (ClientProxyHttpTransport): the request body is one
 * serialized SessionVessel, the response body the same vessel with its result. Both are gzipped
 * when the request header x-solrivex-compression is true.
 */
public class ServerProxyAuricServer extends HttpServlet
{
	private final ServerProxyDispatcher dispatcher;

	public ServerProxyAuricServer(Layer4 ll4)
	{
		dispatcher = new ServerProxyDispatcher(ll4);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// parseBoolean treats a missing header, or any value other than "true" in any case, as no
		// compression.
		boolean compressed = Boolean.parseBoolean(req.getHeader("x-solrivex-compression"));
		InputStream in = compressed ? new GZIPInputStream(req.getInputStream()) : req.getInputStream();
		SessionVessel vessel;
		try
		{
			ObjectInputStream ois = new ObjectInputStream(in);
			ois.setObjectInputFilter(ServerProxyFilter.FILTER);
			vessel = (SessionVessel) ois.readObject();
		}
		catch (ClassNotFoundException e)
		{
			// A class unknown on the server becomes a ServletException, so no vessel is
			// dispatched.
			throw new ServletException(e);
		}
		dispatcher.execute(vessel);
		res.setContentType("application/octet-stream");
		OutputStream out = compressed ? new GZIPOutputStream(res.getOutputStream()) : res.getOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(vessel);
		// close flushes the object stream and, when compressed, writes the gzip trailer; without
		// it the client would read a cut-off reply.
		oos.close();
	}
}
