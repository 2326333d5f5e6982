package com.sytaza.app.sessions;

/**
 * Called from notifyLoginListeners. An exception from sessionError makes the watchdog pause 5
 * seconds before polling again.
 */
public interface LoginListener
{

	/**
	 * Session error. Restore session
	 * OR HALT THE APPLICATION !!!
	 * 
	 * @param se
	 * 
	 * @throws Exception
	 */
	public void sessionError(SessionException se) throws Exception;
	

	/**
	 * Session has been established and it is safe to call operations
	 * that require session beyond this point
	 * 
	 */
	public void loginOk();

}
