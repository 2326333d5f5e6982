package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.interfaces.rmi.FmtDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.interfaces.rmi.SearchModule;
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

public class ClientProxyPluginModule extends ClientProxy implements PluginModule {
  
  /**
   * Supplies the sibling module proxies and the stream module attached to returned documents; the
   * constructor sets it once.
   */
  private ClientProxyLayer4 cpl4;
  
  public ClientProxyPluginModule(ClientProxyLayer4 cpl4) {
    this.cpl4 = cpl4;
  }
  
        
  /**
   * Used by convert. A returned AuricException is rethrown as it is, and any other Exception is
   * wrapped in an AuricException with code 21000. A Throwable that is not an Exception, such as an
   * Error, becomes a new Exception whose message is the throwable's string form, wrapped the same
   * way. Null and any other object are returned unchanged.
   */
  protected Object doAuricFunc(int funcId, Object[] args) throws AuricException {
    Object rv = getTransport().execute(funcId,args);
    if (rv==null) {
      return null;
    } else if (AuricException.class.isAssignableFrom(rv.getClass())) {
      throw (AuricException)rv;
    } else if (Exception.class.isAssignableFrom(rv.getClass())) {
      throw new AuricException(21000,(Exception)rv);
    } else if (Throwable.class.isAssignableFrom(rv.getClass())) {
      throw new AuricException(21000,new Exception(""+rv));
    }
    return rv;
  }

