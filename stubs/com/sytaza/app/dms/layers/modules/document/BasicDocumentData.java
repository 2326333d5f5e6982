/* Stand-in: server core (not in the tree): reads a document of the H2 database (tables Document,
   DocFile, TypeDef, ClassDef, FmtDef, StatDef, UserDef, DocRel) into a DocumentData. */
package com.sytaza.app.dms.layers.modules.document;

import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.FileFormatData;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.simple.RavaDate;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

public class BasicDocumentData
{
	public static class Args
	{
		public boolean ignorePermissions;
		public boolean fillFolders;
		public boolean ignoreVirtual;
	}

	private static final ThreadLocal<SessionHandle> transaction = new ThreadLocal<SessionHandle>();

	/**
	 * Sends this thread's statements through the transaction of sh when the handle carries one
	 * (DocumentModule.startTransaction), else through pooled connections; returns the handle used
	 * before, to be given back the same way.
	 */
	public static SessionHandle useTransaction(LocalLayer2 ll2, SessionHandle sh)
	{
		SessionHandle before = transaction.get();
		transaction.set(sh != null && sh.transaction > 0 && ll2.connectionModule.inTransaction(sh) ? sh : null);
		return before;
	}

	/** The handle whose transaction this thread's statements go through, or null. */
	public static SessionHandle transaction()
	{
		return transaction.get();
	}

	/** Runs a query with parameters through the server's connection module; the rows as Object arrays. */
	public static List<Object[]> query(LocalLayer2 ll2, String sql, Object... params) throws SQLException
	{
		return ll2.connectionModule.query(transaction.get(), sql, params);
	}

	/** First column of the first row, or null. */
	public static Object value(LocalLayer2 ll2, String sql, Object... params) throws SQLException
	{
		List<Object[]> rows = query(ll2, sql, params);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	public static int update(LocalLayer2 ll2, String sql, Object... params) throws SQLException
	{
		return ll2.connectionModule.exec(transaction.get(), sql, params);
	}

	public static int intValue(Object o, int def)
	{
		return o == null ? def : ((Number)o).intValue();
	}

	/** Where the archive keeps the files of a document: the first location's path (LocDef), else a directory under java.io.tmpdir. */
	public static File archiveDir(LocalLayer2 ll2, int docKey) throws SQLException
	{
		Object path = value(ll2, "SELECT LocPath FROM LocDef ORDER BY LocKey");
		File base = path != null ? new File("" + path) : ll2.getServerDir("archive");
		return new File(base, "" + docKey);
	}

	public static UserInfo getUser(LocalLayer2 ll2, int userKey) throws SQLException
	{
		List<Object[]> rows = query(ll2, "SELECT LoginName, FullName, Initials FROM UserDef WHERE UserKey=?", userKey);
		if (rows.isEmpty())
			return null;
		UserInfo ui = new UserInfo(userKey);
		ui.userLogin = (String)rows.get(0)[0];
		ui.userFullname = (String)rows.get(0)[1];
		ui.userInitials = (String)rows.get(0)[2];
		return ui;
	}

	public static String[] getTypePath(LocalLayer2 ll2, int typeKey) throws SQLException
	{
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < 50; i++)
		{
			List<Object[]> rows = query(ll2, "SELECT ParentKey, TypeDescr FROM TypeDef WHERE TypeKey=?", typeKey);
			if (rows.isEmpty())
				break;
			v.add(0, (String)rows.get(0)[1]);
			int parent = intValue(rows.get(0)[0], 0);
			if (parent <= 0 || parent == typeKey)
				break;
			typeKey = parent;
		}
		return v.toArray(new String[v.size()]);
	}

