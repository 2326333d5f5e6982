/*
 * Carries out trigger actions in three ways: running a named plugin, printing documents through
 * the Java desktop, or, for "Launchable" triggers, either starting an external command with the
 * trigger's files as arguments or opening each file with its desktop application. The instance is
 * also the operation listener handed to the plugin, so after doOperation the inherited succeeded,
 * returnValue and message fields decide the result. Failures come back as a TriggerResult holding
 * an AuricException with a numeric code. The public messages and sessionInfo fields go into the
 * plugin data and should be set before a plugin runs.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerInterface;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.AbstractOperationListener;
import com.sytaza.util.threads.ExecTools;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solrivex.util.Log;
import solrivex.util.SolrivexException;

/**
* This Class is responsible for the Launching a Command or Application.
* 
*/
public class TriggerLaunch extends AbstractOperationListener 
implements TriggerInterface 
{
	private boolean debug = DMSConstants.debug;
	private PluginModule pm;
	private SessionHandle sh;

	public MessagesController messages;

	private Exception exception;
	private AuricException auricException;

	// values for plugins
	public String workDir;
	public String tmpDir;
	private String pluginName;
	public SessionInfo sessionInfo;

	/**
	* The PluginModule is handed to plugins so they can retrieve additional
	* information from the DMS if required.  
	*/
	public TriggerLaunch(PluginModule pm, SessionHandle sh)
	{
		this.pm = pm;
		this.sh = sh;
	}

	@Override
	public void run() {
	}

	/**
	* Trigger Interface Method
	*/
	@Override
	public TriggerResult execute(TriggerData td, DocumentData dd, EventData ed) {
		// A null document becomes a one-element array holding null, so it passes the null check in
		// the array overload.
		return execute(td, new DocumentData[] {dd}, ed);
	}

	/**
	* For plugins
	*/
	public TriggerResult execute(ActionTrigger at, DocumentData[] dd, EventData ed) {
		return execute(null, at, dd, ed);
	}

	/**
	* for plugins
	*/
	public TriggerResult execute(AuricPluginData apd, ActionTrigger at, DocumentData[] dd, EventData ed) {
		pluginName = at.name;
		String pluginData = at.trigParams;
		if(debug) {System.out.println("[TriggerLaunch] Executing plugin: '"+at.pluginClass+"'");}
		try {

			AuricPlugin plugin = null;
			try  {
				// A lookup failure is only printed in debug mode; the null check below then loads
				// the plugin from at.pluginClass under the same name before looking it up again.
				plugin = (AuricPlugin) PluginManager.getPlugin(pluginName);
			} catch (Exception e) {
				if(DMSConstants.debug) {e.printStackTrace();}
			}
			if(plugin == null) {
				PluginManager.loadPlugin(at.pluginClass, pluginName);
				plugin = (AuricPlugin) PluginManager.getPlugin(pluginName);
			}
			if(plugin == null) {
				exception = new Exception("Plugin Error: Plugin '"+at.pluginClass+"' not found");
				auricException = new AuricException(53044, new String[] {at.pluginClass});
				return new TriggerResult("", auricException);
			}
			// succeeded is set before the plugin runs, so the run counts as a success unless the
			// plugin reports otherwise through this listener.
			this.succeeded = true;

			// A caller-supplied AuricPluginData is reused with only its plugin name updated;
			// otherwise a new one is built from the trigger, documents, event, trigParams, module
			// and messages.
			if(apd == null) {
				apd = new AuricPluginData(at, dd, ed, pluginName, pluginData, pm, messages);
				apd.sessionInfo = sessionInfo;
			} else {
				apd.setPluginName(pluginName);
			}
			
			// now we will execute the plugin.
			// if the trigger says to wait until the plugin completes
			// and it supports canceling a plugin, then we wait for it to stop.
			plugin.doOperation(apd, this);
			// Waiting happens only when the trigger can be cancelled and also asks to wait;
			// otherwise the fields below are read as soon as doOperation returns.
			if(at.canCancel && at.waitForExecution) {
				this.waitUntilOperationStops();
			}
			if(this.succeeded) {
				// On success a TriggerResult returned by the plugin wins, then the plugin's
				// message, then the fixed "Export succeeded" text; on failure an Exception return
				// value becomes the cause of code 53045, otherwise the message is its parameter.
				if(returnValue != null && TriggerResult.class.isAssignableFrom(returnValue.getClass())) {
					return (TriggerResult) returnValue;
				} else if(message != null) {
					return new TriggerResult(message);
				}
				return new TriggerResult("Export succeeded");
			} else if(returnValue != null && Exception.class.isAssignableFrom(returnValue.getClass())) {
				auricException = new AuricException(53045, new String[] {""+((Exception)returnValue)}, (Exception)returnValue);
			} else {
				auricException = new AuricException(53045, new String[] {message});
			}
			return new TriggerResult("", auricException);
		} catch(Exception e) {
			if(debug) {e.printStackTrace();}
			auricException = new AuricException(53045, new String[] {e.getMessage()});
			return new TriggerResult("", auricException);
		}
	}

	/**
	* Trigger Interface Method
	* Executes the Trigger Action.
	*/
	public TriggerResult execute(TriggerData td, DocumentData[] dd, EventData ed) {

		pluginName = (td.at != null) ? td.at.name : null;
		if(td.triggerType != null) {

			if(dd == null) {
				exception = new Exception("Plugin execution error: No documents provided.");
				auricException = new AuricException(53046, exception);
				return new TriggerResult("", auricException);
			}
			
			// For each document the preferred files are printed, or, when there are none, the
			// primary files gathered from its file set. A failed file does not stop the loop:
			// every failure message is collected and all are returned together under 25002, so two
			// documents with one unprintable file give one error entry while the other file is
			// still printed.
			if(td.at != null && td.at.opArgs != null && td.at.opArgs.desktopPrint) {
				if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.PRINT)) {
					exception = new Exception("Java Desktop printing not supported by this platform");
					auricException = new AuricException(25001, exception);
					return new TriggerResult("", auricException);
				} 
				ArrayList<String> errors = null;
				
				for(int x=0;dd != null && x<dd.length;++x) {
					List l=null;
					l = dd[x].preferredFiles;
					if(l == null || l.size() < 1) {
						Vector v = new Vector();
						dd[x].files.getPrimaryFiles(v);
						l = v;
					}
					if(l != null && l.size() >= 1) {
						String s = null;
						for(int y=0;y<l.size();++y) {
							try {
								s=""+l.get(y);
								Desktop.getDesktop().print(new File(s));
							} catch(Exception e) {
								if(errors == null) {
									errors = new ArrayList<String>();
								}
								errors.add("unable to print file(s) "+s+" "+e.getMessage());
							}
						}
					}
				}
				if(errors != null && errors.size() > 0) {
					exception = new Exception("Error printing selected document(s)");
					auricException = new AuricException(25002, errors.toArray(new String[errors.size()]), exception);
					return new TriggerResult("", auricException);
				}
			} else if (td.triggerType.equalsIgnoreCase("Launchable")) {
				
				// if we have a command, execute it.
				
				String command = td.triggerCommand;
				Log.log("Triggers", 10, "command: "+command);
				if(command != null && command.length() > 0) {
					// Commands beginning with "Plugin_" are rejected with 53048 instead of being
					// run.
					if(command.startsWith("Plugin_")) {
						exception = new Exception("Illegal command to launch plugin.");
						auricException = new AuricException(53048, exception);
						return new TriggerResult("", auricException);
					}
					try {
						executeCommand(command, td);
					} catch (Exception e) {
						if(debug) {e.printStackTrace();}
						// A SolrivexException is marked for the user before it is wrapped under
						// 53050 with the command as its parameter.
						if(SolrivexException.class.isAssignableFrom(e.getClass())) {
							((SolrivexException)e).setForUser();
						}
						auricException = new AuricException(53050, new String[] {command}, e);
						return new TriggerResult("", auricException);
					}
					return new TriggerResult("Export succeeded");
				}
				
				// Without a command, each trigger file is handed to the desktop: edited when the
				// event code is 18 and EDIT is supported, otherwise opened. An IOException on one
				// file records 53059 with that file's format description and moves on, so the last
				// such failure is returned after all files are tried; any other exception, such as
				// neither action being supported, ends the loop through the outer catch with
				// 53022.
				String format = null;
				boolean openFailed = false;
				try {
					if(Desktop.isDesktopSupported()) {
						Log.log("Triggers", 10, "DesktopSupported");
						for(int fi=0; fi<td.at.files.length; ++fi) {
							Log.log("Triggers", 10, "file: "+td.at.files[fi]);
							try {
								if(td.at.event==18 && Desktop.getDesktop().isSupported(Desktop.Action.EDIT)) {
									Desktop.getDesktop().edit(new File(td.at.files[fi].getName()));
								} else if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
									Log.log("Triggers", 10, "open primary");
									Desktop.getDesktop().open(new File(td.at.files[fi].getName()));
								} else {
									throw new Exception("Desktop environment does not support file edit/open");
								}
							} catch(java.io.IOException ioe) {
								exception = new Exception(ioe);
								format = td.at.files[fi].getFmtDescr();
								auricException = new AuricException(53059, new String[] {format}, exception);
								openFailed = true;
							}
						}
						if(openFailed) {
							return new TriggerResult("", auricException);
						}
						return new TriggerResult("Export succeeded");
					} else {
						exception = new Exception("No command for trigger.");
						auricException = new AuricException(53022, exception);
						return new TriggerResult("", auricException);
					}
				} catch(Exception e) {
					exception = e;
					auricException = new AuricException(53022, exception);
					return new TriggerResult("", auricException);
				}
			} // = end launchable to local
		}
		// Reached whenever no branch above returned a result, including when triggerType is null
		// or names another trigger type.
		exception = new Exception("Trigger configuration error.");
		auricException = new AuricException(53051, exception);
		return new TriggerResult("", auricException);
	}
   
    /**
    * This method actually does the Launching of local applications
    */
    private void executeCommand(String command, TriggerData td)
    throws Exception
    {
		String[] args = null;
		boolean first;

		// first is true when the trigger has extra arguments, which then lead the argument array.
		first = (td.at.trigArgs != null && td.at.trigArgs.length() > 0)?true:false;

		// With trigArgs "-q -v", filePrefix "-f" and two files, the array has 2+2*2=6 entries:
		// "-q", "-v", "-f", path1, "-f", path2; without a prefix the same input gives "-q", "-v",
		// path1, path2. trigArgs is split on single spaces, so two adjacent spaces produce an
		// empty argument.
		if(td.at.filePrefix != null && td.at.filePrefix.length() > 0) {
			Log.log("ObjectFiles", 10, "executeCommand prefix: "+td.at.filePrefix);
			int i=0;
			if(first) {
				String sa[] = td.at.trigArgs.split(" ");
				args = new String[sa.length+td.at.files.length*2];
				for(int j=0;j<sa.length;++j) {
					args[i++] = sa[j];
				}
			} else {
				args = new String[td.at.files.length*2];
			}
			for(int fi=0; fi<td.at.files.length; ++fi) {
				args[i++] = td.at.filePrefix;
				// Each path is the result of checkFile(null), turned into text by string
				// concatenation.
				args[i++] = ""+td.at.files[fi].checkFile(null);
			}
		} else {
			Log.log("ObjectFiles", 10, "executeCommand no prefix");
			int i=0;
			if(first) {
				String sa[] = td.at.trigArgs.split(" ");
				args = new String[sa.length+td.at.files.length];
				for(int j=0;j<sa.length;++j) {
					args[i++] = sa[j];
				}
			} else {
				args = new String[td.at.files.length];
			}
			for(int fi=0; fi<td.at.files.length; ++fi) {
				args[i++] = ""+td.at.files[fi].checkFile(null);
			}

		}
		// waitForExecution chooses between ExecTools.exec and execNoWait; an exception from either
		// reaches the catch in execute and becomes 53050.
		if(td.at.waitForExecution) {
			ExecTools.exec(command, args);	
		} else {
			ExecTools.execNoWait(command, args);	
		}
	}
}
