package com.sytaza.util.text;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class CSVRavaDataReader implements RavaDataReader
{
	public static void main(String[] args)
	{
		try
		{
			CSVRavaDataReader r = new CSVRavaDataReader();
			RavaRavaDataData rrdd = r.read( new BufferedReader( new FileReader(new File(args[0]))));
			System.out.println("[CSVRavaDataReader] rrdd:\n"+rrdd.dump(160,6));
			System.exit(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * The first line is the header and must exist. Later lines starting with # are skipped. Each
	 * data line becomes one child row.
	 */
	public RavaRavaDataData read( BufferedReader r ) throws IOException
	{
		RavaRavaDataData rrdd = new RavaRavaDataData( CSVRavaDataReader.class.getSimpleName() );

		BufferedReader br = new BufferedReader( r );

		String line = br.readLine();
		// The separator is picked from the header alone: the first of , | : ; found in it, else a
		// comma.
		char separator = getSeparator( line );
		Vector header;
		Vector cols = new Vector();
		
		// first row is the header
		header = getColumns( new Vector(), line, separator );
		
		while( true )
		{
			line = br.readLine();
			if( line == null )
				break;
			if( line.startsWith("#") )
				continue; // comment line

			cols.clear();
			cols = getColumns( cols, line, separator );
			outputCols(rrdd,header,cols);
		}
		return rrdd;
	}
	private static char getSeparator( String header )
	{
		char separator = ',';
		if( header.indexOf(separator) >= 0 )
			return separator;
		separator = '|';
		if( header.indexOf(separator) >= 0 )
			return separator;
		separator = ':';
		if( header.indexOf(separator) >= 0 )
			return separator;
		separator = ';';
		if( header.indexOf(separator) >= 0 )
			return separator;
		// default
		return ',';
	}
	
	
	/**
	 * filters cell so that it can be used correctly in a CSV file.
	 * separator needs to be quoted.
	 * a quote character is represented with double quoting.
	 */
	public static String filterCell( String cell, char separator )
	{
		// Cells containing the separator or starting with a quote are quoted, e.g. a,"b becomes
		// "a,""b". A cell with quotes only after its start is returned unchanged.
		if( cell.indexOf(separator) >= 0 || cell.startsWith("\"") )
		{
			cell = StringTools.replaceAll(cell, "\"","\"\"");
			return "\""+cell+"\"";
		}
		else
		{
			return cell;
		}
	}

	public static Vector<String> parseLine( String line, char separator )
	{
		return getColumns( new Vector<String>(), line, separator );
	}
	/**
	 * doublequote is used to escape quote, so: "" = ".
	 */
	private static Vector getColumns( Vector v, String line, char separator )
	{
		// After each field, i points at its separator and the loop increment skips it. Example:
		// a,"b""c",,d gives a, b"c, an empty cell, d. A trailing separator adds no empty last
		// column.
		for( int i=0; i<line.length(); i++ )
		{
			if( line.charAt(i) == '"' )
			{
				// read quoted part
				i++;
				StringBuffer sb = new StringBuffer();
				int start = i;
				i = line.length(); // without a closing quote the cell runs to the end of the line
				for( int j = start; j<line.length(); j++ )
				{
					if( line.charAt(j) == '"' )
					{
						if( j+1 < line.length() && line.charAt(j+1) == '"' )
						{
							// this is double quote, so just one character to output
							j++;
						}
						else
						{
							i=j+1;
							break;
						}
					}
					sb.append( line.charAt(j) );
				}
				
				v.add( sb.toString() );
			}
			else
			{
				int index = line.indexOf( separator, i );
				if( index < 0 )
				{
					v.add( line.substring(i));
					break; // no more columns
				}
				else
				{
					v.add(line.substring(i,index));
					i=index;
				}
			}
		}
		return v;
	}
	
	private static void outputCols( RavaRavaDataData rrdd, Vector header, Vector cols )
	{
		// Cells beyond the header are dropped and missing cells are left out. Rows are named by
		// how many rows came before, starting at 0.
		RavaRavaDataData row = new RavaRavaDataData("CSV row "+rrdd.size());
		for( int i =0; i<cols.size() && i < header.size(); i++ )
		{
			String name = header.elementAt(i).toString();
			String value = cols.elementAt(i).toString();
			row.add( new RavaStringData(name,value));
		}

		rrdd.add( row );
	}

}
