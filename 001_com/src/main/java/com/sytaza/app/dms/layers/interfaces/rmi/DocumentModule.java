/*
 * Module interface for document work, reached by function IDs 500 to 561 that sit inside
 * FUNCID_MIN..FUNCID_MAX. Every method takes a SessionHandle first, then keys, DocumentData or
 * String inputs. Calls cover events, operations and check-in, document creation, folder and
 * privilege changes, metadata reads and writes, transactions, file streams, formats, conversion,
 * links, attachments and job files. Most methods declare broad Exception or one of AuricException
 * and RFException rather than RemoteException. Callers therefore catch by those types.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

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

public interface DocumentModule extends SolrivexModule {

  /**
   * The constants from DO_OPERATION to GET_DOC_NO_OF_PARENT_REL all lie in 500..561, but the
   * numbering has gaps at 502 to 512, 517, 518, 531, 536, 541, 542 and 547. A new ID must
   * therefore take an unused number inside the range, or FUNCID_MAX must be raised with it.
   */
  public static final int DO_OPERATION = 500;
  public static final int CHECK_IN = 501;
  public static final int GET_CUSTOM_FIELDS = 513;
  public static final int NEW_DOCUMENT_OLD = 514;
  public static final int GET_DOCUMENTS_COMMAND = 515;
  public static final int GET_DOCUMENTS = 516;
  public static final int GET_PLOT_PRINTERS_AND_FOLDS = 519;
  public static final int PLOT_DOCUMENTS = 520;
  public static final int SET_DOCUMENT_DATA = 521;
  public static final int GET_DOCUMENT_DATA_MULTI = 522;
  public static final int GET_DOCUMENT_DATA = 523;
  public static final int GET_TYPE_KEY = 524;
  public static final int CHANGE_FOLDER = 525;
  public static final int CHANGE_PRIVILEGE = 526;
  public static final int EXISTS = 527;
  public static final int GET_DOCUMENT_DATA_BY_ID = 528;
  public static final int GET_DOCUMENT_DATA_BY_ID_MULTI = 529;
  public static final int SET_CUSTOM_DATA = 530;
  public static final int START_TRANSACTION = 532;
  public static final int COMMIT_TRANSACTION = 533;
  public static final int ROLLBACK_TRANSACTION = 534;
  public static final int IS_LOCKED = 535;
  public static final int GET_FILE_FROM_SERVER_FILTERED = 537;
  public static final int GET_DOCUMENT_FORMATS = 538;
  public static final int CHANGE_EXPIRED_PRIVILEGE = 539;
  public static final int CHANGE_DOC_DBID = 540;
  public static final int NEW_DOCUMENT = 543;
  public static final int GET_URL = 544;
  public static final int GET_ARCHIVE_INFORMATION = 545;
  public static final int GET_SEC_FORMAT_LOCATION_PATH = 546;
  public static final int GET_POSSIBLE_EVENT = 548;
  public static final int CONVERT = 549;
  public static final int GET_POSSIBLE_LINK_TYPES = 550;
  public static final int GET_TYPEKEY_FOR_CLASS = 551;
  public static final int GET_ATTACHMENTS = 552;
  public static final int GET_DOCKEY = 553;
  public static final int GET_EVENTS = 554;
  public static final int GET_EVENT_BY_NAME = 555;
  public static final int GET_EVENT_BY_KEY = 556;
  public static final int GET_JOB_FILES = 557;
  public static final int GET_FILE_MD5 = 558;
  public static final int GET_JOB_FILE = 559;
  public static final int GET_DOC_REV_LIST = 560;
  public static final int GET_DOC_NO_OF_PARENT_REL = 561;
  /** min for finding the dispatcher on server side */
  public static final int FUNCID_MIN = 500;
  /** max for finding the dispatcher on server side */
  public static final int FUNCID_MAX = 561;

  /**
   * getPossibleEvent returns an int. getEvent has a String overload and an int overload, both
   * returning one EventDef, while getEvents returns an EventDef array for a DocumentData.
   */
  public int getPossibleEvent(SessionHandle sessionHandle, DocumentData data) throws DocumentDataException,
      TransactionException;

  public EventDef[] getEvents(SessionHandle sessionHandle, DocumentData data) throws AuricException;

  public EventDef getEvent(SessionHandle sessionHandle, String replace) throws AuricException;

  public EventDef getEvent(SessionHandle sessionHandle, int getDocumentData) throws AuricException;

  /**
   * doOperation takes and returns DocumentData arrays. It also takes a TriggerResult and
   * OperationArguments, and it declares four distinct checked exception types.
   */
  public DocumentData[] doOperation(SessionHandle sessionHandle, DocumentData[] datas, TriggerResult result,
      OperationArguments arg) throws TriggerException, SessionException, DocumentDataException, AuricException;

  /**
   * newDocument is overloaded: this form and checkIn take a TriggerResult, while the later form
   * takes only the DocumentData. All of them return an int.
   */
  public int newDocument(SessionHandle sessionHandle2, DocumentData data, TriggerResult result) throws Exception;

  public int checkIn(SessionHandle sessionHandle, DocumentData data, TriggerResult result) throws Exception;

  public String getURL(SessionHandle sessionHandle, int documentKey) throws AuricException;

  public SearchField[] getCustomFields(SessionHandle sessionHandle, int searchType, String[] defaultValues)
      throws Exception;

  /**
   * changeFolder, changePrivilege and changeExpiredPrivilege share one shape: a String input, an
   * int array of document keys and an asAlias flag, returning a boolean array.
   */
  public boolean[] changeFolder(SessionHandle sessionHandle, String folderInput, int[] documentKeys, boolean asAlias)
      throws Exception;

  public boolean[] changePrivilege(SessionHandle sessionHandle, String privilegesInput, int[] documentKeys,
      boolean asAlias) throws Exception;

  public boolean[] changeExpiredPrivilege(SessionHandle sessionHandle, String expiredDate, int[] documentKeys,
      boolean asAlias) throws Exception;

  /**
   * Unlike the three change calls above, changeDocDBID acts on a single int key and returns one
   * boolean.
   */
  public boolean changeDocDBID(SessionHandle sessionHandle, int docKeys, String controlKeys, TriggerResult param)
      throws Exception;

  public int newDocument(SessionHandle sessionHandle, DocumentData documentData) throws Exception;

  /**
   * getDocuments returns the DownloadableDocument array type that getDocumentsCommand accepts, so
   * the two can be chained. Each also takes an extra int argument.
   */
  public String[] getDocumentsCommand(SessionHandle sessionHandle, DownloadableDocument[] documents, int param)
      throws Exception;

  public DownloadableDocument[] getDocuments(SessionHandle sessionHandle, int[] valueKey, int getAttachments)
      throws Exception;

  public String[][] getPlotPrintersAndFolds(SessionHandle sessionHandle) throws Exception;

  /**
   * Every plotting argument after fnames is passed as a String except the final int, so callers
   * must format keys and flags as text.
   */
  public boolean plotDocuments(SessionHandle sessionHandle, String[] fnames, String fExts, String allPages,
      String overwrite, String printerNames, String documentKeys, int dmsExceptionst)
      throws Exception, AuricException, DMSException;

  /**
   * setDocumentData returns an untyped Object array, so callers must cast each element to use it.
   */
  public Object[] setDocumentData(SessionHandle sessionHandle, DocumentData[] documentData, long allPages)
      throws Exception;

  /**
   * getDocumentData has four overloads. Two return arrays: this one, keyed by an int array with a
   * long and an int, and the String-only one. Two return a single DocumentData: the one keyed by
   * two ints and the one keyed by two Strings and an int.
   */
  public DocumentData[] getDocumentData(SessionHandle sessionHandle, int[] value, long fnames, int valueKeys)
      throws AuricException;

  public DocumentData getDocumentData(SessionHandle sessionHandle, int FILTER_FNAME, int valueKey) throws Exception;

  public DocumentData[] getDocumentData(SessionHandle sessionHandle, String getSubDocument) throws Exception;

  public DocumentData getDocumentData(SessionHandle sessionHandle, String value, String typeName, int valueKey)
      throws Exception;

  public boolean exists(SessionHandle sessionHandle, String arg) throws Exception, DMSException, DocumentDataException;

  public int getTypeKey(SessionHandle sessionHandle, int dOCKEY) throws Exception;

  public boolean setCustomData(SessionHandle sessionHandle, int valueKeys, String[] values, String[] fieldKeys)
      throws Exception;

  /**
   * startTransaction returns a SessionHandle, which is the type commitTransaction and
   * rollbackTransaction take. The latter two return nothing and declare RFException and
   * TransactionException.
   */
  public SessionHandle startTransaction(SessionHandle sessionHandle) throws Exception;

  public void commitTransaction(SessionHandle sessionHandle) throws RFException, TransactionException;

  public void rollbackTransaction(SessionHandle sessionHandle) throws RFException, TransactionException;

  public boolean isLocked(SessionHandle sessionHandle, int statusKeys) throws Exception;

  /**
   * Returns a StreamHandle instead of file bytes. The file is picked by document key, format key,
   * revision and two String arguments, temp and filter.
   */
  public StreamHandle getFileFromServerFiltered(SessionHandle sessionHandle, int documentKey, int formatKey, int rev,
      String temp, String filter) throws AuricException;

  public DocumentFormats getDocumentFormats(SessionHandle sessionHandle, int documentKey, int status)
      throws AuricException;

  /**
   * Like setDocumentData, getArchiveInformation returns an untyped Object array that callers must
   * cast.
   */
  public Object[] getArchiveInformation(SessionHandle sessionHandle, int baseTypeKeys) throws Exception;

  /**
   * getJobFiles returns a two-dimensional String table and getJobFile a single String, both from
   * the same int job argument.
   */
  public String[][] getJobFiles(SessionHandle sessionHandle, int jobKeys) throws RFException;

  public String getJobFile(SessionHandle sessionHandle, int jobKeys) throws RFException;

  public String getSecFormatLocationPath(SessionHandle sessionHandle, int key, int valueKeys, int relation)
      throws AuricException;

  /**
   * Same signature and exception as PluginModule.convert: a ConversionSource and
   * ConversionParameters in, a ConversionDestination out.
   */
  public ConversionDestination convert(SessionHandle sessionHandle, ConversionSource source, ConversionParameters data)
      throws AuricException;

  public LinkType[] getPossibleLinkTypes(SessionHandle sessionHandle, int avoidProcesses, int documentKey)
      throws AuricException;

  /**
   * Returns a boxed Integer, a type that admits null, unlike the plain int that getTypeKey
   * returns.
   */
  public Integer getTypeKeyForClass(SessionHandle sessionHandle, int displayKey) throws Exception;

  public RavaRavaDataData getAttachments(SessionHandle sessionHandle, String[] values, String iCount) throws Exception;

  public int getDocKey(SessionHandle sessionHandle, String typeName) throws Exception;

  /**
   * These last three calls declare only RFException.
   */
  public String getMD5(SessionHandle sessionHandle, int fnames, int fileKey) throws RFException;

  public String[] getDocRevList(SessionHandle sessionHandle, String path, String filter) throws RFException;

  public int getNumberOfParentRel(SessionHandle sessionHandle, int document) throws RFException;
}
