package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.GroupInfo;
import com.sytaza.app.dms.layers.interlayer.PropertyException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Interface for all property handlings.
 *
 * */
public interface PropertyModule extends SolrivexModule
{
				// The first integer is used to identify the funchannel
				public static final int GET_CLIENT_PROPERTY = 1000;
				/**
				 * The ids are fixed values shared by both ends of a call. Renumbering an existing
				 * one changes which function an older peer reaches, so new functions only ever
				 * take new numbers.
				 */
				public static final int GET_CLIENT_PROPERTY_FOR_LOGIN = 1001;
				/**
				 * The client-property ids are not contiguous: get is 1000, get for login 1001, set
				 * 1002 and remove 1008.
				 */
				public static final int SET_CLIENT_PROPERTY = 1002;
				/**
				 * The user-property ids are spread too: 1003 to 1006, then 1009 and 1010.
				 */
				public static final int GET_USER_PROPERTY = 1003;
				public static final int SET_USER_PROPERTY = 1004;
				public static final int IS_SET_USER_PROPERTY_ALLOWED = 1005;
				public static final int REMOVE_USER_PROPERTY = 1006;
				/**
				 * 1007 is not assigned. REMOVE_USER_PROPERTY is 1006 and this one is 1008.
				 */
				public static final int REMOVE_CLIENT_PROPERTY = 1008;
				public static final int GET_USER_PROPERTY_2 = 1009;
				public static final int SET_USER_PROPERTY_2 = 1010;
				/**
				 * 1011 to 1013 are not assigned; the ids jump from 1010 to 1014.
				 */
				public static final int GET_TMP_DIR = 1014;
				public static final int GET_WORK_DIR = 1015;
				/**
				 * The two user-info ids are consecutive, 1016 and 1017, and the all-users id
				 * follows at 1018.
				 */
				public static final int GET_USER_INFO = 1016;
				public static final int GET_USER_INFO_2 = 1017;
				public static final int GET_ALL_USER_INFOS = 1018;
				public static final int GET_ALL_USER_PROPERTIES = 1019;
				public static final int CLEAR_USER_PROPERTIES = 1020;
				public static final int CHECK_SET_USER_PASSWORD = 1021;
				/**
				 * GET_ALL_GROUPS sits between the user-property ids and the server directory ids.
				 */
				public static final int GET_ALL_GROUPS = 1022;
				/**
				 * The server directory ids, 1023 and 1024, are apart from the client directory
				 * ids, 1014 and 1015.
				 */
				public static final int GET_SERVER_TMP_DIR = 1023;
				public static final int GET_SERVER_WORK_DIR = 1024;
				/**
				 * The three SAVE_USER_* ids are the newest, 1025 to 1027. The last of them sets
				 * FUNCID_MAX.
				 */
				public static final int SAVE_USER_PREFERENCES = 1025;
				public static final int SAVE_USER_FULL_NAME = 1026;
				public static final int SAVE_USER_DESCRIPTION = 1027;

				/**
				 * Lower bound of this module's block; it equals GET_CLIENT_PROPERTY.
				 */
				public static final int FUNCID_MIN = 1000;
				/**
				 * Must equal the highest id above, SAVE_USER_DESCRIPTION at 1027. The range
				 * 1000..1027 spans 28 ids, but only 24 are assigned because 1007 and 1011 to 1013
				 * are skipped. So an id inside the range does not by itself name a function here.
				 * A new property function takes 1028 with this bound raised, and must stay below
				 * SQLModule's FUNCID_MIN of 1300.
				 */
				public static final int FUNCID_MAX = 1027;

				/**
					* This method returns a user's client properties. These properties are
					* client-specific. This method is normally used from Solrivex. It verifies
					* the session automatically. The getClientPropertyForLogin() is used primarily
					* to get the "user" and "pwd" client properties at login time.
					*
					* @param session SessionHandle the session of the client
					* @param propertyName String the client property to return
					* @return String the requested client property
					* @exception RemoteException if something goes wrong
					* */
				public String getClientProperty(SessionHandle session, String propertyName) throws RemoteException;

				/**
					* This method returns a user's client properties. These properties are
					* client specific but client isn't authenticated as it were (since that
					* authentication takes place at login time). It uses the userName to
					* check for correct userName, and assumes that everything is allright.
					*
					* @param userName String the user name of the user
					* @param propertyName String the client property to return
					* @return String the requested client property
					* */
				public String getClientPropertyForLogin(String userName, String propertyName) throws RemoteException, AuricException;

				/**
					* This method sets a user's client properties. These properties are
					* client-specific. This method is normally used from Solrivex. It verifies
					* the session automatically.
					*
					* @param session SessionHandle the session of the client
					* @param propertyName String the name of the client property
					* @param value String the value of the client property
					* @return boolean true if all went fine
					* @exception RemoteException if something goes wrong
					* */
				public boolean setClientProperty(SessionHandle session, String propertyName, String value) throws RemoteException;

