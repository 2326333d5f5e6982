/*
 * Holds a named tree node whose children are also RavaTreeData nodes. Children are stored in a
 * Hashtable keyed by lower-cased name, and a Vector records the order of those keys. A tree is
 * built as a single chain from a path array or a search string (setPath, setSearchValue), or by
 * adding children directly. It is read back by walking the first child at each level
 * (findSelectionPath), and getSearchValue turns that walk into a DotList string. getFullCopy
 * writes that string and parses it into a new node, so keys and values must change together; add,
 * remove, clear and the iterator each update both.
 */
package com.sytaza.util;

import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.text.StringList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A RavaData implemented as a HashTable with string keys and RavaTreeData
 * values. This is used to store arbitrary information that can be stored as a
 * tree structure.
 */
public class RavaTreeData extends RavaData
{
    /**
     * Child nodes keyed by lower-cased name, so two names that differ only in case share one slot.
     */
    private Hashtable values = new Hashtable();
    /**
     * Order in which keys were added. Iteration and findSelectionPath follow this order, so the
     * earliest surviving child is the one the search path descends into.
     */
    private Vector keys = new Vector();

    public RavaTreeData(String name)
    {
        super(name);
    }

    /**
     * Exceptions from setSearchValue are printed and swallowed, so the node keeps whatever
     * children were added before the failure.
     */
    public RavaTreeData(String name, String dotlist)
    {
        this(name);
        try
        {
            setSearchValue(dotlist);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from setPath only print too; a null path throws inside and leaves the node
     * without children.
     */
    public RavaTreeData(String name, String[] path)
    {
        this(name);
        try
        {
            setPath(path);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public RavaTreeData(String name, com.sytaza.util.RavaTreeData atd)
    {
        this(name);
        add(atd);
    }

    public Iterator<RavaData> iterator()
    {
        return new Iterator<RavaData>()
        {
            Iterator ki = keys.iterator();
            String last;

            public boolean hasNext()
            {
                return ki.hasNext();
            }

            public RavaData next()
            {
                // The key is remembered so that remove can drop the matching map entry. Calling
                // remove before next fails on the key iterator.
                last = (String) ki.next();
                return (RavaData) values.get(last);
            }

            public void remove()
            {
                ki.remove();
                values.remove(last);
            }
        };
    }

    protected String getClassName()
    {
        return "RavaTreeData";
    }

    protected void getValueToStringBuffer(StringBuffer sb)
    {
        // This walks the Hashtable's key order, not the insertion order in keys, so children can
        // be written in a different order than iterator() returns them.
        Enumeration enume = values.keys();
        sb.append(getName() + " " );
        while (enume.hasMoreElements())
        {
            String tmpName = (String) enume.nextElement();
            get(tmpName).toStringBuffer( sb );
        }
    }

    /**
     * Initializes a new tree with a given path. It initializes all of the tree's
     * elements using names of elements in the given path.
     */
    public void setPath(String[] path) throws Exception
    {
        // Each new node is added under the previous one, so {"a","b"} gives this → a → b. Existing
        // children are not cleared first, so the chain sits beside them.
        com.sytaza.util.RavaTreeData rtdOld = this;
        com.sytaza.util.RavaTreeData rtdNew = null;
        for (int i = 0; i < path.length; i++)
        {
            rtdNew = new com.sytaza.util.RavaTreeData(path[i]);
            rtdOld.add(rtdNew);
            rtdOld = rtdNew;
        }
    }

    public void setSearchValue(String value) throws Exception
    {
        // Because the node is cleared first, a null value leaves it with no children.
        clear();
        if (value == null)
            return;
        // A leading underscore marks a DotList; for example, "_a,_b" becomes the chain a → b.
        if (value.startsWith("_"))
        {
            String[] sa = DotList.listToArray(value);
            com.sytaza.util.RavaTreeData rtdOld = this;
            com.sytaza.util.RavaTreeData rtdNew = null;
            for (int i = 0; i < sa.length; i++)
            {
                rtdNew = new com.sytaza.util.RavaTreeData(sa[i]);
                rtdOld.add(rtdNew);
                rtdOld = rtdNew;
            }
        }
        else if (value.indexOf(",") > 0)
        {
            // Reached only when a comma appears after the first character; the parsed items are
            // chained the same way.
            String[] sa = StringList.stringToArray(value);
            com.sytaza.util.RavaTreeData rtdOld = this;
            com.sytaza.util.RavaTreeData rtdNew = null;
            for (int i = 0; i < sa.length; i++)
            {
                rtdNew = new com.sytaza.util.RavaTreeData(sa[i]);
                rtdOld.add(rtdNew);
                rtdOld = rtdNew;
            }
        }
        else
        {
            // Any other value, including one that starts with a comma, becomes a single child.
            add(new com.sytaza.util.RavaTreeData(value));
        }
    }

    public String getSearchValue()
    {
        // For a root with the chain a → b this gives {"a","b"}, and so "_a,_b".
        String[] sa = findSelectionPath();
        return DotList.arrayToList(sa);
    }

    public String getMultiSearchValue()
    {
        String[] sa = findSelectionPath();
        return DotList.arrayToList(sa);
    }

    public void add(com.sytaza.util.RavaTreeData atd)
    {
        // Null nodes and nameless nodes are ignored without error.
        if (atd == null)
            return;
        if (atd.getName() == null)
            return;
        String s = atd.getName().toLowerCase();
        values.put(s, atd);
        // Removing before re-adding moves the name to the end. Adding "Foo" and then "foo" leaves
        // one entry: the second node, in last position.
        keys.remove(s);
        keys.add(s);
    }

    public void clear()
    {
        keys.clear();
        values.clear();
    }

    public RavaData remove(String name)
    {
        // Lookup ignores case; a null name throws NullPointerException.
        String s = name.toLowerCase();
        keys.remove(s);
        return (RavaData) values.remove(s);
    }

    public com.sytaza.util.RavaTreeData get(String name)
    {
        return (com.sytaza.util.RavaTreeData) values.get(name.toLowerCase());
    }

    public Enumeration getRavaDataNames()
    {
        return keys.elements();
    }

    public String[] findSelectionPath()
    {
        Vector v = new Vector();
        // The Vector is always empty at this point, so the walk always runs in non-attribute mode.
        if (v.size() == 0)
            findSelectionPath(v, false, "");
        // for first path the name will be set twice. Remove it.
        if (v != null && v.size() > 1)
        {
            // The walk begins by adding this node's own name, and dropping that entry leaves only
            // descendant names: [R, a, b] becomes [a, b]. A node without children keeps its single
            // entry, so the result is its own name.
            v.remove(0);
        }
        String[] sa = new String[v.size()];
        for (int i = 0; i < sa.length; i++)
        {
            sa[i] = (String) v.elementAt(i);
        }
        return sa;
    }

    private static void log ( String s )
    {
        System.out.println("[RavaTreeData] " + s );
    }
    private boolean findSelectionPath(Vector v, boolean useAttributes,
            String path)
    {
        // Non-attribute mode appends names from the top down, follows only the first child at each
        // level, and always reports success.
        if (!useAttributes)
        {
            v.add(getName());
            if (keys.size() > 0)
            {
                String s = (String) keys.elementAt(0);
                com.sytaza.util.RavaTreeData rtd = get(s);
                rtd.findSelectionPath(v, useAttributes, (path = path
                        + getName()));
            }
            return true;
        }
        // Attribute mode searches depth first for a node whose "selected" attribute is "true", "t"
        // or "1" (the letters in any case). The selected node adds nothing itself.
        Map ht = getAttributes();
        if (useAttributes && ht != null)
        {
            String s = (String) ht.get("selected");
            if (s != null
                    && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s
                            .equals("1")))
            {
                return true;
            }
        }
        Enumeration enume = keys.elements();
        while (enume.hasMoreElements())
        {
            String s = (String) enume.nextElement();
            log(path + "key:" + s );
            com.sytaza.util.RavaTreeData rtd = get(s);
            log(path + "rtd:" + rtd );
            if (rtd.findSelectionPath(v, useAttributes, (path + "|" + getName())))
            {
                if (v.size() == 0)
                {
                    v.add(rtd.getName());
                }
                else
                {
                    // Names are prepended as the recursion unwinds. For R → a → b with b selected,
                    // v becomes [b] and then [a, b]; the root's name is never included.
                    v.add(0, rtd.getName());
                }
                return true;
            }
            log(path + "v: " + v );
        }
        return false;
    }

    public RavaData getFullCopy()
    {
        // Only the first-child chain survives the trip through the search value. Sibling branches
        // and the children's attributes are not carried over, and a node without children is
        // copied with no children.
        com.sytaza.util.RavaTreeData ret = new com.sytaza.util.RavaTreeData (name, keys.size() > 0 ? getSearchValue() : null );
        copyAttributes( this, ret );
        return ret;
    }
   public int getDataSize()
    {
        int ret = 0;
	    if ( keys != null )
	    {
		    // Adds each child's size, then keys.size() and values.size(), which are equal while
		    // the two stay in step. A leaf gives 0; a node with one leaf child gives 0 + 1 + 1 =
		    // 2.
		    for ( int x = 0; x < keys.size(); x++ )
		    {
			    RavaData rd = (RavaData)values.get(keys.get(x));
			    ret += rd.getDataSize();
		    }
		    ret += keys.size();
		    ret += values.size();
	    }
	    return ret;
    }

    public Object getOValue()
    {
        // The node serves as its own value.
        return this;
    }
}
