package com.sytaza.app.sessions;

import com.sytaza.app.dms.layers.interlayer.SessionInfo;

import java.io.Serializable;

/**
 * SessionParameters is a serializable object that contains information needed
 * for login but is not included in SessionHandle.
 *
 */
public class SessionParameters implements Serializable
{

	
	public static String CLIENT_JAVA 		= "JavaClient";
	public static String CLIENT_HTML 		= "ServletClient";
	public static String CLIENT_IMPORT 		= "ImportClient";
	public static String CLIENT_FOLDER_MANGER = "ClientFolderManager";
	public String loginName;
	/**
	 * ClientBase.login stores the caller's password array here as given.
	 */
	public  char[] pw;
	public     String role;
	public String clientConfig;
	public String[] userRoute;
	public SessionInfo si;
	public Boolean bom;
	public long modified;
	public   String pair;
	public String clientType;
	public boolean jwt;
	public String secretKey;
	public String appType;

	public String deviceType;
	/**
	 * Cookie that will be used to identify client, if server
	 * wishes that information.
	 */
	public   String cookie;
	/**
	 * If long session is requested
	 */
	public   boolean longSession;
	/**
	 * Request URI which is used for URI parsing
	 */
	public String reqURI;
	   
	/**
	 * True for key-based login: no login name, a password present and jwt off.
	 */
	public boolean isKey()
	{
		return (loginName == null) && (pw != null) && !jwt;
	}
	
}
