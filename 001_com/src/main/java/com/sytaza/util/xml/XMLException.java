package com.sytaza.util.xml;

import com.sytaza.util.RFException;

/**
 * exception thrown by XML Parser
 */
public class XMLException extends RFException {

	public XMLException( int error_code,
						 String[] sa,
						 Exception e ) {
		// Error code, message arguments and cause are passed on unchanged.
		super( error_code, sa, e  );
	}
}
