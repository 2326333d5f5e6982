package com.sytaza.app.dms.layers.layer5.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the browser's part for an applet: gives it its parameters (key=value arguments, e.g.
 * auricserver=file:///path/server.ini lang_url=file:///.../lang/), a code base, a document base
 * and a frame, then calls init and start.
 * Start: AppletHost [applet class] key=value...
 */
public class AppletHost implements AppletStub, AppletContext
{
	private final Map<String, String> params = new HashMap<String, String>();
	private final JApplet applet;

	public AppletHost(JApplet applet, String[] args)
	{
		this.applet = applet;
		for (String a : args)
		{
			int i = a.indexOf('=');
			if (i > 0)
				params.put(a.substring(0, i).toLowerCase(), a.substring(i + 1));
		}
		applet.setStub(this);
	}

	public void show(final String title) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JFrame f = new JFrame(title);
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				f.getContentPane().add(applet);
				f.setSize(1000, 700);
				f.setVisible(true);
				applet.init();
			}
		});
		// start runs off the event thread, as a browser's applet thread would.
		applet.start();
	}

	/** show from a thread of its own, as a browser's page starts the applet; returns at once */
	public void showLater(final String title)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					show(title);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void main(String[] args) throws Exception
	{
		String cls = args.length > 0 && args[0].indexOf('=') < 0 ? args[0] : DMSAppletEditor.class.getName();
		JApplet a = (JApplet) Class.forName(cls).getDeclaredConstructor().newInstance();
		new AppletHost(a, args).show(cls);
	}

	// AppletStub

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return getCodeBase();
	}

	public URL getCodeBase()
	{
		try
		{
			return new File(".").getAbsoluteFile().toURI().toURL();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getParameter(String name)
	{
		return name == null ? null : params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	// AppletContext

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public Image getImage(URL url)
	{
		return java.awt.Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		Vector<Applet> v = new Vector<Applet>();
		v.add(applet);
		return v.elements();
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_blank");
	}

	public void showDocument(URL url, String target)
	{
		System.out.println("[AppletHost] showDocument " + target + " " + url);
	}

	public void showStatus(String status)
	{
		System.out.println("[AppletHost] " + status);
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return null;
	}
}
