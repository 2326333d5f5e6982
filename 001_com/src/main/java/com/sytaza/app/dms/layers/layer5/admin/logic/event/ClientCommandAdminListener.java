/*
 * Receives ClientCommandAdminEvent notifications; each of its four methods matches one type code,
 * including the client change.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface ClientCommandAdminListener extends EventListener {

	void clientCommandAdded(ClientCommandAdminEvent evt);

	void clientCommandRemoved(ClientCommandAdminEvent evt);

	void clientCommandChanged(ClientCommandAdminEvent evt);

	void clientChanged(ClientCommandAdminEvent evt);
}
