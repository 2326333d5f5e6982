/* Stand-in: server core access to the custom values of documents (DocCustomString/Integer/Date/Decimal). */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.sql.SQLException;
import java.util.Vector;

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

	/** adds the document's stored custom values to dd (the tables DMSConstants.getCustomDBTable names) */
	public void fillDatas(SessionHandle sh, DocumentData dd, boolean all, int level, Object fields, boolean virtual)
	{
		long t = System.currentTimeMillis();
		for (String table : TABLES)
		{
			for (Object[] r : query(sh, "SELECT d.TBName, d.DataLabel, c." + column(table) + " FROM " + table + " c JOIN DataDef d ON d.DataKey=c.CustomKey WHERE c.DocKey=?", dd.docKey))
			{
				dd.addCustom((String)r[0], (String)r[1], r[2]);
			}
		}
		synchronized (TableCustom.class)
		{
			fills++;
			fillTime += System.currentTimeMillis() - t;
		}
	}

	private static final String[] TABLES = { "DocCustomString", "DocCustomInteger", "DocCustomDate", "DocCustomDecimal" };

	/** DocCustomString keeps StringValue, DocCustomInteger IntegerValue, ... */
	public static String column(String table)
	{
		return table.substring("DocCustom".length()) + "Value";
	}

	/** stores the document's custom values of the fields DataDef defines (by TBName or label) */
	public void storeDatas(SessionHandle sh, DocumentData dd)
	{
		for (int i = 0; dd.customValues != null && dd.customTBNames != null && i < dd.customTBNames.length && i < dd.customValues.length; i++)
		{
			String label = dd.customLabels != null && i < dd.customLabels.length ? dd.customLabels[i] : null;
			Vector<Object[]> def = query(sh, "SELECT DataKey, DataType FROM DataDef WHERE UPPER(TBName)=UPPER(?) OR UPPER(DataLabel)=UPPER(?) ORDER BY DataKey", dd.customTBNames[i], label == null ? dd.customTBNames[i] : label);
			if (def.isEmpty())
				continue;
			int key = ((Number)def.get(0)[0]).intValue();
			String table = DMSConstants.getCustomDBTable(DMSConstants.getCustomType((String)def.get(0)[1]));
			Object value = dd.customValues[i];
			try
			{
				ll2.connectionModule.exec(sh, "DELETE FROM " + table + " WHERE DocKey=? AND CustomKey=?", dd.docKey, key);
				if (value != null && value.toString().length() > 0)
					ll2.connectionModule.exec(sh, "INSERT INTO " + table + " (DocKey, CustomKey, " + column(table) + ") VALUES (?,?,?)", dd.docKey, key, table.equals("DocCustomString") ? value.toString() : value);
			}
			catch (SQLException e)
			{
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}
}
