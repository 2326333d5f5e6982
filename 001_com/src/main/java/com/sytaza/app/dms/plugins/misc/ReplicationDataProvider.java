package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.app.sessions.SessionHandle;

import java.util.Vector;

/**
 * ReplicationDataProvider
 *
 */

public class ReplicationDataProvider
{

    /**
     * Entries from the last successful readFile; null until one succeeds.
     */
    private ReplicationData rd[] = null;
    private boolean file_read = false;


	/**
	 *  public getReplicationData
	 *  This method is used to get the replication data matching this document
	 *
	 *  @param DocumentData dd
	 *  @exception Exception
	 */
    public ReplicationData[] getReplicationData( DocumentData dd ) throws Exception
    {
        // readFile must have completed first; a parse that throws leaves rd null and file_read
        // false.
        if( rd == null )
        {
            if( !file_read )
            {
                throw new Exception( "File must be read before processing" );
            }
            throw new Exception( "File reading not succeeded" );
        }

        if( dd == null )
            throw new Exception( "Document data null" );
        if( dd.customTBNames    == null )
            throw new Exception( "Custom names required" );
        if( dd.customValues == null )
            throw new Exception( "Custom values required" );

        Vector v = new Vector();


        // An entry is returned only when the custom name, the custom value and the whole type list
        // all match.
        for( int i = 0; i < rd.length; i++ )
        {
            boolean custom_names_match = false;
            boolean custom_values_match = false;

            // Check if custom matches (if given)
            System.out.println( "rd[i].custom_data_name='" + rd[ i ].custom_data_name + "'" );
            // A null or empty custom name means there is no custom condition, so both name and
            // value count as matched.
            if( rd[ i ].custom_data_name == null || rd[ i ].custom_data_name.length() == 0 )
            {
                // Empty custom column name is the same as same as if it was not given at all
                // So if custom column coundition is empty, all rows are accepted
                custom_names_match = true;
                custom_values_match = true;
            }
            else
            {
                // Now we know that custom was really given
                // The document name has to match the documents
                for( int j = 0; j < dd.customTBNames.length; j++ )
                {
                    if( dd.customTBNames[ j ] != null && dd.customTBNames[ j ].equals( rd[ i ].custom_data_name ) )
                    {
                        // We have a match, break loop and goto value matching
                        custom_names_match = true;
                        break;
                    }
                }
                if( !custom_names_match )
                {
                    // reset
                    for( int j = 0; j < dd.customTBNames.length; j++ )
                    {
                    custom_names_match = false;
                    if( dd.customTBNames[ j ] != null && dd.customTBNames[ j ].equals( rd[ i ].custom_data_name ) )
                    {
                        custom_names_match = true;
                        break;
                    }
                    }
                }

                // The custom data name matched, we now have to check the value of that field

                for( int j = 0; j < dd.customValues.length; j++ )
                {
                    // A value that is not a String never equals the rule's text.
                    Object tmp = dd.customValues[ j ];
                    // We again have to match the given value with the value from DocumentData
                    custom_values_match = false;
                    if( tmp != null && tmp.equals( rd[ i ].custom_data_value ) && rd[ i ].custom_data_name.equals( dd.customTBNames[ j ] ) )
                    {
                        // we have a match, break the loop
                        custom_values_match = true;
                        break;
                    }
                }
            }





            // If we are still with us then the type must match too
            boolean types_match = false;
            // but first, if the length is not same, then it is not a match
            if( rd[ i ].type.length == dd.typeName.length )
            {
                types_match = true;
                for( int j = 0; j < dd.typeName.length; j++ )
                {
                    if( !rd[ i ].type[ j ].equals( dd.typeName[ j ] ) )
                    {
                        types_match = false;
                        break;
                    }
                }
            }


            System.out.println( "custom_names_match=" + custom_names_match + " types_match=" + types_match + " custom_values_match=" + custom_values_match );
            // Now if both matched too... lets add item
            if( custom_names_match && types_match && custom_values_match )
            {
                v.add( rd[ i ] );
            }
        }


        // finalize the vector to array and pass it back
        ReplicationData ret[] = new ReplicationData[ v.size() ];
        for( int j = 0; j < v.size(); j++ )
            ret[ j ] = (ReplicationData)v.get( j );
        return ret;

    }

	/**
	 *  public  readFile
	 *  This method is used to read replication information from a file
	 *
	 *  @param FileHandle fh
	 *  @param SessionHandle sh
	 *  @exception  Exception
	 */
	public void readFile( FileHandle fh, SessionHandle sh ) throws Exception
    {
        // All lines are read before parsing. If parsing throws, rd keeps its previous value and
        // file_read is unchanged.
        StringLineEnum sle = new StringLineEnum( fh, sh );
        Vector v = new Vector();

        while( sle.hasMoreElements() )
        {
            v.add( sle.nextElement() );
        }

        String data[] = new String[ v.size() ];
        for( int i = 0; i < v.size(); i++ )
            data[ i ] = (String)v.get( i );

        v = null;

        rd = ReplicationDataParser.parseData( data );
        file_read = true;

    }

}
