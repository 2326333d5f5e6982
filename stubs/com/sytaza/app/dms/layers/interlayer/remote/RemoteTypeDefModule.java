/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.sessions.SessionHandle;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.TypeDefModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;

/**
 * Walks a type path through TypeDef, first among root types, then among children of the last key;
 * a missing name gives -1, a null or empty path 0.
 */
public class RemoteTypeDefModule implements TypeDefModule
{
	private final LocalLayer2 ll2;

	public RemoteTypeDefModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public int getTypeKey(SessionHandle sh, String[] pathelements) throws RemoteException
	{
		try
		{
			int key = 0;
			for (int i = 0; pathelements != null && i < pathelements.length; i++)
			{
				Object o = i == 0
					? BasicDocumentData.value(ll2, "SELECT TypeKey FROM TypeDef WHERE TypeDescr=? AND (ParentKey IS NULL OR ParentKey<=0 OR ParentKey=TypeKey)", pathelements[i])
					: BasicDocumentData.value(ll2, "SELECT TypeKey FROM TypeDef WHERE TypeDescr=? AND ParentKey=?", pathelements[i], key);
				if (o == null)
					return -1;
				key = ((Number)o).intValue();
			}
			return key;
		}
		catch (Exception e)
		{
			throw new RemoteException("getTypeKey", e);
		}
	}

	public String[] getTypePath(SessionHandle sh, int typekey) throws RemoteException
	{
		try
		{
			return BasicDocumentData.getTypePath(ll2, typekey);
		}
		catch (Exception e)
		{
			throw new RemoteException("getTypePath", e);
		}
	}

	public boolean allowDocuments(SessionHandle sh, int typekey) throws RemoteException
	{
		try
		{
			return BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT AllowDocs FROM TypeDef WHERE TypeKey=?", typekey), 0) != 0;
		}
		catch (Exception e)
		{
			throw new RemoteException("allowDocuments", e);
		}
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "TypeDefModule";
	}

}
