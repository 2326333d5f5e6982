/*
 * Enumerates an array of records, returning for each the result of its get for the fixed name
 * instead of the record itself. Calling nextElement past the end throws
 * ArrayIndexOutOfBoundsException.
 */
package solrivex.util;

import com.sytaza.util.RavaRavaDataData;

import java.lang.reflect.Array;
import java.util.Enumeration;

/**
 * Apuri-Enumerationi array-tietueille.
 * 
 *
 */
public class RRDDArrayEnumeration implements Enumeration
{
    private int  counter;

    private RavaRavaDataData[] data;
    
    private String name; 
    
    public RRDDArrayEnumeration(RavaRavaDataData[] rrdd,String name)
    {
        counter = 0;
        
        data = rrdd;
        
        this.name = name;
    }

    public boolean hasMoreElements()
    {
        return (counter < Array.getLength(data));
    }

    public Object nextElement()
    {
        return ((RavaRavaDataData) Array.get(data, counter++)).get(name);
    }

}
