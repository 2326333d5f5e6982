/*
 * Keeps a set of named version sequences and routes each revision operation to one of them. A
 * sequence is chosen by asking each registered sequence in turn to verify the given value and
 * taking the first that accepts it; when none does, the default sequence is used. The default is
 * the first sequence added unless a later add marks another as default. Sequences must be
 * registered with add before next, fix, compare or sort are called; otherwise getSeq fails for
 * lack of a default.
 */
package solrivex.logic.revision;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import solrivex.util.Log;
import solrivex.util.SolrivexException;

public class VersionManager {

    /**
     * Maps each sequence's argument name to the sequence. Hashtable iteration order is
     * unspecified, so when several sequences accept a value, which one is chosen depends on that
     * order.
     */
    private Hashtable htSeqs = new Hashtable();
    private String defaultSeq;

    public String getFirst(String seqName) throws Exception {
        VersionSequence vs = getSeq(seqName);
        return vs.getFirst();
    }

    /**
     * A level of -1 is passed on unchanged to the chosen sequence's getNext.
     */
    public String next(String current) throws Exception {
        return next(current,-1);
    }

    public String next(String current, int level) throws Exception {
        // A null name from the lookup makes getSeq fall back to the default sequence.
        return next(current, level, getPossibleSeqName(current, false));
    }

    private String next(String current, int level, String seqName) throws Exception {
        VersionSequence vs = getSeq(seqName);
        if (vs==null) {
            throw new SolrivexException("No versioning sequence found for '"+seqName+"'");
        }
        return vs.getNext(current, level);
    }

    /**
     * The value is normalized through the sequence when change is true or when the sequence's
     * class is DoubleVersionSequence or one of its supertypes. Otherwise it is only trimmed, and
     * null stays null.
     */
    public String fix(String current, int newLevel, boolean change) throws Exception {
        String name = getPossibleSeqName(current,false);
        if (name == null) {
            name = defaultSeq;
        }
        VersionSequence vs = getSeq(name);
        if (vs.getClass().isAssignableFrom(DoubleVersionSequence.class)
            || change) {
            return vs.fix(current,newLevel);
        }
        else {
            return current!=null ? current.trim() : current;
        }
    }


    /**
     * The sequence is picked from v1 alone, and its comparator does not throw, so values it cannot
     * read follow its fallback ordering instead of raising an error.
     */
    public int compare(String v1, String v2) throws Exception {
        String seqName = getPossibleSeqName(v1, false);
        if (seqName == null) {
            seqName = defaultSeq;
        }
        Comparator c = getSeq(seqName).getComparator(false);
        return c.compare(v1,v2);
    }

    /**
     * The sequence is picked from the last element; arrays of zero or one element are left
     * untouched.
     */
    public void sort(String[] sa) throws Exception {
        if (sa.length > 1) {
            String seqName = getPossibleSeqName(sa[sa.length - 1],false);
            if (seqName==null) {
                seqName=defaultSeq;
            }
            getSeq(seqName).sort(sa);
        }
    }

