/*
 * Runs one action trigger against a set of documents and turns whatever happens into a
 * TriggerResult. execute either runs executeMaybeInThread in the caller's thread or hands it to an
 * ExecuteThread. executeMaybeInThread builds the plugin data, drops restricted documents and then
 * dispatches on the trigger type. Plugin, Question and Info triggers run at once; Executable,
 * Launchable and File triggers first need a work and tmp directory and get directory placeholders
 * in their command replaced. The three factories decide which of app, pm, mc and si are set, and
 * workDir and tmpDir are instance state kept from the last call or from forceDirs.
 */
package com.sytaza.app.auric.triggers;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.modules.trigger.TriggerDump;
import com.sytaza.app.dms.layers.modules.trigger.TriggerFile;
import com.sytaza.app.dms.layers.modules.trigger.TriggerInfo;
import com.sytaza.app.dms.layers.modules.trigger.TriggerLaunch;
import com.sytaza.app.dms.layers.modules.trigger.TriggerLauncherPlugin;
import com.sytaza.app.dms.layers.modules.trigger.TriggerQuestion;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.AbstractOperationListener;
import com.sytaza.util.threads.OperationListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.StringTokenizer;

import solrivex.util.Log;

public class TriggerControl {
	
	/**
	 * Set only by getClientInstance; when present, each execution takes the plugin module and
	 * session info from it.
	 */
	private Application app;
	private PluginModule pm;
	private MessagesController mc;
	private String workDir;
	private String tmpDir;
	private String fileserver;
	private String forceDirs;
	/**
	 * When true, checkWorkingDirectories uses workDir and tmpDir as given instead of asking the
	 * plugin module.
	 */
	private boolean dirsForced = false;
	private SessionInfo si;
	
	/**
	 * Passed to TriggerFile so File triggers know they run in a server instance.
	 */
	private boolean serverTriggers = false;
	private boolean clientTriggers = false;

	/**
	 * pm stays null here and is fetched from the application's layer4 at the start of every
	 * execution.
	 */
	public static TriggerControl getClientInstance(Application app){
		TriggerControl tc = new TriggerControl();
        tc.app = app;
        tc.pm = null;
        tc.mc = app.messages;
        tc.forceDirs = null;
        tc.clientTriggers = true;
        return tc;
	}
	
	/**
	 * No Application is present, so the plugin module, session info and forced directory string
	 * must be supplied by the caller.
	 */
	public static TriggerControl getServerInstance(PluginModule pm, String forceDirs, SessionInfo si) {
		TriggerControl tc = new TriggerControl();
        tc.app = null;
        tc.pm = pm;
        tc.mc = null;
        tc.forceDirs = forceDirs;
        tc.si = si;
        tc.serverTriggers = true;
        return tc;
	}
	
	/**
	 * Both trigger flags stay false and app is null, so pm remains the module given here for every
	 * call.
	 */
	public static TriggerControl getMixedInstance( PluginModule pm, MessagesController mc){
		TriggerControl tc = new TriggerControl();
        tc.app = null;
        tc.pm = pm;
        tc.mc = null;
        tc.forceDirs = null;
        return tc;
	}
	
	private TriggerControl() {
		
	}
	
	
	/**
	 * A cancellable trigger runs in the caller's thread, so its real result is returned. Any other
	 * trigger runs on an ExecuteThread and the caller gets a fixed success result at once; the
	 * thread's own result is dropped.
	 */
	public TriggerResult execute(ActionTrigger at, DocumentData[] dda, EventData ed ) {
		if( at.canCancel )
			return executeMaybeInThread( at, dda, ed );
		else {
			ExecuteThread et = new ExecuteThread(this, at, dda, ed);
			et.start();
			return new TriggerResult("TriggerExecutionSucceeded");
		}
	}
	
	/**
	 * Carries the call's arguments so executeMaybeInThread can run on a separate thread.
	 */
	public class ExecuteThread extends Thread{
		private TriggerControl tc;
		private ActionTrigger at;
		private DocumentData[] dda;
		private EventData ed;
		public ExecuteThread( TriggerControl tc, ActionTrigger at, DocumentData[] dda, EventData ed ){
			this.tc = tc;
			this.at = at;
			this.dda = dda;
			this.ed = ed;
		}
		public void run(){
			tc.executeMaybeInThread(at, dda, ed );
		}
	}
	
