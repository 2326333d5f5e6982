/*
 * Installs a file from a plugin document onto the local disk when an action trigger fires.
 * doOperation looks up the document named by the trigger parameters and builds the target path
 * from the trigger arguments and the work directory. It compares any existing file's modification
 * time with the document's revision date. When the file is missing or is not clearly newer, it
 * fetches the document again with its files and hands it to a TriggerFile DOWNLOAD run, which
 * writes the primary file under the target name. Failures inside the main block go to the
 * OperationListener rather than being thrown. A static block registers one instance with
 * PluginManager.
 */
package com.sytaza.app.dms.plugins.installplugin.control;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.modules.trigger.TriggerFile;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.threads.OperationListener;

/**
 * Plugin-class that can be registered to PluginManager
 *
 */
public class InstallPlugin extends AuricPlugin {

    
    /* (non-Javadoc)
     * @see com.sytaza.app.dms.plugins.AuricPlugin#doOperation(com.sytaza.app.plugins.PluginData, com.sytaza.util.threads.OperationListener)
     */
    public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
        if(debug) System.out.println("[InstallPlugin] Starting to install trigger file...");
        // Precondition: pd must be an AuricPluginData whose action trigger has non-null
        // parameters. These reads sit outside the try, so a wrong type or a null trigParams
        // reaches the caller instead of the listener.
        AuricPluginData apd = (AuricPluginData) pd;
        SessionHandle sessionhandle = apd.getTriggerData().sh;
        TriggerData triggerdata = apd.getTriggerData();
        TriggerData td2 = null;
        PluginModule pm = apd.getPluginModule();
        DocumentData[] dds = apd.getDocumentDatas();
        
        // trigParams names the plugin document to look up and is trimmed below. trigArgs is the
        // target file name or path. runAtLocation is passed to every PluginModule call that
        // follows.
        String params = apd.getActionTrigger().trigParams;
        String args = apd.getActionTrigger().trigArgs;
        int location = apd.getActionTrigger().runAtLocation;
        
        String docDescr = params.trim();
        
        String opSysSlash = null;
        int opSysIndex = 0;

        // get plugin document
        DocumentData getFileToCopy = null;
        String copyFileName = null;
        try{
            // A null result means no document matches the description, and the operation ends as
            // an interruption without an exception. A found document takes the stream module of
            // the first trigger document, so dds must have at least one entry.
            getFileToCopy = pm.getPluginDocument(sessionhandle, triggerdata.at.name, docDescr, location);
            if (getFileToCopy == null) {
                ol.operationInterrupted(triggerdata.at.name + " ERROR: Object '" + docDescr + "' not found", null);
                return;
            }
            else {
                getFileToCopy.setStreamModule(dds[0].getStreamModule());
            }

            // get plugin file name
            String workDir = null;
            workDir = pm.getWorkDir(sessionhandle, location);

            // 47 and 92 are the character codes of '/' and '\'. An argument with neither character
            // is a bare name and goes into the work directory: work dir "/w/" and args "a.jar"
            // give "/w/a.jar". The two are joined as they stand, so the work dir must already end
            // with a separator. An argument with either character is used unchanged.
            if (args.indexOf(47) == -1 && args.indexOf(92) == -1)
                copyFileName = workDir + args;
            else
                copyFileName = args;

            if(debug) System.out.println("Installing file to :" + copyFileName);
            
            try {
                RavaFile ftmp = RavaFileBase.getDirectFile(copyFileName);
                if (ftmp.exists()) {
                    long lastmod = ftmp.lastModified();
                    long revdate = getFileToCopy.revDate.getTime();
                    if (debug) System.out.println("file: " + lastmod + " rev:" + revdate);
                    // if file is newer, update
                    if (revdate > lastmod - 90000000) {
                    	if (debug) System.out.println("deleting old");
                        ftmp.delete();
                        // must reget the document to get files along...
                        td2 = new TriggerData("File", "DOWNLOAD", "", "", 
                                              sessionhandle);

                        // If this lookup returns null, the log line is skipped and the write step
                        // below throws into the outer catch, which reports an interruption.
                        getFileToCopy = pm.getPluginDocument(sessionhandle, getFileToCopy, location);
                        if (getFileToCopy != null) {
                            logi("updated files from plugin doc: " + getFileToCopy.files);
                        }
                    } else {
                    	if (debug) System.out.println("no need to update");
                        // Leaving td2 null is what skips the write step, so a sufficiently newer
                        // existing file is kept and the install still reports success.
                        td2 = null;
                    }
                } else {
                	if (debug) System.out.println("need to update");
                    // get the files from server
                    td2 = new TriggerData("File", "DOWNLOAD", "", "", 
                                          sessionhandle);
                    getFileToCopy = pm.getPluginDocument(sessionhandle, getFileToCopy, location);
                    if (getFileToCopy != null) {
                        logi("new files from plugin doc: " + getFileToCopy.files);
                    }
                }
            } catch (Exception e) {
            	// Errors during the freshness check stop the install and are reported as an
            	// interruption by the outer handler.
            	if (debug) e.printStackTrace();
            	throw e;
            }
            
            // get trigger module
            triggerdata.temporary = false;
            TriggerFile tf = 
                new TriggerFile(pm, sessionhandle, triggerdata, null, false);
            // tmpDir ends up equal to workDir because the last assignment wins. Both lookups still
            // go through the plugin module.
            tf.tmpDir = pm.getTmpDir(sessionhandle, location);
            tf.workDir = pm.getWorkDir(sessionhandle, location);
            tf.tmpDir = tf.workDir;
            
            // write downloaded file to disk
            if (td2 != null) {
                
                // Renaming the primary client file to the computed path is how the target location
                // reaches the DOWNLOAD run. td2 takes over the original action trigger and
                // location.
                getFileToCopy.files.getPrimaryClientFile().setName(copyFileName);
                td2.at = triggerdata.at;
                td2.temporary = false;
                td2.location = location;
                
                tf.execute(td2, new DocumentData[]{ getFileToCopy }, null);
            }

            // Success is reported both when a file was written and when the existing file was kept
            // as current.
            ol.operationSucceeded(triggerdata.at.name + " succeeded", null);
        }
        catch (Exception e) {
        	if (debug) e.printStackTrace();
            ol.operationInterrupted(triggerdata.at.name + " ERROR: " + e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see com.sytaza.app.dms.plugins.AuricPlugin#getAuthor()
     */
    public String getAuthor() {
        return "Plugin Vendor Ltd, vendor@vendor.example";
    }

    /* (non-Javadoc)
     * @see com.sytaza.app.dms.plugins.AuricPlugin#getDescription()
     */
    public String getDescription() {
        return "Install Trigger";
    }
    
    /* (non-Javadoc)
     * @see com.sytaza.app.dms.plugins.AuricPlugin#getName()
     */
    public String getName() {
        return "Auric Install";
    }

    static {
        try {
            // Loading the class registers a fresh instance. A registration failure is only printed
            // and does not stop class loading.
            PluginManager.register(new InstallPlugin());
        }
        catch(PluginException e) {
            e.printStackTrace();
        }
    }
}
