/*
 * Signals a missing layer as error code 7000, with the layer name as the only argument and an
 * optional cause.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class LayerNotFoundException extends AuricException implements Serializable {

	public LayerNotFoundException(String layer) {
		super(7000, new String[] {layer});
	}

	public LayerNotFoundException(String layer, Exception ex) {
		super(7000, new String[] {layer}, ex);
	}
}
