/*
 * Serves as the base of all revision sequences. Subclasses define how revision text maps to an
 * integer index, renders back, advances and is ordered, while this class supplies the factory,
 * padding, first-revision rules, verification and sorting built on those operations. getInstance
 * creates a subclass and only then attaches the RevisionArguments as ra, which most methods here
 * read. getFirst and isFirst treat index 1 as the first revision.
 */
package solrivex.logic.revision;

import java.util.Arrays;
import java.util.Comparator;

public abstract class VersionSequence {

    protected RevisionArguments ra; 
    protected int padLen;
    protected char padChar;

    public abstract String getNext(String current, int level) throws Exception;
    public abstract Comparator getComparator(boolean throwException) throws Exception;
    public abstract String fix(String version) throws Exception;

    /**
     * Passes allowExternal as the fix flag, so callers need not choose it.
     */
    public final int getInt(String version) throws Exception {
        return getInt(version,ra.allowExternal);
    }

    public abstract int getInt(String version, boolean fix) throws Exception;
    public abstract String getString(int version) throws Exception;


    /**
     * Number starts at 1, zero-number at 0, and two-number at 0 padded to two digits, so their
     * first revisions are "1", "0" and "00". Any other type gives null. Arguments are set after
     * construction, so constructors cannot read them.
     */
    public static VersionSequence getInstance(RevisionArguments ra) throws Exception {

        VersionSequence ret = null;

        if (ra.incrementType == RevisionArguments.INCREMENT_TYPE_NONE) {
            ret = new NoneVersionSequence();
        }
        else if (ra.incrementType == RevisionArguments.INCREMENT_TYPE_NUMBER) {
            ret = new IntegerVersionSequence(1);
        }
        else if (ra.incrementType == RevisionArguments.INCREMENT_TYPE_ALPHA_UPPER) {
            ret = new AlphaVersionSequence(true);
        }
        else if (ra.incrementType == RevisionArguments.INCREMENT_TYPE_ALPHA_LOWER) {
            ret = new AlphaVersionSequence(false);
        }
        else if (ra.incrementType == RevisionArguments.INCREMENT_TYPE_CUSTOM) {
            ret = new CustomVersionSequence();
        }
        if (ra.incrementType == RevisionArguments.INCREMENT_TYPE_ZERONUMBER) {
            ret = new IntegerVersionSequence(0);
        }
        if (ra.incrementType == RevisionArguments.INCREMENT_TYPE_TWONUMBER) {
            ret = new IntegerVersionSequence(0);
            ret.setPad(2,'0');
        }
              
        if (ret!=null) {
            ret.ra = ra;
            return ret;
        }
        else {
            return null;
        }
    }

    public void addStartZero () {
    }

    /**
     * Uses the non-throwing comparator, so unreadable values are ordered by each comparator's
     * fallback rather than aborting the sort.
     */
    protected void sort(String[] values) throws Exception {
        if (values != null) {
            Arrays.sort(values,getComparator(false));
        }
    }

    protected String getName() {
        return ra.name;
    }

    protected void setPad(int len, char c) throws Exception {
        padLen = len;
        padChar = c;
    }

    /**
     * Left-pads to padLen with padChar; for example, "7" with length 2 and '0' becomes "07".
     * Longer strings and null are returned unchanged, and the default padLen of 0 leaves every
     * string as is.
     */
    protected String pad(String s) throws Exception {
        while (s != null && s.length() < padLen) {
            s = ""+padChar + s;
        }
        return s;
    }

    /**
     * With external revisions allowed, a non-empty value is returned untouched, not even trimmed.
     * newLevel is not consulted here.
     */
    protected String fix(String version, int newLevel) throws Exception {
        try {
            if (ra.allowExternal && version!=null && version.length() > 0) {
                log("Version sequence allows external revision, let's not fix...");
                return version;
            }
            else {
                return fix(version);
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    public String getFirst() throws Exception {
        if (ra.firstRevisionBlank) {
            return "";
        }
        else {
            return getString(1);
        }
    }

    /**
     * Any value mapping to index 1 or below counts as first, including a blank integer revision,
     * which maps to 0.
     */
    protected boolean isFirst(String s) throws Exception {
        return this.getInt(s) <= 1;
    }

    /**
     * Invalid values are rejected by letting fix throw, and VersionManager relies on that
     * exception to decide whether this sequence owns a value.
     */
    protected void verify(String version) throws Exception {
        if ((version == null || version.equals("")) && ra.firstRevisionBlank) {
            // a blank version is valid when the first revision is blank
        }
        else {
            this.fix(version);
        }
    }


    public RevisionArguments getRevisionArguments() {
        return ra;
    }

    /**
     * Carries the flag that the subclasses' compare methods read to decide between throwing and
     * treating failures as equality.
     */
    protected abstract static class VersionSequenceComparator implements java.util.Comparator {
        protected boolean throwException = false;
        public VersionSequenceComparator(boolean throwException) {
            this.throwException = throwException;
        }
    }

    public static void log (String s) {
        System.out.println("[VersionSequence] "+s);
    }
}
