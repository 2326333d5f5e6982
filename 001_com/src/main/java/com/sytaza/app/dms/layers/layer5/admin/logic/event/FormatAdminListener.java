/*
 * Receives FormatAdminEvent notifications, one method for each of the event's three type codes.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface FormatAdminListener extends EventListener {

	void formatAdded(FormatAdminEvent evt);

	void formatRemoved(FormatAdminEvent evt);

	void formatChanged(FormatAdminEvent evt);
}
