/*
 * Encodes a list of strings as one string and edits it in place without building an array. Each
 * method walks the characters with a flag that is set after a ','. A ',' followed by another ','
 * is a literal comma, while a ',' followed by anything else starts a new item. Items are counted
 * from zero as the walk passes each separator, and the first character of each item, normally '_',
 * is dropped when items are read back. Writers prefix '_' and double commas through filter, so for
 * example {"a,b","c"} becomes "_a,,b,_c" and parses back to the same two items.
 */
package com.sytaza.util.algorithms;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;

import java.util.ArrayList;
import java.util.List;

//A list of strings kept in one string: every item starts with '_',
//items are separated by ',' and a ',' inside an item is doubled.
public class DotList
{
    //converts RavaRavaDataData into DotList
    public static String toList(RavaRavaDataData rrdd)
    {
        ArrayList al = new ArrayList();
        // A nested RavaRavaDataData becomes its own list string, which is then stored as one item
        // with its commas doubled: "_x,_y" is stored as "__x,,_y". An empty rrdd gives null.
        for (RavaData rd : rrdd)
        {
            String s = rd.getName();
            if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
            {

                s = toList((RavaRavaDataData)rd);
            }
            al.add(s);
        }
        return parse(al, 0);
    }

    public static String[] listToArray(String list)
    {
        return parseList(list);
    }

    public static int listSize(String list)
    {
        if ( list == null )
            return 0;
        // Counts the same way as the first pass of parseList: "" and null give 0, "_a" gives 1,
        // "_a,_b" gives 2, and "_a,,b" gives 1.
        boolean single = false;
        int words = 0;
        if ( list.length() > 0 )
            words++;
        for (int i = 0; i< list.length();i++ )
        {
            if ( single )
            {
                if ( list.charAt(i)==',')
                {
                    single = false;
                }
                else
                {
                    words++;
                    single = false;
                }
            }
            else
            {
                if ( list.charAt(i)==',')
                    single = true;
            }
        }
        // A list that ends in a single ',' counts one more item.
        if ( single )
            words++;
        return words;
    }

    public static String getString ( String list, int index)
    {
        if ( list == null )
            return "";
        if ( index < 0 )
            return "";
        boolean single = false;
        int lastBreak = 0;
        int words = 0;
        // When a doubled comma is met, the local copy loses one ',' and i steps back, so the
        // character after it is read at the same position and later offsets stay aligned.
        for ( int i = 0; i < list.length(); i++ )
        {
            if ( single )
            {
                if ( list.charAt(i) == ',')
                {
                    single = false;
                    if ( i < list.length() )
                        list = list.substring(0, i ) + list.substring( i+1, list.length() );
                                else
                                    list = list.substring( 0, i);
                    i--;
                }
                else
                {
                    single = false;
                    if (index == words)
                        {
                            // lastBreak points at the item's first character and i-1 at the ','
                            // that ends it, so the substring is the item without its leading '_'.
                            return list.substring( lastBreak+1, i-1 );
                }
                    words++;
                    lastBreak = i;
                }
            }
            else
            {
                if ( list.charAt( i ) == ',' )
                    single = true;
            }
        }
        if (single)
            return "";
        // The last item runs to the end of the string; an index past the last item also lands here
        // and returns the last item.
        return list.substring( lastBreak+1, list.length() );
    }

    public static String setString ( String list, String value, int index)
    {
        if ( list == null )
            return "_"+filter(value);
        if ( index < 0 )
            return "_"+filter(value);
        boolean single = false;
        int lastBreak = 0;
        int words = 0;
        // Unlike getString, this walk keeps doubled commas, so the unchanged parts are copied back
        // still encoded.
        for ( int i = 0; i < list.length(); i++ )
        {
            if ( single )
            {
                if ( list.charAt(i) == ',')
                {
                    single = false;
                }
                else
                {
                    single = false;
                    if (index == words)
                    {
                        // Replaces the text from the old item's first character up to its closing
                        // ','. Index 0 in "_a,_b" gives "" + "_X" + ",_b".
                        return list.substring( 0, lastBreak ) + "_"+filter(value)+ list.substring( i-1, list.length() );
                    }
                    words++;
                    lastBreak = i;
                }
            }
            else {
                if ( list.charAt( i ) == ',' )
                    single = true;
            }
        }
        if (single)
            return "";
        // The last item, or any index past it, is replaced: index 1 in "_a,_b" gives "_a," + "_X".
        return list.substring( 0, lastBreak) + "_"+filter(value);
    }

    public static String addString ( String list, String value)
    {
        if ( list == null )
            return "_"+filter(value);
        return list + ",_"+ filter(value);
    }

    public static String addString ( String list, String value, int index )
    {
        // A null or empty list, or a negative index, gives a one-item list holding only value.
        if ( list == null || list.length() == 0 )
            return "_"+filter(value);
        if ( index < 0 )
            return "_"+filter(value);
        boolean single = false;
        int lastBreak = 0;
        int words = 0;
        if ( index == 0 )
        {
            return "_" + filter(value) + "," + list;
        }
        // Any index at least as large as the list's character length appends.
        if ( index >= list.length() )
        {
            return list + ",_" + filter(value);
        }
        for ( int i = 0; i < list.length(); i++ )
        {
            if ( single )
            {
                if ( list.charAt(i) == ','){
                    single = false;
                }
                else
                {
                    single = false;
                    // The target is found on reaching the item after it, and value is inserted at
                    // the target's start: index 1 in "_a,_b,_c" gives "_a," + "_X," + "_b,_c".
                    if ( index == words )
                    {
                        return list.substring(0, lastBreak) + "_" + filter(value) +
                            "," + list.substring( lastBreak, list.length() );
                    }
                    words++;
                    lastBreak = i;
                }
            }
            else
            {
                if ( list.charAt( i ) == ',' )
                    single = true;
            }
        }
        if ( single )
            return value;
        // Reached when no item follows the target, so value goes at the end.
        return list.substring(0, list.length()) + ",_" + filter(value);
    }

