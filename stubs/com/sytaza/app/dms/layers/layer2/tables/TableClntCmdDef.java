/* Stand-in: server core access to ClntCmdDef. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.util.Vector;

public class TableClntCmdDef extends Table
{
	public TableClntCmdDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	/** CmdType, Command, Args, Multi, Prefix of the client's command (or its parents'); null when none */
	public String[] getCmdParts(SessionHandle sh, int clntKey, int cmdKey)
	{
		for (int depth = 0; clntKey >= 0 && depth < 100; depth++)
		{
			Vector<Object[]> rows = query(sh, "SELECT CmdType, Command, Args, Multi, Prefix FROM ClntCmdDef WHERE ClntKey=? AND CmdKey=?", clntKey, cmdKey);
			if (rows.size() > 0)
			{
				Object[] r = rows.get(0);
				String[] ret = new String[r.length];
				for (int i = 0; i < r.length; i++) ret[i] = r[i] != null ? r[i].toString() : null;
				return ret;
			}
			int parent = queryInt(sh, -1, "SELECT ParentKey FROM ClntDef WHERE ClntKey=?", clntKey);
			if (parent == clntKey) break;
			clntKey = parent;
		}
		return null;
	}
}
