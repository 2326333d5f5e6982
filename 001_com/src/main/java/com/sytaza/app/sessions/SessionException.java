package com.sytaza.app.sessions;

import com.sytaza.util.RFException;

/**
 * ClientBase.execute treats this type as a lost session: it clears the handle and retries.
 */
public class SessionException extends RFException
{

	
	/**
	 * Session exception with an error code
	 * 
	 * @param code
	 */
	public SessionException(int code)
	{
		super(code);
	}
	
	
	public SessionException(int code, Exception e)
	{
		super(code, e);
	}

	
	/**
	 * Friendlier constructor
	 * 
	 * @param code
	 * @param array
	 */
	public SessionException(int code, String[] array, Exception cause)
	{
		super(code, array, cause);
	}

}