    /**
     * A sequence accepts a value when its verify returns without throwing. With throwE false, a
     * miss returns null.
     */
    private String getPossibleSeqName(String current, boolean throwE) throws Exception {
        Iterator iter = htSeqs.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String)iter.next();
            VersionSequence vs = (VersionSequence)htSeqs.get(name);
            try {
                vs.verify(current);
                log("Rev seq name: "+name);
                return name;
            }
            catch (Exception e) {
                log("Rev seq name: No Matching Exception");
            }
        }
        log("Rev seq name: All checked and No Matching");
        if (throwE) {
            throw new SolrivexException("No matching version sequence '"+current+"'");
        }
        return null;
    }

    /**
     * Null names resolve to the default. With no default, or with a name that is not registered,
     * an exception is raised rather than null returned.
     */
    private VersionSequence getSeq(String seqName) throws Exception {
        if (seqName==null) {
            seqName = defaultSeq;
        }
        if (seqName==null) {
            throw new SolrivexException("No default version sequence '"+seqName+"'");
        }
        VersionSequence ret = (VersionSequence)htSeqs.get(seqName);
        if (ret==null) {
            throw new SolrivexException("No version sequence '"+seqName+"'");
        }
        return ret;
    }

    /**
     * Sequences are keyed by their argument name, so adding one with an existing name replaces the
     * earlier entry. The default name is set on the first add and whenever isDefault is true.
     */
    public void add(VersionSequence vs, boolean isDefault) {
        String name = vs.getName();
        if (isDefault || defaultSeq==null) defaultSeq=name;
        htSeqs.put(name,vs);
    }

    private static VersionManager getDemo() {
        try {
            VersionManager vm = new VersionManager();
            vm.demo();
            return vm;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Several sequences are built here through getInstance, but only the DoubleVersionSequence is
     * passed to add, which makes it the default.
     */
    public void demo () throws Exception {

        RevisionArguments ra = new RevisionArguments(); 
        CustomVersionSequence cvs;

        ra.name = "test-integer2";
        ra.incrementType = RevisionArguments.INCREMENT_TYPE_TWONUMBER;
        IntegerVersionSequence ivs2 = (IntegerVersionSequence)VersionSequence.getInstance(ra);

        ra = new RevisionArguments(); 

        ra.name = "test-integer";
        ra.incrementType = RevisionArguments.INCREMENT_TYPE_NUMBER;
        IntegerVersionSequence ivs = (IntegerVersionSequence)VersionSequence.getInstance(ra);

        ra = new RevisionArguments(); 

        ra.name = "test-alpha";
        ra.incrementType = RevisionArguments.INCREMENT_TYPE_ALPHA_UPPER;
        AlphaVersionSequence avs = (AlphaVersionSequence)VersionSequence.getInstance(ra);

        ra = new RevisionArguments(); 

        ra.name = "test-custom";
        ra.incrementType = RevisionArguments.INCREMENT_TYPE_CUSTOM;
        cvs = (CustomVersionSequence)VersionSequence.getInstance(ra);
        cvs.demo1();


        ra = new RevisionArguments(); 

        ra.name = "test-custom";
        ra.incrementType = RevisionArguments.INCREMENT_TYPE_CUSTOM;
        CustomVersionSequence cvs2 = (CustomVersionSequence)VersionSequence.getInstance(ra);
        cvs2.demo2();

        DoubleVersionSequence dvs = new DoubleVersionSequence(cvs,cvs2);
        add(dvs,true);

        ra = new RevisionArguments(); 

        ra.name = "test-custom";
        ra.incrementType = RevisionArguments.INCREMENT_TYPE_CUSTOM;
        cvs = (CustomVersionSequence)VersionSequence.getInstance(ra);
        cvs.demo();
    }

    /**
     * Reads lines from standard input until end of input and prints 15 successive revisions for
     * each. Steps 3, 7 and 11, counting from 0, ask for level 1, and the others ask for level 2.
     * An error on one line is logged, and the loop moves on to the next line.
     */
    public static void main(String args[]) {
        log("test main");
        try {
            VersionManager vm = getDemo();
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
            while (true) {
                try {
                                    String line = br.readLine();
                if (line == null) break;
                String next = line;
                Vector v = new Vector();
                for (int i=0;i<15;i++) {
                    next = vm.next(next, (i%4)==3 ? 1 : 2);
                    v.add(next);
                }
                log("... "+v);
                }
                catch (Exception e) {
                    log("exception in main");
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void log (String s) {
        Log.log("[VersionManager]",10,s);
    }

    public String toString() {
        String ret = "[VersionManager]";
        Iterator iter = htSeqs.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String)iter.next();
            VersionSequence vs = (VersionSequence)htSeqs.get(name);
            ret+=(" "+name+":"+vs);
        }
        return ret;
    }
}
