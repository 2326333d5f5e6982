package com.sytaza.util.text;

import java.util.Vector;

/** 
* VectorStringComparator uses Vector as source to compare 
* strings in comparator: strings are ordered by their
* position in the Vector.
*
* Vector.indexOf is used.
*/
public class VectorStringComparator implements StringComparator {
    private Vector stringList;

    public void setVector(Vector v) {
        this.stringList=v;
    }

    /**
     * A null list, null string or missing string gives -1, so such strings sort before any listed
     * ones.
     */
    protected int indexInList(String s) {
        if (stringList==null || s==null)
            return -1;
        else if (stringList.size()==0)
            return -1;
        else
            return stringList.indexOf(s);
    }

    @Override
    public int compare(String str1, String str2) {
        int i1=indexInList(str1);
        int i2=indexInList(str2);
        if (i1<i2)
            return -1;
        else if (i1==i2)
            return 0;
        else
            return 1+i1;
    }
}
