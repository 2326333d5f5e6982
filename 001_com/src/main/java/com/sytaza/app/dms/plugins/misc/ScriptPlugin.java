/*
 * Runs a script from the action trigger once for each document. The engine is looked up by the
 * trigger's trigArgs name, and the trigParams text is evaluated with four globals bound: the
 * document, its search criteria as a name-to-value map, the session info and sh. A script failure
 * that is an Exception becomes an AuricException with code 113001 carrying the trigger name and
 * the error text.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.threads.OperationListener;

import java.util.HashMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class ScriptPlugin extends AuricPlugin {
    @Override
    public void doOp(PluginData pd, OperationListener ol) throws Exception {
        try {
            DocumentData[] dds = apd.getDocumentDatas();
            // The size parameter defaults to 100 when absent. A non-numeric value throws
            // NumberFormatException, which the outer catch prints and rethrows.
            String ssize = getParam("size");
            int size = 100;
            if (ssize != null) {
                size = Integer.parseInt(ssize);
            }
            for (DocumentData dd : dds) {
                // A fresh manager and engine are made for each document, so globals bound for one
                // document are not seen by the next.
                ScriptEngineManager mgr = new ScriptEngineManager();
                HashMap args = new HashMap();
                RavaRavaDataData rrdd = dd.getRavaData();
                String[][] saa = rrdd.getSearchCriteria();
                // Row 0 holds criteria names and row 1 the matching values, so row 1 must be at
                // least as long as row 0. For example, {{"a","b"},{"1","2"}} gives args a=1 and
                // b=2. A repeated name keeps its last value.
                for (int i = 0; i < saa[0].length; i++) {
                    args.put(saa[0][i], saa[1][i]);
                }
                ScriptEngine jsEngine = mgr.getEngineByName(apd.getActionTrigger().trigArgs);
                if (jsEngine == null) {
                    throw new Exception("scripting engine missing '" + apd.getActionTrigger().trigArgs + "'");
                }
                jsEngine.put("dd", dd);
                jsEngine.put("args", args);
                jsEngine.put("session_info", apd.sessionInfo);
                jsEngine.put("sh", sh);
                try {
                    jsEngine.eval(apd.getActionTrigger().trigParams);
                } catch (Exception e) {
                    throw new AuricException(113001, new String[]{apd.getActionTrigger().name, "" + e});
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Exception e) {
            // The exception is printed and then rethrown, so the caller still receives the
            // original failure.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public String getName() {
        return "ScriptPlugin";
    }

    @Override
    public String getDescription() {
        return "ScriptPlugin";
    }
}
