package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.LogSearch;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Interface for all server stuff.
 * */

public interface ServerModule extends SolrivexModule
{
				// The first integer is used to identify the funchannel
				public static final int SEARCH_LOG_MESSAGES = 1500;
				/**
				 * The server ids run without a gap from 1500 upward.
				 */
				public static final int TEST_SEARCH = 1501;
				public static final int GET_LOG_USERS = 1502;
				public static final int GET_NUMBER_OF_LOGS = 1503;
				/**
				 * LOG_KEYS through LOG_MESSAGES are eight consecutive ids, 1504 to 1511.
				 */
				public static final int LOG_KEYS = 1504;
				public static final int LOG_DATES = 1505;
				public static final int LOG_TIMES = 1506;
				public static final int LOG_USERS = 1507;
				public static final int LOG_ACTIONS = 1508;
				public static final int LOG_DOCIDS = 1509;
				public static final int LOG_DOCREVS = 1510;
				public static final int LOG_MESSAGES = 1511;
				/**
				 * The first-date and last-date ids are consecutive, 1512 and 1513.
				 */
				public static final int GET_FIRST_DATE = 1512;
				public static final int GET_LAST_DATE = 1513;
				public static final int GET_ALL_MESSAGES = 1514;
				public static final int GET_NUMBER_OF_MESSAGES_TODAY = 1515;
				public static final int GET_NUMBER_OF_EXCEPTION_MESSAGES = 1516;
				public static final int GET_NUMBER_OF_EXCEPTION_MESSAGES_TODAY = 1517;
				/**
				 * The log-size settings are read back through ids 1519, 1520 and 1523. These are
				 * not consecutive: WRITE_LOG_MESSAGES and GET_LOG_ACTIONS sit at 1521 and 1522
				 * between them.
				 */
				public static final int CONFIGURE_LOG_SIZE_DAEMON = 1518;
				public static final int IS_LOG_SIZE_DAEMON_RUNNING = 1519;
				public static final int GET_MAX_LOG_SIZE = 1520;
				public static final int WRITE_LOG_MESSAGES = 1521;
				public static final int GET_LOG_ACTIONS = 1522;
				public static final int GET_LOG_ARCHIVE_FILE_NAME = 1523;
				public static final int CLEAR_SERVER_CACHE = 1524;

				/**
				 * 1500..1524 is 25 ids, all assigned.
				 */
				public static final int FUNCID_MIN = 1500;
				/**
				 * Must equal CLEAR_SERVER_CACHE, the highest id. A new server function takes 1525
				 * with this bound raised to match.
				 */
				public static final int FUNCID_MAX = 1524;

				/**
					* @return the URL which users needs.
					* @exception java.rmi.RemoteException if something goes wrong
					* */
				public String getInfo (SessionHandle session) throws java.rmi.RemoteException;

				/**
					* Writes a message to the log. A message (log) consists of an action.
					* The action must be one of the static Action constants in LogAccess. The action is
					* binded to an object and a writer of the message.
					*
					* @param writer String the client key of the writer. If it is zero the writer
					* is taken from the session. If writer is 0 then session must be a valid
					* session.
					* @param docId String the record key e.g. docId or vault key.
					* @param docRev String the key of the other record e.g. revision.
					* @param action int the action given e.g. as ValueObject.ACTION_CREATE.
					* @param session SessionHandle the session of the client. If writer is 0 then
					* this has to be a valid session
					* @param message String extra message given
					* @param extraInfo String additional information for the log
					* @return String the log key created
					* @exception RemoteException if something goes wrong
					* */
				public String writeLogMessages(SessionHandle session, String writer, String docId,
																					 int action, String docRev, String message, String extraInfo) throws java.rmi.RemoteException;

				/**
					* Searches a number of logs given. Returns the value objects
					* of each log. Those values are of type String.
					* @param session SessionHandle the session of the client.
					* @param what a vector of names of values wanted. Those names
					* are the same keys as given in (at least for now LogAccess's fields).
					* @param message String the message to log
					* @param docId String the document id.
					* @param docRev String the document revision.
					* @param day String the date of the logs e.g. "2000-01-14"
					* @param time String the time of the logs e.g. "13:28"
					* @return RavaRavaDataData over searched messages.
					* @exception java.rmi.RemoteException if something goes wrong
					* */
				public RavaRavaDataData searchLogMessages(SessionHandle session, int[] what,
																									String message, String docId, String docRev, String day,
																									String time) throws java.rmi.RemoteException;

