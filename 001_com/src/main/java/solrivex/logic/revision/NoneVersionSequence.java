/*
 * Implements a sequence with no revision numbering. Every next, first, rendered and normalized
 * value is the empty string, and every value maps to index 1. Because fix never throws, verify
 * accepts any input, and the comparator treats every pair of non-null values as equal while
 * putting null first.
 */
package solrivex.logic.revision;

import java.util.Comparator;

public class NoneVersionSequence extends VersionSequence {
    public String getNext(String current, int level) throws Exception {
        return "";
    }

    public Comparator getComparator(boolean throwsException) throws Exception {
        return new VersionSequenceComparator(throwsException) {
                public  int compare( Object o1, Object o2 ) {
                    try {
                        return throwingCompare(o1,o2);
                    }
                    catch (Exception e) {
                        if (throwException) {
                            throw new ClassCastException(""+e);
                        }
                        return 0;
                    }
                }

                private int throwingCompare(Object o1, Object o2) throws Exception {
                    if ( o1==null && o2==null ) {
                        return 0;
                    }
                    else if ( o2 == null ) {
                        return 1; 
                    }

                    if ( o1 == null ) {
                        return -1; 
                    }

                    // getInt always gives 1 here, so non-null operands compare as 1 - 1 = 0 and
                    // the fallbacks never apply.
                    int i1 = -1;
                    try {
                        i1 = getInt(""+o1);
                    }
                    catch (Exception e) {
                        if (!ra.allowExternal) {
                            i1 = 0;
                        }
                    }
                    int i2 = -1;
                    try {
                        i2 = getInt(""+o2);
                    }
                    catch (Exception e) {
                        if (!ra.allowExternal) {
                            i2 = 0;
                        }
                    }
                    return i1 - i2;
                }
            };
    }

    public String getString(int version) throws Exception {
        return "";
    }

    public int getInt(String version, boolean fix) throws Exception {
        // Every value, including blank or null, counts as index 1, so isFirst is true for all of
        // them.
        return 1;
    }

    public String fix(String version) throws Exception {
        return "";
    }
}
