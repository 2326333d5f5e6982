/* Stand-in: server core access to Document. */
package com.sytaza.app.dms.layers.layer2.tables;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

public class TableDocument extends Table
{
	public TableDocument(LocalLayer2 ll2)
	{
		super(ll2);
	}

	/** the key of the document id and revision, -1 when there is none */
	public int getDocumentKey(SessionHandle sh, String docID, String docRev)
	{
		return queryInt(sh, -1, "SELECT DocKey FROM Document WHERE DocID=? AND DocRev=?", docID, docRev);
	}

	public boolean isLastRev(SessionHandle sh, int docKey)
	{
		return queryInt(sh, 0, "SELECT LastRev FROM Document WHERE DocKey=?", docKey) != 0;
	}
}
