/*
 * Holds one table row as an array of values, with a link to a headers row whose values are the
 * column names, and writes the row out as SQL column and value lists. A headers row is built by
 * setHeaders, which points headers at itself. Data rows receive that headers row through the sized
 * constructor, which lets get and set find columns by name. Every write marks the row unsaved, and
 * callers mark it saved again through setSaved.
 */
package com.sytaza.util.db.buffer;

import java.util.Calendar;
import java.util.Date;

public class BufferRow {
	/**
	 * False after any set or modified call; only setSaved turns it back to true.
	 */
	private boolean saved = false;
	private boolean header = false;
	protected BufferRow headers = null;
	private Object[] row;

	public BufferRow() {
	}

	public BufferRow(int size, BufferRow headers) {
		row = new Object[size];
		this.headers = headers;
		if (headers != null) { // Column names are available through the headers row
			header = true;
		}
	}

	public void setHeaders(Object[] headers) {
		row = headers;
		// The headers row is its own header, so getColumns and name lookups also work on it.
		this.headers = this;
		header = true;
	}

	public String getColumns() {
		String ret = "";

		if (!header) {
			return ret;
		}

		for (int i = 0; i < row.length; i++) {
			if (i != 0) {
				ret += ", ";
			}
			// Each name is wrapped in single quotes, so headers a and b give 'a', 'b'.
			ret = ret + "'" + headers.get(i) + "'";
		}

		return ret;
	}

	public String getValues() {
		String ret = "";
		for (int i = 0; i < row.length; i++) {
			if (i != 0) {
				ret = ret + ", ";
			}
			if (get(i) == null) {
				ret = ret + "NULL";
			} else if (get(i).getClass().getSuperclass() == Number.class) {
				ret = ret + "" + get(i);
			} else if (get(i).getClass() == String.class) {
				// Single quotes are doubled so the value cannot end the literal
				ret = ret + "'" + ((String) get(i)).replace("'", "''") + "'";
			} else if (get(i).getClass() == Date.class) {
				Calendar cal = Calendar.getInstance();
				cal.setTime((Date) get(i));
				// Calendar months are zero-based, so a stored value below 9 becomes one digit
				// after adding one and gets a leading zero: March is 2 and is written as 03.
				if (cal.get(Calendar.MONTH) < 9) {
					ret += "0";
				}
				ret += (cal.get(Calendar.MONTH) + 1) + "\\/";
				if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
					ret = ret + "0";
				}
				ret = ret + cal.get(Calendar.DAY_OF_MONTH);
				ret = ret + "\\/" + cal.get(Calendar.YEAR);
			} else if (get(i).getClass() == Boolean.class) {
				if ((Boolean) get(i)) {
					ret += "true";
				} else {
					ret += "false";
				}
			}
		}
		return ret;
	}

	public Object get(String s) {
		if (!header) {
			// Without headers, and also when no name matches, the value of the first column is
			// returned.
			return get(0);
		}

		for (int i = 0; i < row.length; i++) {
			if (headers.get(i).equals(s)) {
				return get(i);
			}
		}

		return get(0);
	}

	public void set(Object o, String s) {
		if (!header) {
			// A row without headers ignores writes by name, and an unknown name also changes
			// nothing.
			return;
		}

		for (int i = 0; i < row.length; i++) {
			if (headers.get(i).equals(s)) {
				set(o, i);
				saved = false;
				return;
			}
		}
	}

	public void set(Object obj, int index) {
		// An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
		row[index] = obj;
		saved = false;
	}

	public Object get(int index) {
		return row[index];
	}

	public int size() {
		return row.length;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean b) {
		saved = b;
	}

	/**
	 * sets a marker that the entity has been modyfied but not necessarily an
	 * information what has been modyfied.
	 */
	public void modified() {
		saved = false;
	}
}
