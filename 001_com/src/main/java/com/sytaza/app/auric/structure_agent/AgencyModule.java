package com.sytaza.app.auric.structure_agent;

import com.sytaza.app.sessions.SessionHandle;

/**
 * The server's structure agency: hands out the agents by name. An agent launched by a server
 * plugin works in the session of the trigger that runs the plugin in this thread.
 */
public class AgencyModule
{
	public static AgencyModule agency = new AgencyModule();

	private static final ThreadLocal<SessionHandle> session = new ThreadLocal<SessionHandle>();

	public static void setSession(SessionHandle sh)
	{
		session.set(sh);
	}

	public AgentModule getAgentModule(String name)
	{
		return new AgentModule(name, session.get());
	}
}
