/*
 * Callback that receives the Swing component for which focus is requested.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import javax.swing.JComponent;

public interface FocusRequestListener {

	void focusRequested(JComponent focusComp);
}
