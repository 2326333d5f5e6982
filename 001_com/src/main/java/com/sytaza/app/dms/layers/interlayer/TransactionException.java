package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class TransactionException extends DMSException implements Serializable 
{
	/**
	 * Each code is n+(-1), so the values run 1..8 and index ERRORS directly; index 0 is the
	 * generic "TraExp_Error".
	 */
	public static final int ConnectionPrematureClose=2+(-1);			// connection closed prematurely
	public static final int ConnectionException=3+(-1);				// connection not functioning
	public static final int TimeoutException=4+(-1);				// timeout expired
	public static final int TransactionEnded=5+(-1);				// last transaction ended
	
	public static final int CantStartTransaction=6+(-1);					// transaction start error
	/**
	 * Indexes the stop-error message key (8).
	 */
	public static final int CantStopTransaction=9+(-1);
	
	
	public static final int TransactionAlreadyClosed=7+(-1);		// transaction previously closed
	public static final int TransactionAlreadyOpen=8+(-1);
	
	
	private int errorcode;
	public Exception rfe;
	
	
	public static final String[] ERRORS={
		"TraExp_Error",
		"TraExp_ErrorConnectionPrematureClose",
		"TraExp_ErrorConnectionError",
		"TraExp_ErrorConnectionTimeout",
		"TraExp_ErrorTransactionPrematurelyClosed",
		"TraExp_ErrorTransactionStartError",
		"TraExp_ErrorTransactionAlreadyClosed",
		"TraExp_ErrorTransactionAlreadyOpen",
		"TraExp_ErrorTransactionStopError"		
	};
	
	public TransactionException(int error){
		this(error,null);
	}
	
	public TransactionException(int error, Exception rfe){
		// A code outside 0..8 throws ArrayIndexOutOfBoundsException here.
		super(ERRORS[error]);
		this.errorcode=error;
		this.rfe=rfe;
	}
	/**
	 * This path leaves errorcode at 0 and passes args and cause on to DMSException.
	 */
	public TransactionException(int errorCode, String[] args, Exception cause){
		super(errorCode, args, cause);
	}
	/**
	 * When a wrapped exception is present, its message and text replace this exception's own.
	 */
	public String getMessage(){
		if (rfe!=null) return rfe.getMessage(); else return super.getMessage();
	}
	
	public String toString(){
		if (rfe!=null) return rfe.toString(); else return super.toString();
	}
	public void printStackTrace(){
		super.printStackTrace();
		if (rfe!=null) { System.out.print("Caused by "); rfe.printStackTrace(); }
	}
}
