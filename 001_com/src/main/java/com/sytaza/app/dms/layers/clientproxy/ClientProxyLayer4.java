/*
 * Client side of the layer-4 interface: it turns each call into a numbered request on a
 * ClientProxyTransport and maps the reply back to a Java result. Every remote call goes through
 * one of four dispatch helpers. Each helper sends a negative function id with an argument array
 * and rethrows the reply when it is an exception object of a kind that helper declares. Sub-module
 * getters create their proxies on first use, give each the transport current at that moment and
 * cache it in a field. The constructor stores the transport, so it is in place before any helper
 * or getter runs.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interfaces.LayerInterface;
import com.sytaza.app.dms.layers.interfaces.rmi.AdminModule;
import com.sytaza.app.dms.layers.interfaces.rmi.CategoryModule;
import com.sytaza.app.dms.layers.interfaces.rmi.DocFBModule;
import com.sytaza.app.dms.layers.interfaces.rmi.DocStatusModule;
import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.interfaces.rmi.FmtDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.IdDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.LogModule;
import com.sytaza.app.dms.layers.interfaces.rmi.MessagingModule;
import com.sytaza.app.dms.layers.interfaces.rmi.ModuleModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PreTriggerModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.interfaces.rmi.SQLModule;
import com.sytaza.app.dms.layers.interfaces.rmi.SearchModule;
import com.sytaza.app.dms.layers.interfaces.rmi.ServerModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StatDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interfaces.rmi.TypeDefModule;
import com.sytaza.app.dms.layers.interlayer.ClientInfo;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.RFException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;

public class ClientProxyLayer4 extends ClientProxy implements Layer4 {
  /**
   * Cached sub-module proxies, each null until its getter first runs; from then on the getter
   * returns that same instance for the life of this layer.
   */
  private ClientProxyLogModule logModule = null;
  private ClientProxyMessagingModule messagingModule = null;
  private ClientProxyPropertyModule propertyModule = null;
  private ClientProxySearchModule searchModule = null;
  private ClientProxyDocumentModule documentModule = null;
  private ClientProxyServerModule serverModule = null;
  private ClientProxyAdminModule adminModule = null;
  private ClientProxySQLModule sqlModule = null;
  private ClientProxyModuleModule moduleModule = null;
  private ClientProxyCategoryModule categoryModule = null;
  private ClientProxyPluginModule pluginModule = null;
  private ClientProxyTypeDefModule typeDefModule = null;
  private ClientProxyFmtDefModule fmtDefModule = null;
  private ClientProxyStatDefModule statDefModule = null;
  private ClientProxyIdDefModule idDefModule = null;
  private ClientProxyDocStatusModule docStatusModule = null;
  private ClientProxyDocFBModule docFBModule = null;
  private ClientProxyPreTriggerModule preTriggerModule = null;
  private ClientProxyStreamModule streamModule = null;

  /**
   * Stores the transport through the ClientProxy base; every dispatch helper and every module
   * getter reads it back with getTransport().
   */
  public ClientProxyLayer4(ClientProxyTransport transport) {
    setTransport(transport);
  }
  
  /**
   * The transport reports a failure by returning an exception object rather than throwing it. A
   * reply that is a RemoteException or subclass is therefore thrown here, a null reply returns
   * null, and any other object is passed back as the result.
   */
  protected Object doRemoteFunc(int funcId, Object[] args) throws RemoteException {    
    Object rv = getTransport().execute(funcId, args);
    if(rv == null) {
      return null;
    }        
    if(RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException) rv; 
    }
    return rv;
  }

  /**
   * Like doRemoteFunc but also recognises SessionException. RemoteException is tested first, then
   * SessionException, and each matching reply has its stack trace printed before it is thrown.
   */
  protected Object doSessionFunc(int funcId, Object[] args) throws RemoteException, SessionException {
    Object rv = getTransport().execute(funcId, args);

    if(rv == null) {
      return null;
    }
    
    //RemoteException
    if(RemoteException.class.isAssignableFrom(rv.getClass())) {
      ((Exception) rv).printStackTrace();
      throw (RemoteException) rv; 
    }
    
    //SessionException
    if(SessionException.class.isAssignableFrom(rv.getClass())) {
      ((Exception) rv).printStackTrace();
      throw (SessionException) rv; 
    }
    
    return rv;
  }
    
  /**
   * For calls that can fail with an RFException: a RemoteException reply is thrown first, then an
   * RFException reply, and neither is printed.
   */
  protected Object doRFFunc(int funcId, Object[] args) throws RemoteException,RFException {
    Object rv = getTransport().execute(funcId, args);
    
    if(rv == null) {
      return null;
    }
    
    //RemoteException
    if(RemoteException.class.isAssignableFrom(rv.getClass())) {
      throw (RemoteException) rv; 
    }
    
    //RFException
    if(RFException.class.isAssignableFrom(rv.getClass())) {
      throw (RFException) rv; 
    }
    
    return rv;
  }
  
  /**
   * Declares only RFException, so only an RFException reply is thrown; every other non-null reply
   * is returned unchanged.
   */
  protected Object doRFEFunc(int funcId, Object[] args) throws RFException {
    Object rv = getTransport().execute(funcId, args);
    
    if(rv == null) {
      return null;
    }
    
  //RFException
    if(RFException.class.isAssignableFrom(rv.getClass())) {
      throw (RFException) rv; 
    }
    
    return rv;
  }

  public Boolean keepAlive(SessionHandle sh, String clientType) throws SessionException, RemoteException {
    // Session calls use doSessionFunc so that session failures reach the caller as
    // SessionException; the reply is cast to the declared return type.
    return (Boolean) doSessionFunc(-118,new Object[] {sh, clientType});
  }

  public SessionInfo getSessionInformation(SessionHandle sh) throws SessionException, RemoteException {
    return (SessionInfo) doSessionFunc(-100,new Object[] {sh});
  }

  public ClientInfo getClientInfo(String loginName, String[] userRoute) throws com.sytaza.app.dms.layers.interlayer.SessionException, RemoteException {
    return (ClientInfo) doSessionFunc(-101,new Object[] {loginName,userRoute});
  }

  public SessionHandle openNewSession(SessionParameters sp) throws SessionException, RemoteException {
    return (SessionHandle) doSessionFunc(-102,new Object[] {sp});
  }

  public SessionHandle grantNewHTMLSession(String[] userRoute, String loginName, char[] pw, String role, String clientConfig, SessionInfo si, boolean alloweEmptyPW, String secret) throws RemoteException, SessionException {
    // The primitive flag is boxed into a Boolean so it can travel in the Object array; arguments
    // are sent by position, so their order here must match what function -114 expects.
    return (SessionHandle) doSessionFunc(-114,new Object[] {userRoute, loginName, pw, role, clientConfig, si, new Boolean(alloweEmptyPW), secret});
  }
  
  public String associateUserWithSession(SessionHandle sh, String passwd, String secret) throws RemoteException, SessionException {
    return (String) doSessionFunc(-115,new Object[] {sh, passwd, secret});
  }

  public boolean isAuricSession(SessionHandle sh) throws RemoteException {
    // These session checks use doRemoteFunc, so only a RemoteException reply is rethrown; the
    // Boolean reply is unboxed to the primitive result.
    return (Boolean) doRemoteFunc(-112,new Object[] {sh});
  }

  public boolean isEditorSession(SessionHandle sh) throws RemoteException {
    return (Boolean) doRemoteFunc(-104,new Object[] {sh});
  }

  public boolean isBOMSession(SessionHandle sh) throws RemoteException {
    return (Boolean) doRemoteFunc(-117,new Object[] {sh});
  }

  public void endSession(SessionHandle sh, String clientType, boolean endLongTerm) throws RemoteException {
    // endLongTerm is autoboxed into the argument array and the reply is ignored.
    doRemoteFunc(-105,new Object[] {sh,clientType,endLongTerm});
  }

  public boolean verifyAdminSession(SessionHandle sh) throws RemoteException {
    return (Boolean) doRemoteFunc(-110,new Object[] {sh});
  }

  public boolean verifyAdminSession(SessionHandle sh, String adminType) throws RemoteException {
    // Overload that adds adminType to the check and is sent under its own function id.
    return (Boolean) doRemoteFunc(-111,new Object[] {sh,adminType});
  }

  public String generateCookiePassword(SessionHandle sh) throws RemoteException {
    return (String) doRemoteFunc(-119,new Object[] {sh});
  }

  public String generateOrReuseCookiePassword(SessionHandle sh) throws RemoteException {
    return (String) doRemoteFunc(-124,new Object[] {sh});
  }

  public void licence(SessionHandle sh, String licenceType, boolean b) throws RFException {
    // The reply is discarded; only an RFException reply is rethrown.
    doRFEFunc(-123,new Object[] {sh, licenceType, b});
  }

  public boolean isSessionValid(SessionHandle sh) throws Exception {
    return (Boolean) doRemoteFunc(-120,new Object[] {sh});
  }

  /**
   * Prints the message with a timestamp to standard output and then forwards it. Any Exception
   * from printing or forwarding is caught, so logging does not pass exceptions on to the caller.
   */
  public void log(String message) {
    try {
      System.out.println(new Date() + " :: " + message);
      doRemoteFunc(-116,new Object[] {message});
    } catch (Exception e) { }
  }

  public LogModule getLogModule() throws RemoteException {
    // The first call builds the proxy and gives it this layer's transport; later calls return the
    // cached instance. The module getters below follow the same pattern.
    if(logModule == null) {
      logModule = new ClientProxyLogModule();
      logModule.setTransport(getTransport());
    }
    return logModule;
  }

  public MessagingModule getMessagingModule() throws RemoteException {
    if(messagingModule == null) {
      messagingModule = new ClientProxyMessagingModule();
      messagingModule.setTransport(getTransport());
    }
    return messagingModule;
  }

  public PropertyModule getPropertyModule() throws RemoteException {
    if(propertyModule == null) {
      propertyModule = new ClientProxyPropertyModule();
      propertyModule.setTransport(getTransport());
    }
    return propertyModule;
  }

  public SearchModule getSearchModule() {
    if(searchModule == null) {
      searchModule = new ClientProxySearchModule();
      searchModule.setTransport(getTransport());
    }
    return searchModule;    
  }

  public DocumentModule getDocumentModule() throws RemoteException { 
    if(documentModule == null) {
      // Unlike most modules, the document proxy is built with a reference to this layer as well as
      // the transport.
      documentModule = new ClientProxyDocumentModule(this);
      documentModule.setTransport(getTransport());
    }
    return documentModule;
  }

  public ServerModule getServerModule() throws RemoteException {
    if(serverModule == null) {
      serverModule = new ClientProxyServerModule();
      serverModule.setTransport(getTransport());
    }
    return serverModule;
  }

  public AdminModule getAdminModule(SessionHandle sh, boolean readOnly) throws RemoteException {
    if(adminModule == null) {
      adminModule = new ClientProxyAdminModule();
      adminModule.setTransport(getTransport());
    }
    return adminModule;
  }

  public AdminModule getAdminModule(SessionHandle sh) throws RemoteException {
    // Convenience overload that delegates with readOnly set to false.
    return getAdminModule(sh,false);
  }

  public SessionInfo getAdminSessionInfo(SessionHandle sh) throws RemoteException {
    return (SessionInfo) doRemoteFunc(-106,new Object[] {sh});
  }

  public void lockAdminModule(SessionHandle sh) throws RemoteException,RFException {
    // Locking the admin module and adding a read-only admin session can be refused with an
    // RFException, so both use doRFFunc; freeAdminModule below only declares RemoteException.
    doRFFunc(-107,new Object[] {sh});
  }

  public void addReadOnlyAdminSession(SessionHandle sh) throws RemoteException,RFException {
    doRFFunc(-121,new Object[] {sh});
  }

  public void freeAdminModule(SessionHandle sh) throws RemoteException {
    doRemoteFunc(-108,new Object[] {sh});
  }

  public String createUser(String firstname, String lastname, String email, String companycode) throws RFException {
    // createUser and createCompany return the server's string reply; only an RFException reply is
    // rethrown.
    return (String) doRFEFunc(-126,new Object[] {firstname, lastname, email, companycode});
  }

  public String createCompany(String companyname, String email) throws RFException {
    return (String) doRFEFunc(-127,new Object[] {companyname, email});
  }

  public SQLModule getSQLModule() throws RemoteException {
    if(sqlModule == null) {
      sqlModule = new ClientProxySQLModule();
      sqlModule.setTransport(getTransport());
    }
    return sqlModule;
  }

  public ModuleModule getModuleModule() throws RemoteException {
    if(moduleModule == null) {
      moduleModule = new ClientProxyModuleModule();
      moduleModule.setTransport(getTransport());
    }
    return moduleModule;
  }

  public CategoryModule getCategoryModule() {
    if(categoryModule == null) {
      categoryModule = new ClientProxyCategoryModule();
      categoryModule.setTransport(getTransport());
    }
    return categoryModule;    
  }

  public PluginModule getPluginModule() throws RemoteException {
    if(pluginModule == null) {
      // Like the document module, the plugin proxy receives this layer in its constructor.
      pluginModule = new ClientProxyPluginModule(this);
      pluginModule.setTransport(getTransport());
    }
    return pluginModule;
  }
  
  public StreamModule getStreamModule() {
    if(streamModule == null) {
      streamModule = new ClientProxyStreamModule();
      streamModule.setTransport(getTransport());
    }
    return streamModule;
  }

  public TypeDefModule getTypeDefModule() throws RemoteException {
    if(typeDefModule == null) {
      typeDefModule = new ClientProxyTypeDefModule();
      typeDefModule.setTransport(getTransport());
    }
    return typeDefModule;
  }

  public FmtDefModule getFmtDefModule() throws RemoteException {
    if(fmtDefModule == null) {
      fmtDefModule = new ClientProxyFmtDefModule();
      fmtDefModule.setTransport(getTransport());
    }
    return fmtDefModule;
  }

  public StatDefModule getStatDefModule() throws RemoteException {
    if(statDefModule == null) {
      statDefModule = new ClientProxyStatDefModule();
      statDefModule.setTransport(getTransport());
    }
    return statDefModule;
  }

  public IdDefModule getIdDefModule() throws RemoteException {
    if(idDefModule == null) {
      idDefModule = new ClientProxyIdDefModule();
      idDefModule.setTransport(getTransport());
    }
    return idDefModule;
  }

  public DocStatusModule getDocStatusModule() throws RemoteException {
    if(docStatusModule == null) {
      docStatusModule = new ClientProxyDocStatusModule();
      docStatusModule.setTransport(getTransport());
    }
    return docStatusModule;
  }
  
  public DocFBModule getDocFBModule() throws RemoteException {
    if(docFBModule == null) {
      docFBModule = new ClientProxyDocFBModule();
      docFBModule.setTransport(getTransport());
    }
    return docFBModule;
  }

  public PreTriggerModule getPreTriggerModule() throws RemoteException {
    if(preTriggerModule == null) {
      preTriggerModule = new ClientProxyPreTriggerModule();
      preTriggerModule.setTransport(getTransport());
    }
    return preTriggerModule;
  }

  //-------------------------
  //------ LayerInterface methods
  public int getLevel() {
    return 4;
  }

  public String getName() {
    return "Auric Client Proxy Layer4";
  }

  public String getVersion() {
    return "0";
  }
  
  public LayerInterface getSubLayer() {
    // Returns null because this proxy has no sub-layer of its own; its calls go over the transport
    // instead.
    return null;
  }
  
  public String[] getClients(SessionHandle sh) throws RemoteException,RFException {
    // The reply is cast to String[]; RemoteException and RFException replies are rethrown.
    return (String[]) doRFFunc(-122,new Object[] {sh});
  }

  public String getJWT(SessionParameters sp) throws SessionException, RemoteException {
  	String jwt = null;
  	// An RFException here is printed and not rethrown, so the method returns its initial value:
  	// null for the token, and false in the boolean JWT, GDPR, preferences and removal calls below.
  	try {jwt = (String) doRFFunc(-128, new Object[] { sp }); }
  	catch (RFException e) { e.printStackTrace(); }    		
		return jwt;
  }
  
  public boolean verifyJWT(String token, String secretKey, String cookie) throws SessionException, RemoteException {
  	boolean valid = false;
  	// The reply is cast to Boolean and unboxed; with a true reply valid becomes true, and an
  	// RFException leaves it false.
  	try {valid = (Boolean) doRFFunc(-129, new Object[] { token, secretKey, cookie }); }
  	catch (RFException e) {	e.printStackTrace(); }
		return valid;
  }

  public boolean verifyGDPR(String token, String secretKey, String cookie) throws SessionException, RemoteException {
  	boolean valid = false;
  	try {valid = (Boolean) doRFFunc(-130, new Object[] { token, secretKey, cookie }); }
  	catch (RFException e) {	e.printStackTrace(); }
		return valid;
  }
  
  public boolean saveUserPreferences(SessionHandle sh, Map<String, String> preferences) throws SessionException, RemoteException {
  	boolean success = false;
  	try {success = (Boolean) doRFFunc(-132, new Object[] { sh, preferences }); }
  	catch (RFException e) { e.printStackTrace(); }
		return success;
  }
  
  public boolean removeJWT(String token, String secretKey, boolean own, boolean allOther, String deviceIds, boolean allExpired) throws SessionException, RemoteException {
  	boolean success = false;
  	// Arguments travel by position, so deviceIds must stay between allOther and allExpired as the
  	// function expects; the three flags are autoboxed.
  	try {success = (Boolean) doRFFunc(-131, new Object[] { token, secretKey, own, allOther, deviceIds, allExpired }); }
  	catch (RFException e) { e.printStackTrace(); }
		return success;
  }

  public void endSession(SessionHandle sh, String clientType, boolean endLongTerm, boolean quitOwn, boolean quitAllOther, String[] deviceIds) throws RemoteException {
  	// Extended endSession sent under its own function id, carrying the quit options and the device
  	// id array; the reply is ignored.
  	doRemoteFunc(-133, new Object[] { sh, clientType, endLongTerm, quitOwn, quitAllOther, deviceIds });
  }

	@Override
	public boolean removeTwoFactor() throws SessionException, RemoteException {
  	boolean removed = false;
  	
  	// A null argument array is passed. Remote and session exceptions are rethrown; only a true
  	// reply counts as removed, so a false or RFException reply yields false.
  	Object rv = doSessionFunc(-134, null);
  	removed = Boolean.TRUE.equals(rv);
		
		return removed;
	}
	
	@Override
	public boolean verifyTwoFactor(String key) throws SessionException, RemoteException {
  	boolean verified = false;
  	
  	// The reply is compared with Boolean.TRUE instead of being cast, so any reply other than
  	// Boolean.TRUE, including null, yields false; only a RemoteException reply is rethrown.
  	Object rv = doRemoteFunc(-135, new Object[] { key });
  	verified = Boolean.TRUE.equals(rv);
		
		return verified;
	}
}