				/**
					* This method removes a user's client properties. These properties are
					* client-specific. This method is normally used from Solrivex. It verifies
					* the session automatically.
					*
					* @param session SessionHandle the session of the client
					* @param propertyName String the name of the client property
					* @exception RemoteException if something goes wrong
					* */
				public void removeClientProperty(SessionHandle session, String propertyName) throws RemoteException;

				/**
					* This method returns a user's property. These properties are encrypted
					* by the sender and decrypted by the receiver so they cannot be read or
					* read-modified in transit. They are platform and client independent so
					* they can be set and get from within browser client. This method is
					* normally used from Solrivex. It verifies the session automatically.
					* The current user's key is used. Use getUserProperty(int,...) to
					* retrieve another user's property.
					*
					* @param session SessionHandle the session of the client
					* @param propertyName String the property to return
					* @return String the requested user property
					* @exception RemoteException if something goes wrong
					* */
				public String getUserProperty(SessionHandle session, String propertyName) throws RemoteException, PropertyException;

				/**
					* This method sets a user's property. These properties are encrypted
					* by the sender and decrypted by the receiver so they cannot be read or
					* read-modified in transit. They are platform and client independent so
					* they can be set and get from within browser client. This method is
					* normally used from Solrivex. It verifies the session automatically.
					*
					* @param session SessionHandle the session of the client
					* @param propertyName String the name of the property
					* @param value String the value of the property
					* @return boolean true if all went fine
					* @exception RemoteException if something goes wrong
					* */
				public boolean setUserProperty(SessionHandle session, String propertyName, String value) throws RemoteException, PropertyException;

				/**
					* This method returns true if the property can be set. It has to do with
					* user administration. It is used by programs that ask locked minded questions
					* "Do really want to do this?", "Yes", "No". If the admin user has choosen
					* not to allow DMS to ask anything, the answer is fixed. This is not to be
					* used by server "guys" since they have other ways of protecting their
					* server side code from any hazardous actions.
					*
					* @param session SessionHandle the session of the client
					* @param propertyName String the name of the property
					* @return boolean true if the property may be set
					* @exception RemoteException if something goes wrong
					* */
				public boolean isSetUserPropertyAllowed(SessionHandle session, String propertyName) throws RemoteException;

				/**
					* This method removes a user's property. These properties are platform
					* and client independent so they can be set, get and removed from within
					* browser client. This method is normally used from Solrivex. It verifies
					* the session automatically.
					*
					* @param session SessionHandle the session of the client
					* @param propertyName String the name of the user property to remove
					* @exception RemoteException if something goes wrong
					* */
				public void removeUserProperty(SessionHandle session, String propertyName) throws RemoteException, PropertyException;

				/**
					* This method returns a user's property given a user. These properties are
					* encrypted by the sender and decrypted by the receiver so they cannot be
					* read or read-modified in transit. They are platform and client independent
					* so they can be set and get from within browser client. This method verifies
					* the session and returns the requested property only if the session is an
					* admin session.
					*
					* @param session SessionHandle the Admin session of the client
					* @param userKey int the user that has the property to return
					* @param propertyName String the property to return
					* @return String the requested user property
					* @exception RemoteException if something goes wrong
					* */
				public String getUserProperty(SessionHandle session, int userKey, String propertyName) throws RemoteException;

				/**
					* This method sets a user's property given a user. These properties are
					* encrypted by the sender and decrypted by the receiver so they cannot be
					* read or read-modified in transit. They are platform and client independent
					* so they can be set and get from within browser client. It verifies the
					* session and sets the requested property only if the session is an admin
					* session.
					*
					* @param session SessionHandle the admin session of the client
					* @param userKey int the user that has the property to return
					* @param propertyName String the name of the property
					* @param value String the value of the property
					* @return boolean true if all went fine
					* @exception RemoteException if something goes wrong
					* */
				public boolean setUserProperty(SessionHandle session, int userKey, String propertyName, String value) throws RemoteException;

				/**
					* Check and set user's password property. These properties are encrypted
					* by the sender and decrypted by the receiver so they cannot be read or
					* read-modified in transit. They are platform and client independent so
					* they can be set and get from within browser client. This method is
					* normally used from Solrivex. It verifies the session automatically.
					*
					* @param session SessionHandle the session of the client
					* @param oldPassword the user's old password
					* @param newPassword the new password to set
					* @exception PropertyException if something goes wrong
					* */
				public void checkAndSetUserPassword(SessionHandle session, char[] oldPassword, char[] newPassword) throws PropertyException, Exception;

				/**
					* Stores user preferences. These properties are encrypted by the sender and decrypted by the receiver so they cannot be read or
					* read-modified in transit. They are platform and client independent so they can be set and get from within browser client. 
					* This method is normally used from Solrivex. It verifies the session automatically.
					*
					* @param session SessionHandle the session of the client
					* @param preferences the map of user preferences
					* @throws RemoteException if something goes wrong
					* @throws PropertyException if something goes wrong
					* */
				public void setUserPreferences(SessionHandle session, Map<String, String> preferences) throws PropertyException, RemoteException;

