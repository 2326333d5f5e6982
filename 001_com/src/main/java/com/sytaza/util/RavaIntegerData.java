/*
 * Holds an optional integer, plus an optional second integer, as a named data item, and offers
 * static helpers that turn any RavaData into an int. Text input "a;b" fills both values, while
 * reads such as getSearchValue and getIntValue use only the first. The getInt overloads form a
 * chain that differ only in how they handle text that is not a number: printing the trace,
 * returning -1, or returning a caller's default.
 */
package com.sytaza.util;

public class RavaIntegerData extends RavaData {
	
	private Integer value;
	private Integer value2;

	public RavaIntegerData(String name) {
		super(name);
	}

	public RavaData getFullCopy(){
		RavaIntegerData ret = new RavaIntegerData(name, value);
		ret.value2 = value2;
		copyAttributes(this, ret);
		return ret;
	}
	
	public RavaIntegerData(String name, int value) {
		this(name, new Integer(value));
	}

	public RavaIntegerData(String name, Integer value) {
		this(name);
		setValue(value);
	}

	public RavaIntegerData(String name, String value) {
		this(name);
		if ( ! isEmpty(value) ) {
			setValue(new Integer(value));
		}
	}

	protected String getClassName() {
		return "RavaIntegerData";
	}
	
	protected void  getValueToStringBuffer(StringBuffer sb) {
		sb.append(getSearchValue());
	}
	
	public void setSearchValue(String value) throws Exception {
		if (isEmpty(value)) {
			this.value = null;
			this.value2 = null;
		} else {
			// Only the first ';' splits: "5;9" gives value 5 and value2 9, while "5" clears
			// value2.
			int index = value.indexOf(";");
			if (index >= 0) {
				setSearchValue1(value.substring(0,index));
				setSearchValue2(value.substring(index+1));
			} else {
				setSearchValue1(value);
				setSearchValue2(null);
			}
		}
	}
	
	public void setSearchValue1(String value) throws Exception {
		try {
			if (isEmpty(value)) {
				this.value = null;
			} else {
				this.value = new Integer(value);
			}
		} catch (Exception e) {
			System.out.println("[RavaIntData] invalid '"+name+"' int value '"+value+"'");
			this.value = null;
		}
	}
	
	public void setSearchValue2(String value) throws Exception {
		if (isEmpty(value)) {
			this.value2 = null;
		} else {
			this.value2 = new Integer(value);
		}
	}

	
	public void setValue(Integer value) {
		this.value = value;
	}

	public void setIntValue(int value) {
		this.value = new Integer(value);
	}

	public Integer getValue() {
		return value;
	}
		
	/**
	 * Returns the stored Integer, possibly null, for integer items; any other item goes through
	 * getInt, so unparseable text becomes -1.
	 */
	public static Integer getInteger(RavaData rd) {
		if ( (rd != null) && (RavaIntegerData.class.isAssignableFrom(rd.getClass())) ) {
			return ((RavaIntegerData) rd).getValue();
		}
		return new Integer(getInt(rd));
	}

	public static int getInt(RavaData rd) {
		return getInt(rd, false);
	}	

	public static int getInt(RavaData rd, boolean ignoreErrors) {
		try {
			return getInt(rd, ignoreErrors, false);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The default is used only when the text fails to parse; a null item still yields -1 from the
	 * three-argument overload.
	 */
	public static int getInt(RavaData rd, int def) {
		try {
			return getInt(rd, true, true);
		} catch (Exception e) {
			return def;
		}
	}
	
	public static int getLinkInt(RavaRavaDataData rrdd, String name, int def) {
		return getInt((rrdd != null ? rrdd.getLink() : null), name, def);
	}
	
	public static int getInt(RavaRavaDataData rrdd, String name, int def) {
		return getInt((rrdd != null ? rrdd.get(name) : null), def);
	}

	/**
	 * Integer items are read directly; others parse their search value. ignoreErrors only silences
	 * the stack trace, while throwException decides between rethrowing and returning -1.
	 */
	public static int getInt(RavaData rd, boolean ignoreErrors, boolean throwException) throws Exception {
		if (rd == null) {
			return -1;
		}
		if ( RavaIntegerData.class.isAssignableFrom(rd.getClass()) ) {
			return ((RavaIntegerData) rd).getIntValue();
		}
		try {
			Integer i = new Integer(rd.getSearchValue());
			return i.intValue();
		} catch (NumberFormatException nfe) {
			if (!ignoreErrors) {
				nfe.printStackTrace();
			}

			if (throwException) {
				throw nfe;
			}
			return -1;			
		}
	}	

	public void plus(int i) {
		value = value.intValue() + i;
	}

	public int getIntValue() {
		return value.intValue();
	}
	
	public String getSearchValue() {
		if (value == null) {
			return null;
		}
		return value.toString();
	}
	
	/**
	 * Adds one unit for each of the two values that is set.
	 */
	public int getDataSize(){
		return super.getDataSize() + ( (value != null) ? 1 : 0 )+( (value2 != null) ? 1 : 0 );
	}	
	

	public Object getOValue() {
		return value;
	}

	public static int getIntFromAny(Object o) throws Exception {
		if (RavaData.class.isAssignableFrom(o.getClass())) {
			return getInt((RavaData) o);
		}
		if (Integer.class.isAssignableFrom(o.getClass())) {
			return ((Integer) o).intValue();
		}
		return Integer.parseInt(o.toString());
	}
	
	public boolean equals(Object o){
		if (o == null) {
			return false;
		}
		if ( ! RavaIntegerData.class.isAssignableFrom(o.getClass())) {
			return super.equals(o);
		}
		RavaIntegerData rid = (RavaIntegerData) o;
		if (! rid.name.equals(this.name) ) {
			return false;
		}
		// Items of this type are equal when their names match and both value pairs match, with
		// null equal only to null.
		return integerEquals(this.value, rid.value) && integerEquals(this.value2, rid.value2);   
	}
	
	public static boolean integerEquals(Integer a, Integer b) {
		return a == null ? (b == null) : (b == null ? false : a.equals(b));		
	}
}
