/*
 * Carries an error code with optional arguments and cause to AuricException; the one-argument form
 * passes null for both.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class StreamException extends AuricException implements Serializable {

	public StreamException(int errorCode) {
		this(errorCode, null, null);
	}

	public StreamException(int errorCode, String[] args, Exception e) {
		super(errorCode, args, e);
	}

}
