/* Stand-in: server core (not in the tree): opens the server streams a file trigger moves the
   documents' files through (client or server <-> archive). */
package com.sytaza.app.dms.layers.modules.document;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.remote.RemoteStreamModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.File;
import java.sql.SQLException;
import java.util.Vector;

public class Operation
{
	/**
	 * Gives every file of the documents a stream: from the client to the server (1 to 2) an upload
	 * stream into the server's temp folder, towards the archive (to == 3) an upload stream
	 * into the document's archive directory, out of the archive (from == 3) a download stream of the
	 * archived file. Locations -1 (file triggers ignored) open nothing.
	 */
	public static void applyStream(LocalLayer2 ll2, SessionHandle sh, int from, int to, int event, DocumentData[] dda, OperationArguments opArgs, String filter) throws AuricException
	{
		try
		{
			apply(ll2, from, to, dda, from == RavaFileGroup.CLIENT && to == RavaFileGroup.SERVER ? ll2.getLayer4().getPropertyModule().getTmpDir(sh) : null);
		}
		catch (SQLException | java.rmi.RemoteException e)
		{
			throw new AuricException(43000, e);
		}
	}

	private static void apply(LocalLayer2 ll2, int from, int to, DocumentData[] dda, String serverTmp) throws SQLException
	{
		for (int i = 0; dda != null && i < dda.length; i++)
		{
			DocumentData dd = dda[i];
			if (dd.files == null || dd.classData == null || !dd.classData.getFile())
				continue;
			Vector v = new Vector();
			dd.files.getFiles(v);
			for (int j = 0; j < v.size(); j++)
			{
				RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(j);
				if (serverTmp != null)
				{
					// client to server: an upload stream into the server's temp folder, where server triggers read the files
					File f = new File(serverTmp, sf.getServerName());
					sf.setOS(RemoteStreamModule.open(f, true, null));
				}
				else if (to == RavaFileGroup.ARCHIVE && from != RavaFileGroup.ARCHIVE && from > 0)
				{
					File f = new File(BasicDocumentData.archiveDir(ll2, dd.docKey), sf.getServerName());
					sf.setOS(RemoteStreamModule.open(f, true, null));
					sf.setLocPath(f.getPath());
				}
				else if (from == RavaFileGroup.ARCHIVE && to > 0 && to != RavaFileGroup.ARCHIVE)
				{
					File f = sf.getLocPath() != null ? new File(sf.getLocPath()) : new File(BasicDocumentData.archiveDir(ll2, dd.docKey), sf.getServerName());
					sf.setIS(RemoteStreamModule.open(f, false, null));
					sf.setSize(f.length());
					sf.setName(sf.getServerName());
				}
			}
		}
	}
}
