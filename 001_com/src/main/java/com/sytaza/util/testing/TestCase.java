package com.sytaza.util.testing;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaStringData;

import java.util.Vector;

/**
 * Static factory for RavaData tagged as a test case result, with name, mode and value attributes.
 */
public class TestCase
{
	public enum Mode { OK, WARNING, ERROR };
	
	private TestCase()
	{
	}

	/**
	 * returns a RavaData with default extra TestCase params
	 */
	public static RavaData get( String name, Mode mode )
	{
		// The value is null here.
		return get( name, mode, (String)null );
	}
	
	/**
	 * returns a RavaData with default extra TestCase params and a StringData for the value
	 */
	public static RavaData get( String name, Mode mode, String message )
	{
		RavaData ret = new RavaStringData( name, message );
		setArgs( ret, mode );
		return ret;
	}
	
	/**
	 * returns a RavaData with default extra TestCase params and adds each element of the Vector as a value list
	 */
	public static RavaData get( String name, Mode mode, Vector<String> v )
	{
		RavaListData ret = new RavaListData( name );
		setArgs( ret, mode );
		
		for( String s : v )
		{
			ret.add( s );
		}
		return ret;
	}
	
	/**
	 * The "testcase" attribute repeats the data's own name. A null mode sets no "mode" attribute.
	 */
	private static void setArgs( RavaData rd, Mode mode )
	{
		rd.setAttribute( "testcase", rd.getName() );
		rd.setValueAttribute( "test", "value" );
		
		if( mode == Mode.OK )
			rd.setAttribute( "mode", "ok" );
		if( mode == Mode.WARNING )
			rd.setAttribute( "mode", "warning" );
		if( mode == Mode.ERROR )
			rd.setAttribute( "mode", "error" );
	}
	
}
