/*
 * Renders each selected document to XML through the style sheet named by the trigger arguments,
 * with relations loaded, and prints the result to standard output. It registers itself with
 * PluginManager when the class loads. Success is reported once, after all documents. The first
 * exception stops the loop and is reported as an interruption.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.auric.xml.DocumentXMLGenerator;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.xml.StyleSheet;

import java.io.StringWriter;

/**
 * Log plugin: prints the style sheet output of each document.
 */
public class LogPlugin extends AuricPlugin {

    private boolean debug = DMSConstants.debug;

    /**
     * Only set here; true makes the generator load relations and keep links.
     */
    private boolean includeLinks = true;

    static {
        try {
            PluginManager.register(new LogPlugin());
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }

    /**
	 * @param pd Plugin data.
	 * @param ol Operation listener.
	 */
	@Override
	public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
        if (debug) {
            System.out.println("[LogPlugin] Starting...");
        }
        // Called before apd, sh, args and at are read below.
        setVariables(pd);

        DocumentData[] dds = apd.getDocumentDatas();

        try {
            for (int i=0; i<dds.length; i++) {
                StringWriter sw = new StringWriter();
                // Each document gets its own generator and StringWriter, so each document's output
                // is printed whole before the next is built.
                DocumentXMLGenerator dxmlg = new DocumentXMLGenerator(new StyleSheet(args,null), false, null, sh, dds[i], "");
                dxmlg.ignoreLinks = !includeLinks;
                dxmlg.loadRelations = includeLinks;
                dxmlg.setSessionsInfo(apd.sessionInfo, null);
                dxmlg.getXML(sw);
                String sOut = sw.toString();
                System.out.println(""+sOut);
            }

            // Reached only when every document rendered without an exception.
            ol.operationSucceeded(at.name, null);
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
            ol.operationInterrupted(at.name + " ERROR: " + e.getMessage(), e);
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
        return "Output xsl result";
    }

    /**
     * Get plugin name.
     */
    @Override
    public String getName() {
        return "Auric LogPlugin Plugin";
    }

}
