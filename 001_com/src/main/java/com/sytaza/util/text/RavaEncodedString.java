/*
 * Holds a string together with an optional charset name and MIME type. output, getEncodedBytes and
 * write turn the string into bytes in that charset, or in the platform default when it is null.
 * The static fix and resolveEncoding methods look for any character of utf_8_special and, if one
 * is found, re-decode the text. main prints a hex dump of each given file before and after that
 * step.
 */
package com.sytaza.util.text;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

public class RavaEncodedString implements Serializable
{
	/**
	 * 
	iso-8859-1 : ä = 0xE4

	utf-8 : ä = 0xC3 0xA4
	 * 
	 */
	
	private static final char[] utf_8_special = { 		0xC3, 0xA4 };
	
	private String inUTF8;
	/**
	 * Null means the platform default; setEncodingIfCurrentlyNull can fill it in only while it is
	 * still null.
	 */
	private String encoding;
	private String mime;
	
	public RavaEncodedString( String inUTF8, String encoding, String mime )
	{
		this(inUTF8, encoding);
		this.mime = mime;
	}
	public RavaEncodedString( String inUTF8, String encoding )
	{
		this.inUTF8 = inUTF8;
		this.encoding = encoding;
	}
	/**
	 * null encoding uses the platform default.
	 */
	public RavaEncodedString( String inUTF8 )
	{
		this(inUTF8, null);
	}
	public void output( OutputStream os ) throws IOException
	{
		if( encoding != null )
		{
			os.write( inUTF8.getBytes(encoding) );
		}
		else
		{
			os.write( inUTF8.getBytes() );
		}
	}
	public byte[] getEncodedBytes() throws IOException
	{
		if( encoding != null )
		{
			return inUTF8.getBytes(encoding);
		}
		else
		{
			return inUTF8.getBytes();
		}
	}
	public String getMime()
	{
		return mime;
	}
	public String getEncoding()
	{
		return encoding;
	}
	
	public String getUTF8String()
	{
		return inUTF8;
	}
	
	public String toString()
	{
		try
		{
			return getUTF8String();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return inUTF8;
		}
	}
	
	public static void log( String s )
	{
		System.out.println( "[RavaEncodedString] "+s );
	}
	
	public static void main(String[] args)
	{
		for( int i=1; args != null && i<args.length; i++ )
		{
			try
			{
				// args[0] is the charset used to read the files; each later argument is a file,
				// which is why the loop starts at 1.
				String s = RavaReader.read( new File(args[i]), args[0] );
				log("source dump:");
				Dump.unicodeDump(s);
				log("-("+resolveEncoding(s)+")->");
				log("result dump:");
				Dump.unicodeDump(fix(s));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the input unchanged when resolveEncoding gives null. Otherwise its chars are turned
	 * into iso-8859-1 bytes and those bytes are decoded as UTF-8.
	 */
	public static String fix( String s ) throws Exception
	{
		String encoding = resolveEncoding( s );
		if( encoding != null )
		{
			s = new String(s.getBytes(encoding),"utf-8");
		}
		return s;
	}
	public static String resolveEncoding( String s ) throws Exception
	{
		// A single matching character is enough to choose re-decoding for the whole string.
		if( containsChars( s, utf_8_special ) )
			return "iso-8859-1";
		return null;
	}
	private static boolean containsChars( String s, char[] ca ) throws Exception
	{
		for( int i = 0; i<ca.length; i++ )
		{
			if( s.indexOf(ca[i]) >= 0 )
				return true;
		}
		return false;
	}
	/**
	 * writes the content to file in the set encoding
	 */
	public void write( File outFile ) throws IOException
	{
		// The stream is closed in finally, so it is released even when output throws for an
		// unknown charset.
		FileOutputStream fos = new FileOutputStream( outFile );
		try
		{
			output( fos );
		}
		finally
		{
			fos.close();
		}
	}
	
	public void setEncodingIfCurrentlyNull(String encoding) throws UnsupportedEncodingException
	{
		// if encoding is already specified, leave it
		if (this.encoding == null && encoding != null && encoding.length() > 0)
		{
			// Only names that appear as keys of availableCharsets are accepted, so an alias that
			// is not listed as a key throws even if the runtime supports it.
			Map<String, Charset> supported = Charset.availableCharsets();
			if (supported.keySet().contains(encoding))
			{
				this.encoding = encoding;
			}
			else
			{
				// Throw exception and keep old encoding
				throw new UnsupportedEncodingException("Encoding '" + encoding + "' is not found among available character sets");
			}
		}
	}
	

	
}
