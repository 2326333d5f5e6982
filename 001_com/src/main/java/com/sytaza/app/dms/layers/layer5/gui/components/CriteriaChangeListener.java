/*
 * Receives CriteriaChangedEvent notifications, with a separate callback for an initial value as
 * opposed to a change.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import java.util.EventListener;

public interface CriteriaChangeListener extends EventListener{
	public void criteriaChanged(CriteriaChangedEvent cce);
	public void setInitialValue(CriteriaChangedEvent cce);
}
