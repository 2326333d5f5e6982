/*
 * Generates new documents from each selected one and saves them through a TriggerLauncher. The
 * document is converted to XML with the style sheet named in the trigger arguments, and that XML
 * is parsed back into a DocumentData array. Each generated entry is filled from the source
 * document plus its parsed fields. Trigger parameters can ask for a file to attach, override the
 * event, treat the first entry as the changed current document, and set the work-file dialog's
 * default answer. The class registers itself with PluginManager on load, and errors end the run
 * through the listener.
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
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.threads.OperationListener;

public class ObjectGenerator extends AuricPlugin {

    private boolean debug = DMSConstants.debug;

    static {
        try {
            System.out.println("[ObjectGenerator] REGISTER");
            PluginManager.register(new ObjectGenerator());
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }

    private void log(String s) {
        if (debug) {
            System.out.println("[ObjectGenerator] " + s);
        }
    }

    /**
     * @param pd Plugin data.
     * @param ol Operation listener.
     */
    @Override
    public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
        log("starting");

        AuricPluginData apd = (AuricPluginData) pd;

        // prepare vars
        SessionHandle sh = apd.getTriggerData().sh;
        TriggerData triggerData = apd.getTriggerData();
        PluginModule pm = apd.getPluginModule();
        DocumentData[] dds = apd.getDocumentDatas();
        String args = apd.getActionTrigger().trigArgs;
        String origparams = apd.getActionTrigger().trigParams;
        int location = apd.getActionTrigger().runAtLocation;
        boolean askFile = false;
        // Stays null unless delete_work_file is given, and is passed unchanged as each save's
        // default dialog answer.
        Boolean delete_work_file = null;
        int event = apd.getEventData().eventKey;
        int start = 0;
        // load params [String][] {key,value}
        String[][] params = readParams(origparams);
        // readParams yields names in params[0] and values in params[1]; names match
        // case-insensitively and unknown ones are ignored, e.g. change_current sets start to 1
        // whatever its value.
        if (params != null && params.length == 2 && params[0] != null && params[1] != null) {
            for (int i=0; i<params[0].length; i++) {
                if (params[0][i].equalsIgnoreCase("askfile")) {
                    askFile=true;
                } else if (params[0][i].equalsIgnoreCase("event")) {
                    event=DMSConstants.getEvent(params[1][i]);
                } else if (params[0][i].equalsIgnoreCase("change_current")) {
                    start=1;
                } else if (params[0][i].equalsIgnoreCase("delete_work_file")) {
                    // new Boolean(String) is true only for 'true' in any case; any other value
                    // gives false.
                    delete_work_file = new Boolean(params[1][i]);
                }
            }
        }
        try {
            RavaFile f = null;
            if (askFile) {
                // A missing file raises PluginException code 3, caught below and reported as an
                // interruption before any document is processed.
                f = RavaFileBase.getDirectFile(apd.messages.askFile("arg1", true));
                if (!f.exists()) {
                    throw new PluginException(3, "File '"+f+"' not found.");
                }
            }
            // document (and relations) generator
            for (int i=0; i<dds.length; i++) {
                // source: apd.getDocumentDatas()[i]
                ConversionSource cs = ConversionSource.getDocumentDataInstance( new DocumentData[]{dds[i]} );
                ConversionParameters cp = new ConversionParameters(ConversionParameters.XML);
                cp.setStyleSheetName(args);
                ConversionDestination cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
                // The first conversion's data is taken in string form; that XML text is the input
                // of the second conversion.
                String s = ""+cd.getData();
                if (debug) {
                    System.out.println("[ObjectGenerator] xml: "+s);
                }
                // to xml object
                cs = ConversionSource.getXmlInstance(s);
                // No style sheet for the second pass: the XML is read directly into DocumentData
                // objects.
                cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
                cp.setStyleSheetName(null);
                cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
                DocumentData[] dda = (DocumentData[]) cd.getData();
                // Each entry becomes a new object: the source document is copied first and the
                // generated entry second, so the generated entry's copy is applied last.
                for (int j=0; j<dda.length; j++) {
                    DocumentData dd = new DocumentData();
                    dd.copyDocumentData(dds[i], false);
                    dd.copyDocumentData(dda[j], false);
                    dda[j] = dd;
                }

                // add to server
                TriggerLauncher tl = new TriggerLauncher(pm, pm.getDocumentModule(sh), apd.messages);

                // The chosen file's absolute path is set on every generated entry, including one
                // that replaces the current document.
                if (f != null) {
                    for (int j=0; j<dda.length; j++) {
                        dda[j].setClientFile(f.getAbsolutePath());
                    }
                }
                // With change_current, entry 0 is not saved here but is written back into dds[i]
                // below; three entries then save entries 1 and 2, and an empty result makes dda[0]
                // throw, ending the run in the catch.
                for (int j=start; j<dda.length; j++) {
                    OperationArguments opArgs = new OperationArguments();
                    opArgs.longTransaction = true;
                    // Options are rebuilt per entry; event is the trigger's event unless the event
                    // parameter replaced it.
                    opArgs.defaultDialogAnswer = delete_work_file;
                    opArgs.allowEmptyRevisionDescription = true;
                    opArgs.ignoreCustomsOutOfType = true;
                    opArgs.event = event;

                    tl.doOperation(sh, new DocumentData[] {dda[j]}, opArgs);
                }
                if (start>0) {
                    dds[i] = dda[0];
                }

                // Reported once per selected document, after its entries are saved.
                ol.operationSucceeded(triggerData.at.name, null);
            }
            log("done succesfully");
        } catch (Exception e) {
            log("error");
            if (debug) {
                e.printStackTrace();
            }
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
        return "Auric Object Generator Plugin";
    }

}