				/**
					* Stores user full name. These properties are encrypted by the sender and decrypted by the receiver so they cannot be read or
					* read-modified in transit. They are platform and client independent so they can be set and get from within browser client. 
					* This method is normally used from Solrivex. It verifies the session automatically.
					*
					* @param session SessionHandle the session of the client
					* @param fullName the name of the user
					* @throws RemoteException if something goes wrong
					* @throws PropertyException if something goes wrong
					* */
				public void setUserFullName(SessionHandle session, String fullName) throws PropertyException, RemoteException;

				/**
					* Stores user's description. These properties are
					* encrypted by the sender and decrypted by the receiver so they cannot be
					* read or read-modified in transit. They are platform and client independent
					* so they can be set and get from within browser client. This method is
					* normally used from Solrivex. It verifies the session automatically.
					*
					* @param session SessionHandle the session of the client
					* @param description the description of the user
					* @throws RemoteException if something goes wrong
					* @throws PropertyException if something goes wrong
					* */
				public void setUserDescription(SessionHandle session, String description) throws PropertyException, RemoteException;

				/**
					* Returns the URL to the directory where are some temporary files allowed to be put
					* to be viewed from client's browser or automatically removed by DMS. It try's to put
					* this directory into temporary directory of this J2EE engine process.
					*
					* @param session SessionHandle the session of the client
					* @return String the URL of the temporary directory
					* @exception RemoteException if something goes wrong
					* */
				public String getTmpDir(SessionHandle session) throws RemoteException;

				/**
					* Returns the URL to the directory where are some temporary files allowed to be put
					* which will be viewed from client's browser.
					*
					* @param session SessionHandle the session of the client
					* @return String the URL of the temporary directory
					* @exception RemoteException if something goes wrong
					* */
				public String getWorkDir(SessionHandle session) throws RemoteException;

				/**
					* Returns the URL to the directory where are some temporary files allowed to be put 
					* to be viewed from client's browser or automatically removed by DMS. It try's to put
					* this directory into temporary directory of this J2EE engine process.
					*
					* @return String the URL of the temporary directory
					* @exception RemoteException if something goes wrong
					* */
				public String getServerTmpDir(SessionHandle session) throws RemoteException;

				/**
					* Returns the URL to the directory where are some temporary files allowed to be put
				 	* which will be viewed from client's browser.
					*
					* @return String the URL of the temporary directory
					* @exception RemoteException if something goes wrong
					* */
				public String getServerWorkDir(SessionHandle session) throws RemoteException;

				/**
					* Return information about a user. This should really be implemented as a
					* secure way to transfer a java object from server to client and the other way around.
					*
					* @param session SessionHandle the session of the client
					* @param userKey int the key of the user
					* @return UserInfo a freshly allocated user info object
					* @exception RemoteException if something goes wrong
					* */
				public UserInfo getUserInfo(SessionHandle session, int userKey) throws RemoteException;

				/**
					* Return information about a user. This should really be implemented as a
					* secure way to transfer a java object from server to client and the other way around.
					*
					* @param session SessionHandle the session of the client
					* @param user String the name of the user
					* @return UserInfo a freshly allocated user info object
					* @exception RemoteException if something goes wrong
					* */
				public UserInfo getUserInfo(SessionHandle session, String user) throws RemoteException;
				
				/**
					* Returns all the real DMS users. This includes groups though.  This should really be implemented as a secure way to transfer 
					* a java object from server to client and the other way around.
					*
					* @param session SessionHandle the session of the client (requires to be administrator account)
					* @return Vector of UserInfo objects
					* @exception RemoteException if something goes wrong
					* */
				public Vector getAllUserInfo(SessionHandle session) throws RemoteException;

				/**
					* Returns the values of the IS_PROPERTY_CHECK_MANDATORY, the IS_GET_USER_REVISION_PRIVILEGE_NEEDED
					* and the IS_SHOW_ALL_REVISIONS_ALLOWED DMS properties
					*
					* @param session SessionHandle the session of the client (requires to be administrator account)
					* @param dmsPropertyName String the name of the DMS property. These properties are encrypted
					* 		by the sender and decrypted by the receiver so they cannot be read or
					* 		read-modified in transit. They are platform and client independent so
					* 		they can be set and get from within browser client.
					* @param userPropertyName String the name of the user property. 
					* @param userPropertyValue String the expected value of the user property. 
					* @return HashMap containing the result
					* @exception RemoteException if something goes wrong
					* */
				public HashMap getAllUserProperties(SessionHandle session, String dmsPropertyName, String userPropertyName, String userPropertyValue) throws RemoteException, PropertyException;
				
				/**
					* Removes all the users properties
					*
					* @param session SessionHandle the administrators session of the client
					* @exception RemoteException if something goes wrong
					* */
				public void clearUserProperties(SessionHandle session) throws RemoteException;
				
				/**
					* Returns all groups defined in the DMS system. 
					* @param session The current callers we check this as security has impacts of authenticating 
					*   to get groups which has then impacts of authenticating for search etc. etc. 
					* @return a list of GroupInfo objects
					* @exception Exception if something goes badly wrong
					* */
				public GroupInfo[] getAllGroups(SessionHandle session) throws Exception;

}
