/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.sessions.SessionHandle;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.IdDefModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemoteIdDefModule implements IdDefModule
{
	private final LocalLayer2 ll2;

	public RemoteIdDefModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String[] getNextIdSet(SessionHandle sessionHandle, int typeName, String lablePrinter, Boolean getSystem) throws RemoteException
	{
		// one proposal per identifier of the type (TypeID order): the next counter value, formatted,
		// after IDCounter that no document uses and that is not the refused id
		try
		{
			java.util.Vector<Object[]> defs = ll2.connectionModule.query(null, "SELECT IDDef.IDCounter, IDDef.IDMax, IDDef.IDFormat FROM TypeID JOIN IDDef ON IDDef.IDKey=TypeID.IDKey WHERE TypeID.TypeKey=? ORDER BY TypeID.IDOrder", typeName);
			java.util.Vector<String> ret = new java.util.Vector<String>();
			for (Object[] d : defs)
			{
				String fmt = (String)d[2];
				if (fmt == null || fmt.length() == 0)
				{
					ret.add("");
					continue;
				}
				int max = d[1] != null ? ((Number)d[1]).intValue() : Integer.MAX_VALUE;
				for (int n = (d[0] != null ? ((Number)d[0]).intValue() : 0) + 1; n <= max; n++)
				{
					String id = format(fmt, n);
					if (!id.equals(lablePrinter) && ll2.connectionModule.queryInt(null, 0, "SELECT COUNT(*) FROM Document WHERE DocID=?", id) == 0)
					{
						ret.add(id);
						break;
					}
				}
			}
			return ret.toArray(new String[ret.size()]);
		}
		catch (java.sql.SQLException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public boolean containsEmptyId(SessionHandle sessionHandle, int idDefKey) throws RemoteException
	{
		// called with the type key: an identifier without a format is one the user types
		try
		{
			return ll2.connectionModule.queryInt(null, 0, "SELECT COUNT(*) FROM TypeID JOIN IDDef ON IDDef.IDKey=TypeID.IDKey WHERE TypeID.TypeKey=? AND (IDDef.IDFormat IS NULL OR IDDef.IDFormat='')", idDefKey) > 0;
		}
		catch (java.sql.SQLException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/** the format with its run of '#' replaced by n, zero-padded to the run's length (n appended without '#') */
	static String format(String fmt, int n)
	{
		int a = fmt.indexOf('#');
		if (a < 0) return fmt + n;
		int b = a;
		while (b < fmt.length() && fmt.charAt(b) == '#') b++;
		String num = "" + n;
		while (num.length() < b - a) num = "0" + num;
		return fmt.substring(0, a) + num + fmt.substring(b);
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "IdDefModule";
	}

}
