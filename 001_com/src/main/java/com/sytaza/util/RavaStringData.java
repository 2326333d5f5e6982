/*
 * Holds an optional text value as a named data item; its search value, object value and string
 * form are all that text.
 */
package com.sytaza.util;

public class RavaStringData extends RavaData {
	
	private String value;
	
	public RavaStringData(String name) {
		super(name);
	}

	public RavaStringData(String name, String value) {
		this(name);
		setValue(value);
	}

	protected String getClassName() {
		return "RavaStringData";
	}

	public void  getValueToStringBuffer(StringBuffer sb) {
		if (value == null) {
			return;
		}
		sb.append(value);
	}
	
	/**
	 * Empty input is stored as null, whereas setValue keeps whatever it is given.
	 */
	public void setSearchValue(String value) throws Exception {
		if (isEmpty(value)) {
			this.value = null;
		} else {
			this.value = value;
		}
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	
	public String getSearchValue() {
		return value;
	}

	public String getSearchValue(String def) {
		return (value != null ? value : def);
	}

	public RavaData getFullCopy(){
		RavaStringData ret = new RavaStringData(name, value);
		copyAttributes(this, ret);		
		return ret;
	}

	/**
	 * Size grows with the text length, so a 10-character value adds 10.
	 */
	public int getDataSize(){
		return super.getDataSize()+( (value != null) ? value.length() : 0 );
	}

	public Object getOValue() {
		return getValue();
	}

}
