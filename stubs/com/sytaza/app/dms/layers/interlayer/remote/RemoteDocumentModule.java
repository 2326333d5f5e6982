/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.app.auric.structure_agent.AgencyModule;
import com.sytaza.app.dms.DMSVariables;
import com.sytaza.app.converters.ExternalConverter;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DMSException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.DocumentFormats;
import com.sytaza.app.dms.layers.interlayer.DownloadableDocument;
import com.sytaza.app.dms.layers.interlayer.EventDef;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.interlayer.TriggerException;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.TriggerStack;
import com.sytaza.app.dms.layers.interlayer.TriggerStackHandle;
import com.sytaza.app.dms.layers.interlayer.TriggerStackObject;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;
import com.sytaza.util.filesystem.RavaFileGroup;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import com.sytaza.app.auric.special_objects.AuricObjectListener;
import com.sytaza.util.testing.TestCase;
import com.sytaza.util.RavaData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.xml.RRDDXMLParser;
import com.sytaza.util.xml.StyleSheet;
import com.sytaza.app.auric.xml.DocumentXMLGenerator;
import com.sytaza.app.auric.xml.RavaDataXMLGenerator;
import com.sytaza.app.auric.triggers.TriggerControl;

public class RemoteDocumentModule implements DocumentModule
{
	private final LocalLayer2 ll2;

	public RemoteDocumentModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public int getPossibleEvent(SessionHandle sessionHandle, DocumentData data) throws DocumentDataException, TransactionException
	{
		try
		{
			Object key = data == null || data.docKey < 0 ? null : BasicDocumentData.value(ll2, "SELECT DocKey FROM Document WHERE DocKey=?", data.docKey);
			// a list row names its document by DocID and DocRev (none, "*" or "!": the latest revision; one not there: the latest)
			if (key == null && data != null && data.docID != null && !data.docID.equals("*"))
			{
				String rev = "*".equals(data.docRev) || "!".equals(data.docRev) ? null : data.docRev;
				key = docKey(data.docID, rev);
				if (key == null && rev != null)
					key = docKey(data.docID, null);
			}
			if (key == null)
				return 2;
			Object lock = BasicDocumentData.value(ll2, "SELECT CheckOutByKey FROM Document WHERE DocKey=?", key);
			return lock != null && ((Number)lock).intValue() == userKey(sessionHandle) ? 4 : 3;
		}
		catch (SQLException e)
		{
			throw new TransactionException(2);
		}
	}

	public EventDef[] getEvents(SessionHandle sessionHandle, DocumentData data) throws AuricException
	{
		try
		{
			Vector<EventDef> v = new Vector<EventDef>();
			for (int key = 2; key < DMSConstants.EVENT_LABELS.length; key++)
				if (key != DMSConstants.EVENT_TMP_DOCUMENT)
					v.add(getEvent(sessionHandle, key));
			for (Object[] r : BasicDocumentData.query(ll2, "SELECT EventKey FROM EventDef WHERE EventKey>=? ORDER BY EventOrder", DMSConstants.EVENT_LABELS.length))
				v.add(getEvent(sessionHandle, ((Number)r[0]).intValue()));
			return v.toArray(new EventDef[v.size()]);
		}
		catch (SQLException e)
		{
			throw new AuricException(43000, e);
		}
	}

	public EventDef getEvent(SessionHandle sessionHandle, String replace) throws AuricException
	{
		int key = DMSConstants.getEvent(replace);
		try
		{
			if (key < 0)
				key = BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT EventKey FROM EventDef WHERE LOWER(EventName)=LOWER(?)", replace), -1);
		}
		catch (SQLException e)
		{
			throw new AuricException(43000, e);
		}
		return key < 0 ? null : getEvent(sessionHandle, key);
	}

	public EventDef getEvent(SessionHandle sessionHandle, int getDocumentData) throws AuricException
	{
		int key = getDocumentData;
		try
		{
			List<Object[]> rows = BasicDocumentData.query(ll2, "SELECT EventName, EventDescr, EventOrder, Script, InheritedEvent FROM EventDef WHERE EventKey=?", key);
			if (key >= 0 && key < DMSConstants.EVENT_LABELS.length)
				return new EventDef(rows.isEmpty() || rows.get(0)[0] == null ? DMSConstants.EVENT_LABELS[key] : (String)rows.get(0)[0], key, rows.isEmpty() ? key : BasicDocumentData.intValue(rows.get(0)[2], key));
			if (rows.isEmpty())
				return null;
			Object[] r = rows.get(0);
			EventDef ed = new EventDef((String)r[0], (String)r[1], (String)r[4], null, (String)r[4], (String)r[3], key, BasicDocumentData.intValue(r[2], key),
				true, false, false, false, false, false, false, false, false, true, true, null, null, false);
			return ed;
		}
		catch (SQLException e)
		{
			throw new AuricException(43000, e);
		}
	}

	public DocumentData[] doOperation(SessionHandle sessionHandle, DocumentData[] datas, TriggerResult result, OperationArguments arg) throws TriggerException, SessionException, DocumentDataException, AuricException
	{
		int event = arg.event;
		SessionHandle outer = BasicDocumentData.useTransaction(ll2, sessionHandle);
		try
		{
			TriggerStackObject tso;
			TriggerStackHandle tsh;
			if (result == null || result.tsh == null)
			{
				// a check out that ignores lock errors of documents this user holds already: nothing to do
				if (event == 3 && arg.ignoreLockErrors && lockedByUser(sessionHandle, datas))
				{
					DocumentData[] ret = getDocumentData(sessionHandle, keys(datas), 0L, 0);
					for (DocumentData d : ret)
						d.operationSuccessMessage = "Already locked";
					return ret;
				}
				datas = prepare(sessionHandle, datas, event, arg);
				tsh = TriggerStack.getInstance(sessionHandle, ll2, datas, arg.preTrigger, arg.unfinishedTrigger, arg.askFile, event, arg.name, arg);
				tso = continueTrigger(sessionHandle, tsh, datas, arg);
			}
			else
			{
				tsh = result.tsh;
				if (result.exception != null)
				{
					TriggerStack.rollback(sessionHandle, tsh, datas);
					throw result.exception;
				}
				tso = continueTrigger(sessionHandle, tsh, result.docDatas != null ? result.docDatas : datas, arg);
			}
			while (tso != null && !tso.end)
				tso = continueTrigger(sessionHandle, tsh, tso.docDatas, arg);
			DocumentData[] toStore = tso != null && tso.docDatas != null ? tso.docDatas : datas;
			// stored in the session's transaction, else in the operation's own; a failure undoes its own and removes the new documents' archived files
			SessionHandle own = ll2.connectionModule.inTransaction(sessionHandle) ? null : startTransaction(sessionHandle);
			if (own != null)
				BasicDocumentData.useTransaction(ll2, own);
			DocumentData[] done;
			try
			{
				done = finish(sessionHandle, toStore, event, arg);
			}
			catch (Exception e)
			{
				if (own != null)
					rollbackTransaction(own);
				for (int i = 0; (event == 2 || event == 4) && i < toStore.length; i++)
					deleteArchive(toStore[i].docKey);
				throw e;
			}
			if (own != null)
				commitTransaction(own);
			// the operation's receipt goes back with the documents (TriggerLauncher reads dds[0].kuitti)
			for (DocumentData d : done) if (d != null && d.kuitti == null) d.kuitti = arg.kuitti;
			// a row a document in the log the admin's log tool searches
			for (int i = 0; !arg.preTrigger && event < DMSConstants.EVENT_DESCRIPTION.length && i < done.length; i++)
				if (done[i] != null)
					ll2.remoteServerModule.writeLogMessages(sessionHandle, DMSConstants.EVENT_DESCRIPTION[event], "Succeeded", done[i].docKey, done[i].docID, done[i].docRev, done[i].statusName);
			return done;
		}
		catch (TriggerException | DocumentDataException e)
		{
			throw e;
		}
		catch (AuricException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DocumentDataException(43000, new String[] {"" + e}, e);
		}
		finally
		{
			BasicDocumentData.useTransaction(ll2, outer);
		}
	}