	/**
	 * Every exception ends as a TriggerResult with empty text and an AuricException, so callers
	 * never see a thrown error.
	 */
	public TriggerResult executeMaybeInThread(ActionTrigger at, DocumentData[] dda, EventData ed ) {
		try {
			String tt = at.trigType;
			String pluginName = at.name;
			String pluginData = at.trigParams;
			
			if( app != null )
				pm = app.layer.layer4.getPluginModule();
						
			AuricPluginData apd = new AuricPluginData( at, dda, ed, pluginName, pluginData, pm, mc);
			
			// Session info comes from the application first, then from si; otherwise it stays as
			// AuricPluginData set it.
			if( app != null )
				apd.sessionInfo = app.layer.layer4.getSessionInformation( app.session);
			else if( si != null )
				apd.sessionInfo = si;
			
			TriggerData td = apd.getTriggerData();
			SessionHandle sh = at.sh;
			
			// The trigger gets only the documents that pass the checks.
			dda = TriggerLauncherPlugin.unrestrictedDocuments(sh, td, at, dda, pm);
			// Plugins read documents from apd, so it must hold the filtered array and not the
			// original.
			apd.setDocumentDatas(dda);
			// A restricted trigger counts as success and nothing is run.
			if( TriggerLauncherPlugin.triggerIsRestricted(sh, td, at, dda, pm, true) )
				return new TriggerResult( "TriggerExecutionSucceeded" );
			
			at.trigArgs = td.triggerArguments;
			
			// A client with a UI stores its file server in a static field, so later instances
			// without a UI reuse that value.
			if(app != null && app.uif != null ){
				fileserver = app.uif.getParameter("fileserver");				
				ClientTrigger.staticFileServer = fileserver;
			}
			else
				fileserver = ClientTrigger.staticFileServer;

			if( tt.equalsIgnoreCase("Plugin")){
				log10("TRIGGER_PLUGIN");
				String pluginClass = at.pluginClass;

                // A null plugin gives error 53044 with the plugin name and class.
                AuricPlugin ap = initializePlugin(pluginName, pluginClass);
                if( ap == null ){
            		AuricException ae = new AuricException(53044, new String[] { pluginName, pluginClass });
            		return new TriggerResult( "", ae);
                } 
                else {
                	// The listener holds the application so getApplication can return it to the
                	// plugin.
                	MyPluginListener mpl = new MyPluginListener(this.app);
                	ap.doOperation(apd, mpl, mc );
                	// The result is awaited only for cancellable triggers; see getResult.
                	return mpl.getResult( at.canCancel );
                }
			}
			else if ( tt.equalsIgnoreCase("Question")){
				log10("TRIGGER_QUESTION");
				TriggerQuestion t = new TriggerQuestion(mc);
				return t.execute( td, dda, ed );
			}
			else if ( tt.equalsIgnoreCase("Info")){
				log10("TRIGGER_INFO");
				TriggerInfo t = new TriggerInfo(mc);
				// Info works on exactly one document; onlyOne throws 53055 otherwise, which the
				// catch below turns into a result.
				return t.execute( td, onlyOne(dda), ed );
            }
			
			// All triggers require working directories except plugin, question and info			
			checkWorkingDirectories( sh, td );
			// Replace possible keywords in triggerCommand			
			if( td.triggerCommand != null )
				td.triggerCommand = applyAuricDirToCommandIfNeeded( td.triggerCommand);

			
			// Each handler gets the directories that checkWorkingDirectories has just set.
			if ( tt.equalsIgnoreCase("Executable")){
				log10("TRIGGER_EXECUTABLE (TriggerDump)");
				TriggerDump t = new TriggerDump(pm, sh, td, dda, ed);
				t.workDir = workDir;
				t.tmpDir = tmpDir;
				return t.execute( td, dda, ed );
			} 
			else if( tt.equalsIgnoreCase("Launchable")){
				log10("TRIGGER_LAUNCHABLE");
				TriggerLaunch t = new TriggerLaunch(pm, sh);
				t.messages = mc;
				t.sessionInfo = apd.sessionInfo;
				t.workDir = workDir;
				t.tmpDir = tmpDir;
				return t.execute( td, dda, ed );
			}
			else if( tt.equalsIgnoreCase("File")){
				log10("TRIGGER_FILE");
				TriggerFile t = new TriggerFile(pm, sh, td, forceDirs, serverTriggers );
				t.messages = mc;
				t.workDir = workDir;
				t.tmpDir = tmpDir;
				t.fileserver = fileserver;
				return t.execute( td, dda, ed );
			} 
			else {
				log10("TRIGGER_NONE");
				AuricException ae = new AuricException(53000, new String[] { tt});
				return new TriggerResult( "", ae);
			}
			
		} 
		catch ( AuricException ae ) {
			return new TriggerResult( "", ae);
		}
		catch ( Exception e ) {
			e.printStackTrace();
			AuricException ae = new AuricException(53011, e);
			return new TriggerResult( "", ae);
		}
	}	
	


