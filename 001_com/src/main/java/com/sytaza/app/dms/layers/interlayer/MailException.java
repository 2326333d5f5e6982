/*
 * Checked exception for mail failures that carries only a description message.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class MailException extends Exception implements Serializable {
    public MailException(String desc) {
		super(desc);
	}
}
