/*
 * Callback that Connection.readQuery passes each query's result set to on its worker thread.
 */
package com.sytaza.util.db.readonly;

import java.sql.ResultSet;

public interface ResultSetReader {
	public void readResultSet(ResultSet rs);
	public void stopReading();
}
