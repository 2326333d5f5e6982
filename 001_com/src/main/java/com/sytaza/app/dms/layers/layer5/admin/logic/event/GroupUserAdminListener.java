/*
 * Receives GroupUserAdminEvent notifications; its five methods pair with the event's five type
 * codes, GROUP_USER_ADDED through GROUP_USERS_CHANGED.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface GroupUserAdminListener extends EventListener {

	void groupUserAdded(GroupUserAdminEvent evt);

	void groupUserRemoved(GroupUserAdminEvent evt);

	void groupChanged(GroupUserAdminEvent evt);

	void userChanged(GroupUserAdminEvent evt);

	void groupUsersChanged(GroupUserAdminEvent evt);
}
