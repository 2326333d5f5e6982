/*
 * Holds one query row's values in column order, sharing one ColumnNames object, with names, labels
 * and types, among all rows of the same result. The value array is sized from the ColumnNames size
 * at construction, so the names object must already have the final column count.
 */
package com.sytaza.util.db.readonly;

public class ResultRow implements java.io.Serializable {
	protected ColumnNames colNames;
	protected Object objs[];

	/**
	 * Leaves colNames and objs null; a subclass such as ResultRowResultSetReader fills both before
	 * use.
	 */
	public ResultRow() { }

	public ResultRow(ColumnNames columnNames) {
		colNames = columnNames;
		objs = new Object[colNames.size()];
	}

	public static ColumnNames getColumnNames(int i) {
		return new ColumnNames(i);
	}

	public String getColumnName(int i) {
		return colNames.getColumnName(i);
	}

	public Object getElement(int i) {
		return objs[i];
	}

	/**
	 * Plain rows return -1; ResultRowResultSetReader overrides this with its document key.
	 */
	public int getKey() {
		return -1;
	}

	public void setObject(Object o,int i) {
		objs[i] = o;
	}

	public String toString() {
		String ret = "";
		for (int i=0; i<colNames.size(); ++i)
			ret += objs[i] + " ";
		return ret;
	}

	public int size() {
		return colNames.size();
	}

	public static class ColumnNames implements java.io.Serializable {
		protected int size;
		protected String names[];
		protected String labels[];
		protected int types[];
		public ColumnNames(int size) {
			this.size = size;
			names = new String[size];
			labels = new String[size];
			types = new int[size];
		}
		public int size() {
			return size;
		}
		public void setColumnName(String s,int i) {
			names[i] = s;
		}
		public void setColumnLabel(String s,int i) {
			labels[i] = s;
		}
		public String getColumnName(int i) {
			return names[i];
		}
		public void setColumnType(int type,int i) {
			types[i] = type;
		}
		public String toString() {
			String ret = "";
			for (int i=0; i<size; ++i)
				ret+=labels[i] + " ";
			return ret;
		}
	}
}