	/**
	 * The stack's next step. A server trigger (run at the server, not a file move) runs here, in the
	 * server, as TriggerLauncher runs a trigger on the client; the others go back to the client.
	 */
	private TriggerStackObject continueTrigger(SessionHandle sh, TriggerStackHandle tsh, DocumentData[] datas, OperationArguments arg) throws Exception
	{
		while (true)
		{
			try
			{
				return TriggerStack.continueTrigger(sh, tsh, datas, arg);
			}
			catch (TriggerException te)
			{
				if (te.at == null || te.at.runAtLocation != RavaFileGroup.SERVER || te.at.trigType.equalsIgnoreCase("File") || te.at.trigType.equalsIgnoreCase("None"))
					throw te;
				te.ed.tsh = te.tsh;
				te.at.opArgs = arg;
				arg.tsh = te.tsh;
				arg.stackSemaphoreNamesToWait = null;
				arg.stackSemaphoreNamesToLock = null;
				arg.stackSemaphoreNamesToUnlock = null;
				AgencyModule.setSession(sh); // the structure agents a server plugin launches work in this session
				TriggerResult tr = TriggerControl.getServerInstance(ll2.remotePluginModule, null, ll2.remoteSessionModule.getSessionInformation(sh)).execute(te.at, te.dds, te.ed);
				if (tr.exception != null)
				{
					TriggerStack.rollback(sh, tsh, te.dds);
					throw tr.exception;
				}
				datas = te.dds;
			}
		}
	}

	public int newDocument(SessionHandle sessionHandle2, DocumentData data, TriggerResult result) throws Exception
	{
		throw new UnsupportedOperationException("newDocument");
	}

	public int checkIn(SessionHandle sessionHandle, DocumentData data, TriggerResult result) throws Exception
	{
		throw new UnsupportedOperationException("checkIn");
	}

	/** The query tail of a web search URL: this session and, for a key of 0 or more, that document. */
	public String getURL(SessionHandle sessionHandle, int documentKey) throws AuricException
	{
		try
		{
			return "?session=" + java.net.URLEncoder.encode(sessionHandle.getSerialized(), "UTF-8") + (documentKey >= 0 ? "&Search_DocKey=" + documentKey : "");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new AuricException(43000, e);
		}
	}

	public SearchField[] getCustomFields(SessionHandle sessionHandle, int searchType, String[] defaultValues) throws Exception
	{
		throw new UnsupportedOperationException("getCustomFields");
	}

	/**
	 * Puts the documents into the folder of that ID (its latest revision, a document of a folder
	 * class), or with false takes them out of it: a link event per document with the folder as its
	 * parent row, as the client's folder menu sends it. True for every document done.
	 */
	public boolean[] changeFolder(SessionHandle sessionHandle, String folderInput, int[] documentKeys, boolean asAlias) throws Exception
	{
		// through the session's transaction: a folder made in it (TriggerLauncher's new folder with its documents) is found
		SessionHandle outer = BasicDocumentData.useTransaction(ll2, sessionHandle);
		Object folder;
		try
		{
			folder = BasicDocumentData.value(ll2, "SELECT MAX(d.DocKey) FROM Document d JOIN ClassDef c ON c.ClassKey=d.ClassKey WHERE d.DocID=? AND c.Folder=1 AND d.LastRev=1", folderInput);
		}
		finally
		{
			BasicDocumentData.useTransaction(ll2, outer);
		}
		if (folder == null)
			throw new AuricException(43018, new String[] {folderInput});
		boolean[] ret = new boolean[documentKeys.length];
		for (int i = 0; i < documentKeys.length; i++)
		{
			DocumentData dd = new DocumentData(documentKeys[i]);
			RavaRavaDataData row = new RavaRavaDataData("row 1");
			row.add(new com.sytaza.util.RavaIntegerData("DocKey", ((Number)folder).intValue()));
			RavaRavaDataData rows = new RavaRavaDataData(asAlias ? "Added Parents" : "Removed Parents");
			rows.add(row);
			if (asAlias)
				dd.updatedParents = rows;
			else
				dd.removedParents = rows;
			OperationArguments arg = new OperationArguments();
			arg.event = DMSConstants.EVENT_LINK;
			ret[i] = doOperation(sessionHandle, new DocumentData[] {dd}, null, arg).length == 1;
		}
		return ret;
	}

	public boolean[] changePrivilege(SessionHandle sessionHandle, String privilegesInput, int[] documentKeys, boolean asAlias) throws Exception
	{
		throw new UnsupportedOperationException("changePrivilege");
	}

	public boolean[] changeExpiredPrivilege(SessionHandle sessionHandle, String expiredDate, int[] documentKeys, boolean asAlias) throws Exception
	{
		throw new UnsupportedOperationException("changeExpiredPrivilege");
	}

	/** The origins of new documents whose operation is still running (stored after its triggers), by key. */
	private final java.util.Map<Integer, String> newOrigins = new java.util.concurrent.ConcurrentHashMap<Integer, String>();

	/**
	 * Moves the document to the database of that ID (its Origin, as new documents get the session's database ID); true when it is stored,
	 * or when it is a new document of a running operation (a trigger after new), which is then stored with it.
	 */
	public boolean changeDocDBID(SessionHandle sessionHandle, int docKeys, String controlKeys, TriggerResult param) throws Exception
	{
		SessionHandle outer = BasicDocumentData.useTransaction(ll2, sessionHandle);
		try
		{
			return BasicDocumentData.update(ll2, "UPDATE Document SET Origin=? WHERE DocKey=?", controlKeys, docKeys) == 1 || newOrigins.replace(docKeys, controlKeys) != null;
		}
		finally
		{
			BasicDocumentData.useTransaction(ll2, outer);
		}
	}

	public int newDocument(SessionHandle sessionHandle, DocumentData documentData) throws Exception
	{
		throw new UnsupportedOperationException("newDocument");
	}

	public String[] getDocumentsCommand(SessionHandle sessionHandle, DownloadableDocument[] documents, int param) throws Exception
	{
		throw new UnsupportedOperationException("getDocumentsCommand");
	}

	/**
	 * The client's view in browser: each document's files as addresses on the host's file-server
	 * route, a download stream of the archived file each (/fileserver/download/&lt;stream&gt;/&lt;file name&gt;).
	 */
	public DownloadableDocument[] getDocuments(SessionHandle sessionHandle, int[] valueKey, int getAttachments) throws Exception
	{
		String web = com.sytaza.app.framework.server.Server.getWebURL(ll2.connectionModule.pool);
		if (web == null)
			throw new AuricException(43000, new String[] {"the server has no HTTP_PORT for its file-server route"});
		Vector<DownloadableDocument> v = new Vector<DownloadableDocument>();
		for (int i = 0; valueKey != null && i < valueKey.length; i++)
		{
			if (BasicDocumentData.value(ll2, "SELECT DocKey FROM Document WHERE DocKey=?", valueKey[i]) == null)
				continue;
			List<Object[]> files = BasicDocumentData.query(ll2, "SELECT FmtKey, FileName FROM DocFile WHERE DocKey=? ORDER BY FileName", valueKey[i]);
			DownloadableDocument d = new DownloadableDocument(files.isEmpty() ? -1 : ((Number)files.get(0)[0]).intValue(), valueKey[i], 0, getAttachments);
			d.urls = files.isEmpty() ? null : new String[files.size()];
			for (int j = 0; j < files.size(); j++)
			{
				String name = (String)files.get(j)[1];
				StreamHandle strh = RemoteStreamModule.open(new File(BasicDocumentData.archiveDir(ll2, valueKey[i]), name), false, null);
				d.urls[j] = web + "/fileserver/download/" + new solrivex.util.BaseX(5).encode(strh.serial) + "/" + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
				d.filename = j == 0 ? name : d.filename;
			}
			v.add(d);
		}
		return v.toArray(new DownloadableDocument[v.size()]);
	}

