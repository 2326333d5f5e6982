package com.sytaza.util.db;

/**
 * This interface is used by classes wishing to recieve
 * the notification that the class Connection has been 
 * changed.
 */


public interface ConnectionChangeListener {
    /** This function is called by Connection when it
	is notified that it has changed.
	@param conn The new connection. */
    public void connectionChanged(Connection conn);
}