	/**
	 * An array of zero or two documents gives error 53055.
	 */
	private DocumentData onlyOne( DocumentData[] dda ) throws Exception {
		if( dda.length != 1 )
			throw new AuricException( 53055 );			
		else
			return dda[0];
	}
	
	/**
	 * After this call, checkWorkingDirectories only creates these two directories and no longer
	 * looks them up per location.
	 */
	public void forceDirs( String tmpDir, String workDir ){
		this.tmpDir = tmpDir;
		this.workDir = workDir;
		this.dirsForced = true;
	}	
	
	/**
	 * Both directories must be non-blank before either is created; a blank work dir gives 53014
	 * and a blank tmp dir gives 53015.
	 */
	private void checkWorkingDirectories( SessionHandle sh, TriggerData td ) throws Exception {
		if( dirsForced ) { mkDirs( workDir ); mkDirs( tmpDir ); return; }
		workDir = pm.getWorkDir( sh, td.location );
		if( workDir == null || workDir.trim().length() == 0 )
			throw new AuricException(53014);				
		tmpDir = pm.getTmpDir( sh, td.location);
		if( tmpDir == null || tmpDir.trim().length() == 0 )
			throw new AuricException(53015);				
		mkDirs( workDir );
		mkDirs( tmpDir );
	}
	
	private static void mkDirs(String dir) throws Exception {
        File f = new File(dir);
        // A path that already exists is left as it is.
        if (!f.exists()) f.mkdirs();
    }
	
	@SuppressWarnings("unused")
	private boolean isInList(String list, String item ) throws Exception {
		StringTokenizer st = new StringTokenizer(list, ",");
		while (st.hasMoreElements()) {
			if(st.nextToken().equalsIgnoreCase(item)) return true;
		}
		return false;
	}
	
	/**
	 * Returns null if sArg is absent. Otherwise triggerArguments is rebuilt from the lines of
	 * triggerParameters that do not name sParam. Each line that names sParam with an "=" is
	 * removed, and its value, with brackets turned to spaces and then trimmed, is returned; the
	 * last such line wins. For example, "out=(a.txt)" with sParam "out" gives "a.txt".
	 */
	private String parse( TriggerData td, DocumentData[] dda, String sArg, String sParam ) throws Exception {
		String ret = null;
		if( td.triggerArguments.indexOf(sArg) >= 0 ) {
			td.triggerArguments = removeArgument( td.triggerArguments, sArg );
			BufferedReader br = new BufferedReader(
									new StringReader( td.triggerParameters ));
			String line;
			td.triggerArguments = "";
			int i = 0;
			while((line = br.readLine()) !=null){
				int index;
				if( line.toLowerCase().startsWith( sParam.toLowerCase()) 
						&& (index = line.indexOf("=")) >= 0 ) {
					ret = line.substring(index+1).replace( '(', ' ' ).replace( ')', ' ').trim();
					// Undoes the increment below, so i counts only the kept lines and the first
					// kept line gets no leading newline.
					i--;						
				}
				else
					if( i == 0 ) td.triggerArguments = line; 
					else td.triggerArguments = td.triggerArguments + "\n" + line;
				i++;
			}
		}
		return ret;
	}
	
	/**
	 * Removes only the first occurrence: removing "-a" from "-a -b" gives " -b".
	 */
	private String removeArgument( String argString, String argToRemove ) throws Exception {
		if( argString != null && argToRemove != null && argString.length() > 0 ){
			int argIndex = argString.indexOf(argToRemove);
			if( argIndex >= 0 ) {
				return argString.substring( 0, argIndex ) + argString.substring( argIndex + argToRemove.length() );			
			}
		}
		return argString;
	}

	
	/**
	 * Looks the plugin up by name first, treating a lookup error as not found; if that fails,
	 * loads the class under that name and looks again. The result can still be null.
	 */
	private AuricPlugin initializePlugin(String pluginName, String pluginClass) throws Exception {
		AuricPlugin plugin = null;
        try {
        	plugin = (AuricPlugin) PluginManager.getPlugin(pluginName);
        }
        catch( Exception e ){
        	// Plugin not found, use null
        }
        if (plugin == null) {
        	log10("LOAD class:'" + pluginClass + "' name='"+pluginName+"'");
            PluginManager.loadPlugin(pluginClass, pluginName );
            plugin = (com.sytaza.app.dms.plugins.AuricPlugin) PluginManager.getPlugin( pluginName );
        }
        return plugin;
	}
	
