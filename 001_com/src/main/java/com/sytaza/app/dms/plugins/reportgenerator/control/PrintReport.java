/*
 * Sends a ReportGenerator's body and its HEADER and FOOTER blocks to TestPrint, with page settings
 * taken from key=value lines in its PRINTING_VARIABLES block. Settings that are absent or not
 * integers keep their defaults. Body lines longer than the row width are wrapped before printing.
 */
package com.sytaza.app.dms.plugins.reportgenerator.control;

import com.sytaza.util.algorithms.ReportGenerator;
import com.sytaza.util.print.TestPrint;

import java.util.Properties;

/**
 * Makes the TestPrint object and printReport function
 * which makes the report to printer. 
 */
public class PrintReport {
	
	/**
	 * Prints the report
	 */
	static void printReport( ReportGenerator repgen ) {
		String[] lines = repgen.getBody();
		String[] header = repgen.getBlock("HEADER");
		String[] footer = repgen.getBlock("FOOTER");
		
		String[] variables = repgen.getBlock("PRINTING_VARIABLES");
		
		Properties print_props = new Properties();
		for( int i = 0; i < variables.length; i++ )
			if( variables[i] != null ) addToHeader( variables[i], print_props );
			
		// Defaults are font size 10, 50 rows and 66 characters per row. Orientation is 1 for
		// portrait; the mapping below uses 0 for landscape and 2 for reverse landscape.
		int font_size = 10, rows_on_page = 50, chars_on_row = 66, page_orientation = 1; //page_orientations
		boolean pagenumbers = true;
		
		String temp = print_props.getProperty( "FONT_SIZE" );
		if( temp != null ) {
			try {
				
				int size = Integer.parseInt( temp );
				font_size = size;
			}
			catch( NumberFormatException nfe ) {}	
		}
				
		temp = print_props.getProperty( "PAGENUMBERS" );
		if( temp != null && temp.equalsIgnoreCase("OFF") )
			pagenumbers = false;
		
		// This is read after PAGENUMBERS because, with page numbers on, two rows are taken off a
		// configured count: ROWS_ON_PAGE=60 gives 58. The default of 50 is not reduced.
		temp = print_props.getProperty( "ROWS_ON_PAGE" );
		if( temp != null ) {
			try {
				
				int size = Integer.parseInt( temp );
				rows_on_page = size;
				if( pagenumbers ) rows_on_page -= 2;
			}
			catch( NumberFormatException nfe ) {}
		}
		
		temp = print_props.getProperty( "CHARS_ON_ROW" );
		if( temp != null ) {
			try {
				
				int size = Integer.parseInt( temp );
				chars_on_row = size;
			}
			catch( NumberFormatException nfe ){}
		}
		
		temp = print_props.getProperty( "PAGE_ORIENTATION" );
		if( temp != null ) {
			if( temp.equalsIgnoreCase( "PORTRAIT" ) )
				page_orientation = 1;
			else if( temp.equalsIgnoreCase( "LANDSCAPE" ) )
				page_orientation = 0;
			else if( temp.equalsIgnoreCase( "REVERSE_LANDSCAPE" ) )
				page_orientation = 2;
		}	
		
		// An over-long line is cut at chars_on_row, the rest is inserted as a new line right after
		// it, and the scan restarts. With 66, a 150-character line becomes 66 and 84, and the
		// 84-character part is later split into 66 and 18.
		for( int i = 0; i < lines.length; i++ )
			if( lines[i].length() > chars_on_row ) {
				
				String first = lines[i].substring( 0, chars_on_row );
				String second = lines[i].substring( chars_on_row );
				
				lines[i] = first;
				String[] temp2 = new String[lines.length + 1];	
				
				System.arraycopy( lines, 0, temp2, 0, i + 1 );
				temp2[i + 1] = second;
				
				System.arraycopy( lines, i + 1, temp2, i + 2, lines.length - i - 1 );
							
				lines = temp2;
				i = 0;			
			}
		
		
		new TestPrint( lines, header, footer, chars_on_row, rows_on_page, font_size, pagenumbers, page_orientation ).printReport();
	}
	
	/* Parses a key=value printing variable into the properties */
	
	private static void addToHeader( String line, Properties props ) {
		// Splits at the first '=', so "a=b=c" gives key a and value b=c. Lines without '=' are
		// ignored, and keys and values are trimmed.
		int parser_index = line.indexOf( '=' );
		
		if( parser_index == -1 )	return;
		
		String key = line.substring( 0, parser_index ).trim();
		parser_index++;
		
		String value = line.substring( parser_index ).trim();
		
		props.put( key, value );
		
	}	
}