    public static String removeString ( String list, String s )
    {
        if (list == null )
            return null;
        // Compares whole decoded items with equals, so only the first exact, case-sensitive match
        // is removed. With no match, list comes back unchanged.
        String[] la = listToArray(list);
        if (la == null)
            return null;
        for ( int i = 0; i< la.length; i++ )
        {
            if ( s.equals(la[i]))
            {
                return removeString( list, i );
            }
        }
        return list;
    }

    public static String removeString ( String list, int index)
    {
        if ( list == null )
            return null;
        // Lists shorter than two characters give null, as do null lists and negative indexes.
        if ( list.length() < 2 )
            return null;
        if ( index < 0 )
            return null;
        boolean single = false;
        int lastBreak = 0;
        int words = 0;
        for ( int i = 0; i < list.length(); i++ )
        {
            if ( single )
            {
                if ( list.charAt(i) == ',')
                {
                    single = false;
                }
                else
                {
                    single = false;
                    if (index == words)
                    {
                        // Cuts from the target's first character to the next item's first
                        // character: index 1 in "_a,_b,_c" gives "_a," + "_c".
                        return list.substring( 0, lastBreak) + list.substring(i,list.length() );
                }
                    words++;
                    lastBreak = i;
                }
            }
            else
            {
                if ( list.charAt(i)==',')
                    single = true;
            }
        }
        if (single)
            return "";
        // The last item, or any index past it, is removed together with the ',' before it, so
        // index 2 in "_a,_b,_c" gives "_a,_b". Removing the only item leaves lastBreak at 0 and
        // returns null.
        if ( (lastBreak-1) > 0 )
            return list.substring( 0, lastBreak-1);
        else
            return null;
    }

    public static String arrayToList(String[] array)
    {
        return parseArray(array, 0);
    }

    public static String objectArrayToList(Object[] array, int offset)
    {
        // Encodes from offset onward. An offset at or past the end yields an empty string, and a
        // null or empty array yields null.
        return parseArray( array, offset);
    }


    private static void filter ( StringBuffer sb, Object o )
    {
        if ( o == null )
        {
            // Null elements are written as the text "(null)", which reads back as that text rather
            // than as null.
            sb.append("(null)");
        }
        else
        {
            String s = o.toString();
            for (int i =0; i < s.length(); i++ )
            {
                char c = s.charAt(i);
                sb.append( c );
                // Doubling each comma is what lets the readers tell item text apart from
                // separators.
                if ( c == ',' )
                    sb.append(c);
            }
        }
    }

    private static String filter ( Object o )
    {
        StringBuffer sb = new StringBuffer();
        filter ( sb, o );
        return sb.toString();
    }

    private static String parse(List array, int offset )
    {
        if (array == null)
            return null;
        if (array.size() == 0 )
            return null;
        StringBuffer ret = new StringBuffer();
        for (int i=offset; i<array.size(); i++)
        {
            if (i != offset)
            {
                ret.append(",");
            }
            ret.append("_");
            filter ( ret, array.get(i));
        }
        return ret.toString();
    }

    private static String parseArray(Object[] array, int offset )
    {
        if (array == null)
            return null;
        if (array.length == 0 )
            return null;
        StringBuffer ret = new StringBuffer();
        for (int i=offset; i < array.length; i++)
        {
            if (i != offset)
            {
                ret.append(",");
            }
            ret.append("_");
            filter ( ret, array[i] );
        }
        return ret.toString();
    }

    private static String[] parseList(String list)
    {
        if ( list == null )
            return new String[0];
        boolean single = false;
        int words = 0;
        // The first pass only counts items, so the result array can be sized exactly.
        if ( list.length() > 0 )
            words++;
        for (int i = 0; i< list.length();i++ )
        {
            if ( single )
            {
                if ( list.charAt(i)==',')
                {
                    single = false;
                }
                else {
                    words++;
                    single = false;
                }
            }
            else
            {
                if ( list.charAt(i)==',')
                    single = true;
            }
        }
        if ( single )
            words++;
        String[] ret = new String[words];
        // An empty list gives an empty array, as does a null list.
        if ( ret.length == 0 )
            return ret;
        words = 0;
        int lastBreak = 0;
        ret[0]="";
        single = false;
        for ( int i = 0; i < list.length(); i++ )
        {
            if ( single )
            {
                if ( list.charAt(i) == ',')
                {
                    single = false;
                    if ( i < list.length() )
                        list = list.substring(0, i ) + list.substring( i+1, list.length() );
                    else
                        list = list.substring(0, i);
                    i--;
                }
                else
                {
                    single = false;
                    // Same cut as in getString: the leading character and the closing ',' are
                    // excluded, and doubled commas have already been collapsed in the local copy.
                    ret[words] = list.substring( lastBreak+1, i-1 );
                    words++;
                    lastBreak = i;
                }
            }
            else
            {
                if ( list.charAt(i)==',')
                    single = true;
            }
        }
        if (single)
            words++;
        else
            ret[words]=list.substring(lastBreak+1, list.length());
        return ret;
    }

}
