/*
 * Callback given a left-to-right orientation flag and an overrideWorks flag.
 */
package com.sytaza.util.gui;

public interface OrientationChanger {
	public void orientationChanged(boolean isOrientedLeftToRight,
			boolean overrideWorks);
}