  /**
   * Rethrows a RemoteException or TransactionException reply; any other reply, null included, is
   * returned for the caller to cast.
   */
  protected Object doTransactionFunc(int funcId, Object[] args) throws TransactionException, RemoteException {
    Object rv = getTransport().execute(funcId,args);
    if (rv==null) {
      return null;
    } else if (RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException)rv;
    } else if (TransactionException.class.isAssignableFrom(rv.getClass())) {
      throw (TransactionException)rv;
    }
    return rv;
  }

  /**
   * Works like doTransactionFunc with DocumentDataException added, checked in the order
   * RemoteException, TransactionException, DocumentDataException.
   */
  protected Object doDocumentFunc(int funcId, Object[] args) throws DocumentDataException, TransactionException, RemoteException {
    Object rv = getTransport().execute(funcId,args);
    if (rv==null) {
      return null;
    } else if (RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException)rv;
    } else if (TransactionException.class.isAssignableFrom(rv.getClass())) {
      throw (TransactionException)rv;
    } else if (DocumentDataException.class.isAssignableFrom(rv.getClass())) {
      throw (DocumentDataException)rv;
    }
    return rv;
  }
    
  /**
   * Mail variant: only RemoteException and MailException replies are rethrown.
   */
  protected Object doMailFunc(int funcId, Object[] args) throws RemoteException,MailException {
    Object rv = getTransport().execute(funcId,args);
    if (rv==null) {
      return null;
    } else if (RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException)rv;
    } else if (MailException.class.isAssignableFrom(rv.getClass())) {
      throw (MailException)rv;
    }
    return rv;
  }

  public String getWorkDir(SessionHandle sh, int location) throws TransactionException,RemoteException {
    // The int location is boxed because the argument list is an Object array.
    return (String)doTransactionFunc(GET_WORK_DIR,new Object[] {sh,new Integer(location)});
  }

  public String getTmpDir(SessionHandle sh, int location) throws TransactionException,RemoteException {
    return (String)doTransactionFunc(GET_TMP_DIR,new Object[] {sh,new Integer(location)});
  }

  public String[] getPluginNames(SessionHandle sh) throws TransactionException,RemoteException {
    return (String[])doTransactionFunc(GET_PLUGIN_NAMES,new Object[] {sh});
  }

  public String[] getPluginNames(SessionHandle sh, String[] clientPlugins) throws TransactionException,RemoteException {
    return (String[])doTransactionFunc(GET_PLUGIN_NAMES_2,new Object[] {sh,clientPlugins});
  }

  public DocumentData[] getPluginDocuments(SessionHandle sh, String pluginName) throws DocumentDataException,TransactionException,RemoteException {
    return (DocumentData[])doDocumentFunc(GET_PLUGIN_DOCUMENTS,new Object[] {sh, pluginName});
  }

  public DocumentData[] getPluginDocuments(SessionHandle sh, String[] criteriaNames, String[] criteriaValues) throws DocumentDataException,TransactionException,RemoteException {
    // The returned array goes through addStreamModule, while the single-name overload above
    // returns its documents as received.
    return addStreamModule((DocumentData[])doDocumentFunc(GET_PLUGIN_DOCUMENTS_2,new Object[] {sh,criteriaNames,criteriaValues}));
  }
  
      
  public DocumentData getPluginDocument(SessionHandle sh, DocumentData docData, int location) throws DocumentDataException,TransactionException,RemoteException {
    return addStreamModule((DocumentData)doDocumentFunc(GET_PLUGIN_DOCUMENT,new Object[] {sh,docData,new Integer(location)}));
  }

  public DocumentData getPluginDocument(SessionHandle sh, String pluginName, String pluginData, int location) throws DocumentDataException,TransactionException,RemoteException {
    return addStreamModule((DocumentData)doDocumentFunc(GET_PLUGIN_DOCUMENT_2,new Object[] {sh,pluginName,pluginData,new Integer(location)}));
  }

  /**
   * Sets the stream module on each element in place and returns the same array; a null array or
   * null elements pass through.
   */
  private DocumentData[] addStreamModule(DocumentData[] dds) {
    if (dds!=null) { 
      for (int i = 0; i < dds.length; i++) {
        dds[i] = addStreamModule(dds[i]);
      }
    }
    return dds;
  }    

  /**
   * Gives the document the stream module cpl4 holds at this moment; null comes back as null.
   */
  private DocumentData addStreamModule(DocumentData dd) {
    if (dd!=null) {
      dd.setStreamModule(cpl4.getStreamModule());
    }
    return dd;
  }
  
  public DocumentData[] getRelatedDocuments(SessionHandle sh, int[] docKeys) throws DocumentDataException, TransactionException, RemoteException {
    return addStreamModule((DocumentData[])doDocumentFunc(GET_RELATED_DOCUMENTS,new Object[] {sh, docKeys}));
  }

  public DocumentData getRelatedDocument(SessionHandle sh, DocumentData docData, int location) throws DocumentDataException, TransactionException, RemoteException {
    // Not passed through addStreamModule, unlike getRelatedDocuments above.
    return (DocumentData)doDocumentFunc(GET_RELATED_DOCUMENT,new Object[] {sh, docData, new Integer(location)});
  }
    
  public UserInfo getCurrentUserInfo(SessionHandle sh) throws TransactionException, RemoteException {
    return (UserInfo)doTransactionFunc(GET_CURRENT_USER_INFO,new Object[] {sh});
  }
      
  public DocumentModule getDocumentModule(SessionHandle sh) throws TransactionException, RemoteException {
    // Answered from cpl4 without a transport call; the session handle is not used.
    return cpl4.getDocumentModule();
  }
      
  public SearchModule getSearchModule(SessionHandle sh) throws TransactionException, RemoteException {
    return cpl4.getSearchModule();
  }
  
  public PropertyModule getPropertyModule(SessionHandle sh) throws TransactionException, RemoteException {
    return cpl4.getPropertyModule();
  }

  /**
   * Always returns the empty string.
   */
  public String getInfo() {
    return "";
  }
  
  public boolean updateMetaData(SessionHandle sh, int docKey, String variable_name, String variable_value) throws TransactionException,RemoteException {
    // The docKey is boxed to Integer, and the reply must be a Boolean, which is unboxed to the
    // result.
    return ((Boolean)doTransactionFunc(UPDATE_METADATA,new Object[] {sh,new Integer(docKey),variable_name,variable_value})).booleanValue();
  }
  
  public ClientInfo getClientInfo(SessionHandle sh) throws TransactionException,RemoteException {
    return (ClientInfo)doTransactionFunc(GET_CLIENT_INFO,new Object[] {sh});
  }

  /**
   * AuricException is the only checked exception declared here, so every failure reply reaches the
   * caller through doAuricFunc's wrapping.
   */
  public ConversionDestination convert(SessionHandle sh, ConversionSource cs, ConversionParameters cp) throws AuricException {
    return (ConversionDestination)doAuricFunc(CONVERT,new Object[] {sh,cs,cp});
  }
  
  
  public void sendMail(SessionHandle sh,MailInformation mailInfo) throws RemoteException,MailException {
    // The reply value is discarded; only exception replies have an effect.
    doMailFunc(SEND_MAIL,new Object[] {sh,mailInfo});
  }
  
  public SessionInfo getSessionInformation(SessionHandle sh) throws RemoteException {
    // Goes through the inherited doRemoteFunc rather than one of the helpers above.
    return (SessionInfo)doRemoteFunc(GET_SESSION_INFO,new Object[] {sh});
  }
  
  public FmtDefModule getFmtDefModule(SessionHandle sh) throws TransactionException,RemoteException {
    return cpl4.getFmtDefModule();
  }
}
