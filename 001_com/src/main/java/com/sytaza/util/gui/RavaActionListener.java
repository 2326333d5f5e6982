/*
 * Callback for named actions raised on behalf of a RavaData object, with string constants for
 * search start, stop and count changes.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;

public interface RavaActionListener
{
	public static final String SEARCH_STARTED = "search_started";
	public static final String SEARCH_STOPPED = "search_stopped";
	public static final String SEARCH_CURRENT_COUNT_CHANGED = "object_count_changed";
	public static final String SEARCH_MAX_COUNT_CHANGED = "object_max_count_changed";
	public void ravaActionPerformed(String action, RavaData origin);
}