	public String[][] getPlotPrintersAndFolds(SessionHandle sessionHandle) throws Exception
	{
		throw new UnsupportedOperationException("getPlotPrintersAndFolds");
	}

	public boolean plotDocuments(SessionHandle sessionHandle, String[] fnames, String fExts, String allPages, String overwrite, String printerNames, String documentKeys, int dmsExceptionst) throws Exception, AuricException, DMSException
	{
		throw new UnsupportedOperationException("plotDocuments");
	}

	/** Feedback of the documents: 3 adds their texts (the new keys come back), 4 deletes their feedback keys. */
	public Object[] setDocumentData(SessionHandle sessionHandle, DocumentData[] documentData, long allPages) throws Exception
	{
		Vector<Integer> keys = new Vector<Integer>();
		for (DocumentData dd : documentData)
		{
			for (int i = 0; allPages == 3L && dd.feedbackTexts != null && i < dd.feedbackTexts.length; i++)
				keys.add(BasicDocumentData.addFeedback(ll2, dd.docKey, userKey(sessionHandle), dd.feedbackTexts[i]));
			for (int i = 0; allPages == 4L && dd.feedbackKeys != null && i < dd.feedbackKeys.length; i++)
				BasicDocumentData.update(ll2, "DELETE FROM DocFeedBack WHERE DocKey=? AND FBKey=?", dd.docKey, dd.feedbackKeys[i]);
		}
		return new Object[] {keys.toArray(new Integer[keys.size()])};
	}

	public DocumentData[] getDocumentData(SessionHandle sessionHandle, int[] value, long fnames, int valueKeys) throws AuricException
	{
		try
		{
			Vector<DocumentData> v = new Vector<DocumentData>();
			for (int i = 0; value != null && i < value.length; i++)
			{
				DocumentData dd = BasicDocumentData.getBasicDocumentData(sessionHandle, ll2, value[i], new BasicDocumentData.Args());
				if (dd != null)
					v.add(dd);
			}
			return v.toArray(new DocumentData[v.size()]);
		}
		catch (SQLException e)
		{
			throw new AuricException(43000, e);
		}
	}

	public DocumentData getDocumentData(SessionHandle sessionHandle, int FILTER_FNAME, int valueKey) throws Exception
	{
		return BasicDocumentData.getBasicDocumentData(sessionHandle, ll2, FILTER_FNAME, new BasicDocumentData.Args());
	}

	public DocumentData[] getDocumentData(SessionHandle sessionHandle, String getSubDocument) throws Exception
	{
		Vector<DocumentData> v = new Vector<DocumentData>();
		for (Object[] r : BasicDocumentData.query(ll2, "SELECT DocKey FROM Document WHERE DocID=? ORDER BY DocKey", getSubDocument))
			v.add(BasicDocumentData.getBasicDocumentData(sessionHandle, ll2, ((Number)r[0]).intValue(), new BasicDocumentData.Args()));
		return v.toArray(new DocumentData[v.size()]);
	}

	/** the key of the document with the id and revision (none: the latest revision), else null */
	private Object docKey(String docID, String docRev) throws SQLException
	{
		return docRev == null || docRev.length() == 0
			? BasicDocumentData.value(ll2, "SELECT DocKey FROM Document WHERE DocID=? AND LastRev=1", docID)
			: BasicDocumentData.value(ll2, "SELECT DocKey FROM Document WHERE DocID=? AND DocRev=?", docID, docRev);
	}

	public DocumentData getDocumentData(SessionHandle sessionHandle, String value, String typeName, int valueKey) throws Exception
	{
		Object key = docKey(value, typeName);
		return key == null ? null : BasicDocumentData.getBasicDocumentData(sessionHandle, ll2, ((Number)key).intValue(), new BasicDocumentData.Args());
	}

	public boolean exists(SessionHandle sessionHandle, String arg) throws Exception, DMSException, DocumentDataException
	{
		return BasicDocumentData.value(ll2, "SELECT DocKey FROM Document WHERE DocID=?", arg) != null;
	}

	public int getTypeKey(SessionHandle sessionHandle, int dOCKEY) throws Exception
	{
		return BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT TypeKey FROM Document WHERE DocKey=?", dOCKEY), -1);
	}

	public boolean setCustomData(SessionHandle sessionHandle, int valueKeys, String[] values, String[] fieldKeys) throws Exception
	{
		throw new UnsupportedOperationException("setCustomData");
	}

	private static int transactionSeq = 0;

	/**
	 * A transaction handle of the session (its own transaction number): the session's statements
	 * share one connection until commitTransaction or rollbackTransaction.
	 */
	public SessionHandle startTransaction(SessionHandle sessionHandle) throws Exception
	{
		SessionHandle t = sessionHandle.getClone();
		synchronized (RemoteDocumentModule.class)
		{
			t.transaction = ++transactionSeq;
		}
		ll2.connectionModule.startTransaction(t);
		return t;
	}

	public void commitTransaction(SessionHandle sessionHandle) throws RFException, TransactionException
	{
		ll2.connectionModule.commit(sessionHandle);
	}

	public void rollbackTransaction(SessionHandle sessionHandle) throws RFException, TransactionException
	{
		ll2.connectionModule.rollback(sessionHandle);
	}

	public boolean isLocked(SessionHandle sessionHandle, int statusKeys) throws Exception
	{
		return BasicDocumentData.value(ll2, "SELECT CheckOutByKey FROM Document WHERE DocKey=?", statusKeys) != null;
	}

	public StreamHandle getFileFromServerFiltered(SessionHandle sessionHandle, int documentKey, int formatKey, int rev, String temp, String filter) throws AuricException
	{
		throw new UnsupportedOperationException("getFileFromServerFiltered");
	}

	public DocumentFormats getDocumentFormats(SessionHandle sessionHandle, int documentKey, int status) throws AuricException
	{
		throw new UnsupportedOperationException("getDocumentFormats");
	}

	public Object[] getArchiveInformation(SessionHandle sessionHandle, int baseTypeKeys) throws Exception
	{
		throw new UnsupportedOperationException("getArchiveInformation");
	}

	public String[][] getJobFiles(SessionHandle sessionHandle, int jobKeys) throws RFException
	{
		throw new UnsupportedOperationException("getJobFiles");
	}

	public String getJobFile(SessionHandle sessionHandle, int jobKeys) throws RFException
	{
		throw new UnsupportedOperationException("getJobFile");
	}

	public String getSecFormatLocationPath(SessionHandle sessionHandle, int key, int valueKeys, int relation) throws AuricException
	{
		throw new UnsupportedOperationException("getSecFormatLocationPath");
	}

