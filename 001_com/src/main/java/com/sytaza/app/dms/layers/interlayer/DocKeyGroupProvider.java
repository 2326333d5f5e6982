/*
 * Maps document keys to sets of group keys and interns equal sets, so keys with the same groups
 * share one array; it also keeps a union of every group key seen. add merges new groups into a
 * key's existing set and makes it canonical through getString (sorted, comma-joined) and the
 * strings table. It then reports the key to the GroupedEnumeration, while a null key ends that
 * enumeration instead. An instance counts as expired 60 seconds after construction.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.connectionpool.GroupedEnumeration;
import com.sytaza.util.cache.Expire;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class DocKeyGroupProvider implements DocKeyProvider, Expire
{
    private Hashtable ht;
    private com.sytaza.app.connectionpool.GroupedEnumeration ge;
    /**
     * Canonical group sets keyed by their getString text; every array stored in ht is also stored
     * here.
     */
    private Hashtable strings = new Hashtable();

    /**
     * Every group key added so far, unsorted and in first-seen order, since append only extends
     * it.
     */
    private int[] union = new int[0];

    private boolean locked = false;

    private long creationTime;
    private long expirationMillis = 60000;

    public boolean dynamic = false;


    public DocKeyGroupProvider(String name)
    {
        creationTime = System.currentTimeMillis();
        ht = new Hashtable();
        ge = new GroupedEnumeration(name);
    }

    /**
     * The copy shares ht and strings with this instance, so an add through either one changes both
     * tables. union stays shared only until one side's add replaces it with a longer array. The
     * copy gets its own enumeration and a fresh expiry clock.
     */
    public DocKeyGroupProvider getCopy()
    {
        DocKeyGroupProvider dkgp =
                new DocKeyGroupProvider("copy of " + (ge != null ? ge.name : "null"));
        dkgp.ht = ht;
        dkgp.strings = strings;
        dkgp.union = union;
        dkgp.dynamic = dynamic;
        return dkgp;
    }

    public void set(DocKeyProvider dkp)
    {
        // not supported, only dumps the calling stack
        Thread.dumpStack();
    }

    // DocKeyProvider methods

    @Override
    public Enumeration keys()
    {
        return ht.keys();
    }

    public Enumeration getOrigKeys()
    {
        return keys();

    }

    /**
     * Returns ia1 followed by the values of ia2 not found in ia1, in ia2 order: {1,2} and {2,3}
     * give {1,2,3}. A first pass counts the new values to size the result, and a second pass fills
     * it. When nothing is new, ia1 itself is returned, or a new empty array if ia1 was null. Each
     * ia2 value is checked only against ia1, so a value repeated in ia2 is appended each time.
     */
    public static int[] append(int[] ia1, int[] ia2)
    {
        int newKeys = 0;
        if (ia1 == null) ia1 = new int[0];
        boolean found;
        int ret[];
        for (int j = 0; j < ia2.length; j++)
        {
            found = false;
            for (int i = 0; ia1 != null && i < ia1.length; i++)
            {
                if (ia1[i] == ia2[j])
                {
                    found = true;
                    break;
                }
            }
            if (!found) newKeys++;
        }

        if (newKeys == 0) return ia1;

        ret = new int[ia1.length + newKeys];
        System.arraycopy(ia1, 0, ret, 0, ia1.length);
        int index = ia1.length;

        for (int j = 0; j < ia2.length; j++)
        {
            found = false;
            for (int i = 0; i < ia1.length; i++)
            {
                if (ia1[i] == ia2[j])
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                ret[index] = ia2[j];
                index++;
            }
        }
        return ret;
    }


    public void append(Integer docKey, int groupKey)
    {
        add(docKey, new int[]{groupKey});
    }

    public void add(Integer key, int[] ia)
    {
        if (key == null)
        {
            ge.endOfEnumeration();
            return;
        } else
        {
            if (ia == null) ia = new int[0];
            // first, merge new key into union list
            union = append(union, ia);
            Object old = ht.get(key);
            if (old != null)
            {
                int[] iaOld = (int[]) old;
                if (iaOld.length > 0)
                {
                    // An empty new set keeps the old one; otherwise the two are merged.
                    if (ia.length == 0) ia = iaOld;
                    else ia = append(iaOld, ia);
                }
            }
            // now add or modify the key
            String s = getString(ia);
            // getString sorts ia in place, so the caller's array may be reordered. If an equal set
            // is already interned, the key maps to that shared array; otherwise this array becomes
            // the canonical one. Example: add(7, {3,1}) stores {1,3} under "1,3", and a later
            // add(9, {1,3}) maps 9 to that same array.
            Object o = strings.get(s);

            if (o != null)
            {
                ht.put(key, o);
            } else
            {
                strings.put(s, ia);
                ht.put(key, ia);
            }
            // Fired for both new and changed keys.
            ge.addOrModifyData(key);
        }
    }


    /**
     * The live union array itself, not a copy.
     */
    public int[] getAll()
    {
        return union;
    }

    /**
     * The array may be shared with other keys that hold the same set, so changing it changes
     * theirs too; null for an unknown key.
     */
    public int[] get(Integer key)
    {
        return (int[]) ht.get(key);
    }


    @Override
    public void stop()
    {
    }


    /**
     * Interned set strings in Hashtable enumeration order, which is unspecified.
     */
    public String[] getGroupSets()
    {
        String[] ret = new String[strings.size()];
        Enumeration e = strings.keys();
        int i = 0;
        while (e.hasMoreElements())
        {
            ret[i] = (String) e.nextElement();
            i++;
        }
        return ret;
    }

    public int[] getGroupSet(String name)
    {
        return (int[]) strings.get(name);
    }


    public String getString(Integer key)
    {
        return getString((int[]) ht.get(key));
    }

    /**
     * Sorts ia in place, then joins it with commas, so {3,1} becomes "1,3"; null and empty arrays
     * both give an empty string.
     */
    public static String getString(int[] ia)
    {
        if (ia == null) return "";
        Arrays.sort(ia);
        String s = "";
        for (int i = 0; ia != null && i < ia.length; i++)
        {
            if (i > 0) s += ",";
            s += ia[i] + "";
        }
        return s;
    }

    private void log(String s)
    {
        System.out.println("[DocKeyGroupProvider] " + s);
    }

    public void lock(boolean b)
    {
        locked = b;
    }

    /**
     * True once more than expirationMillis (60000) has passed since construction; nothing here
     * resets the clock.
     */
    @Override
    public boolean isExpired()
    {
        return (System.currentTimeMillis() - creationTime) > expirationMillis;
    }

}
