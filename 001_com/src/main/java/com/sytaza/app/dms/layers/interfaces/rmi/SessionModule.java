package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Interface for all session handlings.
 *
 * */
public interface SessionModule extends SolrivexModule
{
				/**
					* Terminates session
					*
					* @param session SessionHandle the session to terminate the ended one.
					* @param reason String the reason why it was terminated
					* @param force boolean true if we need to force termination due to reasons
					* given in documentation.
					* @return boolean true if all went fine
					* @exception RemoteException if something goes wrong
					*/
				public boolean endSession( SessionHandle session
															 , String reason
															 , boolean force
															 , boolean keepData
															 , boolean keepAll
															 , String[] notifyUsers) throws RemoteException;
																																														
				/**
					* Compatibility to the above interface
					*
					* @param session SessionHandle the session to terminate the ended one.
					* @param reason String the reason why it was terminated
					* @param force boolean true if we need to force termination due to reasons
					* given in documentation.
					* @return boolean true if all went fine
					* @exception RemoteException if something goes wrong
					* */
				public boolean endSession( SessionHandle session, String reason, boolean force)  throws RemoteException;
	
				/**
					* Tells if the session specified is a valid session.
					*
					* @param session SessionHandle the session of the client.
					* @param partialCommand String the text we are looking for next
					* @return true if username is still in use
					* @exception RemoteException if something goes wrong
					*/
				public boolean verifySession( SessionHandle session, String partialCommand)  throws RemoteException;
				
				/**
				* Tells if some of the sessions specified is a valid session.
				*
				* @param session SessionHandle the session of the client.
				* @return true if some of the username is still in use
				* @exception RemoteException if something goes wrong
				*/
			public boolean verifySessionAny( SessionHandle session)  throws RemoteException;

				/**
					* Tells if the session specified is a valid user session. Is uses
					* the session to figure out the userName of the session and
					* fetches this user from the database to find out if he has such a privilege.
					*
					* @param session SessionHandle the session of the client.
					* @return true if username is still in use
					* @exception RemoteException if something goes wrong
					*/
				public boolean verifySession( SessionHandle session)  throws RemoteException;

				/**
					* Tells if the session specified is a valid session to the
					* <soveliadocs> program. The user for such a session must have read and write
					* privilege. This is a separate method both to decrease the network
					* communication and to offer a secure way. This method
					* is more optimal than for instance a call to
					* newEditorSession and then verifySession or even an add group and
					* verpriv on the user.
					*
					* @param session SessionHandle the session of the client.
					* @return true if editor session
					* @exception RemoteException if something goes wrong
					*/
				public boolean verifyEditorSession( SessionHandle session)  throws RemoteException;



				/**
					* Tells if the session specified is a valid admin session to
					* the <soveliadocs> bom program. The user for such a session must have read and write
					* privilege. This is a separate method both to decrease the network
					* communication and to offer a secure way. This method
					* is more optimal than for instance a call to
					* newEditorSession and then verifySession or even an add group and
					* verpriv on the user.
					*
					* @param session SessionHandle the session of the client.
					* @return true if admin session
					* @exception RemoteException if something goes wrong
					*/
				public boolean verifyBOMSession( SessionHandle session)  throws RemoteException;

				/**
					* Tells if the session specified is a valid admin session. Is uses
					* the session to figure out the userName of the session and
					* fetches this user from the database to find out if he has such a privilege.
					*
					* @param session SessionHandle the session of the client.
					* @param partialCommand String the text we are looking for next
					* @return true if admin session
					* @exception RemoteException if something goes wrong
					*/
				public boolean verifyAdminSession( SessionHandle session, String partialCommand)  throws RemoteException;

				/**
					* Tells if the session specified is a valid admin session. Is uses
					* the session to figure out the userName of the session and
					* fetches this user from the database to find out if he has such a privilege.
					*
					* @param session SessionHandle the session of the client.
					* @return true if admin session
					* @exception RemoteException if something goes wrong
					*/
				public boolean verifyAdminSession( SessionHandle session)  throws RemoteException;


				/**
					* @param sessionHandle the session handle of the session
					* @return int the user key of the session
					* @exception RemoteException if something goes wrong
					* */
				public int getUserKey (SessionHandle sessionHandle) throws RemoteException;

				/**
					* Return information about a user. This should really be implemented as a
					* secure way to transfer a java object from server to client and the other way around.
					* This method returns the information given the current session.
					*
					* @param session SessionHandle the session
					* @return UserInfo a freshly allocated user info object
					* @exception	RemoteException
					* */
				public UserInfo getUserInfo(SessionHandle session) throws RemoteException;

				/**
					* Return information about a user. This should really be implemented as a
					* secure way to transfer a java object from server to client and the other way around.
					* This method returns the information given the user key.
					*
					* @param userKey int the key of the user
					* @return UserInfo a freshly allocated user info object
					* @exception	RemoteException
				* */
				public UserInfo getUserInfo( int userKey) throws RemoteException;

				/**
					* Returns the client key of the session.
					*
					* @param session The current session to query for the client key number
					* @return clientId The client number, then this may be increased with one for checking for multiple sessions messages
					* @exception RemoteException if something goes wrong
					* */
				public int getClientKey(SessionHandle session) throws RemoteException;

				/**
					* This is a mapping between traceClientNumber() and traceClientDescrs(). It just returns from the appropriate session
					* the client ip.
					* @param session
					* @throws RemoteException
					*/
				public String getClientIP (SessionHandle session) throws RemoteException;
						

				/**
					* Returns the client number matching the given descriptors.
					*
					* @param descriptors
					* @return clientId
					* @exception RemoteException if something goes wrong
					* */
				public int traceClientNumber(String[] descriptors) throws RemoteException;
								
				/**
					* Tells what client descriptions matches the concatenated key maches (class name and ip)
					* @param matches  client name and client ip 
					* 		(to obtain client numbers, see public int traceClientNumber())
					* @return  matching session number
					* */
				public Vector traceClientDescrs(String[] matches) throws RemoteException, com.sytaza.app.dms.layers.interlayer.SessionException;


				/**
					* Returns the client description of the session.
					*
					* @exception RemoteException if something goes wrong
					* @return descr
					* */
				public String getClientDescr(SessionHandle session) throws RemoteException;

				/**
					* Gets information about other open session, transferred to another client of the same
					* IP address.
					*
					* @param session the session of the external session
					* @return a freshly allocated SessionInfo object
					* @throws RemoteException
					* @see com.sytaza.app.dms.layers.interlayer.SessionInfo
					* @exception RemoteException if something goes wrong
					* */
				public SessionInfo getPartlySessionInformation( SessionHandle session) throws RemoteException; 

				/**
				 * Depending on the installation, importUsers attribute may not be needed
				 * @return if user import from RAVADMS is needed
				 */
				public boolean importUsers();
				
				/**
				 * Depending on the installation, passing proxy header by login screen may not be required
				 * @return if 2-factor authentification is required
				 */
				public boolean isTwoFactorRequired();
				
				/**
				 * @return if 2-factor authentification using a proxy is required
				 */
				public boolean isTwoFactorProxyRequired();

				

}
