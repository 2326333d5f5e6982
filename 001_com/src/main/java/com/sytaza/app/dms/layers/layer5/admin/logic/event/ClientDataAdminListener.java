/*
 * Receives ClientDataAdminEvent notifications; its four methods pair with the event's four type
 * codes.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface ClientDataAdminListener extends EventListener {

	void clientDataAdded(ClientDataAdminEvent evt);

	void clientDataRemoved(ClientDataAdminEvent evt);

	void clientDataChanged(ClientDataAdminEvent evt);

	void clientChanged(ClientDataAdminEvent evt);
}
