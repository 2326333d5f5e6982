/* Stand-in: server core access to TypeDef. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.util.Vector;

public class TableTypeDef extends Table
{
	public TableTypeDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	/** the type descriptions from the root down to the type */
	public String[] getTypePath(SessionHandle sh, int typeKey)
	{
		Vector v = new Vector();
		for (int depth = 0; depth < 100; depth++)
		{
			Vector<Object[]> rows = query(sh, "SELECT ParentKey, TypeDescr FROM TypeDef WHERE TypeKey=?", typeKey);
			if (rows.size() == 0) break;
			v.add(0, rows.get(0)[1]);
			Object parent = rows.get(0)[0];
			if (parent == null || ((Number)parent).intValue() == typeKey) break;
			typeKey = ((Number)parent).intValue();
		}
		return (String[])v.toArray(new String[v.size()]);
	}
}
