/*
 * DMS exception whose message is the ERRORS entry for its code, and which keeps that code. Only
 * codes 0 to 3 index ERRORS. Any other code throws ArrayIndexOutOfBoundsException while the super
 * argument is evaluated.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class FileException extends DMSException implements Serializable{
	public static final int UnknownError    =0;
	public static final int FileNotFound    =1;
	public static final int FileserverNotFound    =2;
	public static final int FileserverError    =3;

	private int error;
	public static final String[] ERRORS={
									 "FilExp_Error"
									,"FilExp_ErrorFileNotFound"
									,"FilExp_ErrorFileserverNotFound"
									,"FilExp_ErrorFileserverError"
								 };
	public FileException(int error) {
		super(ERRORS[error]);
		this.error=error;
	}
}
