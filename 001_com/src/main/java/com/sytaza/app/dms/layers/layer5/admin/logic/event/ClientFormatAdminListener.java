/*
 * Receives ClientFormatAdminEvent notifications; each of the four methods matches one type code of
 * the event.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface ClientFormatAdminListener extends EventListener {

	void clientFormatAdded(ClientFormatAdminEvent evt);

	void clientFormatRemoved(ClientFormatAdminEvent evt);

	void clientFormatChanged(ClientFormatAdminEvent evt);

	void clientChanged(ClientFormatAdminEvent evt);
}
