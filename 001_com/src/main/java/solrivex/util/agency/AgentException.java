/*
 * Carries the agent it concerns and a direct flag; Agent.live throws it with direct set to false.
 */
package solrivex.util.agency;

import solrivex.util.SolrivexException;

public class AgentException extends SolrivexException {
	
	public Agent agent;
	public boolean direct;
	
	public AgentException(Agent agent, boolean direct) {
		this.agent = agent;
		this.direct = direct;
	}
}
