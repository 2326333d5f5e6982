/*
 * Runs a trigger whose command names a Java class. The class is loaded from the directory in
 * workDir through a fresh URLClassLoader, built with its no-argument constructor, cast to
 * TriggerInterface and handed the same trigger, document and event data. Each load failure comes
 * back as a TriggerResult carrying an AuricException rather than being thrown, and the loader is
 * closed once the loaded trigger has returned.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerInterface;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.sessions.SessionHandle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class TriggerJava implements TriggerInterface {

	private boolean debug = DMSConstants.debug;
	private PluginModule pm;
	private SessionHandle sh;
	private Exception exception;
	private AuricException auricException;

	TriggerData tdd;
	int tdl;

	// values for plugins
	public String workDir;
	public String tmpDir;

	public TriggerJava(PluginModule pgm, SessionHandle sh) {
		this.pm = pgm;
		this.sh = sh;
	}

	@Override
	public TriggerResult execute(TriggerData td, DocumentData dd, EventData ed) {
		if (td.triggerType != null) {
			String command = td.triggerCommand;
			Class c;
			if (command != null) {
				if(debug) {System.out.println("[TriggerJava] Loading class '"+command+"'");}
				URL url=null;
				// build the class path URL from the work directory
				try {
					// workDir is read here with "file:/" in front to form the only class path
					// entry, so it must be assigned before execute is called.
					url = new URL("file:/"+workDir);
				} catch(MalformedURLException mue) {
					exception = new Exception("Can't load class '"+command+"'. "+mue);
					auricException = new AuricException(53038, exception);
					return new TriggerResult("", auricException);
				}
				URLClassLoader ucl = new URLClassLoader(new URL[] {url});
				try {
				TriggerInterface jt = null;
				try {
    				// URLClassLoader asks its parent first, so a class of the same name already
    				// visible to the application is used instead of one in workDir.
    				c = ucl.loadClass(command); // new JavaTrigger class
					jt = (TriggerInterface) c.newInstance();
    			} catch (java.lang.ClassNotFoundException cnfe) {
					exception = new Exception("Can't load class '"+command+"'.");
					auricException = new AuricException(53038, exception);
					return new TriggerResult("", auricException);
				} catch (java.lang.InstantiationException ie) {
					exception = new Exception("Can't load class '"+command+"'.");
					auricException = new AuricException(53038, exception);
					return new TriggerResult("", auricException);
				} catch (java.lang.IllegalAccessException ie) {
					exception = new Exception("Can't load class '"+command+"'.");
					auricException = new AuricException(53038, exception);
					return new TriggerResult("", auricException);
				} catch (ClassCastException cce) {
					exception = new Exception("'"+command+"' should be JavaTrigger.");
					auricException = new AuricException(53039, exception);
					return new TriggerResult("", auricException);
				} catch (Exception e) {
					exception = new Exception("Can't construct class '"+command+"'.");
					auricException = new AuricException(53040, exception);
					return new TriggerResult("", auricException);
				}
				// Exceptions thrown by the loaded trigger's execute are outside the catches above
				// and reach the caller, but the finally block still closes the loader first;
				// closing only after this call keeps the loader open while the trigger runs.
				return jt.execute(td, dd, ed);
				} finally {
					try {
						ucl.close();
					} catch (IOException ioe) {
						if(debug) {System.out.println("[TriggerJava] Can't close class loader: "+ioe);}
					}
				}
			}
		}
		// Reached when triggerType or triggerCommand is null.
		exception = new Exception("Trigger configuration error");
		auricException = new AuricException(53041, exception);
		return new TriggerResult("", auricException);
	}
}
