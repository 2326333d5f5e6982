/* Stand-in: server core access to FmtDef. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

public class TableFmtDef extends Table
{
	public TableFmtDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	public String getFmtDescr(SessionHandle sh, int fmtKey)
	{
		return queryString(sh, null, "SELECT FmtDescr FROM FmtDef WHERE FmtKey=?", fmtKey);
	}

	public int getFmtKey(SessionHandle sh, String fmtDescr)
	{
		return queryInt(sh, -1, "SELECT FmtKey FROM FmtDef WHERE FmtDescr=?", fmtDescr);
	}
}
