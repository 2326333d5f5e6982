/* Stand-in: server core access to EventDef. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

public class TableEventDef extends Table
{
	public TableEventDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	public String eventDefGetName(SessionHandle sh, int eventKey)
	{
		return queryString(sh, null, "SELECT EventName FROM EventDef WHERE EventKey=?", eventKey);
	}
}
