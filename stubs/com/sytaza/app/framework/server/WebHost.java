/* Stand-in: the host framework's web container, served by Jetty 9.4 (javax.servlet). */
package com.sytaza.app.framework.server;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class WebHost
{
	private final org.eclipse.jetty.server.Server jetty;
	private final ServletContextHandler context;

	public WebHost(int port)
	{
		jetty = new org.eclipse.jetty.server.Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("localhost");
		connector.setPort(port);
		// the clients' long polls (800/810) wait up to 2 minutes for an answer
		connector.setIdleTimeout(180000);
		jetty.addConnector(connector);
		context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// a client joins its web URL ("http://localhost:<p>/") and a page's path ("/auric") into "//auric"
		context.setCompactPath(true);
		jetty.setHandler(context);
	}

	/** path as a servlet mapping, e.g. "/auric/*" */
	public void addServlet(String path, HttpServlet servlet)
	{
		context.addServlet(new ServletHolder(servlet), path);
	}

	public void start()
	{
		try
		{
			jetty.start();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("web host: " + e.getMessage(), e);
		}
	}

	public void stop()
	{
		try
		{
			jetty.stop();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("web host: " + e.getMessage(), e);
		}
	}
}
