/*
 * Runs an ActionTrigger through the trigger launcher plugin, loading that plugin on first use, and
 * blocks until the plugin reports back through this listener. The constructors pick the context:
 * an Application supplies messages, session information, a "fileserver" parameter and a stream
 * module, while the PluginModule constructors supply their own module and an optional
 * MessagesController. The static fileserver value is shared by all instances and carries the last
 * parameter seen into later calls that have none. execute builds the plugin data, hands this
 * object to doOperation as listener, waits, and then turns the inherited succeeded, returnValue
 * and message fields into a TriggerResult.
 */
package com.sytaza.app.dms.layers.layer5.control.server;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.modules.trigger.TriggerLauncherPlugin;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.threads.AbstractOperationListener;

/**
 * ClientTrigger.java
 *
 * Runs a trigger through the trigger launcher plugin and waits for its result.
 */

public class ClientTrigger extends AbstractOperationListener
{
	private Application app;
	private boolean debug = DMSConstants.debug;
	private PluginModule pluginModule;
	private MessagesController mc;
	/**
	 * Shared by every instance; set only when the application's interface supplies a fileserver
	 * parameter, and reused by calls made without one.
	 */
	public static String staticFileServer=null;

	public ClientTrigger(Application app)
	{
		this.app = app;
		this.pluginModule=null;
	}

	public ClientTrigger(PluginModule pm)
	{
		this.app = null;
		this.pluginModule=pm;
	}

	public ClientTrigger(PluginModule pm, MessagesController mc)
	{
		this.app = null;
		this.pluginModule=pm;
		this.mc = mc;
	}

/**
 * Run the action (method from OperationListener)
 */
  @Override
  public void run()
	{
	}

/**
 * execute the exptrigger
 */
	public TriggerResult execute(ActionTrigger at, DocumentData[] dds, EventData ed)
	{
		// Must match the name passed to loadPlugin below, or the lookup after loading finds
		// nothing.
		String pluginName="Auric Trigger Launcher";
		String pluginData=at.trigParams;
		try
		{
			AuricPlugin plugin=null;
			try
			{
				// A lookup failure is swallowed and leaves plugin null, so the branch below loads
				// it.
				plugin = (AuricPlugin)PluginManager.getPlugin(pluginName);
			}
			catch(Exception e){if(debug) e.printStackTrace();}//plugin not loaded already
			if(plugin==null)//load plugin
			{
				PluginManager.loadPlugin("com.sytaza.app.dms.layers.modules.trigger.TriggerLauncherPlugin", pluginName);
				plugin = (AuricPlugin)PluginManager.getPlugin(pluginName);
			}
			//
			//plug in call
			PluginModule pluginModule;
			// With an Application the module comes from layer 4, so the field is only used by the
			// PluginModule constructors.
			if(app!=null)
				pluginModule = LocalLayer5.layer4.getPluginModule();
			else
				pluginModule=this.pluginModule;
			// Messages come from the application when present, otherwise from mc, which stays null
			// with the single-argument PluginModule constructor.
			AuricPluginData apd = new AuricPluginData(at, dds, ed, pluginName, pluginData, pluginModule, app!=null?app.messages:mc);
			if (app != null)
				apd.sessionInfo = app.getSessionInformation(); 
			// The cast expects the plugin under this name to be a TriggerLauncherPlugin; if it is
			// not, the catch below returns an "Export failed" result.
			TriggerLauncherPlugin tlp = (TriggerLauncherPlugin)plugin;
			if(app!=null && app.uif!=null){
				tlp.fileserver = app.uif.getParameter("fileserver");
				// Example: a first call whose interface gives "fs1" stores fs1, and a later call
				// with no parameter reuses fs1.
				if(tlp.fileserver!=null){
                    staticFileServer=tlp.fileserver;
                    System.out.println("staticFileServer="+staticFileServer);                      
				}else{
					tlp.fileserver=staticFileServer;
					System.out.println("staticFileServer:"+staticFileServer);
				}
				tlp.streamModule = LocalLayer5.layer4.getStreamModule();
			}
			else{
				tlp.fileserver = staticFileServer;
				System.out.println("staticFileServer: "+staticFileServer);
			}
			//pass fileserver to plugin data
			apd.fileserver  = tlp.fileserver;
			// The stream module is only assigned in the application branch; otherwise whatever the
			// plugin object already holds is passed on.
			apd.streamModule = tlp.streamModule;
			tlp.doOperation(apd, this, app!=null?app.messages:mc);
			if(debug) System.out.println("[ClientTrigger] now waiting for trigger...");
			// Blocks until the plugin ends the operation through this listener, which is why this
			// was passed to doOperation.
			waitUntilOperationStops();
			if(debug) System.out.println("[ClientTrigger] waiting for trigger done");
			if(succeeded)
			{
				if(TriggerResult.class.isAssignableFrom(returnValue.getClass()))
				{
					TriggerResult trigres = (TriggerResult)returnValue;
					// A successful result gets the input documents attached; a failed
					// TriggerResult is returned unchanged.
					trigres.docDatas = dds;
					return trigres;
				}
				else
				{
					// A success value that is not a TriggerResult becomes an empty document list
					// with the plugin's message or a default text.
					if(message!=null)
						return new TriggerResult(new DocumentData[0], message);
					else
						return new TriggerResult(new DocumentData[0], "Export succeeded");
				}
			}
			else
			{
				if(TriggerResult.class.isAssignableFrom(returnValue.getClass()))
				{
					return (TriggerResult)returnValue;
				}
				else
				{
					if(message!=null)
						return new TriggerResult("", message);
					else
						return new TriggerResult("", "Export failed");
				}
			}
		}
		catch(Exception e)
		{
			if(debug) e.printStackTrace();			
			// Any exception becomes a failure result whose text includes the exception.
			return new TriggerResult("", "Export failed: "+e);
		}
	}
}
