/*
 * Runs each selected document through the style sheet named in the trigger arguments. It then
 * looks up the existing document whose DocID the result carries, copies the result onto it and
 * saves it through a TriggerLauncher with most checks switched off. The class registers an
 * instance with PluginManager when loaded. Missing conversion output or a missing target is only
 * logged. Any exception ends the loop and goes to the listener's operationInterrupted instead of
 * being thrown.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.threads.OperationListener;

public class ItemUpdate extends AuricPlugin {

    /**
     * Copied once per instance at construction, so a later change of DMSConstants.debug does not
     * reach an existing plugin.
     */
    private boolean debug = DMSConstants.debug;

    static {
        // Runs when the class is loaded; a registration failure is only printed.
        try {
            PluginManager.register(new ItemUpdate());
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }

    private void log(String s) {
        if (debug) {
            System.out.println("[ItemUpdate] " + s);
        }
    }

    /**
     * @param pd Plugin data.
     * @param ol Operation listener.
     */
    @Override
    public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
        AuricPluginData apd = (AuricPluginData) pd;

        // prepare vars
        SessionHandle sh = apd.getTriggerData().sh;
        TriggerData triggerData = apd.getTriggerData();
        PluginModule pm = apd.getPluginModule();
        DocumentData[] dds = apd.getDocumentDatas();
        String args = apd.getActionTrigger().trigArgs;
        // args is used as the style sheet name, so surrounding whitespace from the trigger
        // definition is removed first.
        if (args != null) {
            args = args.trim();
        }
        log("starting args='"+args+"'");

        String origparams = apd.getActionTrigger().trigParams;
        int location = apd.getActionTrigger().runAtLocation;
        try {
            // Each document is converted on its own, as a one-element source array.
            for (int i=0; i<dds.length; i++) {
                // source: apd.getDocumentDatas()[i]
                ConversionSource cs = ConversionSource.getDocumentDataInstance(new DocumentData[] {dds[i]});
                ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
                cp.setStyleSheetName(args);
                // The conversion yields a DocumentData array; only its first element is used, as
                // the target's new field values.
                ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
                if (cd == null) {
                    // this is silent-ok
                    log("no response from conversion");
                } else {
                    DocumentData[] dda = (DocumentData[]) cd.getData();
                    if (dda == null || dda.length == 0 || dda[0] == null) {
                        log("no document data from conversion");
                    } else {
                        DocumentData dd = dda[0];
                        log("filtered doc: "+dd);

                        if (dd == null) {
                            log("no document data from xsl");
                        } else {
                            log("id from xslt: '"+dd.docID+"'");

                            // update the existing item with the style sheet result
                            TriggerLauncher tl = new TriggerLauncher(pm, pm.getDocumentModule(sh), new MessagesController(null, new SwingMessagesFactory(null)));

                            // The target is found by the DocID the style sheet produced, not by
                            // the selected document's key, so the style sheet decides which item
                            // is updated.
                            DocumentData[] ddaRet = apd.getPluginModule().getDocumentModule(sh).getDocumentData(sh, dd.docID);
                            if (ddaRet != null && ddaRet.length > 0) {
                                DocumentData origDD = ddaRet[0];
                                if (origDD != null) {
                                    log("found doc");

                                    // set status history from current
                                    if (dd.statusNames == null) {
                                        origDD.statusNames = null;
                                        origDD.statusLongs = null;
                                        origDD.statusBys = null;
                                        origDD.statusDates = null;
                                    }
                                    origDD.copyDocumentData(dd, false);

                                    log("doc filtered -> "+origDD);

                                    // The save skips lock, file-trigger and custom-requirement
                                    // checks, allows an empty revision description and runs as a
                                    // long transaction under the current event key.
                                    OperationArguments opArgs = new OperationArguments();
                                    opArgs.ignoreLockRequirements = true;
                                    opArgs.ignoreFileTriggers = true;
                                    opArgs.longTransaction = true;
                                    opArgs.allowEmptyRevisionDescription = true;
                                    opArgs.ignoreCustomRequirements = true;
                                    opArgs.ignoreCustomsOutOfType = true;
                                    opArgs.event = apd.getEventData().eventKey;

                                    tl.doOperation(sh, new DocumentData[] {origDD}, opArgs);
                                }
                            } else {
                                log("item not found");
                            }

                            // Reported for each selected document whose conversion yielded a
                            // document, also when no target was found.
                            ol.operationSucceeded(triggerData.at.name, null);
                        }

                    }
                }
            }
            log("done succesfully");
        } catch (Exception e) {
            log("error");
            if (debug) {
                e.printStackTrace();
            }
            // The listener gets the trigger name plus the message; documents after the failing one
            // are not processed.
            ol.operationInterrupted(triggerData.at.name + " ERROR: " + e.getMessage(), e);
        }
    }

    @Override
    public String getAuthor() {
        return "Acme Software, support@acme.example";
    }

    /**
     * Get plugin description.
     */
    @Override
    public String getDescription() {
        return "Updates other document";
    }

    /**
     * Get plugin name.
     */
    @Override
    public String getName() {
        return "Auric Item Update Plugin";
    }

}
