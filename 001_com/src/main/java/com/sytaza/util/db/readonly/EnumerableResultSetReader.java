/*
 * Turns a result set into an Enumeration of ResultRow objects by passing rows from the thread
 * reading the result set to a consumer thread through three semaphores. The reader stores each row
 * in lastResultRow under write, signals read, then blocks on wait until the consumer takes the row
 * in nextElement. When rows run out, on an SQL error or after stopReading, continuing becomes
 * false and read is turned off.
 */
package com.sytaza.util.db.readonly;

import com.sytaza.util.threads.Semaphore;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;

public class EnumerableResultSetReader implements ResultSetReader, Enumeration {
	protected ResultSet result;
	protected boolean sync = true;
	protected Semaphore wait;
	protected Semaphore read;
	protected Semaphore write;
	protected ResultRow lastResultRow;
	protected boolean continuing = true;

	public EnumerableResultSetReader() {
		wait = new Semaphore("EnumerableResultSetReader wait",1,0);
		read = new Semaphore("EnumerableResultSetReader read",1,0);
		write = new Semaphore("EnumerableResultSetReader write",1,1);
	}

	public void readResultSet(ResultSet rs) {
		readResultSet(rs,true);
	}

	public void readResultSet(ResultSet resultSet,boolean syncForced) {
		result = resultSet;
		sync = syncForced;
		continuing = true;
		try {
		ResultSetMetaData meta = result.getMetaData();
		int cols = meta.getColumnCount();
		ResultRow.ColumnNames names = ResultRow.getColumnNames(cols);
		for (int i=0;i<cols;++i) {
			names.setColumnName(meta.getColumnName(i+1),i);
			names.setColumnLabel(meta.getColumnLabel(i+1),i);
		}
		// continuing is checked before each row, so stopReading can end the loop early.
		while (continuing && result.next()) {
			ResultRow rr = new ResultRow(names);
			for (int i=0;i<cols;++i)
				rr.setObject(result.getObject(i+1),i);
			if (sync) {
				write.P();
				lastResultRow = rr;
				write.V();
				read.V();
				// Blocks the reader until nextElement releases wait, so only one row is handed
				// over at a time.
				wait.P();
			}
		}
		continuing = false;
		if (sync)
			read.off();
		// turn off any threads that are waiting
		} catch (SQLException se) {
			System.err.println(se);
			se.printStackTrace();
			continuing = false;
			if (sync)
				read.off();
		}
	}

	public void stopReading() {
		continuing = false;
		wait.off();
		write.off();
		read.off();
	}

	public boolean hasMoreElements() {
		// Takes the ready signal for one row, so each nextElement must follow exactly one
		// hasMoreElements call.
		read.P();
		if (!continuing)
			return false;
		return true;
	}

	public Object nextElement() {
		if (sync) {
			write.P();
			wait.V();
			ResultRow rr = lastResultRow;
			write.V();
			return rr;
		}
		return null;
	}
}
