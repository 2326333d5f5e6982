/*
 * Receives ClassRelationAdminEvent notifications; its six methods pair with the event's six type
 * codes, from RELATION_ADDED to CLASS_CHANGED.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventListener;

public interface ClassRelationAdminListener extends EventListener {

	void classRelationAdded(ClassRelationAdminEvent evt);

	void classRelationRemoved(ClassRelationAdminEvent evt);

	void classRelationChanged(ClassRelationAdminEvent evt);

	void classRelationParentChanged(ClassRelationAdminEvent evt);

	void classRelationChildChanged(ClassRelationAdminEvent evt);

	void classChanged(ClassRelationAdminEvent evt);
}
