/*
 * Client-side proxy for client and user properties, user and group lookups and directory paths.
 * Each method packs its arguments with a function id and hands them to helpers inherited from
 * ClientProxy, then casts or unboxes the reply. Nothing is kept on this side between calls.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.GroupInfo;
import com.sytaza.app.dms.layers.interlayer.PropertyException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ClientProxyPropertyModule extends ClientProxy implements PropertyModule {
  
  public ClientProxyPropertyModule() {
  }
  
  // client proxy propertys
  public String getClientProperty(SessionHandle sh, String propertyName) throws RemoteException {
    return (String)doRemoteFunc(GET_CLIENT_PROPERTY, new Object[] {sh,propertyName});
  }
  
  /**
   * Takes an ip string in place of a session handle and uses the inherited doAuricFunc rather than
   * doRemoteFunc.
   */
  public String getClientPropertyForLogin(String ip, String propertyName) throws AuricException {
    return (String)doAuricFunc(GET_CLIENT_PROPERTY_FOR_LOGIN, new Object[] {ip,propertyName});
  }

  public boolean setClientProperty(SessionHandle sh, String propertyName, String propertyValue) throws RemoteException {
    // The reply must be a Boolean; it is unboxed, as in the other boolean setters and checks
    // below.
    return ((Boolean)doRemoteFunc(SET_CLIENT_PROPERTY,new Object[] {sh,propertyName,propertyValue})).booleanValue();
  }
  
  public String getUserProperty(SessionHandle sh, String dataName) throws RemoteException,PropertyException {
    // Sent without a user key under GET_USER_PROPERTY; the overload that takes a userKey uses
    // GET_USER_PROPERTY_2 instead.
    return (String)doRemoteFunc(GET_USER_PROPERTY,new Object[] {sh,dataName});
  }

  public boolean setUserProperty(SessionHandle sh, String dataName, String dataValue) throws RemoteException,PropertyException {
    return ((Boolean)doRemoteFunc(SET_USER_PROPERTY,new Object[] {sh,dataName,dataValue})).booleanValue();
  }
  
  public boolean isSetUserPropertyAllowed(SessionHandle sh, String dataName) throws RemoteException {
    return ((Boolean)doRemoteFunc(IS_SET_USER_PROPERTY_ALLOWED,new Object[] {sh,dataName})).booleanValue();
  }
  
  public void removeUserProperty(SessionHandle sh, String dataName) throws RemoteException,PropertyException {
    // Any reply value is discarded.
    doRemoteFunc(REMOVE_USER_PROPERTY,new Object[] {sh,dataName});
  }
  
  public void removeClientProperty(SessionHandle sh, String dataName) throws RemoteException {
    doRemoteFunc(REMOVE_CLIENT_PROPERTY,new Object[] {sh,dataName});
  }
  
  // client user info
  public String getUserProperty(SessionHandle sh, int userKey, String dataName) throws RemoteException {
    // The userKey is boxed to Integer so it fits the Object argument array.
    return (String)doRemoteFunc(GET_USER_PROPERTY_2,new Object[] {sh,new Integer(userKey),dataName});
  }
  
  public boolean setUserProperty(SessionHandle sh, int userKey, String dataName, String dataValue) throws RemoteException {
    return ((Boolean)doRemoteFunc(SET_USER_PROPERTY_2,new Object[] {sh,new Integer(userKey),dataName,dataValue})).booleanValue();
  }
 
  public String getTmpDir(SessionHandle sh) throws RemoteException {
    // The four directory getters differ only in function id, and each sends just the session
    // handle.
    return (String)doRemoteFunc(GET_TMP_DIR,new Object[] {sh});
  }

  public String getWorkDir(SessionHandle sh) throws RemoteException {
    return (String)doRemoteFunc(GET_WORK_DIR,new Object[] {sh});
  }

  public String getServerTmpDir(SessionHandle sh) throws RemoteException {
    return (String)doRemoteFunc(GET_SERVER_TMP_DIR,new Object[] {sh});
  }

  public String getServerWorkDir(SessionHandle sh) throws RemoteException {
    return (String)doRemoteFunc(GET_SERVER_WORK_DIR,new Object[] {sh});
  }
  
  public UserInfo getUserInfo(SessionHandle sh, int userKey) throws RemoteException {
    return (UserInfo)doRemoteFunc(GET_USER_INFO,new Object[] {sh,new Integer(userKey)});
  }

  public UserInfo getUserInfo(SessionHandle sh, String userString) throws RemoteException {
    return (UserInfo)doRemoteFunc(GET_USER_INFO_2,new Object[] {sh,userString});
  }

  public Vector getAllUserInfo(SessionHandle sh) throws RemoteException {
    // The raw Vector is cast without checking its element types.
    return (Vector)doRemoteFunc(GET_ALL_USER_INFOS,new Object[] {sh});
  }
  
  public HashMap getAllUserProperties(SessionHandle sh, String sysUsername, String workDir, String tmpDir) throws RemoteException,PropertyException {
    // sysUsername, workDir and tmpDir are forwarded unchanged alongside the session handle.
    return (HashMap)doRemoteFunc(GET_ALL_USER_PROPERTIES,new Object[] {sh,sysUsername,workDir,tmpDir});
  }
  
  public void clearUserProperties(SessionHandle sh) throws RemoteException {
    doRemoteFunc(CLEAR_USER_PROPERTIES,new Object[] {sh});
  }
  
  public void checkAndSetUserPassword(SessionHandle sh, char[] oldPass, char[] newPass) throws PropertyException,Exception {
    // Sends the old and new password char arrays as they are through doRemoteFuncWithException;
    // the method declares Exception as well as PropertyException.
    doRemoteFuncWithException(CHECK_SET_USER_PASSWORD,new Object[] {sh,oldPass,newPass});
  }
  
  public GroupInfo[] getAllGroups(SessionHandle sh) throws Exception { 
    // The reply is cast to a GroupInfo array.
    return (GroupInfo[])doAuricFunc(GET_ALL_GROUPS,new Object[]{sh});
  }

  public String getInfo() {
    // Always returns the empty string.
    return "";
  }
 
  public void setUserPreferences(SessionHandle sh, Map<String, String> preferences) throws PropertyException, RemoteException {
    // The preferences map goes as a single argument, and the reply is ignored, as in the two
    // setters below.
    doRemoteFunc(SAVE_USER_PREFERENCES,new Object[] {sh, preferences});
  }
  
  public void setUserFullName(SessionHandle sh, String value) throws PropertyException, RemoteException {
    doRemoteFunc(SAVE_USER_FULL_NAME,new Object[] {sh, value});
  }
  
  public void setUserDescription(SessionHandle sh, String value) throws PropertyException, RemoteException {
    doRemoteFunc(SAVE_USER_DESCRIPTION,new Object[] {sh, value});
  }
  
}
