/*
 * Groups any number of values under each key: add appends to a per-key ArrayList created on first
 * use, and get copies that list into an array typed by the nearest common class of its non-null
 * elements. Each instance registers itself with WeakLogList under the label "ArrayMap" when
 * constructed and reports its name and key count through toLogString.
 */
package solrivex.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ArrayMap<K, V> implements WeakLogList.Loggable
{

    private HashMap<K, ArrayList<V>> map = new HashMap<K, ArrayList<V>>();
    private String name;

    public ArrayMap()
    {
        WeakLogList.add("ArrayMap", this);
    }


    public void add(K key, V value)
    {
        ArrayList<V> al = map.get(key);
        if (al == null)
        {
            al = new ArrayList<V>();
            map.put(key, al);
        }

        al.add(value);
    }


    /**
     * Returns null, not an empty array, for a key that was never added.
     */
    public V[] get(K key)
    {
        ArrayList<V> al = map.get(key);
        if (al == null)
            return null;

        // Example: a list holding an Integer and a Double gives a Number[]. A list of only nulls
        // gives an Object[].
        return al.toArray((V[]) Array.newInstance(commonClass(al), al.size()));
    }

    private static Class<?> commonClass(ArrayList<?> al)
    {
        Class<?> c = null;
        for (Object o : al)
        {
            if (o == null) continue;
            // The first non-null element's class seeds the search, and only superclasses are
            // walked, so an interface shared by all elements is never chosen.
            if (c == null) c = o.getClass();
            while (!c.isInstance(o)) c = c.getSuperclass();
        }
        return c == null ? Object.class : c;
    }

    public Set keySet()
    {
        return map.keySet();
    }

    @Override
    public String toLogString()
    {
        return "col: '" + name + "' keys count: " + map.size();
    }


    @Override
    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        for (K key : map.keySet())
        {
            if (ret.length() > 0) ret.append(", ");
            ret.append(key.toString());
            ret.append("=");
            ret.append(map.get(key).toString());
        }

        return ret.toString();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int size()
    {
        return map.size();
    }
}
