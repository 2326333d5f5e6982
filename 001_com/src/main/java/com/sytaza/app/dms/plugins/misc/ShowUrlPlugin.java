/*
 * Asks the messages facility to show a URL query built from the event's tsh hash code and the
 * trigger's template document key. It then sets the trigger's wait list to the BROWSER_EDIT
 * semaphore. Success is reported with a message that depends on whether the trigger can be
 * cancelled, and any exception is reported as an interruption.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.OperationListener;

public class ShowUrlPlugin extends AuricPlugin {

    /**
     * Copied from DMSConstants.debug when the instance is created.
     */
    private boolean debug = DMSConstants.debug;

    static {
        // Registers an instance with PluginManager when the class loads. A registration failure is
        // only printed.
        try {
            PluginManager.register(new ShowUrlPlugin());
        } catch (PluginException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
        if (debug) {
            System.out.println("[ShowUrlPlugin] Starting...");
        }

        // The data is cast directly into a local apd, and everything below is read from it and
        // from triggerData.
        AuricPluginData apd = (AuricPluginData) pd;

        SessionHandle sessionhandle = apd.getTriggerData().sh;
        TriggerData triggerData = apd.getTriggerData();
        apd.getPluginModule();
        apd.getDocumentDatas();
        new DocumentData();
        String args = apd.getActionTrigger().trigArgs;
        int location = apd.getActionTrigger().runAtLocation;
        try {

            // The event's tsh object is identified in the URL only by its hash code.
            int tsk = apd.getEventData().tsh.hashCode();

            String urlToOpen = "";

            // The URL is only query parameters starting with "&". For example, tsk 42 and template
            // key 7 give "&forcesession=true&search+Trigger=42&search+TemplateDoc=7".
            urlToOpen = urlToOpen
                    + "&forcesession=true&search+Trigger=" + tsk
                    + "&search+TemplateDoc=" + triggerData.at.opArgs.templateDocumentKey;

            // A null apd.messages throws NullPointerException here, which the catch block reports
            // through operationInterrupted.
            apd.messages.showUrl(urlToOpen);

            // Replaces the trigger's semaphore wait list with the single name BROWSER_EDIT.
            triggerData.at.opArgs.stackSemaphoreNamesToWait = new String[]{"BROWSER_EDIT"};

            if (apd.getActionTrigger().canCancel) {
                ol.operationSucceeded("next waiting for 'BROWSER_EDIT'", null);
            } else {
                ol.operationSucceeded(triggerData.at.name + " succeeded", null);
            }

        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
            // The failure is reported with the action trigger name and the exception message.
            ol.operationInterrupted(triggerData.at.name + " ERROR: " + e.getMessage(), e);
        }
    }

    @Override
    public String getAuthor() {
        return "Example Vendor, vendor@vendor.example";
    }

    @Override
    public String getDescription() {
        return "Opens URL link in browser";
    }

    @Override
    public String getName() {
        return "Auric Show URL Plugin";
    }
}
