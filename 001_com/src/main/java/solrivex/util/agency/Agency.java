package solrivex.util.agency;

import solrivex.util.SolrivexThread;

/**
 * Spousti agenty, kazdeho ve vlastnim vlakne.
 */


public class Agency {

    /**
     * Spusti agenta v novem vlakne; modeBegin vybira beginJob nebo continueJob.
     */
    protected void launchAgent(final Agent agent, final Agent.Args args, final boolean modeBegin) {
		// Each agent gets its own thread. Any exception, including AgentException from a dead
		// agent, is printed and not rethrown.
		new SolrivexThread("Structure agent", false) {
			public void run() {
				try {
                    if (modeBegin) {
                        agent.beginJob(args);
                    }
                    else {
                        agent.continueJob(args);
                    }
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    }

}
