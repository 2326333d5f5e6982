/*
 * Receives DataAdminEvent notifications, one method for each of the event's three type codes.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface DataAdminListener extends EventListener {

	void dataAdded(DataAdminEvent evt);

	void dataRemoved(DataAdminEvent evt);

	void dataChanged(DataAdminEvent evt);
}
