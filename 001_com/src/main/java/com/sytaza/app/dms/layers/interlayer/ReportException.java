package com.sytaza.app.dms.layers.interlayer;

/**
 * Exception thrown if a report error occurs.
 * 
 */
public class ReportException extends java.lang.Exception {
	/**
	 * Constructor
	 */
	public ReportException() {super();};

	/**
	 * Constructor with description parameter
	 * 
	 * @param s message
	 */
	public ReportException(String s) {
		// Checked exception; the message describes the report failure.
		super(s);
	}
}
