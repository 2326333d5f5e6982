package com.sytaza.app.dms.layers.interlayer;

import java.util.Vector;

/**
 * Provides the link keys of a search result
 *
 */
public interface SearchResultKeyProvider {

    /**
     * Gets the linkKeys attribute of the SearchResultKeyProvider object
     *
     * @return   The linkKeys value
     */
    Vector getLinkKeys();
}
