/*
 * Declares an empty interface, with no methods or constants.
 */
package com.sytaza.util.gui;

public interface RavaPanelInterface {
}