	public static ClassData getClassData(LocalLayer2 ll2, int classKey) throws SQLException
	{
		List<Object[]> rows = query(ll2, "SELECT ClassName, Files, Folder, Relation, LockParent, FileSystemFolder FROM ClassDef WHERE ClassKey=?", classKey);
		ClassData cd = new ClassData(classKey);
		if (rows.isEmpty())
			return cd;
		Object[] r = rows.get(0);
		cd.setName((String)r[0]);
		cd.setFile(intValue(r[1], 1) != 0);
		cd.setFolder(intValue(r[2], 0) != 0);
		cd.setRelationClass(intValue(r[3], 0) != 0);
		cd.setLockParent(intValue(r[4], 0) != 0);
		cd.setFileSystemFolder(intValue(r[5], 0) != 0);
		List<Object[]> fmts = query(ll2, "SELECT FmtDef.FmtKey, FmtDescr, Filter FROM ClassFmt, FmtDef WHERE ClassFmt.FmtKey=FmtDef.FmtKey AND ClassKey=? ORDER BY FmtDef.FmtKey", classKey);
		FileFormatData[] ffd = new FileFormatData[fmts.size()];
		for (int i = 0; i < ffd.length; i++)
		{
			ffd[i] = new FileFormatData(intValue(fmts.get(i)[0], 0));
			ffd[i].setDescription((String)fmts.get(i)[1]);
			ffd[i].setFilter((String)fmts.get(i)[2]);
		}
		cd.setFileFormatDatas(ffd);
		return cd;
	}

	private static RavaDate date(Object o)
	{
		return o == null ? null : new RavaDate(new java.util.Date(((Timestamp)o).getTime()));
	}

	/** The document with this key as the client gets it, or null when there is none. */
	public static DocumentData getBasicDocumentData(SessionHandle sh, LocalLayer2 ll2, int docKey, Args args) throws SQLException
	{
		List<Object[]> rows = query(ll2, "SELECT DocID, DocRev, DocDescr, TypeKey, ClassKey, DocStat, LastRev, AuthorKey, RevByKey, CheckOutByKey, CreDate, ChgDate, RevDesc, OrigFile, Origin, Reference, OrigID, OrigRev, PrevRev, StatLatestRel, ThumbnailKey FROM Document WHERE DocKey=?", docKey);
		if (rows.isEmpty())
			return null;
		Object[] r = rows.get(0);
		DocumentData dd = new DocumentData(docKey);
		dd.docID = (String)r[0];
		dd.docRev = (String)r[1];
		dd.description = (String)r[2];
		dd.typeKey = intValue(r[3], 0);
		dd.typeName = getTypePath(ll2, dd.typeKey);
		dd.classData = getClassData(ll2, intValue(r[4], 0));
		dd.statusLevel = intValue(r[5], 0);
		List<Object[]> st = query(ll2, "SELECT StatName, StatDescr FROM StatDef WHERE TypeKey=? AND StatLevel=?", dd.typeKey, dd.statusLevel);
		if (!st.isEmpty())
		{
			dd.statusName = (String)st.get(0)[0];
			dd.statusDescr = (String)st.get(0)[1];
		}
		dd.revLatest = Boolean.valueOf(intValue(r[6], 1) != 0);
		dd.author = getUser(ll2, intValue(r[7], -1));
		dd.revBy = getUser(ll2, intValue(r[8], -1));
		dd.lockBy = r[9] == null ? null : getUser(ll2, intValue(r[9], -1));
		dd.createdDate = date(r[10]);
		dd.changedDate = date(r[11]);
		dd.revDesc = (String)r[12];
		dd.origFile = (String)r[13];
		dd.origin = (String)r[14];
		dd.reference = (String)r[15];
		dd.origID = (String)r[16];
		dd.origRev = (String)r[17];
		dd.prevRev = (String)r[18];
		dd.released = Boolean.valueOf(intValue(r[19], 0) != 0);
		dd.thumbnailKey = intValue(r[20], -1);
		List<Object[]> files = query(ll2, "SELECT DocFile.FmtKey, FileName, FileSize, MD5, FmtDescr FROM DocFile LEFT JOIN FmtDef ON DocFile.FmtKey=FmtDef.FmtKey WHERE DocKey=?", docKey);
		if (!files.isEmpty())
		{
			dd.files = new RavaFileGroup();
			for (Object[] f : files)
			{
				RavaFileGroup.SingleFile sf = dd.files.addByName((String)f[1]);
				sf.setFmtKey(intValue(f[0], 0));
				sf.setSize(f[2] == null ? 0 : ((Number)f[2]).longValue());
				sf.setMD5((String)f[3]);
				sf.setFmtDescr((String)f[4]);
				sf.setLocPath(new File(archiveDir(ll2, docKey), (String)f[1]).getPath());
			}
			dd.fmtKey = dd.files.getPrimaryFmtKey();
			dd.fmtDescr = dd.files.getPrimaryFmtDescr();
			// checked out by the session's user: the work file is where the check out put it (the user's work folder)
			try
			{
				if (sh != null && dd.lockBy != null && dd.lockBy.userKey == ll2.remoteSessionModule.getUserKey(sh) && dd.files.getPrimaryClientFile() != null)
				{
					// the one the check out recorded (DocLock), else the work folder's file of that name
					dd.workFile = (String)value(ll2, "SELECT MAX(Jobfile) FROM DocLock WHERE DocKey=? AND UserKey=?", docKey, dd.lockBy.userKey);
					if (dd.workFile == null)
						dd.workFile = new File(ll2.remotePropertyModule.getWorkDir(sh), dd.files.getPrimaryClientFile().getServerName()).getPath();
				}
			}
			catch (java.rmi.RemoteException e)
			{
				// no valid session: no work file
			}
		}
		dd.setFileLocation(RavaFileGroup.ARCHIVE);
		ll2.tableCustom.fillDatas(sh, dd, true, 1, null, false);
		List<Object[]> fb = query(ll2, "SELECT FBKey, FBUserKey, FBDate, FBText FROM DocFeedBack WHERE DocKey=? ORDER BY FBKey", docKey);
		if (!fb.isEmpty())
		{
			dd.feedbackKeys = new int[fb.size()];
			dd.feedbackUsers = new UserInfo[fb.size()];
			dd.feedbackDates = new RavaDate[fb.size()];
			dd.feedbackTexts = new String[fb.size()];
			for (int i = 0; i < dd.feedbackKeys.length; i++)
			{
				dd.feedbackKeys[i] = intValue(fb.get(i)[0], 0);
				dd.feedbackUsers[i] = getUser(ll2, intValue(fb.get(i)[1], -1));
				dd.feedbackDates[i] = date(fb.get(i)[2]);
				dd.feedbackTexts[i] = (String)fb.get(i)[3];
			}
		}
		return dd;
	}

