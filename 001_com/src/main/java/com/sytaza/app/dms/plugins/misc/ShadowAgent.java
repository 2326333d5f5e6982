/*
 * Waits delay seconds (default 10), then, for each document, launches the named agent's
 * "search,approve" operation. The agent receives a criteria record that maps the dockey_map field
 * name (default LinkFrom) to the document's docKey, and the size of the returned record is logged.
 * agent_name is required.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.auric.structure_agent.AgencyModule;
import com.sytaza.app.auric.structure_agent.AgentModule;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricServerPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.Sleeper;

public class ShadowAgent extends AuricServerPlugin {

    @Override
    public void doOp(PluginData pd, OperationListener ol) throws Exception {
        DocumentData[] dda = apd.getDocumentDatas();

        String agentName = requireParam("agent_name");
        String docKeyMap = getParam("dockey_map", "LinkFrom");
        int delaySec = getIntParam("delay", 10);

        // The delay is in seconds and is applied once before any document. For example, the
        // default 10 sleeps 10000 ms.
        Sleeper.sleep(delaySec * 1000);

        for (DocumentData dd : dda) {
            // The agent is looked up again for each document rather than once for the whole run.
            AgentModule am = AgencyModule.agency.getAgentModule(agentName);
            RavaRavaDataData criteria = new RavaRavaDataData("criteria");
            criteria.add(new RavaIntegerData(docKeyMap, dd.docKey));

            RavaRavaDataData rrdd = am.launch("search,approve", criteria);
            log("Approved " + rrdd.size());
        }
    }

    /**
     * Prints only when the inherited debug flag is set.
     */
    public void log(String s) {
        if (debug) {
            System.out.println("ShadowAgentLauncher --  " + s);
        }
    }

    @Override
    public String getName() {
        return "ShadowAgent";
    }

    @Override
    public String getDescription() {
        return "ShadowAgent";
    }

}
