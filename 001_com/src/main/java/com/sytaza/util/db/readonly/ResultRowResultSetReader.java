/*
 * Reads a result set into one row: the first result row fills the regular columns, and each later
 * row is a key and value pair from its first two columns, stored in customs. Custom columns follow
 * the regular ones, named by the text after the first hyphen of each customKeys entry.
 * readResultSet sets done and notifies sem so stopReading can block until reading ends.
 */
package com.sytaza.util.db.readonly;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;

public class ResultRowResultSetReader extends ResultRow implements ResultSetReader {
	private String sem;
	private int docKey;
	private Hashtable customs;
	private String[] customKeys;
	private boolean done;
	public ResultRowResultSetReader(int docKey,String[] customKeys) {
		sem = "Document " + docKey;
		this.docKey = docKey;
		this.customKeys = customKeys;
		customs = new Hashtable();
	}
	public int getKey() {
		return docKey;
	}
	public void readResultSet(ResultSet result) {
		synchronized (sem) {
			try {
				int i;
				ResultSetMetaData meta = result.getMetaData();
				int cols = meta.getColumnCount();
				ColumnNames names = getColumnNames(cols);
				for (i=0; i<cols; ++i) {
					names.setColumnName(meta.getColumnName(i+1),i);
					names.setColumnLabel(meta.getColumnLabel(i+1),i);
				}
				colNames = names;
				objs = new Object[colNames.size()];
				if (result.next()) {
					for (i=0; i<cols; ++i)
						setObject(result.getObject(i+1),i);
				}
				while (result.next()) {
					addCustom(result.getObject(1).toString(),result.getObject(2));
				}
			} catch (Exception e) {
				System.err.println(e);
				e.printStackTrace();
			}
			// Set even after an exception, so stopReading waits only until this method has
			// finished.
			done = true;
			sem.notifyAll();
		}
	}
	protected void addCustom(String k,Object v) {
		// The key is cut after its first hyphen, so "x-title" is stored as "title"; with no hyphen
		// indexOf gives -1 and the whole key is kept.
		customs.put(k.substring(k.indexOf("-")+1),v);
	}
	public int size() {
		// Counts one extra column per customKeys entry, even if customs holds no value for it, in
		// which case getElement returns null.
		return super.size() + customKeys.length;
	}
	private String nameOf(int i) {
		return customKeys[i].substring(customKeys[i].indexOf("-")+1);
	}
	public Object getElement(int i) {
		Object ret;
		if (i<super.size())
			ret = super.getElement(i);
		else
			ret = customs.get(nameOf(i-super.size()));
		return ret;
	}
	public String getColumnName(int i) {
		if (i<super.size())
			return super.getColumnName(i);
		else
			return nameOf(i-super.size());
	}
	/**
	 * Blocks until readResultSet has finished and called notifyAll on sem.
	 */
	public void stopReading() {
		synchronized (sem) {
			try {
				while (!done)
					sem.wait();
			} catch (InterruptedException ie) {
			}
		}
	}
}
