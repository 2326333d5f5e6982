/*
 * Describes a change to a format assigned to a client; the constructor stores the names by type,
 * and the four-argument form passes formatName again as newName.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class ClientFormatAdminEvent extends EventObject {

	public static final int FORMAT_ADDED = 1;
	public static final int FORMAT_REMOVED = 2;
	public static final int FORMAT_CHANGED = 3;
	public static final int CLIENT_CHANGED = 4;

	private int type;
	private String clientName;
	private String formatName;
	private String newName;

	public ClientFormatAdminEvent(Object source, int type, String clientName,
			String formatName) {
		this(source, type, clientName, formatName, formatName);
	}

	public ClientFormatAdminEvent(Object source, int type, String clientName,
			String formatName, String newName) {
		super(source);

		this.type = type;

		switch (this.type) {
			// Only this case keeps the caller's newName alongside both old names.
			case FORMAT_CHANGED:
				this.clientName = clientName;
				this.formatName = formatName;
				this.newName = newName;
				break;
			// formatName is cleared because the event concerns the client, whose new name goes
			// into newName.
			case CLIENT_CHANGED:
				this.clientName = clientName;
				this.formatName = null;
				this.newName = newName;
				break;
			// e.g. (FORMAT_REMOVED, "c", "f", "g") stores newName "f", dropping the last argument.
			default:
				this.clientName = clientName;
				this.formatName = formatName;
				this.newName = formatName;
		}
	}

	public int getType() {
		return type;
	}

	public String getClientName() {
		return clientName;
	}

	public String getClientFormatName() {
		return formatName;
	}

	public String getNewName() {
		return newName;
	}
}
