/*
 * An exception whose text is the message, plus the argument after a space when one is given; it
 * passes code 8 to DMSException.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class PropertyException extends DMSException implements Serializable {

	private String message;
	private String arg;

	public PropertyException(String msg) {
		this(msg, null);
	}

	public PropertyException(String msg, String arg) {
		super(msg, 8);
		this.message = msg;
		this.arg = arg;
	}

	@Override
	public String getMessage() {
		// With no argument, as from the one-parameter constructor, only the message is returned.
		if (this.arg != null)
			return this.message + " " + this.arg;
		return this.message;
	}

}
