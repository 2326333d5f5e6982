/*
 * Serializable document key, command text and wait flag; the wait flag defaults to false.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class MessagingMessage implements Serializable {
	public int docKey;
	public String command;
	public boolean waitResult=false;
}
