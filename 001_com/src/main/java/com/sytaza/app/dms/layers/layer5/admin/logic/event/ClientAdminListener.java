/*
 * Receives ClientAdminEvent notifications, one method for each of the event's three type codes.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface ClientAdminListener extends EventListener {

	void clientAdded(ClientAdminEvent evt);

	void clientRemoved(ClientAdminEvent evt);

	void clientChanged(ClientAdminEvent evt);
}
