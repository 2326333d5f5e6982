/*
 * Declares a single accessor returning a type as a string.
 */
package com.sytaza.app.dms.layers.layer5.control.search;

public interface TypeProvider {
    public String getType();
}
