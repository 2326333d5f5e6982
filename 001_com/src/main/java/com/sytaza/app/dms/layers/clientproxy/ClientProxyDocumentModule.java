/*
 * Implements the document module on the client side by sending each remote call through the
 * transport of the inherited ClientProxy as a function id plus a packed Object array. The
 * transport hands back either a result or an exception object. The helper a method uses decides
 * which exceptions are rethrown unchanged and which are wrapped, to fit that method's throws
 * clause. The method then casts the result to its return type. Documents returned by doOperation
 * get the stream module from the ClientProxyLayer4 given at construction, and convert carries the
 * session's kuitti to the server and back.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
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

import solrivex.util.SolrivexExceptionWrapper;

public class ClientProxyDocumentModule extends ClientProxy implements DocumentModule {
	
	/**
	 * Set only by the constructor and read only by addStreamModule, which calls getStreamModule on
	 * it once per non-null document.
	 */
	private ClientProxyLayer4 cpl4;
	private boolean debug = DMSConstants.debug;
    
	public ClientProxyDocumentModule(ClientProxyLayer4 cpl4) {
		this.cpl4 = cpl4;
	}
	
	/**
	 * Returns the transport's result unchanged unless it is an Exception, which is thrown as is.
	 * Callers declare throws Exception, so every exception type passes through. A null result is
	 * returned as null.
	 */
	protected Object doFunc(int funcId, Object[] args) throws Exception {
        Object rv = getTransport().execute(funcId, args);
        if(rv == null) {
            return null;
        }
        // Same test as rv instanceof Exception. A Throwable that is not an Exception fails it and
        // is returned like an ordinary result.
        if(Exception.class.isAssignableFrom(rv.getClass())) {
            throw (Exception)rv;
        } else {
            return rv;
        }
    }
	
	/**
	 * Used by commitTransaction and rollbackTransaction. TransactionException is tested before
	 * RFException, and both are rethrown unwrapped. Since AuricException is thrown here under a
	 * clause naming only RFException and TransactionException, it must be a subtype of one of them
	 * or unchecked.
	 */
	protected Object doTransactionFuncRFT(int funcId, Object[] args) throws RFException, TransactionException {
        Object rv = getTransport().execute(funcId, args);
        if(rv == null) {
            return null;
        }
        if(TransactionException.class.isAssignableFrom(rv.getClass())) {
            throw (TransactionException)rv;
        } else if(RFException.class.isAssignableFrom(rv.getClass())) {
            throw (RFException)rv;
        } else if(Exception.class.isAssignableFrom(rv.getClass())) {
            throw new AuricException(21000, (Exception) rv);
        } else if(Throwable.class.isAssignableFrom(rv.getClass())) {
            // "" + rv makes the message from the Throwable's toString, so the wrapped Exception
            // carries only that text, not the original object as its cause.
            throw new AuricException(21000, new Exception("" + rv));
        } else {
            return rv;
        }
    }
	
	// Any other exception or throwable returned by the transport is wrapped into an AuricException
	@Override
	protected Object doAuricFunc(int funcId, Object[] args) throws AuricException {
        // AuricException is tested before the general Exception branch. Without that order an
        // AuricException from the server would be wrapped a second time in a new AuricException
        // with code 21000.
        Object rv = getTransport().execute(funcId, args);
        if(rv == null) {
            return null;
        }
        if(AuricException.class.isAssignableFrom(rv.getClass())) {
            throw (AuricException)rv;
        } else if(Exception.class.isAssignableFrom(rv.getClass())) {
            throw new AuricException(21000, (Exception) rv);
        } else if(Throwable.class.isAssignableFrom(rv.getClass())) {
            throw new AuricException(21000, new Exception("" + rv));
        } else {
            return rv;
        }
    }
	
	
	/**
	 * Rethrows only DocumentDataException and TransactionException. Every other non-null object,
	 * including any other exception, is returned unchanged as the result.
	 */
	protected Object doDTFunc(int funcId, Object[] args) throws DocumentDataException, TransactionException {
        Object rv = getTransport().execute(funcId, args);
        if(rv == null) {
            return null;
        }
        if(DocumentDataException.class.isAssignableFrom(rv.getClass())) {
            throw (DocumentDataException)rv;
        } else if(TransactionException.class.isAssignableFrom(rv.getClass())) {
            throw (TransactionException)rv;
        } else {
            return rv;
        }
    }
	
	/**
	 * Only the four declared types are rethrown unchanged. Since SolrivexExceptionWrapper is thrown
	 * without being declared, it must be unchecked.
	 */
	protected Object doAuricFunc2(int funcId, Object[] args) throws TriggerException, SessionException, DocumentDataException, AuricException {
        Object rv = getTransport().execute(funcId, args);
        if(rv == null) {
            return null;
        }
        // All four declared types are tested before the general Exception test, so none of them
        // ends up inside a SolrivexExceptionWrapper. A Throwable that is not an Exception is
        // returned as a result.
        if(TriggerException.class.isAssignableFrom(rv.getClass())) {
            throw (TriggerException)rv;
        } else if(SessionException.class.isAssignableFrom(rv.getClass())) {
            throw (SessionException)rv;
        } else if(DocumentDataException.class.isAssignableFrom(rv.getClass())) {
            throw (DocumentDataException)rv;
        } else if(AuricException.class.isAssignableFrom(rv.getClass())) {
            throw (AuricException)rv;
        } else if(Exception.class.isAssignableFrom(rv.getClass())) {
            throw new SolrivexExceptionWrapper((Exception) rv);
        } else {
            return rv;
        }
    }
	
	/**
	 * Both the returned array and the documents inside a TriggerException get the stream module
	 * before the caller sees them. The other declared exceptions propagate without that step.
	 */
	@Override
	public DocumentData[] doOperation(SessionHandle sh, 
			DocumentData[] docDatas, TriggerResult tr, 
			OperationArguments opArgs) throws TriggerException,SessionException, DocumentDataException, AuricException {
		try {
			return addStreamModule((DocumentData[])doAuricFunc2(DO_OPERATION, 
					new Object[] {sh, docDatas, tr, opArgs }));
		} catch (TriggerException te) {
			// Documents carried by the exception also get the stream module
			addStreamModule(te.dds);
			// Rethrows the same exception object after its documents were changed in place, so the
			// caller's catch sees the documents with the module set.
			throw te;
		}
	}
	
	/**
	 * Changes the array in place and returns the same array, so it can wrap the remote call
	 * directly. A null array is returned as null and null elements are skipped. For example, [d0,
	 * null, d2] sets the module on d0 and d2 only.
	 */
	private DocumentData[] addStreamModule(DocumentData[] dds) {
		if(dds != null) {
			for(int i = 0; i < dds.length; i++) {
				if(dds[i] != null) {
					dds[i].setStreamModule(cpl4.getStreamModule());
				}
			}
		}
		return dds;
	}
	
	
    @Override
    public int newDocument(SessionHandle sh, DocumentData docData, TriggerResult tr) throws Exception {
    	// The Integer result is unboxed on return. The two-argument overload below uses a
    	// different function id, NEW_DOCUMENT_OLD, so the server can tell the two calls apart.
    	return (Integer)doFunc(NEW_DOCUMENT, new Object[] {sh,docData,tr} );
    }
    
    @Override
    public int checkIn(SessionHandle sh, DocumentData docData, TriggerResult tr) throws Exception {
    	return (Integer)doFunc(CHECK_IN, new Object[] {sh,docData,tr} );
    }
    
    @Override
    public String getURL(SessionHandle sh, int docKey) throws AuricException {
    	// Primitive arguments are boxed because the transport takes an Object array; the same
    	// holds for the other int, long and boolean parameters below.
    	return (String)doAuricFunc(GET_URL, new Object[] {sh,new Integer(docKey)} );
    }

    @Override
    public boolean [] changeFolder(SessionHandle sh, String folderName, int [] docKeys, boolean add) throws Exception {
    	return (boolean [])doFunc(CHANGE_FOLDER, 
        		new Object[] {sh,folderName, docKeys, new Boolean(add)} );
    };

    @Override
    public boolean [] changePrivilege(SessionHandle sh, String privilegeName, int [] docKeys, boolean add) throws Exception {
    	return (boolean [])doFunc(CHANGE_PRIVILEGE,
        		new Object[] {sh,privilegeName, docKeys, new Boolean(add)} );
    };

    @Override
    public boolean [] changeExpiredPrivilege(SessionHandle sh, String privilegeName, int [] docKeys, boolean add) throws Exception {
    	return (boolean [])doFunc(CHANGE_EXPIRED_PRIVILEGE,
        		new Object[] {sh,privilegeName, docKeys, new Boolean(add)} );
    }

    @Override
    public SearchField[] getCustomFields(SessionHandle sh, int docKey, String[] typePath) throws Exception {
    	return (SearchField[])doFunc(GET_CUSTOM_FIELDS,
        		new Object[] {sh, new Integer(docKey), typePath} );
    };

    @Override
    public Object [] getArchiveInformation(SessionHandle sessionHandle, int docKey) throws Exception {
    	return (Object[])doFunc(GET_ARCHIVE_INFORMATION, 
        		new Object[] {sessionHandle,new Integer(docKey)} );
    };

    @Override
    public boolean changeDocDBID(SessionHandle sh, int docKey, String newDocDBID, TriggerResult tr) throws Exception {
    	return ((Boolean)doFunc(CHANGE_DOC_DBID, 
        		new Object[] {sh, new Integer(docKey), newDocDBID, tr})).booleanValue();
    };
    
    @Override
    public int newDocument(SessionHandle sh, DocumentData dd) throws Exception {
    	return ((Integer)doFunc(NEW_DOCUMENT_OLD,
        		new Object[] {sh, dd})).intValue();
    }
    
    @Override
    public String[] getDocumentsCommand(SessionHandle sh, DownloadableDocument[] ddocs, int operation) throws Exception {
    	return (String[])doFunc(GET_DOCUMENTS_COMMAND,
        		new Object[] {sh, ddocs, new Integer(operation)} );
    }
    
    @Override
    public DownloadableDocument[] getDocuments(SessionHandle sh, int[] docKeys, int format) throws Exception {
		return (DownloadableDocument[])doFunc(GET_DOCUMENTS,
        		new Object[] {sh,docKeys,new Integer(format)} );      
    }

    @Override
    public String[][] getPlotPrintersAndFolds(SessionHandle sh) throws Exception {
    	return (String[][])doFunc(GET_PLOT_PRINTERS_AND_FOLDS,
                new Object[] {sh} );
    };

    @Override
    public boolean plotDocuments(SessionHandle sh, String [] docIds, String printer, 
			String fold, String copies, String paper, String startpage, int shutdowntime) throws Exception {
    	return ((Boolean)doFunc(PLOT_DOCUMENTS, 
    			new Object[] {sh, docIds, printer, fold, copies, paper, startpage, new Integer(shutdowntime)})).booleanValue();
    };

    @Override
    public Object [] setDocumentData(SessionHandle sh, DocumentData[] docDatas, long dataScope) 
    throws Exception {
    	// dataScope is sent as a Long, so the server receives it as a Long.
    	return (Object [])doFunc(SET_DOCUMENT_DATA, new Object[] {sh, docDatas, new Long(dataScope)} );
    };

    @Override
    public DocumentData[] getDocumentData(SessionHandle sh, int[] docKeys, long dataScope, int format) 
    throws AuricException {
    	// The multi-key overload goes through doAuricFunc, so its failures arrive as
    	// AuricException. The single-key and by-id overloads below use doFunc and pass exceptions
    	// through unwrapped.
    	return (DocumentData[])doAuricFunc(GET_DOCUMENT_DATA_MULTI,
                new Object[] {sh, docKeys, new Long(dataScope), new Integer(format)} );
    }

    @Override
    public DocumentData getDocumentData(SessionHandle sh, int docKey, int format) throws Exception {
    	return (DocumentData)doFunc(GET_DOCUMENT_DATA,
                new Object[] {sh, new Integer(docKey), new Integer(format)} );
	}

    @Override
    public DocumentData[] getDocumentData(SessionHandle sh, String docId) throws Exception {
    	return (DocumentData[])doFunc(GET_DOCUMENT_DATA_BY_ID_MULTI,
                new Object[] {sh, docId} );
	}

    @Override
    public DocumentData getDocumentData(SessionHandle sh, String docId, String revision, int format) throws Exception {
    	return (DocumentData)doFunc(GET_DOCUMENT_DATA_BY_ID,
                new Object[] {sh, docId, revision, new Integer(format)} );
	}

    @Override
    public boolean exists(SessionHandle sh, String docId) throws Exception {
    	return ((Boolean)doFunc(EXISTS,
                new Object[] {sh,docId} )).booleanValue();
	}

    @Override
    public int getTypeKey(SessionHandle sh, int docKey) throws Exception {
    	return ((Integer)doFunc(GET_TYPE_KEY,
                new Object[] {sh,new Integer(docKey)} )).intValue();
	}

    @Override
    public boolean setCustomData(SessionHandle sh, int docKey, String[] labels, String[] values) throws Exception {
    	return ((Boolean)doFunc(SET_CUSTOM_DATA,
                new Object[] {sh,new Integer(docKey), labels, values} )).booleanValue();
	}

    @Override
    public SessionHandle startTransaction(SessionHandle sh) throws Exception {
    	return (SessionHandle)doFunc(START_TRANSACTION,
                new Object[] {sh} );	
	}
    
    @Override
    public void commitTransaction(SessionHandle sh) throws RFException,TransactionException {
    	// The result is discarded; only an exception from the server changes what the caller sees.
    	doTransactionFuncRFT(COMMIT_TRANSACTION,
                new Object[] {sh} );
	}
    
    @Override
    public void rollbackTransaction(SessionHandle sh) throws RFException,TransactionException {
    	doTransactionFuncRFT(ROLLBACK_TRANSACTION,
                new Object[] {sh} );
	}
    
    @Override
    public boolean isLocked(SessionHandle sh, int docKey) throws Exception {
    	return ((Boolean)doFunc(IS_LOCKED,
                new Object[] {sh,new Integer(docKey)} )).booleanValue();
	}

    @Override
    public StreamHandle getFileFromServerFiltered(SessionHandle sh, int docKey, int pageNumber, int formatMask, String scriptPurpose, String fileName) 
	throws AuricException {
    	return (StreamHandle)doAuricFunc(GET_FILE_FROM_SERVER_FILTERED,
                new Object[] {sh, new Integer(docKey), new Integer(pageNumber), 
    			new Integer(formatMask), scriptPurpose, fileName} );
    }

    @Override
    public DocumentFormats getDocumentFormats(SessionHandle sh, int docKey, int onLayout) 
    throws AuricException {
    	return (DocumentFormats)doAuricFunc(GET_DOCUMENT_FORMATS,
                new Object[] {sh, new Integer(docKey), new Integer(onLayout)} );
	}

    @Override
    public String getInfo() {
		// Answered locally without a transport call.
		return "";
	}

    @Override
    public String getSecFormatLocationPath(SessionHandle sh, int docKey, int onLayOut, int format) 
    throws AuricException {
    	return (String)doAuricFunc(GET_SEC_FORMAT_LOCATION_PATH,
                new Object[] {sh, new Integer(docKey), new Integer(onLayOut), new Integer(format)} );
    }

    @Override
    public ConversionDestination convert(SessionHandle sh, ConversionSource source, ConversionParameters parameters) throws AuricException {
    	try {
    		// The receipt travels only when the session already holds one. Then it is copied into
    		// the parameters before the call and replaced afterwards, from the result on success
    		// or from the AuricException on failure. A session whose kuitti is null leaves both
    		// sides untouched.
    		if(sh.kuitti != null) {
    			parameters.kuitti = sh.kuitti;
    		}
			ConversionDestination cd = (ConversionDestination)doAuricFunc(CONVERT,
	                new Object[] {sh, source, parameters} );
			// Runs only after doAuricFunc returned without throwing, so the session takes the
			// kuitti the server put into the destination.
			if(sh.kuitti != null) {
    			sh.kuitti = cd.kuitti;
    		}
			return cd;
    	} catch (AuricException e) {
			// Keeps the session's kuitti in step with the server even when the conversion failed,
			// before rethrowing the same exception.
			if(sh.kuitti != null) {
    			sh.kuitti = e.kuitti;
    		}
			throw e;
		}
		
    }

    @Override
    public LinkType[] getPossibleLinkTypes(SessionHandle sh, int classKeyFrom, int classKeyTo) throws AuricException {
    	return (LinkType[])doAuricFunc(GET_POSSIBLE_LINK_TYPES,
                new Object[] {sh, new Integer(classKeyFrom), new Integer(classKeyTo)} );
    }


    @Override
    public int getPossibleEvent(SessionHandle sh, DocumentData document) throws DocumentDataException, TransactionException {
    	// A null result from the server becomes -1, so callers get a plain int without unboxing
    	// null.
    	Integer i = (Integer)doDTFunc(GET_POSSIBLE_EVENT, new Object[] {sh, document} );
    	if(i != null)
    		return i.intValue();
    	else
    		return -1;
    }
    
    @Override
    public EventDef[] getEvents(SessionHandle sh, DocumentData document)  throws AuricException {
    	return (EventDef[])doAuricFunc(GET_EVENTS, new Object[] {sh, document} );
    }

    @Override
    public EventDef getEvent(SessionHandle sh, String eventDefName) throws AuricException {
    	return (EventDef)doAuricFunc(GET_EVENT_BY_NAME, new Object[] {sh, eventDefName} );
    }

    @Override
    public EventDef getEvent(SessionHandle sh, int eventDefKey) throws AuricException {
    	return (EventDef)doAuricFunc(GET_EVENT_BY_KEY, new Object[] {sh, new Integer(eventDefKey)} );
    }

	@Override
	public Integer getTypeKeyForClass(SessionHandle sh, int classKey) throws Exception {
		// Declared throws Exception, but the call goes through doAuricFunc, so a transport failure
		// arrives as an AuricException with code 21000 unless it already was one.
		return (Integer)doAuricFunc(GET_TYPEKEY_FOR_CLASS,
	            	new Object[] {sh, new Integer(classKey)} );
	}

	@Override
	public RavaRavaDataData getAttachments(SessionHandle sh, String[] locPaths, String dataFormat) throws Exception {
		return (RavaRavaDataData)doAuricFunc(GET_ATTACHMENTS,
            	new Object[] {sh, locPaths, dataFormat} );
	}

	@Override
	public int getDocKey(SessionHandle sh, String docId) throws Exception {
        // Unboxes the Integer returned through doAuricFunc.
        return ((Integer)doAuricFunc(GET_DOCKEY, new Object[] {sh, docId})).intValue();
    }
	
	
    @Override
    public String[][] getJobFiles(SessionHandle sh, int procKey) throws RFException {
    	// procKey is autoboxed here, unlike the explicit new Integer calls above. The clause names
    	// only RFException while doAuricFunc throws AuricException, so AuricException is an
    	// RFException subtype or unchecked.
    	return (String[][])doAuricFunc(GET_JOB_FILES, new Object[] {sh, procKey} );
    }

    @Override
    public String getMD5(SessionHandle sh, int docKey, int format) throws RFException {
    	// docKey and format are autoboxed into the argument array in that order after the session.
    	return (String)doAuricFunc(GET_FILE_MD5, new Object[] {sh, docKey, format} );
    }

    @Override
    public String getJobFile(SessionHandle sh, int procKey) throws RFException {
    	return (String)doAuricFunc(GET_JOB_FILE, new Object[] {sh, procKey} );	
    }

	@Override
	public String[] getDocRevList(SessionHandle sh, String docID, String order) throws RFException {
		// docID and order are passed as given, and the result is cast to a String array.
		return (String[])doAuricFunc(GET_DOC_REV_LIST, new Object[] {sh, docID, order} );	
	}

	@Override
	public int getNumberOfParentRel(SessionHandle sh, int key) throws RFException {
		// Unboxes the count returned under GET_DOC_NO_OF_PARENT_REL.
		return ((Integer)doAuricFunc(GET_DOC_NO_OF_PARENT_REL, new Object[] {sh, key} )).intValue();	
	}

	
	
}
