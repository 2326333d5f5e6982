/*
 * Receives FormatVolumeAdminEvent notifications; each of the four methods matches one type code of
 * the event.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface FormatVolumeAdminListener extends EventListener {

	void formatVolumeAdded(FormatVolumeAdminEvent evt);

	void formatVolumeRemoved(FormatVolumeAdminEvent evt);

	void formatChanged(FormatVolumeAdminEvent evt);

	void volumeChanged(FormatVolumeAdminEvent evt);
}
