/*
 * Supplies a MultisheetProviderData object through its single getData method.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

public interface MultisheetProvider {
	public MultisheetProviderData getData();
}