	/**
	 * The conversions the client sends: server XML files (a dot list of file and key pairs), XML
	 * text, data trees, documents by key or id and document arrays, into a data tree (through the
	 * style sheet when one is named), XML text or documents.
	 */
	public ConversionDestination convert(SessionHandle sessionHandle, ConversionSource source, ConversionParameters data) throws AuricException
	{
		try
		{
			int out = data.getOutputType();
			Object in = source.getSource();
			DocumentData[] dda = null;
			RavaData rd = null;
			switch (source.getType())
			{
				case ConversionParameters.XML_FILE:
					RavaRavaDataData files = new RavaRavaDataData("files");
					String[] pairs = DotList.listToArray((String)in);
					for (int i = 0; i + 1 < pairs.length; i += 2)
					{
						RavaRavaDataData f = RRDDXMLParser.parse(configFile(pairs[i]));
						f.setName(pairs[i + 1]);
						files.add(f);
					}
					// one name without a key: that file's own data
					rd = pairs.length == 1 ? RRDDXMLParser.parse(configFile(pairs[0])) : files;
					break;
				case ConversionParameters.XML:
				case ConversionParameters.XML_2:
					rd = RRDDXMLParser.parse("" + in);
					break;
				case ConversionParameters.AURIC_DATA:
				case ConversionParameters.RAVA_DATA_BOOKMARK:
				case ConversionParameters.RRDD_STRUCTURE:
					rd = (RavaData)in;
					break;
				case ConversionParameters.DATA_BASE:
					int key = in instanceof Integer ? ((Integer)in).intValue() : getDocKey(sessionHandle, "" + in);
					if (key < 0 && ("" + in).matches("\\d+"))
						key = Integer.parseInt("" + in);
					DocumentData dd = BasicDocumentData.getBasicDocumentData(sessionHandle, ll2, key, new BasicDocumentData.Args());
					if (dd == null)
						throw new DocumentDataException(43018, new String[] {"" + in});
					dda = new DocumentData[] {dd};
					break;
				case ConversionParameters.DOCUMENT_DATA_ARRAY:
					dda = (DocumentData[])in;
					break;
				default:
					throw new AuricException(43000, new String[] {"conversion from " + source.getType()});
			}
			ConversionDestination cd = new ConversionDestination(out);
			if (out == ConversionParameters.DOCUMENT_DATA_ARRAY && dda != null)
				// with a style sheet the documents go through it, with its variables, and are read back
				cd.setData(data.getStyleSheetName() == null ? dda : com.sytaza.app.auric.xml.DocumentXMLParser.getDocumentDataArray("" + new DocumentXMLGenerator(null, false, ll2.getLayer4(), sessionHandle, dda, "documents").getXML(), style(data), data.useLinkDelta, data.xslVariables));
			else if (out == ConversionParameters.XML || out == ConversionParameters.XML_2)
				cd.setData(dda != null ? new DocumentXMLGenerator(style(data), false, ll2.getLayer4(), sessionHandle, dda, "documents").getXML()
					: new RavaDataXMLGenerator(style(data), false, rd).getXML());
			else if (out == ConversionParameters.FILE_GENERATOR)
				cd.setData(generate(dda != null ? tree(dda) : rd, data));
			else if (out == ConversionParameters.AURIC_DATA || out == ConversionParameters.RAVA_DATA_BOOKMARK)
			{
				if (dda != null)
					rd = tree(dda);
				// a bookmark document (BookmarksMenu.saveBookmark stores its tree as the XML file): that tree's parts with the document's data
				Object bookmark = out == ConversionParameters.RAVA_DATA_BOOKMARK && dda != null && dda.length == 1 && rd instanceof RavaRavaDataData
					? BasicDocumentData.value(ll2, "SELECT MIN(df.FileName) FROM DocFile df, Document d, ClassDef c WHERE df.DocKey=d.DocKey AND d.ClassKey=c.ClassKey AND c.ClassName=? AND d.DocKey=?", "Auric Bookmark", dda[0].docKey) : null;
				if (bookmark != null)
					for (RavaData part : RRDDXMLParser.parse(new File(BasicDocumentData.archiveDir(ll2, dda[0].docKey), "" + bookmark)))
						((RavaRavaDataData)rd).add(part);
				if (data.getStyleSheetName() != null)
					rd = RRDDXMLParser.parse("" + new RavaDataXMLGenerator(style(data), false, rd).getXML());
				cd.setData(rd);
			}
			else if (out == ConversionParameters.DOCUMENT_DATA_ARRAY && rd instanceof RavaRavaDataData)
			{
				// XML from the client import tool and the xml import lists: one document per row
				if (data.getStyleSheetName() != null)
					rd = RRDDXMLParser.parse("" + new RavaDataXMLGenerator(style(data), false, rd).getXML());
				Vector<DocumentData> docs = new Vector<DocumentData>();
				for (RavaData r : (RavaRavaDataData)rd)
					if (r instanceof RavaRavaDataData)
						docs.add(new DocumentData((RavaRavaDataData)r));
				if (docs.isEmpty())
					docs.add(new DocumentData((RavaRavaDataData)rd));
				cd.setData(docs.toArray(new DocumentData[0]));
			}
			else if (out == ConversionParameters.RRDD_STRUCTURE && rd instanceof RavaRavaDataData)
			{
				// the data tree is search criteria (structure agents): the documents found, with the header's columns
				RavaRavaDataData found = new RavaRavaDataData("structure");
				for (RavaRavaDataData row : ll2.remoteSearchModule.search((RavaRavaDataData)rd, data.getHeaders(), -1))
					found.add(row);
				cd.setData(data.getStyleSheetName() == null ? found : RRDDXMLParser.parse("" + new RavaDataXMLGenerator(style(data), false, found).getXML()));
			}
			else
				throw new AuricException(43000, new String[] {"conversion to " + out});
			return cd;
		}
		catch (AuricException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AuricException(43000, e);
		}
	}

	private static RavaData tree(DocumentData[] dda)
	{
		if (dda.length == 1)
			return dda[0].getRavaData();
		RavaRavaDataData docs = new RavaRavaDataData("documents");
		for (int i = 0; i < dda.length; i++)
			docs.add(dda[i].getRavaData());
		return docs;
	}

	/**
	 * Runs the external converter that the ini's "CONVERTER = name,class" line named by the
	 * parameters' script name gives, with their template (or style sheet), into a file in
	 * CONVERTER_TEMP_DIR.
	 */
	private FileHandle generate(RavaData rd, ConversionParameters cp) throws Exception
	{
		DMSVariables.update();
		for (int i = 0; DMSVariables.CONVERTER != null && i < DMSVariables.CONVERTER.length; i++)
		{
			String[] line = DMSVariables.CONVERTER[i];
			if (line.length < 2 || !line[0].trim().equalsIgnoreCase(cp.getScriptName()))
				continue;
			ExternalConverter ec = (ExternalConverter)Class.forName(line[1].trim()).getDeclaredConstructor().newInstance();
			String tmp = ll2.air.CONVERTER_TEMP_DIR == null || ll2.air.CONVERTER_TEMP_DIR.length() == 0
				? System.getProperty("java.io.tmpdir") : ll2.air.CONVERTER_TEMP_DIR;
			File outFile = File.createTempFile("convert_", "." + line[0].trim(), new File(tmp));
			ec.setTempDir(tmp);
			ec.setOutputFilePath(outFile.getPath());
			ec.setStylesheet("", cp.getTemplateName() != null ? cp.getTemplateName() : cp.getStyleSheetName());
			return ec.convert((RavaRavaDataData)rd);
		}
		throw new AuricException(43000, new String[] {"no converter " + cp.getScriptName()});
	}

	private static StyleSheet style(ConversionParameters cp)
	{
		return cp.getStyleSheetName() == null ? null : new StyleSheet(cp.getStyleSheetName(), null);
	}

	/** A file of the server's XML configuration (ini XML_CONFIG_PATH), by its name. */
	private File configFile(String name) throws AuricException
	{
		for (int i = 0; ll2.air.XML_CONFIG_PATH_LIST != null && i < ll2.air.XML_CONFIG_PATH_LIST.size(); i++)
		{
			File f = new File("" + ll2.air.XML_CONFIG_PATH_LIST.elementAt(i), new File(name).getName());
			if (f.isFile())
				return f;
		}
		throw new AuricException(43000, new String[] {"no configuration file " + name});
	}

