/* Stand-in: server core access to the custom values of documents (DocCustomString/Integer). */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

public class TableCustom extends Table
{
	private static long fills = 0, fillTime = 0;

	public TableCustom(LocalLayer2 ll2)
	{
		super(ll2);
	}

	/** how many fills ran and how long they took */
	public static String dumpVirtualTimes()
	{
		return "fills: " + fills + ", ms: " + fillTime;
	}

	/** adds the document's stored custom values to dd */
	public void fillDatas(SessionHandle sh, DocumentData dd, boolean all, int level, Object fields, boolean virtual)
	{
		long t = System.currentTimeMillis();
		for (Object[] r : query(sh, "SELECT d.TBName, d.DataLabel, c.StringValue FROM DocCustomString c JOIN DataDef d ON d.DataKey=c.CustomKey WHERE c.DocKey=?", dd.docKey))
		{
			dd.addCustom((String)r[0], (String)r[1], r[2]);
		}
		for (Object[] r : query(sh, "SELECT d.TBName, d.DataLabel, c.IntegerValue FROM DocCustomInteger c JOIN DataDef d ON d.DataKey=c.CustomKey WHERE c.DocKey=?", dd.docKey))
		{
			dd.addCustom((String)r[0], (String)r[1], r[2]);
		}
		synchronized (TableCustom.class)
		{
			fills++;
			fillTime += System.currentTimeMillis() - t;
		}
	}
}