	private void log10(String s) {
		Log.log("Triggers", 10, "TriggerControl: " + s );
	}
	
	/**
	 * Returns the application held by a listener made here, which is null for server and mixed
	 * instances. Any other listener type fails the cast, the error is printed and null is
	 * returned.
	 */
	public static Application getApplication(OperationListener ol){
		try {
			return ((MyPluginListener)ol).app;
		} catch( Exception e ){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The plugin reports through the inherited succeeded, returnValue and message fields, and
	 * getResult turns them into a TriggerResult.
	 */
	private class MyPluginListener extends AbstractOperationListener {
		Application app;
		public MyPluginListener( Application app ){
			this.app = app;
		}
		public void run(){
			// Do nothing
		}
		protected TriggerResult getResult( boolean shouldWait ) throws Exception {
			if( shouldWait )
				waitUntilOperationStops();
			else	
				succeeded = true;
			
			if( succeeded ){
				if ( returnValue != null ){
					return (TriggerResult) returnValue;
				}
				else {
					// With no return value, the plugin's message becomes the result text, or a
					// fixed text if there is no message.
					if ( message != null )
						return new TriggerResult( message );
					else
						return new TriggerResult( "Export succeeded" );
				}
			}
			else {
				// On failure an AuricException is passed on as is, any other exception is wrapped
				// as 53045 with the message, and any other object is appended to the message text.
				if ( returnValue != null ){
					if( AuricException.class.isAssignableFrom( returnValue.getClass()) )
						return new TriggerResult( "", (AuricException)returnValue );
					else if( Exception.class.isAssignableFrom( returnValue.getClass()) ){
						AuricException ae =	new AuricException(53045, new String[]{message}, (Exception)returnValue );
						return new TriggerResult("", ae);
					}
					else {
						AuricException ae = new AuricException(53045, new String[]{ message + " - " + returnValue} );
						return new TriggerResult("", ae);
					}
				}
				else {
					AuricException ae = new AuricException(53045, new String[]{ message} );
					return new TriggerResult("", ae);
				}
			}
		}
	}
	
	/**
	 * Both spellings of each placeholder are replaced. With workDir "/w" and tmpDir "/t", "cp
	 * $(WRKDIR)/a $(TMPDIR)" becomes "cp /w/a /t".
	 */
	public String applyAuricDirToCommandIfNeeded( String command ){
		
		if ( command.indexOf("$(WORKDIR)") >= 0 ){
			command = applyWorkDir( command, "$(WORKDIR)" );
		}
		if ( command.indexOf("$(WRKDIR)") >= 0 ){
			command = applyWorkDir( command, "$(WRKDIR)" );
		}
		if ( command.indexOf("$(TEMPDIR)") >= 0 ){
			command = applyTmpDir( command, "$(TEMPDIR)" );
		}
		if ( command.indexOf("$(TMPDIR)") >= 0 ){
			command = applyTmpDir( command, "$(TMPDIR)" );
		}
				
		return command;
	}
	
	/**
	 * Each pass searches from the start of the string again and updates cmdlen, so every
	 * occurrence is replaced. If workDir is null, the exception is printed and the string comes
	 * back unchanged.
	 */
	private String applyWorkDir( String originalString, String argument ){
		try {
			int ind = originalString.indexOf(argument);
			int newlen = workDir.length();
			int cmdlen = originalString.length();
			int arglen = argument.length();
						
			while( ind != -1 ){
				
				originalString = originalString.substring(0, ind) + workDir + originalString.substring(ind + arglen, cmdlen );
				
				ind = originalString.indexOf(argument);
				cmdlen = originalString.length();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return originalString;
		
	}
	
	/**
	 * Works like applyWorkDir, but inserts tmpDir.
	 */
	private String applyTmpDir( String originalString, String argument ){
		try {
			int ind = originalString.indexOf(argument);
			int newlen = tmpDir.length();
			int cmdlen = originalString.length();
			int arglen = argument.length();
						
			while( ind != -1 ){
				
				originalString = originalString.substring(0, ind) + tmpDir + originalString.substring(ind + arglen, cmdlen );
				
				ind = originalString.indexOf(argument);
				cmdlen = originalString.length();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return originalString;
		
	}
	
	/**
	 * Supplies a message controller to an instance that was built without one.
	 */
	public void setMessagesController( MessagesController mc ){
		this.mc = mc;
	}
	public MessagesController getMessagesController(){
		return mc;
	}
}
