/*
 * Receives ClassFormatAdminEvent notifications; each of the four methods matches one type code of
 * the event.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface ClassFormatAdminListener extends EventListener {

	void classFormatAdded(ClassFormatAdminEvent evt);

	void classFormatRemoved(ClassFormatAdminEvent evt);

	void classChanged(ClassFormatAdminEvent evt);

	void formatChanged(ClassFormatAdminEvent evt);
}
