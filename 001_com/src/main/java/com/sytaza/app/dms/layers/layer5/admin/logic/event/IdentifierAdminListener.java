/*
 * Receives IdentifierAdminEvent notifications, one method for each of the event's three type
 * codes.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface IdentifierAdminListener extends EventListener {

	void identifierAdded(IdentifierAdminEvent evt);

	void identifierRemoved(IdentifierAdminEvent evt);

	void identifierChanged(IdentifierAdminEvent evt);
}
