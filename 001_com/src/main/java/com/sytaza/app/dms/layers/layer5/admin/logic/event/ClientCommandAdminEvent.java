/*
 * Describes a change to a command belonging to a client; the type decides how the names are
 * stored, and the four-argument constructor passes commandName again as newName.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

public class ClientCommandAdminEvent extends EventObject {

	public static final int COMMAND_ADDED = 1;
	public static final int COMMAND_REMOVED = 2;
	public static final int COMMAND_CHANGED = 3;
	public static final int CLIENT_CHANGED = 4;

	private int type;
	private String clientName;
	private String commandName;
	private String newName;

	public ClientCommandAdminEvent(Object source, int type, String clientName,
			String commandName) {
		this(source, type, clientName, commandName, commandName);
	}

	public ClientCommandAdminEvent(Object source, int type, String clientName,
			String commandName, String newName) {
		super(source);

		this.type = type;

		// COMMAND_CHANGED keeps all three names as given.
		switch (this.type) {
			case COMMAND_CHANGED:
				this.clientName = clientName;
				this.commandName = commandName;
				this.newName = newName;
				break;
			// A client change names no command, so getClientCommandName returns null and newName
			// holds the client's new name.
			case CLIENT_CHANGED:
				this.clientName = clientName;
				this.commandName = null;
				this.newName = newName;
				break;
			// Added, removed and any other types ignore the newName argument and repeat
			// commandName, e.g. (COMMAND_ADDED, "c", "x", "y") gives newName "x".
			default:
				this.clientName = clientName;
				this.commandName = commandName;
				this.newName = commandName;
		}
	}

	public int getType() {
		return type;
	}

	public String getClientName() {
		return clientName;
	}

	public String getClientCommandName() {
		return commandName;
	}

	public String getNewName() {
		return newName;
	}
}
