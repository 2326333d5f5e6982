/*
 * Module interface for plugins, with function IDs 900 to 924 filling FUNCID_MIN..FUNCID_MAX. Every
 * method takes a SessionHandle and covers directories, plugin names, plugin and related documents,
 * user, client and session information, metadata updates, conversion and mail. Four methods return
 * other module interfaces, so a client holding this one can reach DocumentModule, SearchModule,
 * PropertyModule and FmtDefModule through it. Most calls declare TransactionException and
 * RemoteException. convert, sendMail and getSessionInformation declare other sets.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClientInfo;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.MailException;
import com.sytaza.app.dms.layers.interlayer.MailInformation;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public interface PluginModule extends SolrivexModule {

  /**
   * The 25 IDs run from 900 to 924 without gaps, so a new one goes at 925 only if FUNCID_MAX is
   * raised with it.
   */
  public static final int GET_WORK_DIR = 900;
  public static final int GET_TMP_DIR = 901;
  public static final int GET_PLUGIN_NAMES = 902;
  public static final int GET_PLUGIN_NAMES_2 = 903;
  public static final int GET_PLUGIN_DOCUMENTS = 904;
  public static final int GET_PLUGIN_DOCUMENT = 905;
  public static final int GET_PLUGIN_DOCUMENT_2 = 906;
  public static final int GET_RELATED_DOCUMENTS = 907;
  public static final int GET_RELATED_DOCUMENT = 908;
  public static final int GET_CURRENT_USER_INFO = 909;
  public static final int GET_USER_INFO_BY_INITIALS = 910;
  public static final int GET_USER_INFO_BY_LOGIN = 911;
  public static final int GET_USER_INFO_BY_FULLNAME = 912;
  public static final int GET_USER_INFOS_BY_GROUP = 913;
  public static final int GET_USER_INFOS_BY_GROUPS = 914;
  public static final int GET_USER_INFOS_BY_TYPE_STATUS_EVENT = 915;
  public static final int GET_DOCUMENTMODULE = 916;
  public static final int UPDATE_METADATA = 917;
  public static final int GET_CLIENT_INFO = 918;
  public static final int GET_PLUGIN_DOCUMENTS_2 = 919;
  public static final int CONVERT = 920;
  public static final int GET_SEARCHMODULE = 921;
  public static final int SEND_MAIL = 922;
  public static final int GET_SESSION_INFO = 923;
  public static final int GET_FMT_DEF_MODULE = 924;
  /** min for finding the dispatcher on server side */
  public static final int FUNCID_MIN = 900;
  /** max for finding the dispatcher on server side */
  public static final int FUNCID_MAX = 924;

  /**
   * getWorkDir and getTmpDir both return a directory path String chosen by an int type argument.
   */
  public String getWorkDir(SessionHandle sessionHandle, int type) throws TransactionException, RemoteException;

  public String getTmpDir(SessionHandle sessionHandle, int typ) throws TransactionException, RemoteException;

  /**
   * getPluginNames is overloaded: without arguments beyond the session, or with a String array of
   * ids.
   */
  public String[] getPluginNames(SessionHandle sessionHandle) throws TransactionException, RemoteException;

  public String[] getPluginNames(SessionHandle sessionHandle, String[] id) throws TransactionException, RemoteException;

  /**
   * getPluginDocuments returns DocumentData arrays, either for one String id or for two parallel
   * String arrays.
   */
  public DocumentData[] getPluginDocuments(SessionHandle sessionHandle, String id) throws DocumentDataException,
      TransactionException, RemoteException;

  public DocumentData[] getPluginDocuments(SessionHandle sessionHandle, String[] id, String[] id1)
      throws DocumentDataException, TransactionException, RemoteException;

  /**
   * Both getPluginDocument overloads end with an int strategy argument. One starts from a
   * DocumentData, the other from a keyword and type name. getRelatedDocument below uses the same
   * strategy argument.
   */
  public DocumentData getPluginDocument(SessionHandle sessionHandle, DocumentData data, int strategy)
      throws DocumentDataException, TransactionException, RemoteException;

  public DocumentData getPluginDocument(SessionHandle sessionHandle, String keyword, String typeName, int strategy)
      throws DocumentDataException, TransactionException, RemoteException;

  /**
   * getRelatedDocuments takes an int key array and returns a DocumentData array.
   */
  public DocumentData[] getRelatedDocuments(SessionHandle sessionHandle, int[] keys) throws DocumentDataException,
      TransactionException, RemoteException;

  public DocumentData getRelatedDocument(SessionHandle sessionHandle, DocumentData data, int strategy)
      throws DocumentDataException, TransactionException, RemoteException;

  public UserInfo getCurrentUserInfo(SessionHandle sessionHandle) throws TransactionException, RemoteException;

  /**
   * These getters return remote module interfaces, so calls on the returned objects go through
   * their own declared methods.
   */
  public DocumentModule getDocumentModule(SessionHandle sessionHandle) throws TransactionException, RemoteException;

  public SearchModule getSearchModule(SessionHandle sessionHandle) throws TransactionException, RemoteException;
  
  public PropertyModule getPropertyModule(SessionHandle sessionHandle) throws TransactionException, RemoteException;
  
  /**
   * updateMetaData takes an int argument and two Strings and returns a boolean.
   */
  public boolean updateMetaData(SessionHandle sessionHandle, int columnName, String columnNames, String metaDataTypes)
      throws TransactionException, RemoteException;

  public ClientInfo getClientInfo(SessionHandle sessionHandle) throws TransactionException, RemoteException;

  /**
   * Declares only AuricException, unlike the calls around it, which also list RemoteException.
   */
  public ConversionDestination convert(SessionHandle sessionHandle, ConversionSource source, ConversionParameters data)
      throws AuricException;

  /**
   * sendMail returns nothing and reports mail failures through MailException.
   */
  public void sendMail(SessionHandle sessionHandle, MailInformation info) throws RemoteException, MailException;

  /**
   * getSessionInformation declares only RemoteException, without TransactionException.
   */
  public SessionInfo getSessionInformation(SessionHandle sessionHandle) throws RemoteException;

  public FmtDefModule getFmtDefModule(SessionHandle sessionHandle) throws TransactionException, RemoteException;

}