				/**
					* Searches a number of logs given. Sends the logs as an attached file
					* if needed.
					* @param session SessionHandle the session of the client.
					* @param script LogSearch the logsearch parameters
					* @return String status code for script operation
					* @exception RemoteException if something goes wrong
					* */
				public String testSearch(SessionHandle session, LogSearch script) throws RemoteException;


				/**
					* @return an array of UserInfo with logs.
					* @param session SessionHandle the session of the client.
					* @param selector String the selector of users. If it is null
					* no additional conditions are used.
					* @exception RemoteException if something goes wrong
					* */
				public UserInfo[] getLogUsers (SessionHandle session, String selector) throws java.rmi.RemoteException;

				/**
					* @return the total amount of log messages in the system
					* @exception RemoteException if something goes wrong
					* */
				public Integer getNumberOfLogs (SessionHandle session) throws java.rmi.RemoteException;


				/**
					* @return all messages as string array
					* @exception RemoteException if something goes wrong
					* */
				public String[] getAllMessages (SessionHandle session) throws java.rmi.RemoteException;


				/**
					* @return the number of log messages today
					* @exception RemoteException if something goes wrong
					* */
				public Integer getNumberOfMessagesToday (SessionHandle session) throws java.rmi.RemoteException;

				/**
					* @return the number of system error/exception notifications
					* @exception RemoteException if something goes wrong
					* */
				public Integer getNumberOfExceptionMessages (SessionHandle session) throws java.rmi.RemoteException;

				/**
					* @return the number of system error notifications today
					* @exception RemoteException if something goes wrong
					* */
				public Integer getNumberOfExceptionMessagesToday (SessionHandle session) throws java.rmi.RemoteException;

				/** Configures log part (see LOG_SIZE_*)
					* @param enabled Boolean, status of configured feature
					* @param maxSize Integer, in MB
					* @param LogArchiveFileName String
				  * @throws RemoteException
					*/
				public void configureLogSizeDaemon (SessionHandle session, Boolean enabled, Integer maxSize, String LogArchiveFileName) throws java.rmi.RemoteException;

				/**
					* Just tells data which configureLogSizeDaemon takes as parameters
					* @return configuration of log size daemon
					* @exception RemoteException if something goes wrong
					*/
				public String isLogSizeDaemonRunning (SessionHandle session) throws java.rmi.RemoteException;

				/**
					* Just tells data which configureLogSizeDaemon takes as parameters
					* @return configuration of log size daemon
					* @exception RemoteException if something goes wrong
					*/
				public String getMaxLogSize (SessionHandle session) throws java.rmi.RemoteException;

				/**
					* Just tells data which configureLogSizeDaemon takes as parameters
					* @return configuration of log size daemon
					* @exception RemoteException if something goes wrong
					*/
				public String getLogArchiveFileName (SessionHandle session) throws java.rmi.RemoteException;



				/**
				 * These Vectors are raw, so the compiler does not check their element types and
				 * each element must be cast by the caller.
				 */
				public Vector logKeys (SessionHandle session) throws java.rmi.RemoteException;
				public Vector logDates (SessionHandle session) throws java.rmi.RemoteException;
				public Vector logTimes (SessionHandle session) throws java.rmi.RemoteException;
				public Vector logUsers (SessionHandle session) throws java.rmi.RemoteException;
				public Vector logActions (SessionHandle session) throws java.rmi.RemoteException;
				public Vector logDocids (SessionHandle session) throws java.rmi.RemoteException;
				public Vector logDocrevs (SessionHandle session) throws java.rmi.RemoteException;
				public Vector logMessages (SessionHandle session) throws java.rmi.RemoteException;

				/**
					* Automatically reads all possible log actions from the database
					* */
				public String[] getLogActions (SessionHandle session) throws java.rmi.RemoteException;

				/**
					* Clears the server cache.
					* */
				public void clearCache (SessionHandle session) throws java.rmi.RemoteException;
}
