/*
 * Runs the trigger parameter text as JavaScript once per selected document. Each run uses a fresh
 * engine bound to the document, its search criteria as a map, the session info and the session
 * handle. A script error is printed, and the next document still runs.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.threads.OperationListener;

import java.util.HashMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs the trigger parameters as JavaScript for each document.
 */
public class JavaScriptPlugin extends AuricPlugin {

    @Override
    public void doOp(PluginData pd, OperationListener ol) throws Exception {
        DocumentData[] dds = apd.getDocumentDatas();

        // Defaults to 100; a value Integer.parseInt cannot read throws NumberFormatException out
        // of doOp.
        String ssize = getParam("size");
        int size = 100;
        if (ssize != null) {
            size = Integer.parseInt(ssize);
        }

        // run scripts
        for (DocumentData dd : dds) {
            // A new manager and engine per document keep variables set by one script from reaching
            // the next.
            ScriptEngineManager mgr = new ScriptEngineManager();

            HashMap args = new HashMap();
            RavaRavaDataData rrdd = dd.getRavaData();
            // saa[0] holds the names and saa[1] the values at the same index; the loop is bounded
            // by saa[0], so saa[1] needs at least as many entries.
            String saa[][] = rrdd.getSearchCriteria();
            for (int i=0; i<saa[0].length; i++) {
                args.put(saa[0][i], saa[1][i]);
            }

            ScriptEngine jsEngine = mgr.getEngineByName("JavaScript");
            jsEngine.put("args",args); //load the args vars.
            jsEngine.put("dd",dd); //load the doc vars.
            jsEngine.put("session_info",apd.sessionInfo);
            jsEngine.put("sh",sh);

            try {
                jsEngine.eval(apd.getActionTrigger().trigParams);
            } catch (ScriptException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public String getName() {
        return "JavaScriptPlugin";
    }

    @Override
    public String getDescription() {
        return "JavaScriptPlugin";
    }

}
