package com.sytaza.util.db;

/**
 * This interface is used by classes wishing to recieve
 * the notification that the class Connection history has 
 * been changed.
 */


public interface ConnectionHistoryListener {
    /** This function is called by Connection when it
	has recieved notification that it's history has changed.
	@param change specifies the nature of the change. */
    public void historyChanged(int change);
}
