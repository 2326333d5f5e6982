/*
 * Registers itself with PluginManager on load. The total wait is sleep_seconds times the number of
 * documents, reported in one-second steps through showSubProcess under the event's progress key. A
 * cancel seen after any step ends the run as an interruption rather than a success.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.Sleeper;

/**
 * Sleeps sleep_seconds seconds (default 10) for each document, showing
 * progress and stopping when canceled.
 */
public class SleepPlugin extends AuricPlugin {

    private boolean debug = DMSConstants.debug;

    static {
        // A registration failure is only printed.
        try {
            PluginManager.register(new SleepPlugin());
        } catch (PluginException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
        if (debug) {
            logi("Starting...");
        }
        setVariables(pd);

        DocumentData[] dds = apd.getDocumentDatas();

        try {
            String sleepSeconds = getParam("sleep_seconds");

            // DMSConstants.getInt is given 10 as the fallback for the sleep_seconds text. For
            // example, 3 seconds over 2 documents gives 6 one-second sleeps.
            int seconds = DMSConstants.getInt(sleepSeconds, 10);

            for (int i = 0; i < dds.length; i++) {

                for (int j = 0; j < seconds; j++) {
                    // Progress restarts at 0 of seconds for each document, so the same range
                    // repeats once per document.
                    showSubProcess("Sleep", j, seconds, apd.getEventData().getProgressKey());
                    try {
                        // A failed sleep is only printed. The step still counts, and the cancel
                        // check below still runs.
                        Sleeper.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cancellation is checked after each one-second step, so it takes effect
                    // within about a second.
                    if (isCanceled()) {
                        throw new Exception("Cancled by user");
                    }
                }
            }

            // A final step of seconds out of seconds marks completion. With no documents, this is
            // the only step shown.
            showSubProcess("Sleep", seconds, seconds, apd.getEventData().getProgressKey());

            ol.operationSucceeded(at.name, null);
        } catch (Exception e) {
            logi("error");
            if (debug) {
                e.printStackTrace();
            }
            // Cancellation and any other exception are both reported as an interruption with the
            // action name.
            ol.operationInterrupted(at.name + " ERROR: " + e.getMessage(), e);
        }
    }

    @Override
    public String getAuthor() {
        return "Example Vendor, vendor@vendor.example";
    }

    @Override
    public String getDescription() {
        return "Sleep";
    }

    @Override
    public String getName() {
        return "Auric Sleep Plugin";
    }
}
