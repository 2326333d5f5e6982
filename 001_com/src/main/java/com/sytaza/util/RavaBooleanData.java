/*
 * Holds a nullable Boolean value, where null means unset, and parses text to booleans through the
 * getBoolean family.
 */
package com.sytaza.util;

/**
 BooleanData with Boolean values
*/
public class RavaBooleanData extends RavaData
{
	private Boolean value;

	/**
	 Constructs a new BooleanData with the given name
	*/
	public RavaBooleanData(String name)
	{
		super(name);
	}

	public RavaBooleanData(String name, boolean value)
	{
		this(name,new Boolean(value));
	}

	public RavaBooleanData(String name, Boolean value)
	{
		this(name);
		this.setValue(value);
	}

	public RavaBooleanData(String name, String value)
	{
		this(name);
		// Blank, "*" or null text leaves the value null here rather than false.
		this.setValue(getBoolean(value));
	}

	protected String getClassName()
	{
		return "RavaBooleanData";
	}

	public void getValueToStringBuffer(StringBuffer sb)
	{
		sb.append(value);
	}

	public void setSearchValue(String value) throws Exception
	{
		this.value=getBoolean(value,null);
	}

	public void setValue(boolean value)
	{
		this.value=new Boolean(value);
	}

	public void setValue(Boolean value)
	{
		this.value=value;
	}

	public Boolean getValue()
	{
		return this.value;
	}

	/**
	 * Returns def only when no value is set; a stored false stays false.
	 */
	public boolean getValue(boolean def)
	{
		if(this.value==null) return def;
		return this.value.booleanValue();
	}

	public static Boolean getBoolean(String s)
	{
		return getBoolean(s,null);
	}

	public static boolean getBoolean(Object s, boolean def)
	{
		Boolean o=getBoolean(s,null);
		if(o==null) return def;
		return o.booleanValue();
	}
	
	/**
	 * Null, empty and "*" return def; 1, true, yes, t and y in any case give TRUE; any other text,
	 * such as "no" or "2", gives FALSE.
	 */
	public static Boolean getBoolean(Object o, Boolean def)
	{
		if(o==null) return def;
		String s=o.toString();
		if(s.length()==0) return def;
		else if(s.equals("*")) return def;
		else if(s.equalsIgnoreCase("1")) return Boolean.TRUE;
		else if(s.equalsIgnoreCase("true")) return Boolean.TRUE;
		else if(s.equalsIgnoreCase("yes")) return Boolean.TRUE;
		else if(s.equalsIgnoreCase("t")) return Boolean.TRUE;
		else if(s.equalsIgnoreCase("y")) return Boolean.TRUE;
		return Boolean.FALSE;
	}
	
	public String getSearchValue()
	{
		// Unset values give null rather than the text "null".
		if(this.value==null) return null;
		return this.value.toString();
	}

	public RavaData getFullCopy()
	{
		// The copy shares the same Boolean instance, which is immutable.
		RavaBooleanData ret = new RavaBooleanData(this.name,this.value);
		copyAttributes(this,ret);
		return ret;
	}

	public Object getOValue()
	{
		return this.value;
    }
}
