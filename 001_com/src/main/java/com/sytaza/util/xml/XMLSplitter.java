package com.sytaza.util.xml;

import com.sytaza.util.RavaRavaDataData;

public class XMLSplitter {
	/**
	 * main method (for debug purpose)
	 *
	 * @param	args	args[0] is file
	 */
	public static void main( String[] args ) {
		// A missing argument throws, and the exception is printed like any parse failure.
		try {
			System.out.print( "splitting xml file " );
			String file = args[0];
			System.out.println( ""+file );

			RavaRavaDataData rrdd = RRDDXMLParser.parse( new java.io.File( file ) );

			System.out.println( "result: "+rrdd );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