	/**
	 * The relation classes (ClassRel) between a parent class and a child class (-1 for any), each
	 * with the class pairs it links by name.
	 */
	public LinkType[] getPossibleLinkTypes(SessionHandle sessionHandle, int avoidProcesses, int documentKey) throws AuricException
	{
		try
		{
			Vector<LinkType> v = new Vector<LinkType>();
			for (Object[] r : BasicDocumentData.query(ll2, "SELECT DISTINCT ClassKey FROM ClassRel WHERE (ParentClassKey=? OR ?<0) AND (ChildClassKey=? OR ?<0) ORDER BY ClassKey", avoidProcesses, avoidProcesses, documentKey, documentKey))
			{
				com.sytaza.app.dms.layers.interlayer.ClassData cd = BasicDocumentData.getClassData(ll2, ((Number)r[0]).intValue());
				for (Object[] l : BasicDocumentData.query(ll2, "SELECT p.ClassName, c.ClassName FROM ClassRel LEFT JOIN ClassDef p ON p.ClassKey=ClassRel.ParentClassKey LEFT JOIN ClassDef c ON c.ClassKey=ClassRel.ChildClassKey WHERE ClassRel.ClassKey=?", cd.getKey()))
					cd.addLink((String)l[0], (String)l[1]);
				v.add(new LinkType(cd));
			}
			return v.toArray(new LinkType[v.size()]);
		}
		catch (SQLException e)
		{
			throw new AuricException(43000, e);
		}
	}

	public Integer getTypeKeyForClass(SessionHandle sessionHandle, int displayKey) throws Exception
	{
		Object o = BasicDocumentData.value(ll2, "SELECT TypeKey FROM TypeClass WHERE ClassKey=? ORDER BY TypeKey", displayKey);
		return o == null ? null : Integer.valueOf(((Number)o).intValue());
	}

	/** The thumbnails (table Thumbnail): one row a key ("#key"), its key as "thumbkey" and its image as "content" (none when nothing is stored under it). */
	public RavaRavaDataData getAttachments(SessionHandle sessionHandle, String[] values, String iCount) throws Exception
	{
		RavaRavaDataData ret = new RavaRavaDataData(iCount);
		for (int i = 0; values != null && i < values.length; i++)
		{
			RavaRavaDataData row = new RavaRavaDataData(values[i]);
			if (values[i] != null && values[i].matches("#\\d+"))
			{
				int key = Integer.parseInt(values[i].substring(1));
				row.add(new com.sytaza.util.RavaIntegerData("thumbkey", key));
				Object image = BasicDocumentData.value(ll2, "SELECT ThumbnailData FROM Thumbnail WHERE ThumbnailKey=?", key);
				if (image != null)
					row.add(new com.sytaza.util.RavaBinaryData("content", (byte[])image));
			}
			ret.add(row);
		}
		return ret;
	}

	public int getDocKey(SessionHandle sessionHandle, String typeName) throws Exception
	{
		return BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT DocKey FROM Document WHERE DocID=? AND LastRev=1", typeName), -1);
	}

	public String getMD5(SessionHandle sessionHandle, int fnames, int fileKey) throws RFException
	{
		throw new UnsupportedOperationException("getMD5");
	}

	public String[] getDocRevList(SessionHandle sessionHandle, String path, String filter) throws RFException
	{
		throw new UnsupportedOperationException("getDocRevList");
	}

	public int getNumberOfParentRel(SessionHandle sessionHandle, int document) throws RFException
	{
		try
		{
			return BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT COUNT(*) FROM DocRel WHERE DocKeyTo=?", document), 0);
		}
		catch (SQLException e)
		{
			throw new RFException(43000, new String[] {"" + e}, e);
		}
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "DocumentModule";
	}


