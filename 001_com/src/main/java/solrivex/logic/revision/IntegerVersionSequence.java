/*
 * Generates, checks and orders revisions that are decimal integers, optionally left-padded. Each
 * revision string maps to an internal index through offset: fix checks and normalizes the text,
 * getInt turns it into the number minus offset, and getString adds offset back and pads. getNext
 * chains getInt and getString to step one index forward, and the comparator orders values by the
 * same indexes. The inherited ra field must be set, as getInstance does, before any method that
 * reads it is called.
 */
package solrivex.logic.revision;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import solrivex.util.SolrivexException;

public class IntegerVersionSequence extends VersionSequence {
    /**
     * Index 1 always maps to the starting number: start 1 gives offset 0, so index 1 is "1"; start
     * 0 gives offset -1, so index 1 is "0".
     */
    int offset;

    public IntegerVersionSequence(int start) {
        offset = start - 1;
    }

    /**
     * Moves a sequence that begins at 1 or higher to begin at 0; one whose offset is already below
     * 0 is left alone.
     */
    public void addStartZero() {
        if (offset >= 0) {
            offset = -1;
        }
    }

    /**
     * Null current yields the first revision. Otherwise, with start 0 and pad 2 for example, "04"
     * gives index 5, and getString(6) gives "05".
     */
    public String getNext(String current, int level) throws Exception {
        if (current==null) {    
            return this.pad(this.getFirst());
        }

        int i = getInt(current);
        
        return this.pad(""+this.getString(i+1));
    }

    public Comparator getComparator(boolean throwException) throws Exception {
        return new VersionSequenceComparator(throwException) {
                // Errors from the comparison become a ClassCastException when throwException is
                // set; otherwise the two values count as equal.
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

                    // With a blank first revision, the empty string sorts before every non-blank
                    // value and equals another blank.
                    if (ra.firstRevisionBlank && (""+o2).length() == 0) {
                        return (""+o1).length() == 0 ? 0 : 1;
                    }

                    if (ra.firstRevisionBlank && (""+o1).length() == 0) {
                        return -1;
                    }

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

                    // Equal indexes at or below zero, such as two unreadable values, fall back to
                    // plain string order, so distinct texts are not treated as equal.
                    if ((i1 == i2) && (i1 <= 0)) {
                        return (""+o1).compareTo(""+o2);
                    }
                    else {
                        return i1 - i2;
                    }
                }
            };
    }

    public String getString(int version) throws Exception {
        return this.pad(""+(version + offset));
    }

    /**
     * The fix flag is not consulted; the text is always normalized first, and a blank result maps
     * to index 0, below the first revision.
     */
    public int getInt(String version, boolean fix) throws Exception {
        version = fix(version);
        if (version.length() == 0) {
            return 0;
        }
        return Integer.parseInt(version) - offset;
    }

    /**
     * Null becomes the first revision, and blank becomes the first revision unless the first
     * revision is blank, in which case it stays blank.
     */
    public String fix(String version) throws Exception {

        if (version==null) {
            return this.getFirst();         
        }

        version = version.trim();

        if (version.equals("") && !ra.firstRevisionBlank) {
            return this.getFirst();
        }
        if (version.equals("") && ra.firstRevisionBlank) {
            return "";
        }

        int ret = 0;

        try {
            ret = Integer.parseInt(version);
            // The text must equal its own padded rendering. With pad 2, "4" and "004" fail; with
            // no padding, "04" and "+4" fail.
            if (!this.pad(""+ret).equals(version)) {
                throw new SolrivexException("Revision '"+version+"' not an integer");
            }
        }
        catch (Exception e) {
            if (!ra.allowExternal) {
                SolrivexException se = new SolrivexException(30002,new String[] {""+version},new Exception("Revision out of sequence"));
                se.setForUser();
                throw se;
            }
            else {
                return ""+ret;
            }
        }

        // Numbers below the start fail, for example "0" when the sequence starts at 1.
        if (ret < 1+offset) {
            SolrivexException se = new SolrivexException(30002,new String[] {""+version},new Exception("Revision out of sequence"));
            se. setForUser();
            throw se;
        }
        // With pad 2, "100" is rejected here. This check sits outside the try, so allowing
        // external revisions does not bypass it.
        if (padLen > 0 && (""+ret).length() > padLen) {
            throw new SolrivexException("Revision "+""+ret+" too long, max length "+padLen);
        }
        
        return this.pad(""+ret);
    }

    /**
     * Sorts "3", "1", "" and "2" with a blank first revision; the blank value comes first, then 1,
     * 2 and 3.
     */
    public static void main(String args[]) throws Exception {
        Vector compare = new Vector();
        compare.add("3");
        compare.add("1");
        compare.add("");
        compare.add("2");
        RevisionArguments ra = new RevisionArguments();
        ra.incrementType = RevisionArguments.INCREMENT_TYPE_NUMBER;
        ra.firstRevisionBlank = true;
        VersionSequence vs = getInstance(ra);
        Collections.sort(compare,vs.getComparator(true));
        System.out.println("[IntegerVersionSequence] "+compare);
    }
}
