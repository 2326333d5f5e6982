/* Stand-in: server core access to VolDef. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.util.Vector;

public class TableVolDef extends Table
{
	public TableVolDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	public String[] getVolNames(SessionHandle sh)
	{
		Vector<Object[]> rows = query(sh, "SELECT VolName FROM VolDef ORDER BY VolKey");
		String[] ret = new String[rows.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = (String)rows.get(i)[0];
		return ret;
	}

	public int getVolKeyByName(SessionHandle sh, String name)
	{
		return queryInt(sh, -1, "SELECT VolKey FROM VolDef WHERE VolName=?", name);
	}
}
