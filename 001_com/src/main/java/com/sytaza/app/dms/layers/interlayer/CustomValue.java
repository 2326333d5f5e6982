/*
 * Holds one serializable value tied to a data key, plus an optional array of extra values.
 * Equality compares only the main value, so two instances with different keys but equal values
 * count as equal.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class CustomValue implements Serializable {

	/**
	 * Two instances are equal when both values are null or value.equals holds. dataKey, moreValue
	 * and the other fields are ignored, and subclasses also pass the isAssignableFrom check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null) return false;
		if (!CustomValue.class.isAssignableFrom(obj.getClass())) return false;
		
		CustomValue cv=(CustomValue)obj;
		if (cv.value==null && value==null) return true;
		if (cv.value==null || value==null) return false;
		if (cv.value.equals(value)) return true;
			return false;
	}


	private int valueKey = -1;
	private int dataKey = -1;
	private String customKeyName;
	private Object value = null;
	private Object[] moreValue=null;
	private boolean deleted;
	
	
	public CustomValue(int valueKey) {
	}

	public CustomValue(String customKeyName, Object value) {
	}

	public CustomValue(int dataKey, Object value) {
		this.dataKey=dataKey;
		this.value=value;
	}
	
	/**
	 * Calls the two-argument constructor first, so dataKey and value are set before the extra
	 * values are attached.
	 */
	public CustomValue(int dataKey, Object value, Object[] moreValue) {
		this(dataKey,value);
		this.moreValue=moreValue;
	}

	/**
	 * A null value renders as the empty string rather than "null".
	 */
	public String toString() {
		if (value==null) return "";
		return value.toString();
	}
	public String toDebug() {
		String ret=toString()+ "[";
		// Testing moreValue in the loop condition means a null array adds nothing.
		for (int i=0;moreValue!=null && i<moreValue.length;i++) {
			ret+=" "+moreValue[i];
		}
		return ret;
	}
	
	public CustomSearchField[] getSuccessors() {
		return null;
	}


	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value=value;
	}
	
	
	public Object[] getMoreValue() {
		return moreValue;
	}

	public int getDataKey() {
		return dataKey;
	}
}
