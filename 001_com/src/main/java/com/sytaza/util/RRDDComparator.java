/*
 * Orders string keys by looking each up in rrdd and comparing the named child value of the entries
 * found, with iasc (+1 or -1) flipping the result. Locked entries go first either way, and with no
 * name the keys themselves are compared as text.
 */
package com.sytaza.util;

import java.util.Comparator;

public class RRDDComparator implements Comparator
{
    private String name;
    private int iasc;
    private RavaRavaDataData rrdd;
    public boolean isInt=false;

    public RRDDComparator(String name, boolean asc, RavaRavaDataData rrdd)
    {
        this.name=name;
        this.iasc=asc?1:-1;
        this.rrdd=rrdd;
    }

    public int compare(Object o1, Object o2)
    {
        // Null keys sort before others when ascending and after them when descending.
        if(o1 == null && o2 == null) return 0 * this.iasc;
        else if(o1 == null) return -1 * this.iasc;
        else if(o2 == null) return 1 * this.iasc;
        else
        {
            RavaData rd1=null;
            RavaData rd2=null;
            if(this.name==null)
                return o1.toString().compareTo(o2.toString()) * this.iasc;

            rd1=this.rrdd.fuzzyGet((String) o1);
            rd2=this.rrdd.fuzzyGet((String) o2);

            // If a key leads to anything other than a nested entry, the keys are compared as text.
            if(!RavaRavaDataData.class.isAssignableFrom(rd1.getClass()))
                return (""+o1).compareTo(""+o2) * this.iasc;
            if(!RavaRavaDataData.class.isAssignableFrom(rd2.getClass()))
                return (""+o1).compareTo(""+o2) * this.iasc;

            RavaRavaDataData rrdd1 = (RavaRavaDataData) rd1;
            RavaRavaDataData rrdd2 = (RavaRavaDataData) rd2;

            // Locked entries always come first, regardless of the sort direction
            boolean l1=rrdd1.getBooleanAttribute("locked", false);
            boolean l2=rrdd2.getBooleanAttribute("locked", false);
            if(l1 && !l2) return -1;
            else if(l2 && !l1) return 1;

            rd1 = rrdd1.fuzzyGet(this.name);
            rd2 = rrdd2.fuzzyGet(this.name);

            // An entry lacking the named child sorts after one that has it when ascending; isInt
            // picks numeric comparison over the default.
            if(rd1!=null && rd2!=null)
            {
                if(this.isInt) return rd1.intCompareTo(rd2) * this.iasc;
                return rd1.compareTo(rd2) * this.iasc;
            }
            else if(rd1 == null && rd2 == null) return 0;
            else if(rd1 != null) return -1 * this.iasc;
            return 1 * this.iasc;
        }
    }
}
