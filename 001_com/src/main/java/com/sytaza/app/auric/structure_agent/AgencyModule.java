package com.sytaza.app.auric.structure_agent;

/**
 * The server's structure agency: hands out the agents by name.
 */
public class AgencyModule
{
	public static AgencyModule agency = new AgencyModule();

	public AgentModule getAgentModule(String name)
	{
		return new AgentModule(name);
	}
}
