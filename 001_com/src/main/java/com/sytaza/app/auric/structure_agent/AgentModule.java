package com.sytaza.app.auric.structure_agent;

import com.sytaza.app.dms.JspTools;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaInstructionData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.text.StringList;

/**
 * A named structure agent: its name is the search recipe. launch runs the comma separated jobs
 * (agent types) in turn on the criteria, each job taking the previous result, in the agency's session.
 */
public class AgentModule
{
	private String name;
	private SessionHandle sh;

	public AgentModule(String name, SessionHandle sh)
	{
		this.name = name;
		this.sh = sh;
	}

	public RavaRavaDataData launch(String jobs, RavaRavaDataData criteria) throws Exception
	{
		RRDDAgency agency = new RRDDAgency(JspTools.getLayer4());
		RavaRavaDataData stack = new RavaRavaDataData(name);
		RavaInstructionData rid = new RavaInstructionData("search block " + name);
		rid.setType(RavaInstructionData.SEARCH_BLOCK);
		rid.setRecipe(name);
		for (int i = 0; i < criteria.size(); i++) rid.add(criteria.get(i));
		stack.add(rid);
		String[] sa = StringList.stringToArray(jobs);
		for (int i = 0; i < sa.length; i++)
		{
			stack.setAttribute("agent_type", sa[i].trim());
			stack = agency.execute(sh, stack);
		}
		return stack;
	}
}
