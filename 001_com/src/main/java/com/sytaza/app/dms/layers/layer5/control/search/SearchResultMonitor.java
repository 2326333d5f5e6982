/*
 * Observer that SearchController notifies as a search starts and that wraps each result
 * enumeration before the consumer reads it.
 */
package com.sytaza.app.dms.layers.layer5.control.search;

import com.sytaza.app.dms.layers.interlayer.EnumerationAdapter;

import java.util.Enumeration;

public interface SearchResultMonitor {

    Enumeration monitorRRDD(EnumerationAdapter results);

    void startedSearch(SearchController sc);
}