	private int userKey(SessionHandle sh)
	{
		try
		{
			return ll2.remoteSessionModule.getUserKey(sh);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	private static final Object keyLock = new Object();

	private static int[] keys(DocumentData[] datas)
	{
		int[] ret = new int[datas.length];
		for (int i = 0; i < ret.length; i++)
			ret[i] = datas[i].docKey;
		return ret;
	}

	/** Whether every document is checked out by the session's user. */
	private boolean lockedByUser(SessionHandle sh, DocumentData[] datas) throws SQLException
	{
		for (DocumentData d : datas)
			if (d == null || BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT CheckOutByKey FROM Document WHERE DocKey=?", d.docKey), -1) != userKey(sh))
				return false;
		return datas.length > 0;
	}

	private int nextDocKey() throws SQLException
	{
		return BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT COALESCE(MAX(DocKey),0)+1 FROM Document"), 1) + reserved++;
	}

	private int reserved = 0;

	/** Next revision after rev: numbers count up, letters run A..Z, AA... */
	static String nextRev(String rev)
	{
		if (rev == null || rev.length() == 0)
			return "A";
		if (rev.matches("\\d+"))
			return "" + (Long.parseLong(rev) + 1);
		char[] c = rev.toCharArray();
		for (int i = c.length - 1; i >= 0; i--)
		{
			if (c[i] != 'Z' && c[i] != 'z' && c[i] != '9')
			{
				c[i]++;
				return new String(c);
			}
			c[i] = c[i] == '9' ? '0' : (c[i] == 'Z' ? 'A' : 'a');
		}
		return (rev.charAt(0) >= 'a' ? "a" : "A") + new String(c);
	}

	/**
	 * Before the triggers: the stored documents for the keys the client names (files of upload
	 * events stay the client's), lock rules, and the keys new documents and revisions get.
	 */
	private DocumentData[] prepare(SessionHandle sh, DocumentData[] datas, int event, OperationArguments arg) throws Exception
	{
		int user = userKey(sh);
		synchronized (keyLock)
		{
			reserved = 0;
			DocumentData[] ret = new DocumentData[datas.length];
			for (int i = 0; i < datas.length; i++)
			{
				DocumentData in = datas[i];
				if (event == 2)
				{
					DocumentData dd = in;
					// a type and class named instead of keyed (server plugins' relation objects): the last name of the type path
					String typeName = dd.typeName != null && dd.typeName.length > 0 ? dd.typeName[dd.typeName.length - 1] : null;
					if (dd.typeKey <= 0 && typeName != null)
						dd.typeKey = BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT TypeKey FROM TypeDef WHERE TypeDescr=?", typeName), -1);
					// a type that is not there is refused
					if ((typeName != null && dd.typeKey < 0) || (dd.typeKey > 0 && BasicDocumentData.value(ll2, "SELECT TypeKey FROM TypeDef WHERE TypeKey=?", dd.typeKey) == null))
						throw new DocumentDataException(43041, new String[] {typeName}, dd);
					// the new-document window's Create (DocNew: New, ODMA, the client import tool; the only new
					// documents sent with doNotReplaceLinks) with no type chosen is refused; other new documents
					// without a type (a list without TypeDescr) get the first type that allows documents
					if (arg.doNotReplaceLinks && dd.typeKey <= 0 && typeName == null)
						throw new DocumentDataException(43041, new String[] {"" + dd.typeKey}, dd);
					if (dd.typeKey <= 0)
						dd.typeKey = BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT TypeKey FROM TypeDef WHERE AllowDocs=1 ORDER BY TypeKey"), 0);
					// a class named by its name: one the type allows (TypeClass), else refused
					if (dd.classData != null && dd.classData.getKey() < 0 && dd.classData.getName() != null)
					{
						String className = dd.classData.getName();
						dd.classData = new com.sytaza.app.dms.layers.interlayer.ClassData(BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT ClassDef.ClassKey FROM ClassDef JOIN TypeClass ON TypeClass.ClassKey=ClassDef.ClassKey WHERE ClassName=? AND TypeClass.TypeKey=?", className, dd.typeKey), -1));
						if (dd.classData.getKey() < 0)
							throw new DocumentDataException(43084, new String[] {className, typeName}, dd);
					}
					if (dd.classData == null)
						dd.classData = BasicDocumentData.getClassData(ll2, BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT ClassKey FROM TypeClass WHERE TypeKey=? ORDER BY ClassOrder", dd.typeKey), 0));
					else
						dd.classData = BasicDocumentData.getClassData(ll2, dd.classData.getKey());
					dd.docKey = nextDocKey();
					if (dd.docID == null || dd.docID.length() == 0 || dd.docID.equals("*"))
						dd.docID = "" + dd.docKey;
					else if (BasicDocumentData.value(ll2, "SELECT DocKey FROM Document WHERE DocID=?", dd.docID) != null)
						throw new DocumentDataException(43027, new String[] {dd.docID}, dd);
					// no revision, or "*" / "!" (the latest, as a template leaves it): the first revision
					if (dd.docRev == null || dd.docRev.length() == 0 || dd.docRev.equals("*") || dd.docRev.equals("!"))
						dd.docRev = nextRev(null);
					// the origin it is stored with (the triggers get it): the given one, else this database
					if (dd.origin == null)
						dd.origin = ll2.getDatabaseID();
					newOrigins.put(dd.docKey, dd.origin);
					// the new document's format: its primary file's (format triggers check it)
					if (dd.fmtKey <= 0 && dd.files != null && dd.files.getPrimaryClientFile() != null)
						dd.fmtKey = fmtKey(dd, "" + dd.files.getPrimaryClientFile());
					if (dd.files != null && dd.getFileLocation() != RavaFileGroup.SERVER)
						dd.setFileLocation(arg.fileFromLocation > 0 ? arg.fileFromLocation : RavaFileGroup.CLIENT);
					ret[i] = dd;
					continue;
				}
				DocumentData dd = in.docKey > 0 ? BasicDocumentData.getBasicDocumentData(sh, ll2, in.docKey, new BasicDocumentData.Args()) : null;
				if (dd == null && in.docID != null)
					dd = getDocumentData(sh, in.docID, in.docRev, -1);
				// a plugin pass (event 16) also takes a listed document not stored yet, as given, and a listed one with the event the server named for it (WebImportFileReader)
				if (event == 16 && (dd == null || in.event > 0))
				{
					ret[i] = in;
					continue;
				}
				if (dd == null)
					throw new DocumentDataException(43018, in);
				int lock = dd.lockBy == null ? -1 : dd.lockBy.userKey;
				boolean lockedByOther = lock >= 0 && lock != user;
				if (lockedByOther && (event == 3 || event == 4 || event == 5 || event == 6 || event == 15 || event == 18 || (event == 13 && !ll2.remoteSessionModule.verifyAdminSession(sh))))
					throw new DocumentDataException(43029, new String[] {dd.docID, dd.lockBy.userLogin}, dd);
				if (event == 3 && lock == user && !arg.ignoreLockErrors)
					throw new DocumentDataException(43024, new String[] {dd.docID}, dd);
				if (event == 4 || event == 5)
				{
					if (lock < 0 && !arg.ignoreLockRequirements)
						throw new DocumentDataException(43023, new String[] {dd.docID}, dd);
					if (in.files != null)
					{
						dd.files = in.files;
						dd.setFileLocation(arg.fileFromLocation > 0 ? arg.fileFromLocation : (in.getFileLocation() == RavaFileGroup.SERVER ? RavaFileGroup.SERVER : RavaFileGroup.CLIENT));
					}
					if (in.description != null)
						dd.description = in.description;
					if (in.revDesc != null)
						dd.revDesc = in.revDesc;
					customs(dd, in);
					if (event == 4)
					{
						dd.oldDocKey = dd.docKey;
						dd.prevRev = dd.docRev;
						dd.docRev = in.docRev != null && !in.docRev.equals(dd.prevRev) ? in.docRev : nextRev(dd.prevRev);
						dd.docKey = nextDocKey();
					}
				}
				// the relation changes the client sends with the document
				dd.updatedChilds = in.updatedChilds;
				dd.removedChilds = in.removedChilds;
				dd.updatedParents = in.updatedParents;
				dd.removedParents = in.removedParents;
				// the feedback card's changes (key 0 a new text, a negative key a deleted one)
				if (event == DMSConstants.EVENT_LINK)
				{
					dd.feedbackKeys = in.feedbackKeys;
					dd.feedbackTexts = in.feedbackTexts;
				}
				// replace data (metareplace): the given data over the stored document, files and lock untouched
				if (event == DMSConstants.EVENT_META_REPLACE && in.description != null)
					dd.description = in.description;
				if (event == DMSConstants.EVENT_META_REPLACE)
					customs(dd, in);
				// promote and demote: the status chosen (its name, dated by the client's status dialog), else the next one up or down
				if (event == 6 || event == 7)
				{
					boolean chosen = in.statusName != null && in.statusDate != null;
					int level = !chosen ? dd.statusLevel + (event == 6 ? 1 : -1)
						: BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT MIN(StatLevel) FROM StatDef WHERE TypeKey=? AND (StatName=? OR StatDescr=? OR ? LIKE CONCAT(StatName, ' - %'))", dd.typeKey, in.statusName, in.statusName, in.statusName), -1);
					Object name = BasicDocumentData.value(ll2, "SELECT StatName FROM StatDef WHERE TypeKey=? AND StatLevel=?", dd.typeKey, level);
					if (name == null)
						throw new DocumentDataException(43013, new String[] {dd.docID, chosen ? in.statusName : "" + level}, dd);
					dd.statusName = (String)name;
				}
				ret[i] = dd;
			}
			return ret;
		}
	}

	/** The given custom values over the stored ones: both kept, the given after the stored, so that they are stored last. */
	private static void customs(DocumentData dd, DocumentData in)
	{
		if (in.customTBNames == null || in.customValues == null)
			return;
		int n = dd.customTBNames == null || dd.customValues == null ? 0 : Math.min(dd.customTBNames.length, dd.customValues.length);
		int m = Math.min(in.customTBNames.length, in.customValues.length);
		String[] names = new String[n + m], labels = new String[n + m];
		Object[] values = new Object[n + m];
		for (int i = 0; i < n + m; i++)
		{
			DocumentData from = i < n ? dd : in;
			int j = i < n ? i : i - n;
			names[i] = from.customTBNames[j];
			values[i] = from.customValues[j];
			labels[i] = from.customLabels != null && j < from.customLabels.length ? from.customLabels[j] : null;
		}
		dd.customTBNames = names;
		dd.customLabels = labels;
		dd.customValues = values;
	}

	/** After the triggers: the event's change of the stored documents. */
	private DocumentData[] finish(SessionHandle sh, DocumentData[] dda, int event, OperationArguments arg) throws Exception
	{
		int user = userKey(sh);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Vector<DocumentData> ret = new Vector<DocumentData>();
		for (DocumentData dd : dda)
		{
			if (arg.preTrigger)
			{
				ret.add(dd);
				continue;
			}
			switch (event)
			{
				case 2:
				case 4:
					if (event == 4)
					{
						BasicDocumentData.update(ll2, "UPDATE Document SET LastRev=0, CheckOutByKey=NULL WHERE DocID=?", dd.docID);
						// the check out record: the new revision's when it stays checked out, else gone
						if (arg.leaveLock)
							BasicDocumentData.update(ll2, "UPDATE DocLock SET DocKey=? WHERE DocKey=?", dd.docKey, dd.oldDocKey);
						BasicDocumentData.update(ll2, "DELETE FROM DocLock WHERE DocKey IN (SELECT DocKey FROM Document WHERE DocID=?)", dd.docID);
					}
					BasicDocumentData.update(ll2, "INSERT INTO Document (DocKey, DocID, DocRev, DocDescr, TypeKey, ClassKey, DocStat, LastRev, StatLatestRel, AuthorKey, RevByKey, CheckOutByKey, CreDate, ChgDate, RevDesc, OrigFile, Origin, Reference, OrigID, OrigRev, PrevRev) VALUES (?,?,?,?,?,?,?,1,0,?,?,?,?,?,?,?,?,?,?,?,?)",
						dd.docKey, dd.docID, dd.docRev, dd.description, dd.typeKey, dd.classData == null ? null : dd.classData.getKey(), event == 2 ? 0 : dd.statusLevel,
						event == 2 || dd.author == null ? user : dd.author.userKey, user, arg.leaveLock ? user : null,
						event == 2 || dd.createdDate == null ? now : new Timestamp(dd.createdDate.getTime()), now, dd.revDesc, dd.origFile, event == 2 && newOrigins.containsKey(dd.docKey) ? newOrigins.remove(dd.docKey) : dd.origin, dd.reference, dd.origID, dd.origRev, dd.prevRev);
					storeFiles(dd);
					// a new revision keeps the children of the one it replaces unless the client prevents it
					if (event == 4 && (dd.removedChilds == null || dd.removedChilds.get("PREVENT_AUTOMATIC_COPYING_OF_CHILDREN") == null))
						BasicDocumentData.update(ll2, "INSERT INTO DocRel (DocKeyFrom, DocKeyRel, DocKeyTo, Pos) SELECT ?, DocKeyRel, DocKeyTo, Pos FROM DocRel WHERE DocKeyFrom=?", dd.docKey, dd.oldDocKey);
					storeLinks(dd, user, now);
					break;
				case 5:
					BasicDocumentData.update(ll2, "UPDATE Document SET DocDescr=?, ChgDate=?, RevByKey=?, CheckOutByKey=? WHERE DocKey=?", dd.description, now, user, arg.leaveLock ? user : null, dd.docKey);
					if (!arg.leaveLock)
						BasicDocumentData.update(ll2, "DELETE FROM DocLock WHERE DocKey=?", dd.docKey);
					storeFiles(dd);
					break;
				case DMSConstants.EVENT_LINK:
					storeLinks(dd, user, now);
					for (int i = 0; dd.feedbackKeys != null && i < dd.feedbackKeys.length; i++)
						if (dd.feedbackKeys[i] == 0 && dd.feedbackTexts != null && i < dd.feedbackTexts.length)
							BasicDocumentData.addFeedback(ll2, dd.docKey, user, dd.feedbackTexts[i]);
						else if (dd.feedbackKeys[i] < 0)
							BasicDocumentData.update(ll2, "DELETE FROM DocFeedBack WHERE DocKey=? AND FBKey=?", dd.docKey, -dd.feedbackKeys[i]);
					break;
				case DMSConstants.EVENT_META_REPLACE:
					BasicDocumentData.update(ll2, "UPDATE Document SET DocDescr=?, ChgDate=?, RevByKey=? WHERE DocKey=?", dd.description, now, user, dd.docKey);
					break;
				case 3:
				case 18:
					BasicDocumentData.update(ll2, "UPDATE Document SET CheckOutByKey=? WHERE DocKey=?", user, dd.docKey);
					// Edit checks out first (TriggerLauncher): the check out's record stays, not the tmp copy Edit opens
					if (event == 18 && BasicDocumentData.value(ll2, "SELECT DocKey FROM DocLock WHERE DocKey=? AND UserKey=?", dd.docKey, user) != null)
						break;
					// the check out record: the work file the primary file was put in (the client's Jobfile)
					BasicDocumentData.update(ll2, "DELETE FROM DocLock WHERE DocKey=?", dd.docKey);
					// a check out to a path the user named (CheckOutTool destination_<path>): that path, as the client names the file (a folder's path without its last separator)
					boolean destination = event == 3 && arg.name != null && (arg.name.indexOf('/') >= 0 || arg.name.indexOf('\\') >= 0);
					BasicDocumentData.update(ll2, "INSERT INTO DocLock (DocKey, UserKey, Jobfile) VALUES (?,?,?)", dd.docKey, user,
						destination ? new File(arg.name).getPath() : dd.files == null || dd.files.getPrimaryClientFile() == null ? null : dd.files.getPrimaryClientFile().getName());
					break;
				case 13:
					BasicDocumentData.update(ll2, "DELETE FROM DocLock WHERE DocKey=?", dd.docKey);
					BasicDocumentData.update(ll2, "UPDATE Document SET CheckOutByKey=NULL WHERE DocKey=?", dd.docKey);
					break;
				case 6:
				case 7:
					// the status prepare chose, by its name
					Object to = BasicDocumentData.value(ll2, "SELECT StatLevel FROM StatDef WHERE TypeKey=? AND StatName=?", dd.typeKey, dd.statusName);
					if (to == null)
						throw new DocumentDataException(43013, new String[] {dd.docID, dd.statusName}, dd);
					int level = ((Number)to).intValue();
					BasicDocumentData.update(ll2, "UPDATE Document SET DocStat=?, ChgDate=?, StatLatestRel=? WHERE DocKey=?", level, now,
						BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT RevRelStat FROM StatDef WHERE TypeKey=? AND StatLevel=?", dd.typeKey, level), 0), dd.docKey);
					break;
				case 15:
					BasicDocumentData.update(ll2, "DELETE FROM DocRel WHERE DocKeyFrom=? OR DocKeyTo=?", dd.docKey, dd.docKey);
					BasicDocumentData.update(ll2, "DELETE FROM DocFile WHERE DocKey=?", dd.docKey);
					BasicDocumentData.update(ll2, "DELETE FROM DocCustomString WHERE DocKey=?", dd.docKey);
					BasicDocumentData.update(ll2, "DELETE FROM DocCustomInteger WHERE DocKey=?", dd.docKey);
					BasicDocumentData.update(ll2, "DELETE FROM DocCustomDecimal WHERE DocKey=?", dd.docKey);
					BasicDocumentData.update(ll2, "DELETE FROM DocCustomDate WHERE DocKey=?", dd.docKey);
					BasicDocumentData.update(ll2, "DELETE FROM Document WHERE DocKey=?", dd.docKey);
					BasicDocumentData.update(ll2, "DELETE FROM DocLock WHERE DocKey=?", dd.docKey);
					BasicDocumentData.update(ll2, "UPDATE Document SET LastRev=1 WHERE DocKey=(SELECT MAX(DocKey) FROM Document WHERE DocID=?)", dd.docID);
					deleteArchive(dd.docKey);
					ret.add(dd);
					continue;
				default:
					ret.add(dd);
					continue;
			}
			// the thumbnail the client or a trigger sent (thumbnailData) under a new key; else the key the document had (a new revision its predecessor's)
			if (dd.thumbnailData != null)
				synchronized (keyLock)
				{
					// keys from 10 up: the result table's tooltip takes a key below 10 for a size (ResultTableComponent.getImgeIcon)
					dd.thumbnailKey = BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT COALESCE(MAX(ThumbnailKey),9)+1 FROM Thumbnail"), 10);
					BasicDocumentData.update(ll2, "INSERT INTO Thumbnail (ThumbnailKey, ThumbnailData) VALUES (?,?)", dd.thumbnailKey, dd.thumbnailData);
				}
			if (dd.thumbnailKey > 0)
				BasicDocumentData.update(ll2, "UPDATE Document SET ThumbnailKey=? WHERE DocKey=?", dd.thumbnailKey, dd.docKey);
			// the custom values as the triggers left them
			ll2.tableCustom.storeDatas(BasicDocumentData.transaction(), dd);
			DocumentData stored = BasicDocumentData.getBasicDocumentData(sh, ll2, dd.docKey, new BasicDocumentData.Args());
			if (stored != null && dd.files != null && DMSConstants.NEED_FILE_DOWNLOAD[event])
			{
				// the files as the file trigger left them: where they were downloaded to
				stored.files = dd.files;
				stored.setFileLocation(dd.getFileLocation());
			}
			// an unlock hands back the work file the lock had (the client deletes it when asked to)
			if (stored != null && event == 13)
				stored.workFile = dd.workFile;
			if (stored != null)
				stored.event = event; // the event it went through (the client labels its result with it)
			ret.add(stored != null ? stored : dd);
		}
		return ret.toArray(new DocumentData[ret.size()]);
	}

	/**
	 * The document's relation changes: removed children and parents (a row without a key: all of
	 * its relation class), then added ones (DocRel, each relation an object of its relation class,
	 * the first class ClassRel allows between the two documents when the row names none).
	 */
	private void storeLinks(DocumentData dd, int user, Timestamp now) throws Exception
	{
		RavaRavaDataData[] sets = {dd.removedChilds, dd.removedParents, dd.updatedChilds, dd.updatedParents};
		for (int s = 0; s < sets.length; s++)
		{
			boolean child = s % 2 == 0;
			java.util.Iterator names = sets[s] == null ? null : sets[s].getRavaRavaDataDataNames(false);
			while (names != null && names.hasNext())
			{
				RavaRavaDataData row = (RavaRavaDataData)sets[s].get((String)names.next());
				if (row == null || "PREVENT_AUTOMATIC_COPYING_OF_CHILDREN".equalsIgnoreCase(row.getName()))
					continue;
				int other = linkValue(row, "DocKey");
				int cls = linkValue(row, "ClassKey");
				if (s < 2)
				{
					if (other > 0)
						BasicDocumentData.update(ll2, "DELETE FROM DocRel WHERE DocKeyFrom=? AND DocKeyTo=?", child ? dd.docKey : other, child ? other : dd.docKey);
					else
						BasicDocumentData.update(ll2, "DELETE FROM DocRel WHERE " + (child ? "DocKeyFrom" : "DocKeyTo") + "=? AND (?<0 OR DocKeyRel IN (SELECT DocKey FROM Document WHERE ClassKey=?))", dd.docKey, cls, cls);
					continue;
				}
				if (other <= 0 || BasicDocumentData.value(ll2, "SELECT DocKey FROM Document WHERE DocKey=?", other) == null)
					throw new DocumentDataException(43018, dd);
				int parent = child ? dd.docKey : other, childKey = child ? other : dd.docKey;
				if (cls <= 0)
					cls = BasicDocumentData.intValue(BasicDocumentData.value(ll2, "SELECT MIN(ClassKey) FROM ClassRel WHERE ParentClassKey=(SELECT ClassKey FROM Document WHERE DocKey=?) AND ChildClassKey=(SELECT ClassKey FROM Document WHERE DocKey=?)", parent, childKey), -1);
				if (cls <= 0)
					throw new DocumentDataException(60102, new String[] {dd.docID}, dd);
				RavaData pos = row.getLinkData("Pos");
				Object relKey = BasicDocumentData.value(ll2, "SELECT DocKeyRel FROM DocRel WHERE DocKeyFrom=? AND DocKeyTo=?", parent, childKey);
				if (relKey != null)
				{
					BasicDocumentData.update(ll2, "UPDATE DocRel SET Pos=? WHERE DocKeyFrom=? AND DocKeyTo=?", pos == null ? null : pos.getSearchValue(), parent, childKey);
					BasicDocumentData.update(ll2, "UPDATE Document SET ClassKey=?, ChgDate=? WHERE DocKey=?", cls, now, relKey);
					storeLinkValues(row, BasicDocumentData.intValue(relKey, -1));
					continue;
				}
				int rel;
				synchronized (keyLock)
				{
					reserved = 0;
					rel = nextDocKey();
					RavaData descr = row.getLinkData("DocDescr");
					int type = linkValue(row, "TypeKey");
					BasicDocumentData.update(ll2, "INSERT INTO Document (DocKey, DocID, DocRev, DocDescr, TypeKey, ClassKey, DocStat, LastRev, StatLatestRel, AuthorKey, RevByKey, CreDate, ChgDate) VALUES (?,?,?,?,?,?,0,1,0,?,?,?,?)",
						rel, "" + rel, "A", descr == null ? null : descr.getSearchValue(), type > 0 ? Integer.valueOf(type) : getTypeKeyForClass(null, cls), cls, user, user, now, now);
				}
				BasicDocumentData.update(ll2, "INSERT INTO DocRel (DocKeyFrom, DocKeyRel, DocKeyTo, Pos) VALUES (?,?,?,?)", parent, rel, childKey, pos == null ? null : pos.getSearchValue());
				storeLinkValues(row, rel);
			}
		}
	}

	/** The row's link values as custom values of the relation object (those DataDef names, by TBName or label). */
	private void storeLinkValues(RavaRavaDataData row, int relKey)
	{
		RavaRavaDataData link = row.getLink();
		DocumentData rel = new DocumentData(relKey);
		rel.customTBNames = new String[link == null ? 0 : link.size()];
		rel.customValues = new Object[rel.customTBNames.length];
		for (int i = 0; i < rel.customTBNames.length; i++)
		{
			rel.customTBNames[i] = link.get(i).getName();
			rel.customValues[i] = link.get(i).getOValue();
		}
		ll2.tableCustom.storeDatas(BasicDocumentData.transaction(), rel);
	}

	/** A number of a relation row: the document's key (its field) or the relation's class (link data); -1 if none. */
	private static int linkValue(RavaRavaDataData row, String name)
	{
		boolean doc = name.equals("DocKey");
		RavaData rd = doc ? row.get(name) : row.getLinkData(name);
		if (rd == null)
			rd = doc ? row.get("SeaCri_" + name) : row.getLinkData("SeaCri_" + name);
		if (rd == null && doc)
			rd = row.getLinkData(name);
		try
		{
			return rd == null || rd.getSearchValue() == null ? -1 : Integer.parseInt(rd.getSearchValue().trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** Removes the document's files from the archive. */
	private void deleteArchive(int docKey) throws SQLException
	{
		File dir = BasicDocumentData.archiveDir(ll2, docKey);
		File[] fa = dir.listFiles();
		for (int i = 0; fa != null && i < fa.length; i++)
			fa[i].delete();
		dir.delete();
	}

	/** Records the uploaded files of the document (DocFile) with the size they reached in the archive. */
	private void storeFiles(DocumentData dd) throws Exception
	{
		if (dd.files == null)
			return;
		BasicDocumentData.update(ll2, "DELETE FROM DocFile WHERE DocKey=?", dd.docKey);
		Vector v = new Vector();
		dd.files.getFiles(v);
		for (int i = 0; i < v.size(); i++)
		{
			RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(i);
			File f = new File(BasicDocumentData.archiveDir(ll2, dd.docKey), sf.getServerName());
			if (!f.exists() && sf.getLocPath() != null && new File(sf.getLocPath()).exists())
			{
				f.getParentFile().mkdirs();
				Files.copy(new File(sf.getLocPath()).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			int fmt = sf.getFmtKey() > 0 ? sf.getFmtKey() : fmtKey(dd, sf.getServerName());
			BasicDocumentData.update(ll2, "INSERT INTO DocFile (DocKey, FmtKey, LocKey, VolKey, FileName, FileSize, MD5) VALUES (?,?,?,?,?,?,?)",
				dd.docKey, fmt, null, null, sf.getServerName(), f.length(), sf.getMD5());
		}
	}

	/** Format of a file: the class's format whose filter matches the name's extension, else the first. */
	private int fmtKey(DocumentData dd, String name) throws SQLException
	{
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		int first = 0;
		for (Object[] r : BasicDocumentData.query(ll2, "SELECT FmtDef.FmtKey, Filter FROM FmtDef LEFT JOIN ClassFmt ON ClassFmt.FmtKey=FmtDef.FmtKey AND ClassFmt.ClassKey=? ORDER BY ClassFmt.ClassKey, FmtDef.FmtKey", dd.classData == null ? -1 : dd.classData.getKey()))
		{
			if (first == 0)
				first = ((Number)r[0]).intValue();
			if (r[1] != null && ("" + r[1]).toLowerCase().contains("." + ext))
				return ((Number)r[0]).intValue();
		}
		return first;
	}

	private final Vector<AuricObjectListener> listeners = new Vector<AuricObjectListener>();

	public void addAuricObjectListener(AuricObjectListener aol)
	{
		listeners.add(aol);
	}

	/** The server's self test: the document tables answer. */
	public void check(RavaRavaDataData ret)
	{
		try
		{
			ret.add(TestCase.get("Documents", TestCase.Mode.OK, "" + BasicDocumentData.value(ll2, "SELECT COUNT(*) FROM Document")));
		}
		catch (Exception e)
		{
			ret.add(TestCase.get("Documents", TestCase.Mode.ERROR, "" + e));
		}
	}
}
