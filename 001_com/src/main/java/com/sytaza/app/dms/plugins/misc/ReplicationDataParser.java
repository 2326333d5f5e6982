package com.sytaza.app.dms.plugins.misc;

import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* ReplicationDataParser
* Get array of replication data from string data.
*/

public class ReplicationDataParser
{
    protected final static String comment = "#";

    /**
     * Entries come in line pairs: a "type=..." condition line, optionally ending in "&name=value",
     * then a "server=..." line. Null lines before the condition line and lines starting with "#"
     * are skipped. Any exception comes out as ParseException "Invalid format" at offset 0.
     */
    public static ReplicationData[] parseData( String data[] ) throws ParseException
    {
		try
		{
			System.out.println( "[ReplicationDataParser] Parsing data.." );

			int index = 0;
			Vector v = new Vector();

			index = 0;
			while( index < data.length )
			{
				while( data[ index ] == null )
				{
					index++;

					if( index >= data.length )
						break;
				}
				if( index >= data.length )
					break;

				while( data[ index ].startsWith(comment) )
				{
					System.out.println( "[ReplicationDataParser] Line \"" + data[ index ] + "\" commented out." );
					index++;

					if( index >= data.length )
						break;
				}
				if( index >= data.length )
					break;


				// Data should now be in format
				// type=gbr,asd, ...
				// or
				// type=gbr,asd, ...&customName=customVal

				System.out.println( "[ReplicationDataParser] data[ index ] = " + data[ index ] );

				if( !data[ index ].startsWith("type") )
					throw new ParseException( "Invalid format", 0 );

				// The types end at the first "&" or at the end of the line; "type=A,B&n=v" gives
				// "A,B".
				int endIndex = data[ index ].indexOf( "&" );
				if( endIndex < 0 )
					endIndex = data[ index ].length();

				String temp_type_bundle = data[ index ].substring( data[ index ].indexOf( "=" ) + 1,
																   endIndex );

				// now temp_bundle =  gbr,gbp, ..
				//     OR = gbr,Qda,..

				// calulate how many dots
				int dots = 0;
				for( int j = 0; j < temp_type_bundle.length(); j++ )
				{
					if( temp_type_bundle.charAt( j ) == ',' )
						dots++;
				}

				// Create new table
				String temp_type[] = new String[ dots + 1 ];

				//    Now create the array of types
				//    types can be divided from the commas
				StringTokenizer type_tok2 = new StringTokenizer( temp_type_bundle, "," );
				int z = 0;
				while( type_tok2.hasMoreElements() )
					temp_type[ z++ ] =  type_tok2.nextToken();

				// Now temp_type has all rows but not the optional customdata row

				// Check for CustomData params
				int indexOfAnd = data[ index ].indexOf( "&" );
				String temp_name = null;
				String temp_val = null;

				if( indexOfAnd >= 0 )
				{
					// data[ index ] = customName=customVal
					data[ index ] = data[ index ].substring( indexOfAnd + 1, data[ index ].length() );

					// temp_name ='customName';
					temp_name = data[ index ].substring( 0, data[ index ].indexOf( "=" ) );
					// temp_val = 'customVal'
					temp_val = data[ index ].substring( data[ index ].indexOf( "=" ) + 1, data[ index ].length() );

				}
				// The server line must come next; only comment lines may lie between.
				index++;

				while( data[ index ].startsWith( comment  ) )
				{
					System.out.println( "[ReplicationDataParser] Line \"" + data[ index ] + "\" commented out." );
					index++;

					if( index >= data.length )
						break;
				}
				if( index >= data.length )
					break;



				// Data should now be in format
				// server=server&username=auric&password=xx&type=gbr,asd.. &ignore_types=1
				if( !data[ index ].startsWith("server") )
					throw new ParseException( "Invalid format", 0 );


				StringTokenizer tok = new StringTokenizer( data[ index ], "&" );

				// now variables go from token
				// server=server
				// username=auric
				// password=xx
				// type=asd,bgr..
				// ignore=2

				String s_temp = tok.nextToken();
				String u_temp = tok.nextToken();
				String p_temp = tok.nextToken();
				String path_temp = tok.nextToken();
				String rt_temp = tok.nextToken();

				// server
				String server = s_temp.substring( s_temp.indexOf("=") + 1 , s_temp.length() );
				// password
				String passwd = p_temp.substring( p_temp.indexOf("=") + 1, p_temp.length() );
				// username
				String username = u_temp.substring( u_temp.indexOf("=")  + 1 , u_temp.length() );
				// type_bundle
				String tyyppi_bundle = path_temp.substring( path_temp.indexOf("=") + 1, path_temp.length() );
				// ignore_bundle
				String ignore_bundle = rt_temp.substring( rt_temp.indexOf("=") + 1 , rt_temp.length() );
				// n_ignore
				Integer integer = new Integer( ignore_bundle );
				int ignore_n_types = integer.intValue();

				// Types
				StringTokenizer type_tok = new StringTokenizer( tyyppi_bundle, "," );

				// calulate how many dots
				dots = 0;
				for( int j = 0; j < tyyppi_bundle.length(); j++ )
				{
					if( tyyppi_bundle.charAt( j ) == ',' )
						dots++;
				}

				// Create new table
				String tyyppi[] = new String[ dots + 1 ];

				//    Now create the array of types
				//    types can be divided from the commas
				int k = 0;
				while( type_tok.hasMoreElements() )
					tyyppi[ k++ ] =  type_tok.nextToken();


				// Now array tyyppi has the rows

				index++;

				// tyyppi from the server line becomes the type path; temp_type from the condition
				// line becomes the type condition.
				ReplicationData rd = new ReplicationData( server, tyyppi, username, passwd, temp_type, temp_name, temp_val, ignore_n_types );
				v.add( rd );
			}

			ReplicationData ret[] = new ReplicationData[ v.size() ];
			for( int i = 0; i < v.size(); i++ )
				ret[ i ] = (ReplicationData)v.get(i);

			v = null;

			System.out.println( "[ReplicationDataParser] Data parsed." );

			return ret;

		}

		catch( Exception e )
		{
			e.printStackTrace();
			throw new ParseException( "Invalid format", 0 );
		}

    }
}
