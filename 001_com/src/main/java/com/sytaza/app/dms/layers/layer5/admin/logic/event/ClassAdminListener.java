/*
 * Receives ClassAdminEvent notifications, one method for each of the event's three type codes.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface ClassAdminListener extends EventListener {

	void classAdded(ClassAdminEvent evt);

	void classRemoved(ClassAdminEvent evt);

	void classChanged(ClassAdminEvent evt);
}
