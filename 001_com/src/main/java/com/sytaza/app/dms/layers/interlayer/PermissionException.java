package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

/**
 * Thrown when there is no permission !
 * 
 */
public class PermissionException extends Exception implements Serializable {

	/**
	 * Constructor.
	 * 
	 * @param message the detail message
	 */
	public PermissionException(String message) {
		// Checked, so callers must catch or declare a missing permission.
		super(message);
	}

}
