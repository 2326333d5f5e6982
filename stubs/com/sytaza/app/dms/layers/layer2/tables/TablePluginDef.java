/* Stand-in: server core access to PluginDef. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.util.Vector;

public class TablePluginDef extends Table
{
	public TablePluginDef(LocalLayer2 ll2)
	{
		super(ll2);
	}

	/** the plugin as a trigger run on the server or on the client; null when unknown */
	public ActionTrigger getActionTrigger(SessionHandle sh, String pluginName, boolean onServer)
	{
		Vector<Object[]> rows = query(sh, "SELECT PluginKey, PluginName, PluginDescr, PluginType, PluginCommand, PluginArgs, PluginParam, EditMetaData, CanCancel, MultipleDocs, NeedFiles, InSendTo FROM PluginDef WHERE PluginName=?", pluginName);
		if (rows.size() == 0) return null;
		Object[] r = rows.get(0);
		return new ActionTrigger(((Number)r[0]).intValue(), (String)r[1], (String)r[2], null,
			bool(r[10]), true,
			bool(r[7]), !onServer,
			onServer, true,
			bool(r[8]), bool(r[9]),
			true, bool(r[11]),
			false, false, (String)r[4], false,
			(String)r[4], null, null, (String)r[5], (String)r[6], (String)r[3]);
	}
}
