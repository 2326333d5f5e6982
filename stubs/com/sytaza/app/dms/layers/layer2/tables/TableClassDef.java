/* Stand-in: server core access to ClassDef. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

public class TableClassDef extends Table
{
	public TableClassDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	public int getKey(SessionHandle sh, String className)
	{
		return queryInt(sh, -1, "SELECT ClassKey FROM ClassDef WHERE ClassName=?", className);
	}
}
