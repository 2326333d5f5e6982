/*
 * Declares a supplier of a label component for status information.
 */
package com.sytaza.app.dms.layers.layer5.control.search;

import com.sytaza.util.gui.RavaLabel;

public interface StatusInfoProvider {
    RavaLabel getInfoComponent();
}
