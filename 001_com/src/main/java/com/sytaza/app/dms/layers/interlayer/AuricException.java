/*
 * Serializable exception whose constructors each hand their arguments unchanged to RFException:
 * either a wrapped SolrivexExceptionWrapper, or an error code with optional message arguments and
 * an optional cause.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.RFException;

import java.io.Serializable;

import solrivex.util.SolrivexExceptionWrapper;

public class AuricException extends RFException implements Serializable {
	public AuricException( SolrivexExceptionWrapper sew ) {
		super( sew );
    }
	public AuricException(int errorCode) {
		super(errorCode);
    }
	public AuricException(int errorCode, String[] args) {
		super(errorCode,args);
    }
	public AuricException(int errorCode, Exception cause) {
		super(errorCode,cause);
    }
	public AuricException(int errorCode, String[] args, Exception cause) {
		super(errorCode,args,cause);
    }
}
