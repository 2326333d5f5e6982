/*
 * For each incoming document, searches for other documents whose field named by common equals the
 * incoming document's commonFrom value, filtered by type, class and last revision. It then loads
 * the hits, converts them together with the stylesheet named by trigArgs, and copies the first
 * converted result into the incoming document. Parameters come from readParamsPreferFile, and an
 * optional yes/no dialog can skip the whole run. Both outcomes are reported to the
 * OperationListener; an exception inside the work does not propagate.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.Vector;

public class SearchAndRetrieve extends AuricPlugin {

    /**
     * Copied from DMSConstants.debug when the instance is created, and used by log and the error
     * handler.
     */
    private boolean debug = DMSConstants.debug;

    static {
        // Registers an instance with PluginManager when the class loads. A registration failure is
        // only printed.
        try {
            PluginManager.register(new SearchAndRetrieve());
        } catch (PluginException ex) {
            ex.printStackTrace();
        }
    }

    private void log(String s) {
        if (debug) {
            System.out.println("[SearchAndRetrieve] " + s);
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
            String classDef = null;
            String lastRev = null;
            String dialog = null;

            int event = apd.getEventData().eventKey;
            // When set, every document must have at least one match.
            boolean mustFind = true;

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
                    } else if (params[0][j].equalsIgnoreCase("must_find")) {
                        // must_find is the only parameter that can turn off the per-document match
                        // check, since mustFind starts as true.
                        mustFind = DMSConstants.stringToBoolean(params[1][j], false);
                    }
                }
            }

            // Without commonFrom, the same field name is both read from the incoming document and
            // searched on the other documents.
            if (commonFrom == null) {
                commonFrom = common;
            }

            //Asking with messages
            if (dialog != null && apd.messages != null) {
                // Option index 1 is "no", and it ends the run as a success without touching any
                // document. Every other answer, including the default index 0, proceeds.
                int answer = apd.messages.askQuestion(dialog, new String[]{"yes", "no"}, 0);
                if (answer == 1) {
                    log("'no updates' selected");
                    ol.operationSucceeded(td.at.name, null);
                    return;

                }

            }

            for (int i = 0; i < dds.length; i++) {
                // TypeDescr, Class, the common field and LastRev are paired with type, classDef,
                // the incoming document's commonFrom value and lastRev. Parameters left unset are
                // passed as null, and each hit yields a DocID.
                RMIEnumerationInterface ei = pm.getSearchModule(sh).searchDocuments(sh, new String[]{"TypeDescr", "Class", common, "LastRev"},
                        new String[]{type, classDef, dds[i].getField(commonFrom), lastRev}, "DocID");

                Vector vec = new Vector();

                DataObject oNext;

                while (ei.hasMoreElements()) {
                    oNext = (DataObject) ei.nextElement();
                    String tmp = "" + oNext.getCol("DocID");
                    // The incoming document's own DocID is dropped, so a document never matches
                    // itself.
                    if (!tmp.equals(dds[i].docID)) {
                        vec.add(tmp);
                        System.out.println("Trigger SearchAndRetrieve found id: " + tmp);
                    }
                }

                //LIST OF FOUND ITEMS
                if (mustFind && vec.isEmpty()) {
                    // A single document with no other match aborts the whole run. Documents
                    // earlier in the loop keep the data already copied into them.
                    throw new Exception("No matching documents found");
                }

                String[] ida = new String[vec.size()];

                for (int j = 0; j < ida.length; j++) {
                    ida[j] = (String) vec.elementAt(j);
                }

                // A DocID whose load returns nothing leaves a null slot here, and that slot is
                // still handed to the conversion.
                DocumentData[] origDDa = new DocumentData[ida.length];

                for (int j = 0; j < ida.length; j++) {
                    DocumentData[] ddaRet = apd.getPluginModule().getDocumentModule(sh).getDocumentData(sh, ida[j]);

                    if (ddaRet != null && ddaRet.length > 0) {
                        origDDa[j] = ddaRet[0];
                    } else {
                        log("item not found");
                    }
                }

                // All found documents are converted together, and only the first document of the
                // result is used.
                DocumentData dd = filterDoc(origDDa, args);

                if (dd == null) {
                    log("no document data from conversion");
                } else {
                    log("filtered doc: " + dd);
                    if (dd == null) {
                        log("no document data from xsl");
                    } else {
                        log("found doc" + dd);
                        // The converted data overwrites the incoming document through
                        // copyDocumentData, called with false.
                        dds[i].copyDocumentData(dd, false);
                        log("doc filtered -> " + dds[i]);
                    }

                }
            }

            log("done succesfully");

            // Success is reported once, after every incoming document has been handled.
            ol.operationSucceeded(td.at.name, null);

        } catch (Exception e) {
            log("error");
            if (debug) {
                e.printStackTrace();
            }
            // The failure is reported with the action trigger name and the exception message.
            ol.operationInterrupted(td.at.name + " ERROR: " + e.getMessage(), e);
        }
    }

    /**
     * Wraps the found documents as one DOCUMENT_DATA_ARRAY source and converts them with the
     * stylesheet named by args. Returns the first result, or null when the conversion returns no
     * destination, an empty array or a null first entry. An empty input array, as happens with
     * must_find off and no hits, is still sent to convert.
     */
    private DocumentData filterDoc(DocumentData[] dda, String args) throws Exception {
        ConversionSource cs = ConversionSource.getDocumentDataInstance(dda);

        ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
        cp.setStyleSheetName(args);

        ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
        if (cd == null) {
            log("no response from conversion");
            return null;
        }

        // The cast expects DocumentData[] from a DOCUMENT_DATA_ARRAY conversion. Any other type
        // throws ClassCastException, which the handler in doOperation reports.
        dda = (DocumentData[]) cd.getData();

        if (dda == null || dda.length == 0 || dda[0] == null) {
            return null;
        } else {
            return dda[0];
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
