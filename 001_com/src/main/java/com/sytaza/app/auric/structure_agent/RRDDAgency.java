/*
 * Carries a stack of data through one agent step per execute call, which returns either a new
 * stack or the same one. Callers chain steps by feeding each result into the next call, as
 * AgentModule.launch does. Every conversion is built by params, which copies the shared variable
 * table into fresh ConversionParameters, and is then run by convert through the layer 4 document
 * module. Variables set on an agency apply to all of its later conversions.
 */
package com.sytaza.app.auric.structure_agent;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.JspTools;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaInstructionData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.text.StringList;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs one structure agent step on a stack; the stack's "agent_type" attribute selects it:
 * search (each search_block instruction is searched with its recipe), modify (modify_xsl),
 * xsl (the "xsl" attribute, none passes the stack on), dump (files under base_folder) and
 * approve (the approve event on every found DocKey). The conversions go through layer 4's
 * DocumentModule, with the agency's variables as XSL variables.
 */
public class RRDDAgency
{
	private Layer4 layer4;
	/**
	 * Every conversion reads this table through params. A Hashtable holds no null keys or values,
	 * which is why setVariable checks for null.
	 */
	private Hashtable variables = new Hashtable();

	public RRDDAgency(Layer4 layer4)
	{
		this.layer4 = layer4;
	}

	public void setVariables(Hashtable variables)
	{
		// Merges into the existing table; an entry with the same name replaces the earlier one.
		this.variables.putAll(variables);
	}

	public void setVariable(String name, String value)
	{
		if (name != null && value != null) variables.put(name, value);
	}

	public RavaRavaDataData execute(SessionHandle sh, RavaRavaDataData stack) throws Exception
	{
		// A missing agent_type reads as "" and ends at the exception at the end of this method.
		String type = stack.getAttribute("agent_type", "");
		if (type.equals("search"))
		{
			RavaRavaDataData ret = new RavaRavaDataData(stack.getName());
			ret.setAcceptSameName(true);
			ret.setAttributes(stack.getAttributes());
			// Each SEARCH_BLOCK instruction is searched on its own, with its recipe as the style
			// sheet. Other entries, such as rows from earlier steps, are skipped and do not reach
			// ret.
			for (int i = 0; i < stack.size(); i++)
			{
				RavaData rd = stack.get(i);
				if (!(rd instanceof RavaInstructionData) || ((RavaInstructionData)rd).getType() != RavaInstructionData.SEARCH_BLOCK) continue;
				RavaInstructionData rid = (RavaInstructionData)rd;
				RavaRavaDataData criteria = new RavaRavaDataData("criteria");
				criteria.setAcceptSameName(true);
				for (int j = 0; j < rid.size(); j++) criteria.add(rid.get(j));
				RavaRavaDataData header = new RavaRavaDataData("header");
				header.setAcceptSameName(true);
				String[] cols = StringList.stringToArray(rid.getAttribute("header", ""));
				// Each header column becomes an empty string entry named after it.
				for (int j = 0; cols != null && j < cols.length; j++) header.add(new RavaStringData(cols[j], ""));
				ConversionParameters cp = params(ConversionParameters.RRDD_STRUCTURE, rid.getRecipe());
				cp.setHeaders(header);
				// A baseline key is passed, as the XSL variable baseline_key, only when it is
				// positive.
				if (rid.getBaselineKey() > 0) cp.addVariable("baseline_key", "" + rid.getBaselineKey());
				RavaRavaDataData found = (RavaRavaDataData)convert(sh, criteria, cp);
				// A search with no conversion result adds nothing.
				if (found != null) ret.append(found);
			}
			return ret;
		}
		if (type.equals("modify")) return xsl(sh, stack, stack.getAttribute("modify_xsl"));
		if (type.equals("xsl")) return xsl(sh, stack, stack.getAttribute("xsl"));
		if (type.equals("dump"))
		{
			// Files go to base_folder/<stack name>, and the folder is created if it is missing.
			File dir = new File(stack.getAttribute("base_folder"), stack.getName());
			dir.mkdirs();
			Iterator names = stack.getRavaRavaDataDataNames(false);
			boolean any = false;
			while (names.hasNext())
			{
				RavaRavaDataData row = (RavaRavaDataData)stack.get((String)names.next());
				// Characters other than letters, digits, underscore, dot and hyphen become
				// underscores; for example, a row named "Part 7/A" is written to Part_7_A.xml.
				write(sh, row, new File(dir, row.getName().replaceAll("[^A-Za-z0-9_.-]", "_") + ".xml"));
				any = true;
			}
			// Without child objects, the whole stack goes into one file named after the stack.
			if (!any) write(sh, stack, new File(dir, stack.getName() + ".xml"));
			// Dump returns the stack itself, so a following job sees the same data.
			return stack;
		}
		if (type.equals("approve"))
		{
			RavaRavaDataData ret = new RavaRavaDataData(stack.getName());
			ret.setAcceptSameName(true);
			Iterator names = stack.getRavaRavaDataDataNames(false);
			while (names.hasNext())
			{
				RavaRavaDataData row = (RavaRavaDataData)stack.get((String)names.next());
				// Each row must hold a DocKey entry. The document is read, given the approve event
				// and run through JspTools.doOperation in the agency's session.
				int key = RavaIntegerData.getInt(row.get("DocKey"));
				DocumentData dd = layer4.getDocumentModule().getDocumentData(sh, key, -1);
				// The event is resolved by name on each row, so a server-defined approve event
				// takes precedence over built-in key 6.
				dd.event = DMSConstants.getEvent("approve");
				JspTools.doOperation(layer4, sh, dd);
				ret.add(row);
			}
			return ret;
		}
		throw new Exception("Unknown agent type '" + type + "'");
	}

	private RavaRavaDataData xsl(SessionHandle sh, RavaRavaDataData stack, String xsl) throws Exception
	{
		// A missing or blank sheet passes the stack through unchanged.
		if (xsl == null || xsl.trim().length() == 0) return stack;
		RavaRavaDataData ret = (RavaRavaDataData)convert(sh, stack, params(ConversionParameters.AURIC_DATA, xsl));
		// Copies the input's attributes onto the result, so settings such as base_folder or
		// dump_xsl reach later jobs.
		ret.addAttributes(stack.getAttributes());
		return ret;
	}

	private void write(SessionHandle sh, RavaRavaDataData rrdd, File f) throws Exception
	{
		// Each dumped object uses its own dump_xsl attribute and the XML conversion type.
		new RavaFile(f.getPath()).dumpToFile("" + convert(sh, rrdd, params(ConversionParameters.XML, rrdd.getAttribute("dump_xsl"))));
	}

	private ConversionParameters params(int type, String xsl)
	{
		// Every conversion gets all of the agency's variables, with keys and values as strings.
		ConversionParameters cp = new ConversionParameters(type);
		cp.setStyleSheetName(xsl);
		for (Iterator it = variables.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			cp.addVariable("" + e.getKey(), "" + e.getValue());
		}
		return cp;
	}

	private Object convert(SessionHandle sh, RavaRavaDataData rrdd, ConversionParameters cp) throws Exception
	{
		ConversionDestination cd = layer4.getDocumentModule().convert(sh, ConversionSource.getRavaDataInstance(rrdd), cp);
		// A null destination gives null, which the search step skips.
		return cd == null ? null : cd.getData();
	}
}
