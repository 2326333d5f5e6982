/*
 * Prints strings as a padded text column followed by the hex bytes of each character, and renders
 * objects' field values by reflection. unicodeDump cuts a string into chunks of onLine characters
 * and hands each chunk to dumpLine. dumpObject walks the declared fields of each class up the
 * superclass chain and recurses into array values.
 */
package com.sytaza.util.text;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class Dump
{
	public static void unicodeDump( String s )
	{
		unicodeDump( s, System.out );
	}
	public static void unicodeDump( String s, PrintStream out )
	{
		unicodeDump( s, 16, out );
	}
	public static void unicodeDump( RavaEncodedString res )
	{
		unicodeDump( res.toString() );
	}
	public static void unicodeDump( String s, int onLine, PrintStream out )
	{
		for( int i=0; i<s.length(); i+=onLine )
		{
			int len = Math.min( onLine, s.length()-i );
			// The text column is padded to twice the chunk size, so a shorter final chunk still
			// lines its hex up with full lines.
			dumpLine( s.substring( i, i+len ), onLine*2, out );
		}
	}
	public static void dumpLine( String line, int length, PrintStream out )
	{
		dumpLine( line, length, "utf-8", out );
	}
	public static void dumpLine( String line, int length, String encoding, PrintStream out )
	{
		try
		{
			StringBuffer sb = new StringBuffer(line);
			StringBuffer sb2 = new StringBuffer();
			// Padding happens before any hex is appended, so every line's hex starts at the same
			// column.
			while( sb.length() < length )
			{
				sb.append(' ');
			}
			for( int i=0; i<line.length(); i++ )
			{
				if( i > 0 )
					sb.append(" ");
				
				// A character that encodes to several bytes gives several hex pairs with no space
				// between them, while characters are separated by one space; "ab" gives "61 62".
				byte[] ba = line.substring(i,i+1).getBytes(encoding);
				for( int j=0; j<ba.length; j++ )
				{
					sb2.delete(0,100);
					// Maps Java's signed byte to 0..255 before printing, e.g. -61 becomes 195 and
					// prints as "c3".
					sb2.append( Integer.toHexString((ba[j]+256)%256) );
					while(sb2.length() < 2)
						sb2.insert(0,"0");
					sb.append( sb2 );
				}
			}
			// A null stream falls back to standard output.
			if( out == null )
				System.out.println( sb.toString() );
			else
				out.println( sb.toString() );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}		
	}
	
    public static String dumpObject(Object o)
    {
        return dumpObject(o, 0);
    }
    private static String dumpObject(Object o, int currentDepth)
    {
        if(o == null)
            return "null";

        StringBuffer buffer = new StringBuffer();
        Class oClass = o.getClass();
        if (oClass.isArray())
        {
            buffer.append("[");
            for(int x = 0; x < Array.getLength(o); x++)
            {
                if(x > 0)
                   buffer.append(",");
                
                Object value = Array.get(o, x);
                // A null element adds nothing, leaving two adjacent commas.
                if(value != null && value.getClass() != null)
                    buffer.append(value.getClass().isArray() ? dumpObject(value, currentDepth++) : value);
            }
            buffer.append("]");
        }
        else
        { 
        	for( int x=0; x<currentDepth; x++ )
            	buffer.append("\t");
        	buffer.append("{");
            // The walk continues up to Object, so inherited and private fields are printed too.
            while (oClass != null)
            {
                Field[] fields = oClass.getDeclaredFields();
                for (int x = 0; x < fields.length; x++)
                {
                    if(buffer.length() > 1)
                        buffer.append(",");
                    // Needed so that private fields can be read with get.
                    fields[x].setAccessible(true);
                    buffer.append(fields[x].getName());
                    buffer.append("=");
                    try
                    {
                        Object value = fields[x].get(o);
                        if(value != null)
                        {
                            buffer.append(value.getClass().isArray() ? dumpObject(value, currentDepth++) : value);
                        }
                    }
                    catch (IllegalAccessException e)
                    {
                        // this cannot happen
                    }
                }
                oClass = oClass.getSuperclass();
            }
            buffer.append("}\n");
        }
        return buffer.toString();
    }
}
