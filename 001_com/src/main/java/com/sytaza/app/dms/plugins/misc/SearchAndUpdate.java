/*
 * Pushes data from each incoming document into other documents that share a field value. Each
 * incoming document is first converted alone with the stylesheet named by trigArgs. Documents
 * whose common field equals its commonFrom value are then found, excluding the document itself.
 * Unless the event is 6, each found document is first run through a TriggerLauncher with event 3.
 * Next, the converted data is copied into every found document, and all of them are saved in one
 * launcher call under the effective event. A yes/no dialog can skip everything, and results go to
 * the OperationListener rather than being thrown.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.Vector;

public class SearchAndUpdate extends AuricPlugin {

    /**
     * Copied from DMSConstants.debug when the instance is created, and used by log and the error
     * handler.
     */
    private boolean debug = DMSConstants.debug;

    static {
        // Registers an instance with PluginManager when the class loads. A registration failure is
        // only printed.
        try {
            PluginManager.register(new SearchAndUpdate());
        } catch (PluginException ex) {
            ex.printStackTrace();
        }
    }

    private void log(String s) {
        if (debug) {
            System.out.println("[SearchAndUpdate] " + s);
        }
    }

    @Override
    public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
        log("starting");
        setVariables(pd);
        DocumentData[] dds = apd.getDocumentDatas();
        String args = apd.getActionTrigger().trigArgs;
        try {

            String[][] params = readParamsPreferFile(true);

            String common = null;
            String commonFrom = null;
            String type = null;
            // classDef and lastRev default to "*", while type and common default to null.
            String classDef = "*";
            String lastRev = "*";
            String dialog = null;

            // Starts as the triggering event's key and may be replaced by an event parameter. It
            // is stamped on each incoming document and used for the final save.
            int event = apd.getEventData().eventKey;

            // Only a two-row table with both rows present is read. Names match case-insensitively,
            // a repeated name keeps its last value, and unknown names are ignored.
            if (params != null && params.length == 2 && params[0] != null && params[1] != null) {
                for (int j = 0; j < params[0].length; j++) {
                    if (params[0][j].equalsIgnoreCase("common")) {
                        common = params[1][j];
                    } else if (params[0][j].equalsIgnoreCase("commonFrom")) {
                        commonFrom = params[1][j];
                    } else if (params[0][j].equalsIgnoreCase("type")) {
                        type = params[1][j];
                    } else if (params[0][j].equalsIgnoreCase("classDef")) {
                        classDef = params[1][j];
                    } else if (params[0][j].equalsIgnoreCase("lastRev")) {
                        lastRev = params[1][j];
                    } else if (params[0][j].equalsIgnoreCase("event")) {
                        event = DMSConstants.getEvent(params[1][j]);
                    } else if (params[0][j].equalsIgnoreCase("dialog")) {
                        dialog = params[1][j];
                    }
                }
            }

            // Without commonFrom, the value is read from the incoming document under the same
            // field name that is searched on the other documents.
            if (commonFrom == null) {
                commonFrom = common;
            }

            //Asking with messages
            if (dialog != null && apd.messages != null) {
                // Option index 1 is "no", and it ends the run as a success with no document
                // converted or updated.
                int answer = apd.messages.askQuestion(dialog, new String[]{"yes", "no"}, 0);
                if (answer == 1) {
                    log("'no updates' selected");
                    ol.operationSucceeded(td.at.name, null);
                    return;

                }

            }

            for (int i = 0; i < dds.length; i++) {
                // The event is set before conversion, so the source passed to the stylesheet
                // carries the effective event.
                dds[i].event = event;
                // Each incoming document is converted on its own. The first document of the result
                // is the data copied into every match.
                ConversionSource cs = ConversionSource.getDocumentDataInstance(new DocumentData[]{dds[i]});

                ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
                cp.setStyleSheetName(args);

                ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
                if (cd == null) {
                    log("no response from conversion");
                } else {
                    DocumentData[] dda = (DocumentData[]) cd.getData();

                    if (dda == null || dda.length == 0 || dda[0] == null) {
                        log("no document data from conversion");
                    } else {
                        DocumentData dd = dda[0];
                        log("filtered doc: " + dd);
                        if (dd == null) {
                            log("no document data from xsl");
                        } else {
                            String s = dds[i].getField(commonFrom);
                            log("doc data '" + commonFrom + "' = " + s);
                            Vector vec = new Vector();
                            // When the incoming document has no commonFrom value, no search runs
                            // and vec stays empty, so the run logs that there are no documents to
                            // update.
                            if (s != null) {
                                // TypeDescr, ClassName, the common field and LastRev are paired
                                // with type, classDef, the value read above and lastRev. Each hit
                                // yields a DocID.
                                RMIEnumerationInterface ei = pm.getSearchModule(sh).searchDocuments(sh, new String[]{"TypeDescr", "ClassName", common, "LastRev"},
                                        new String[]{type, classDef, s, lastRev}, "DocID");
                                DataObject oNext;

                                while (ei.hasMoreElements()) {
                                    oNext = (DataObject) ei.nextElement();
                                    String tmp = "" + oNext.getCol("DocID");
                                    // The incoming document's own DocID is dropped, so it is never
                                    // updated by its own trigger.
                                    if (!tmp.equals(dds[i].docID)) {
                                        vec.add(tmp);
                                        System.out.println("Trigger SearchAndUpdate found id: " + tmp);
                                    }
                                }

                            }

                            //LIST OF FOUND ITEMS
                            String[] ida = new String[vec.size()];

                            for (int j = 0; j < ida.length; j++) {
                                ida[j] = (String) vec.elementAt(j);
                            }

                            if (ida.length > 0) {
                                DocumentData[] origDDa = new DocumentData[ida.length];

                                // One launcher, built with a MessagesController over a
                                // SwingMessagesFactory (each given null), serves both the pre-pass
                                // and the final save for this incoming document.
                                TriggerLauncher tl = new TriggerLauncher(pm, pm.getDocumentModule(sh), new MessagesController(null, new SwingMessagesFactory(null)));
                                // Pre-pass over the found documents with event 3, skipped when the event is 6
                                for (int j = 0; event != 6 && j < ida.length; j++) {
                                    // Each found document is loaded and passed alone to the
                                    // launcher, with askFile set to false, ignoreLockErrors set to
                                    // true and event 3.
                                    DocumentData[] ddaRet = apd.getPluginModule().getDocumentModule(sh).getDocumentData(sh, ida[j]);

                                    if (ddaRet != null && ddaRet.length > 0) {
                                        DocumentData origDD = ddaRet[0];
                                        if (origDD != null) {
                                            OperationArguments opArgs = new OperationArguments();
                                            opArgs.askFile = false;
                                            opArgs.ignoreLockErrors = true;
                                            opArgs.event = 3;

                                            tl.doOperation(sh, new DocumentData[]{origDD}, opArgs);

                                        }
                                    } else {
                                        log("item not found");
                                    }
                                }

                                //Make the actual updates
                                for (int j = 0; j < ida.length; j++) {
                                    // Each document is loaded again here rather than reusing the
                                    // object from the pre-pass.
                                    DocumentData[] ddaRet = apd.getPluginModule().getDocumentModule(sh).getDocumentData(sh, ida[j]);

                                    if (ddaRet != null && ddaRet.length > 0) {
                                        DocumentData origDD = ddaRet[0];
                                        if (origDD != null) {
                                            log("found doc");
                                            // The same converted dd is copied into every found
                                            // document, with false passed to copyDocumentData.
                                            origDD.copyDocumentData(dd, false);
                                            log("doc filtered -> " + origDD);
                                            // A DocID that fails to load leaves a null slot in
                                            // origDDa, and that slot still goes to the launcher.
                                            origDDa[j] = origDD;

                                        }
                                    } else {
                                        log("item not found");
                                    }
                                }

                                if (origDDa.length != 0) {

                                    // All found documents are saved in one call under the
                                    // effective event. The call ignores lock requirements, runs as
                                    // a long transaction, allows an empty revision description and
                                    // uses default values.
                                    OperationArguments opArgs = new OperationArguments();

                                    opArgs.ignoreLockRequirements = true;
                                    opArgs.longTransaction = true;
                                    opArgs.allowEmptyRevisionDescription = true;
                                    opArgs.useDefaultValues = true;
                                    opArgs.event = event;

                                    tl.doOperation(sh, origDDa, opArgs);

                                }

                            } else {
                                log("found no docs to update");
                            }
                        }
                    }
                }
            }

            log("done succesfully");

            ol.operationSucceeded(td.at.name, null);

        } catch (Exception e) {
            e.printStackTrace();
            log("error");
            if (debug) {
                e.printStackTrace();
            }
            // The failure is reported with the action trigger name and the exception message.
            // Documents handled before the failure keep their updates.
            ol.operationInterrupted(td.at.name + " ERROR: " + e.getMessage(), e);
        }
    }

    @Override
    public String getAuthor() {
        return "Example Vendor, vendor@vendor.example";
    }

    @Override
    public String getDescription() {
        return "Updates other document";
    }

    @Override
    public String getName() {
        return "Auric Item Update Plugin";
    }
}
