/*
 * Keeps DocumentData and DataObject entries in nested Hashtables, keyed first by document ID and
 * then by revision. getDocDataDB reads the cache first and, on a miss or when asked, loads through
 * the layer 4 document module with the stored session and caches the result. newNullDoc creates
 * placeholder documents under the ID "null" with the first revision number not yet in use.
 */
package com.sytaza.app.dms.odmaserver;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionHandle;

import java.util.Hashtable;
import java.util.NoSuchElementException;

public class Cache {

	/**
	 * Must be set by callers before any database lookup, because it is passed straight to the
	 * document module.
	 */
	public SessionHandle session = null;

	public Hashtable docData = new Hashtable();
	public Hashtable dataObj = new Hashtable();

	public boolean allRevisionsDDInCache = false;
	public boolean allRevisionsDOInCache = false;

	private Application app = null;
	private boolean debug = false;

	public Cache(Application app, boolean debug) {
		this.app = app;
		this.debug = debug;
	}

	public void setDocData(DocumentData dData) {
		// Hashtable rejects null keys, so a null docID or docRev throws NullPointerException.
		Hashtable IDs = (Hashtable)docData.get(dData.docID);
		if (IDs == null) {
			IDs = new Hashtable();
			docData.put(dData.docID, IDs);
		}
		// A second entry for the same ID and revision replaces the first.
		IDs.put(dData.docRev, dData);
	}

	public DocumentData getDocData(Object docID, Object revision) throws Exception, NoSuchElementException {
		Hashtable IDs = (Hashtable)docData.get(docID);

		// The message tells whether the ID or only the revision is missing.
		if (IDs == null) throw new NoSuchElementException("No DocumentData for ID "+docID);

		DocumentData dd = (DocumentData)IDs.get(revision);

		if (dd == null) throw new NoSuchElementException("No DocumentData for revision "+revision);

		return dd;
	}

	public DocumentData getDocDataDB(Object docID, Object revision) throws Exception, NoSuchElementException {
		return getDocDataDB(docID, revision, false);
	}

	public DocumentData getDocDataDB(Object docID, Object revision, boolean fromDB) throws Exception, NoSuchElementException {
		DocumentData dd = null;

		if (!fromDB) {
			// The keys are cast to String, so non-String IDs cause a ClassCastException on this
			// path.
			Hashtable IDs = (Hashtable)docData.get((String)docID);
			if (IDs != null) {
				dd = (DocumentData)IDs.get((String)revision);

				if (dd != null) {
					if (debug) System.out.println("[Cache] DocumentData from cache");
				}
			}
		}

		if (dd == null) {
			LocalLayer5 layer = app.layer;
			// A database result is stored with setDocData, replacing any cached copy, so fromDB
			// also refreshes the cache.
			dd = LocalLayer5.layer4.getDocumentModule().getDocumentData(session, (String)docID, (String)revision, -1);

			if (dd == null) throw new NoSuchElementException("No DocumentData for ID "+docID+" and revision "+revision);

			setDocData(dd);
			if (debug) System.out.println("[Cache] DocumentData from database");
		}

		return dd;
	}


	public DataObject getDataObject(Object docID, Object revision) throws Exception, NoSuchElementException {
		Hashtable IDs = (Hashtable)dataObj.get(docID);

		if (IDs == null) throw new NoSuchElementException("No DataObject for docID "+docID);

		DataObject dao = (DataObject)IDs.get(revision);

		if (dao == null) throw new NoSuchElementException("No DataObject for revision "+revision);

		return dao;
	}

	/**
	 * Any object is accepted, but getDataObject casts to DataObject, so other types fail only when
	 * read back.
	 */
	public void setDataObject(Object dObj, Object docID, Object revision) {
		Hashtable IDs = (Hashtable)dataObj.get(docID);
		if (IDs == null) {
			IDs = new Hashtable();
			dataObj.put(docID, IDs);
		}
		IDs.put(revision, dObj);
	}

	public DocumentData newNullDoc(String filename) throws Exception {
		// Probes revisions "0", "1", … until getDocData throws, e.g. with "0" and "1" cached it
		// creates revision "2"; a null or empty filename leaves workFile null.
		int i = 0;
		try {
			while (true) {
				getDocData("null", ""+i);
				i++;
			}
		}
		catch (NoSuchElementException exp) {
			DocumentData dd = new DocumentData();
			dd.docID = "null";
			dd.docRev = ""+i;
			dd.workFile = (filename == null || filename.equals("")? null : filename);
			setDocData(dd);
			return dd;
		}
	}
}
