/*
 * AuricException subtype whose two constructors pass the error code and optional arguments
 * straight through.
 */
package com.sytaza.app.dms.layers.interlayer;

public class AuricSessionException extends AuricException {
	public AuricSessionException(int errorCode) {
		super(errorCode);
    }
	public AuricSessionException(int errorCode, String[] args) {
		super(errorCode,args);
    }
}
