/* Stand-in: server core access to ClntFmtDef (the commands a client uses per format). */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

public class TableClntFmtDef extends Table
{
	public TableClntFmtDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	/** the command key of the client (or its parents) for the format, 0 when none is set */
	private int cmd(SessionHandle sh, String col, int fmtKey, int clntKey)
	{
		for (int depth = 0; clntKey >= 0 && depth < 100; depth++)
		{
			int k = queryInt(sh, -1, "SELECT " + col + " FROM ClntFmtDef WHERE FmtKey=? AND ClntKey=?", fmtKey, clntKey);
			if (k > 0) return k;
			int parent = queryInt(sh, -1, "SELECT ParentKey FROM ClntDef WHERE ClntKey=?", clntKey);
			if (parent == clntKey) break;
			clntKey = parent;
		}
		return 0;
	}

	public int getViewCmdKey(SessionHandle sh, int fmtKey, int clntKey)
	{
		return cmd(sh, "ViewCmdKey", fmtKey, clntKey);
	}

	public int getEditCmdKey(SessionHandle sh, int fmtKey, int clntKey)
	{
		return cmd(sh, "EditCmdKey", fmtKey, clntKey);
	}

	public int getPlotCmdKey(SessionHandle sh, int fmtKey, int clntKey)
	{
		return cmd(sh, "PlotCmdKey", fmtKey, clntKey);
	}
}
