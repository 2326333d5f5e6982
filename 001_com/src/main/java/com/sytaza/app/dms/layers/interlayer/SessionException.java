/*
 * Builds session exceptions either from a code or from a message, which is sent as the only
 * argument of code 3011.
 */
package com.sytaza.app.dms.layers.interlayer;

public class SessionException extends com.sytaza.app.sessions.SessionException {

	public SessionException(int code) {
		super(code);
	}

	public SessionException(int code, Exception e) {
		super(code, e);
	}

	public SessionException(String message) {
		this(message, null);
	}

	public SessionException(String message, Exception e) {
		super(3011, new String[]{message}, e);
	}
}
