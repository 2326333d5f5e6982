/*
 * Declares what a search result receiver handles: SearchController passes it result enumerations
 * through readRRDD after asking which columns it wants, and broadcasts document updates, removals
 * and buffering to it.
 */
package com.sytaza.app.dms.layers.layer5.control.search;

import com.sytaza.util.RavaRavaDataData;

import java.util.Enumeration;

public interface SearchResultConsumer {

    void clear();
    void clear(int[] docKeys);
    void readRRDD(Enumeration lukija);

    String[] getWantedColumns();

    void localUpdate(int[] keys, RavaRavaDataData rrdd);
    void update(int[] keys, boolean searchMissing, boolean skipExisting);
    boolean updateVisible(RavaRavaDataData rrdd);
    void removeVisible(int[] docKeys);

    void startBuffering();
    void flushBuffer();
}
