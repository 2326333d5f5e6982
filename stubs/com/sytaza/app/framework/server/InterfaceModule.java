/* Stand-in: host framework module that serves clients (servlet entry points, checks). */
package com.sytaza.app.framework.server;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.testing.TestCase;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class InterfaceModule extends SolrivexModule
{
	private String syncName;

	/** names the module's state in the host's log; the stand-in keeps no shared database state */
	public void dbSync(String name)
	{
		syncName = name;
		if (mt != null) mt.log0("sync " + name);
	}

	public RavaRavaDataData check()
	{
		RavaRavaDataData ret = new RavaRavaDataData(getName());
		ret.add(TestCase.get("Module " + getName() + (syncName != null ? " (" + syncName + ")" : ""), TestCase.Mode.OK));
		return ret;
	}

	public void initServlet(ServletConfig config) throws ServletException
	{
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public String getVersionNumber()
	{
		return "";
	}

	public String getReleaseState()
	{
		return "";
	}

	public String getReleaseDate()
	{
		return "";
	}

	public String getDebug()
	{
		return "";
	}

	public String ensureThread()
	{
		return "";
	}

	public boolean isExported()
	{
		return true;
	}
}
