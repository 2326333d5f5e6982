/*
 * Holds the settings for one revision sequence, filled in by callers and handed to
 * VersionSequence.getInstance. getInstance picks the sequence class from incrementType and keeps
 * this object as the sequence's ra. The sequences read name, firstRevisionBlank and allowExternal
 * from it, and toString renders the fields as a labelled multi-line summary.
 */
package solrivex.logic.revision;

public class RevisionArguments {

    public static final int INCREMENT_TYPE_NONE = 0; 
    public static final int INCREMENT_TYPE_NUMBER = 1;
    public static final int INCREMENT_TYPE_ALPHA_UPPER = 2;
    public static final int INCREMENT_TYPE_CUSTOM = 3;
    public static final int INCREMENT_TYPE_ALPHA_LOWER = 4;
    public static final int INCREMENT_TYPE_ZERONUMBER = 5;
    public static final int INCREMENT_TYPE_TWONUMBER = 6;
 
    public static final String REVISION_SEQUENCE_NAME = "RevDef2";

    public static final String TRANSLATION_PREFIX = "GuiLbl_IncType_" ;

    /**
     * Entries follow the numeric order of the INCREMENT_TYPE constants, so each constant's value
     * is the index of its label.
     */
    public static final String[] INCREMENT_LABELS = new String[] {
        "None" ,
        "Number" ,
        "AlphaUpper" ,
        "Custom" ,
        "AlphaLower" ,
        "ZeroNumber" ,
        "TwoNumber",
    };

    public String name;
    public int revkey;
    public int revisionLevel;
    public boolean automaticRevisioning;
    /**
     * When set, the first revision is the empty string and blank values pass verification.
     */
    public boolean firstRevisionBlank;
    /**
     * When set, a non-empty version passes through fix(version, newLevel) unchanged, and integer
     * parse errors return a number instead of throwing.
     */
    public boolean allowExternal;
    public int incrementType;

    public int nextRevKey;

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(name != null ? name : "anonymous").append("\n") ;
        stringBuilder.append("Revision key:         ").append (revkey) .append ("\n") ;
        stringBuilder.append("Revision level :      ").append (revisionLevel) .append ("\n") ;
        stringBuilder.append("Automatic revision :  ").append (automaticRevisioning) .append ("\n") ;
        stringBuilder.append("First blank :         ").append (firstRevisionBlank) .append ("\n") ;
        stringBuilder.append("Allow external :      ").append (allowExternal) .append ("\n") ;
        // Values outside the label range print as "None" rather than failing with an index error.
        stringBuilder.append("Increment type :      ").append (INCREMENT_LABELS [incrementType>0 && incrementType < INCREMENT_LABELS.length ? incrementType : 0]) .append ("\n") ;
        stringBuilder.append("Next revision key :   ").append (nextRevKey) .append ("\n") ;
        return stringBuilder.toString ();
    }
}
