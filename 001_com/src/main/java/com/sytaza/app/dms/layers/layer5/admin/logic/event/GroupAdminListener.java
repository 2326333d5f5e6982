/*
 * Receives GroupAdminEvent notifications; its four methods pair with the event's four type codes.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface GroupAdminListener extends EventListener {

	void groupAdded(GroupAdminEvent evt);

	void groupRemoved(GroupAdminEvent evt);

	void groupChanged(GroupAdminEvent evt);

	void groupsChanged(GroupAdminEvent evt);
}
