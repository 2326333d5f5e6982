/* Stand-in: the host framework. It reads one ini file naming its modules and starts them in order.
 *
 * ini format: sections "[Name]" holding "KEY=value" lines ('#' or ';' starts a comment). Section
 * [Server] lists MODULES=Name1,Name2,... and may give HTTP_PORT (with HTTP_PATH, default
 * "/auric/*") to serve the interface modules over HTTP. Every module section names its CLASS; a
 * class with a static getInstance(ModuleTools) is made through it, else through a (ModuleTools)
 * constructor. "${ini.dir}" in a value stands for the directory of the ini file.
 */
package com.sytaza.app.framework.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Server
{
	private static final Hashtable instances = new Hashtable();
	private static Server running;

	private final String iniFile;
	private final Vector modules = new Vector();
	private WebHost webHost;
	private String webPort;
	private final CountDownLatch stopped = new CountDownLatch(1);
	/** stops the host when the process that started it ends, whether alone or in-process */
	private final Thread stopHook = new Thread("Server stop")
	{
		public void run()
		{
			Server.this.stop();
		}
	};

	/**
	 * The host started from iniFile, started now if it is not running yet. A null iniFile gives
	 * the host started last (null if none).
	 */
	public static synchronized Server getInstance(String iniFile) throws Exception
	{
		if (iniFile == null) return running;
		String key = new File(iniFile).getCanonicalPath();
		Server s = (Server)instances.get(key);
		if (s == null)
		{
			s = new Server(key);
			instances.put(key, s);
			try
			{
				s.start();
			}
			catch (Exception e)
			{
				instances.remove(key);
				s.stop();
				throw e;
			}
			Runtime.getRuntime().addShutdownHook(s.stopHook);
			running = s;
		}
		return s;
	}

	private Server(String iniFile)
	{
		this.iniFile = iniFile;
	}

	public static Map<String, Properties> readIni(File f) throws IOException
	{
		Map<String, Properties> sections = new LinkedHashMap<String, Properties>();
		String dir = f.getAbsoluteFile().getParent();
		Properties cur = null;
		LineNumberReader r = new LineNumberReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) continue;
				if (line.startsWith("[") && line.endsWith("]"))
				{
					cur = new Properties();
					sections.put(line.substring(1, line.length() - 1).trim(), cur);
					continue;
				}
				int eq = line.indexOf('=');
				if (cur == null || eq < 0) throw new IOException(f + ":" + r.getLineNumber() + ": not a section or KEY=value");
				cur.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replace("${ini.dir}", dir));
			}
		}
		finally
		{
			r.close();
		}
		return sections;
	}

	private void start() throws Exception
	{
		Map<String, Properties> ini = readIni(new File(iniFile));
		Properties srv = ini.get("Server");
		if (srv == null || srv.getProperty("MODULES") == null) throw new ModuleException(8002, new String[] { "Server", "MODULES" });
		for (String name : srv.getProperty("MODULES").split(","))
		{
			name = name.trim();
			if (name.length() == 0) continue;
			Properties p = ini.get(name);
			if (p == null || p.getProperty("CLASS") == null) throw new ModuleException(8002, new String[] { name, "CLASS" });
			System.out.println("[Server] starting module " + name);
			modules.add(create(name, p));
		}
		String port = srv.getProperty("HTTP_PORT");
		if (port != null && port.length() > 0)
		{
			webHost = new WebHost(Integer.parseInt(port));
			String path = srv.getProperty("HTTP_PATH", "/auric/*");
			InterfaceModule[] ima = getInterfaceModules();
			for (int i = 0; i < ima.length; i++)
			{
				if (ima[i].isExported()) webHost.addServlet(path, new ModuleServlet(ima[i]));
			}
			// the file server module's route, the one fileserver.client.FileManager posts to
			for (int i = 0; i < modules.size(); i++)
			{
				if (modules.get(i) instanceof com.sytaza.app.fileserver.FileServerModule) webHost.addServlet("/fileserver/*", new com.sytaza.app.dms.layers.interlayer.remote.RemoteStreamModule.FileServlet());
				// the search page beside the server's route (a client's "auricsearch" defaults to ".../server" -> ".../search")
				if (modules.get(i) instanceof com.sytaza.app.dms.layers.AuricModule)
				{
					String base = path.substring(0, path.lastIndexOf('/'));
					webHost.addServlet(base + "/search", new com.sytaza.app.dms.layers.interlayer.remote.SearchServlet());
					// the web application's pages: the self test SelfTestPanel loads, the GDPR page the client's GDPR window opens (html_url)
					com.sytaza.app.dms.layers.layer2.LocalLayer2 ll2 = ((com.sytaza.app.dms.layers.AuricModule)modules.get(i)).getLayer2();
					webHost.addServlet(base + "/servlet/selftest", new WebApplication.SelfTest(ll2));
					webHost.addServlet(base, new WebApplication.GdprAccept(ll2));
				}
			}
			webHost.start();
			webPort = port;
			System.out.println("[Server] HTTP at http://localhost:" + port + path);
		}
		System.out.println("[Server] started from " + iniFile);
	}

	private SolrivexModule create(String name, Properties p) throws Exception
	{
		Class c = Class.forName(p.getProperty("CLASS"));
		ModuleTools mt = new ModuleTools(this, name, p);
		SolrivexModule m;
		try
		{
			Method gi = null;
			try
			{
				gi = c.getMethod("getInstance", new Class[] { ModuleTools.class });
			}
			catch (NoSuchMethodException nsme)
			{
			}
			if (gi != null)
			{
				m = (SolrivexModule)gi.invoke(null, new Object[] { mt });
			}
			else
			{
				Constructor k = c.getConstructor(new Class[] { ModuleTools.class });
				m = (SolrivexModule)k.newInstance(new Object[] { mt });
			}
		}
		catch (InvocationTargetException ite)
		{
			Throwable t = ite.getTargetException();
			if (t instanceof Exception) throw (Exception)t;
			throw new ModuleException(8000, new String[] { name }, new Exception(t));
		}
		if (m.mt == null) m.mt = mt;
		return m;
	}

	/** the HTTP address ("http://localhost:<HTTP_PORT>") of the running host that started module m; null without HTTP_PORT */
	public static synchronized String getWebURL(Object m)
	{
		for (Object o : instances.values())
		{
			Server s = (Server)o;
			if (s.webPort != null && s.modules.contains(m)) return "http://localhost:" + s.webPort;
		}
		return null;
	}

	SolrivexModule[] getModuleArray()
	{
		return (SolrivexModule[])modules.toArray(new SolrivexModule[modules.size()]);
	}

	public Object[] getModules()
	{
		return modules.toArray();
	}

	public InterfaceModule[] getInterfaceModules()
	{
		Vector v = new Vector();
		for (int i = 0; i < modules.size(); i++)
		{
			if (modules.get(i) instanceof InterfaceModule) v.add(modules.get(i));
		}
		return (InterfaceModule[])v.toArray(new InterfaceModule[v.size()]);
	}

	/** stops the modules, last started first (which wakes the clients' waiting getNext), then the web host */
	public synchronized void stop()
	{
		if (Thread.currentThread() != stopHook)
		{
			try
			{
				Runtime.getRuntime().removeShutdownHook(stopHook);
			}
			catch (IllegalStateException e)
			{
				// the process is ending: the hook runs now
			}
		}
		for (int i = modules.size() - 1; i >= 0; i--)
		{
			try
			{
				((SolrivexModule)modules.get(i)).destroy();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		modules.clear();
		if (webHost != null)
		{
			try
			{
				webHost.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			webHost = null;
		}
		synchronized (Server.class)
		{
			instances.remove(iniFile);
			if (running == this) running = null;
		}
		stopped.countDown();
		System.out.println("[Server] stopped");
	}

	/** serves one interface module through its servlet entry points */
	private static class ModuleServlet extends HttpServlet
	{
		private final InterfaceModule im;

		ModuleServlet(InterfaceModule im)
		{
			this.im = im;
		}

		public void init(ServletConfig config) throws ServletException
		{
			super.init(config);
			im.initServlet(config);
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
		{
			im.doPost(req, res);
		}

		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
		{
			im.doGet(req, res);
		}
	}

	/** Server <ini>: starts the host alone; it stops on interrupt or termination (its shutdown hook) */
	public static void main(String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("usage: Server <ini file>");
			System.exit(2);
		}
		final Server s;
		try
		{
			s = getInstance(args[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
			return;
		}
		s.stopped.await();
	}
}
