/* Stand-in: server core access to LocDef. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

public class TableLocDef extends Table
{
	public TableLocDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	/**
	 * With count, the number of free places left in the volume's locations; else the key of the
	 * first location with a free place (-1 when full).
	 */
	public int locDefNext(SessionHandle sh, int volKey, boolean count)
	{
		if (count) return queryInt(sh, 0, "SELECT SUM(MaxCount-CurCount) FROM LocDef WHERE VolKey=? AND MaxCount>CurCount", volKey);
		return queryInt(sh, -1, "SELECT MIN(LocKey) FROM LocDef WHERE VolKey=? AND MaxCount>CurCount", volKey);
	}
}