	/** Stores a feedback text of the user on the document; returns its key. */
	public static int addFeedback(LocalLayer2 ll2, int docKey, int userKey, String text) throws SQLException
	{
		int key = intValue(value(ll2, "SELECT COALESCE(MAX(FBKey),0)+1 FROM DocFeedBack"), 1);
		update(ll2, "INSERT INTO DocFeedBack (DocKey, FBUserKey, FBText, FBKey, FBDate) VALUES (?,?,?,?,?)", docKey, userKey, text, key, new Timestamp(System.currentTimeMillis()));
		return key;
	}

	/** Fills the documents' children and parents (DocRel) as ids. */
	public static void fillLinks(LocalLayer2 ll2, SessionHandle sh, DocumentData dd, Object cols, boolean children, boolean parents) throws SQLException
	{
		if (children)
			dd.childsId = ids(ll2, "SELECT Document.DocID FROM DocRel, Document WHERE DocRel.DocKeyTo=Document.DocKey AND DocRel.DocKeyFrom=?", dd.docKey);
		if (parents)
			dd.belongToFoldersId = ids(ll2, "SELECT Document.DocID FROM DocRel, Document WHERE DocRel.DocKeyFrom=Document.DocKey AND DocRel.DocKeyTo=?", dd.docKey);
		dd.hasChildren = Boolean.valueOf(dd.childsId != null && dd.childsId.length > 0);
		dd.hasParents = Boolean.valueOf(dd.belongToFoldersId != null && dd.belongToFoldersId.length > 0);
		dd.linksFilled = true;
	}

	public static void fillLinksList(LocalLayer2 ll2, SessionHandle sh, DocumentData[] dda, Object cols) throws SQLException
	{
		for (int i = 0; dda != null && i < dda.length; i++)
			fillLinks(ll2, sh, dda[i], cols, true, true);
	}

	private static String[] ids(LocalLayer2 ll2, String sql, int key) throws SQLException
	{
		List<Object[]> rows = query(ll2, sql, key);
		String[] ret = new String[rows.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = (String)rows.get(i)[0];
		return ret;
	}
}
