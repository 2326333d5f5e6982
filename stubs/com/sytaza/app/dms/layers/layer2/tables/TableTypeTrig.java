/* Stand-in: server core access to TypeTrig. State 0 = before, 1 = unfinished, 2 = after; in an
 * after list the entries past SeqOrder 1000000 (the delayed separator) are delayed. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.util.Vector;

public class TableTypeTrig extends Table
{
	public static final int AFTER = 0;
	public static final int DELAYED = 1;
	private static final int DELAYED_ORDER = 1000000;

	public TableTypeTrig(LocalLayer2 ll2)
	{
		super(ll2);
	}

	/** the plugins of the trigger sequences set for the type, status and event */
	public ActionTrigger[] getActionTriggers(SessionHandle sh, int typeKey, int statusLevel, int event, boolean pre, boolean unfinished, int mode)
	{
		int state = pre ? 0 : (unfinished ? 1 : 2);
		String order = state != 2 ? "" : (mode == DELAYED ? " AND t.SeqOrder>" + DELAYED_ORDER : " AND t.SeqOrder<" + DELAYED_ORDER);
		Vector<Object[]> rows = query(sh, "SELECT p.PluginName, s.ServerTrigger FROM TypeTrig t JOIN TrigSeqPlugin s ON s.SeqKey=t.SeqKey JOIN PluginDef p ON p.PluginKey=s.PluginKey"
			+ " WHERE t.TypeKey=? AND t.StatusLevel=? AND t.EventKey=? AND t.State=?" + order + " ORDER BY t.SeqOrder, s.TriggerOrder", typeKey, statusLevel, event, state);
		Vector v = new Vector();
		for (Object[] r : rows)
		{
			ActionTrigger at = ll2.tablePluginDef.getActionTrigger(sh, (String)r[0], bool(r[1]));
			if (at != null)
			{
				// where it runs and where its files go, as TriggerStack sets them for an event's plugin
				at.updateParameters(bool(r[1]) ? 2 : 1);
				at.event = event;
				at.preTrigger = pre;
				v.add(at);
			}
		}
		return (ActionTrigger[])v.toArray(new ActionTrigger[v.size()]);
	}
}
