/*
 * Collects stateless static text helpers. Pronounceable words are built from
 * consonant-vowel-consonant syllables drawn from the three letter-set fields, either at random or
 * as an encoding of a number split into base-1000 blocks. Substitution helpers wrap or replace
 * matches case-insensitively, and formatting helpers lay out columns, padding and five-row
 * block-letter banners. Fuzzy comparisons build on each other: fuzzyEquals uses fuzzyTrim, and
 * fuzzyLangEquals uses fuzzyEquals. jidDecode and prefixLines are built on replaceAll, and diff
 * calls itself again through diffChars for long lines.
 */
package com.sytaza.util.text;

import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.Messages;

import java.util.StringTokenizer;
import java.util.Vector;

public class StringTools {
    /**
     * toTavu uses only the 13-letter consonant set, and its length is the radix there; the
     * 20-letter set is used just by getTavu when helpot is false; the six vowels serve both.
     */
    private static String helpot_konsonantit="FHJKLMNPRSTVX", konsonantit="BCDFGHJKLMNPQRSTVWXZ", vokaalit="AEIOUY";

    // test
    public static void main(String[] args) {
        // args[0] must parse as a long; for example 1100 prints "word: fah-hes".
        System.out.println("word: "+toWord(Long.parseLong(args[0]))); 
    }

    public static String getWord() {
        return getWord(3, "-", true);
    }
    
    public static String getWord(int tavua, String separator, boolean helpot) {
        StringBuffer sb=new StringBuffer();
        // A null separator joins syllables directly, and tavua of zero or less gives an empty
        // string.
        for (int i=0; i<tavua; i++) {
            if (i>0 && separator!=null)
                sb.append(separator);
            getTavu(sb, helpot);
        }
        // The letter sets are uppercase, so the result is lowercased here.
        return sb.toString().toLowerCase();
    }

    public static String toWord(long luku) {
        StringBuffer sb=new StringBuffer();
        toWord(luku, sb);
        return sb.toString().toLowerCase();
    }
    
    private static void toWord(long luku, StringBuffer sb) {
        // Peels off the lowest three decimal digits and recurses on the rest before writing, so
        // blocks come out most significant first: for 1100 the call for 1 writes "FAH" before this
        // call appends "-HES" for block 100.
        int block=(int)(luku%1000);
        luku=(luku-block)/1000;
        if (luku>0)
            toWord(luku, sb);
        // The first block written finds sb empty, so hyphens only ever go between blocks.
        if (sb.length()>0)
            sb.append("-");
        toTavu(sb, block);
    }
    
    /**
     * This encodes 0..999 as c + 13*(v + 6*k). Since 999/78 = 12 < 13, k never wraps. For example,
     * 100 gives c=9 'S', v=1 'E', k=1 'H', so "HES". The lead consonant is written only when c>0
     * or k>0, and the vowel only when c>0, v>0 or k>0, so 0 gives just "F".
     */
    private static void toTavu(StringBuffer sb, int luku) {
        int konsonantti=luku%helpot_konsonantit.length();
        luku=(luku-konsonantti)/helpot_konsonantit.length();
        int vokaali=luku%vokaalit.length();
        luku=(luku-vokaali)/vokaalit.length();
        if (konsonantti>0 || luku>0)
            sb.append(helpot_konsonantit.charAt(luku % helpot_konsonantit.length()));
        if (konsonantti>0 || vokaali >0 || luku>0)
            sb.append(vokaalit.charAt(vokaali));
        // The trailing consonant is written unconditionally, so each block yields one to three
        // letters; 1 gives c=1, so "FAH".
        sb.append(helpot_konsonantit.charAt(konsonantti));
    }

    private static void getTavu(StringBuffer sb, boolean helpot) {
        String k=konsonantit;
        if (helpot)
            k=helpot_konsonantit;
        // Each of the three letters is drawn independently, so letters may repeat.
        sb.append(getRandom(k));
        sb.append(getRandom(vokaalit));
        sb.append(getRandom(k));
    }

    public static char getRandom(String s) {
        // Math.random() is below 1, so the index is 0..length-1; an empty s throws
        // StringIndexOutOfBoundsException.
        return s.charAt((int)(Math.random()*s.length()));
    }

    /**
    * Replace all "newlines" with some string
    **/
    public static String replaceNewLinesWith(String s, String separator) {
        // StringTokenizer treats "\n\r" as a set of single delimiter characters, so any run of CR
        // and LF in either order collapses into one separator and leading or trailing breaks
        // vanish: "a\r\n\nb" gives "a"+separator+"b".
        return replace(s, "\n\r", separator);
    }

    public static String replaceWithNewLines(String s, String separator) {
        // Here the characters of separator form the delimiter set rather than a whole string: with
        // separator ";," the input "x;,y" gives "x\n\ry".
        return replace(s, separator, "\n\r");
    }

    public static String replace(String s, String s1, String s2) {
        if (s==null)
            return null;
        // A null pattern or replacement returns s unchanged.
        if (s1 != null && s2 != null) {
            StringTokenizer st=new StringTokenizer(s, s1);
            StringBuffer sb=null;
            while (st.hasMoreTokens()) {
                if (sb==null)
                    sb=new StringBuffer();
                else
                    sb.append(s2);
                sb.append(st.nextToken());
            }
            // No tokens means s was empty or held only delimiter characters, and the result is
            // then null rather than an empty string.
            if (sb==null)
                return null;
            return sb.toString();
        }
        return s;
    }


    /**
    * Replace all occurances of victim in source to prefix+victim+postfix
    **/
    public static String siege(String source, String victim, String prefix, String postfix) {
        return siege(source, victim, prefix, postfix, false);
    }

    public static String siege(String source, String victim, String prefix, String postfix, boolean nullIfNoMatch) {
        if (source==null)
            return null;
        if (victim==null || victim.length()==0)
            return source;
        String sourceLow=source.toLowerCase();
        String victimLow=victim.toLowerCase();
        // Matching uses lowercased copies but the wrapped text is cut from the original, so case
        // is kept: siege("Abcab", "ab", "[", "]") gives "[Ab]c[ab]".
        int index=sourceLow.indexOf(victimLow);
        if (index>=0) {
            int index2=index+victim.length();
            // The remainder goes through the four-argument form, so nullIfNoMatch matters only
            // when the very first search fails.
            source=source.substring(0, index) +
                   prefix+source.substring(index, index2)+postfix+
                   siege(source.substring(index2), victim, prefix, postfix);
        } else if (nullIfNoMatch) {
            return null;
        }
        return source;
    }
    
    public static String dump2DimArray(String[][] saa) {
        // Lays out only the first two rows, each on one 80-wide line split evenly among its own
        // items; saa needs at least two rows.
        return appendCols(saa[0], 80)+"\n"+appendCols(saa[1], 80);
    }

    public static String getFirstEqual(String s) {
        if (s==null)
            return null;
        // Splits at the first '=' only: "a = b=c" gives "a" here and "b=c" from getSecondEqual;
        // with no '=' both return the whole string trimmed.
        int index=s.indexOf("=");
        if (index>=0)
            s=s.substring(0, index);
        return s.trim();
    }

    public static String getSecondEqual(String s) {
        if (s==null)
            return null;
        int index=s.indexOf("=");
        if (index>=0)
            s=s.substring(index+1);
        return s.trim();
    }

    public static String appendCols(String[] sa, int totalWidth) {
        if (sa==null)
            return "";
        // One column per item, so all items share a single line.
        return appendCols(sa, totalWidth, sa.length);
    }

    public static String appendCols(String[] sa, int totalWidth, int cols) {
        StringBuffer sb=new StringBuffer();
        appendCols(sa, totalWidth, sb, cols, "\n");
        return sb.toString();
    }

    public static void appendCols(String[] sa, int totalWidth, StringBuffer out, String newline) {
        appendCols(sa, totalWidth, out, sa.length, newline);
    }

    public static void appendCols(String[] sa, int totalWidth, StringBuffer out, int cols, String newline) {
        // Returning on zero columns also keeps the division below from failing.
        if (cols==0)
            return;
        // Integer division drops the remainder: 80 over 3 columns gives 26-wide cells, each
        // holding at most 25 characters plus at least one trailing space; a null item prints as a
        // blank cell.
        int single=totalWidth/cols;
        int col=0;
        for (int i=0; i<sa.length; i++) {
            String s=sa[i];
            if (++col>cols) {
                out.append(newline);
                s="";
                i--;
                col=1;
            }
            for (int j=0; j<single; j++) {
                if (s!=null && s.length()>j && j<single-1)
                    out.append(s.charAt(j));
                else
                    out.append(' ');
            }
        }
    }

    public static void trimArray(String[] sa) {
        // Trims in place, skipping a null array and null items.
        for (int i=0; sa!=null && i<sa.length; i++) {
            if (sa[i]!=null)
                sa[i]=sa[i].trim();
        }
    }

    public static void logBanner(String desc, String ban) {
        if (desc!=null)
            System.out.println(desc);
        System.out.println(toBanner(ban));
    }

    public static String toBanner(String s) {
        String[] sa=banner(s);
        String ret="";
        for (int i=0; i<sa.length; i++)
            ret=ret+sa[i]+""+System.getProperty("line.separator");
        return ret;
    }

    private static String[] banner(String s) {
        String[] sa=new String[5];
        for (int i=0; i<s.length(); i++) {
            // Characters after the first get one space column before their glyph, so n characters
            // give rows 6n-1 wide.
            if (i>0) {
                sa[0]=sa[0]+" ";
                sa[1]=sa[1]+" ";
                sa[2]=sa[2]+" ";
                sa[3]=sa[3]+" ";
                sa[4]=sa[4]+" ";
            }
            else {
                sa[0]="";
                sa[1]="";
                sa[2]="";
                sa[3]="";
                sa[4]="";
            }
            banner(sa, s.charAt(i));
        }
        return sa;
    }

    /*
    * Append the 5x5 glyph of the given character, one row per array item.
    */
    private static void banner(String[] sa, char c) {
        String s=new String(""+c);
        // Uppercasing maps lowercase input to the same glyph; each row then takes the pattern of
        // the first set holding the character, or five spaces if none does, so "L" yields "#    "
        // in four rows and "#####" in the last.
        s=s.toUpperCase();
        if ("EFTZ".indexOf(s)>=0)
            sa[0]=sa[0]+"#####";
        else if ("BDPR57".indexOf(s)>=0)
            sa[0]=sa[0]+"#### ";
        else if ("ACGOQS23890".indexOf(s)>=0)
            sa[0]=sa[0]+" ### ";
        else if ("HKMNUVWXY".indexOf(s)>=0)
            sa[0]=sa[0]+"#   #";
        else if ("I16".indexOf(s)>=0)
            sa[0]=sa[0]+"  #  ";
        else if ("J".indexOf(s)>=0)
            sa[0]=sa[0]+"    #";
        else if ("L".indexOf(s)>=0)
            sa[0]=sa[0]+"#    ";
        else if ("4".indexOf(s)>=0)
            sa[0]=sa[0]+"#  # ";

        else
            sa[0]=sa[0]+"     ";
        
        if ("ABDHOPQRUVW0890".indexOf(s)>=0)
            sa[1]=sa[1]+"#   #";
        else if ("CEFGLS5".indexOf(s)>=0)
            sa[1]=sa[1]+"#    ";
        else if ("IT".indexOf(s)>=0)
            sa[1]=sa[1]+"  #  ";
        else if ("J23".indexOf(s)>=0)
            sa[1]=sa[1]+"    #";
        else if ("K4".indexOf(s)>=0)
            sa[1]=sa[1]+"#  # ";
        else if ("N".indexOf(s)>=0)
            sa[1]=sa[1]+"##  #";
        else if ("M".indexOf(s)>=0)
            sa[1]=sa[1]+"## ##";
        else if ("XY".indexOf(s)>=0)
            sa[1]=sa[1]+" # # ";
        else if ("Z7".indexOf(s)>=0)
            sa[1]=sa[1]+"   # ";
        else if ("1".indexOf(s)>=0)
            sa[1]=sa[1]+" ##  ";
        else if ("6".indexOf(s)>=0)
            sa[1]=sa[1]+" #   ";
        else
            sa[1]=sa[1]+"     ";

        if ("AH4".indexOf(s)>=0)
            sa[2]=sa[2]+"#####";
        else if ("CL".indexOf(s)>=0)
            sa[2]=sa[2]+"#    ";
        else if ("EFPRB56".indexOf(s)>=0)
            sa[2]=sa[2]+"#### ";
        else if ("G".indexOf(s)>=0)
            sa[2]=sa[2]+"#  ##";
        else if ("ITXYZ12".indexOf(s)>=0)
            sa[2]=sa[2]+"  #  ";
        else if ("J".indexOf(s)>=0)
            sa[2]=sa[2]+"    #";
        else if ("K".indexOf(s)>=0)
            sa[2]=sa[2]+"###  ";
        else if ("MNW0".indexOf(s)>=0)
            sa[2]=sa[2]+"# # #";
        else if ("DOQUV".indexOf(s)>=0)
            sa[2]=sa[2]+"#   #";
        else if ("S378".indexOf(s)>=0)
            sa[2]=sa[2]+" ### ";
        else if ("9".indexOf(s)>=0)
            sa[2]=sa[2]+" ####";

        else
            sa[2]=sa[2]+"     ";

        if ("ABDGHJMOU680".indexOf(s)>=0)
            sa[3]=sa[3]+"#   #";
        else if ("CEFLP".indexOf(s)>=0)
            sa[3]=sa[3]+"#    ";
        else if ("ITY17".indexOf(s)>=0)
            sa[3]=sa[3]+"  #  ";
        else if ("S35".indexOf(s)>=0)
            sa[3]=sa[3]+"    #";
        else if ("KR".indexOf(s)>=0)
            sa[3]=sa[3]+"#  # ";
        else if ("N".indexOf(s)>=0)
            sa[3]=sa[3]+"#  ##";
        else if ("VX".indexOf(s)>=0)
            sa[3]=sa[3]+" # # ";
        else if ("W".indexOf(s)>=0)
            sa[3]=sa[3]+"## ##";
        else if ("Q".indexOf(s)>=0)
            sa[3]=sa[3]+"# # #";
        else if ("Z2".indexOf(s)>=0)
            sa[3]=sa[3]+" #   ";
        else if ("49".indexOf(s)>=0)
            sa[3]=sa[3]+"   # ";
        else
            sa[3]=sa[3]+"     ";
 
        // '.' appears only in this last-row set, so a period draws as a single bottom-centre dot.
        if ("AHKMNRWX".indexOf(s)>=0)
            sa[4]=sa[4]+"#   #";
        else if ("BD".indexOf(s)>=0)
            sa[4]=sa[4]+"#### ";
        else if ("CGJOQSU35680".indexOf(s)>=0)
            sa[4]=sa[4]+" ### ";
        else if ("ELZ2".indexOf(s)>=0)
            sa[4]=sa[4]+"#####";
        else if ("FP".indexOf(s)>=0)
            sa[4]=sa[4]+"#    ";
        else if ("ITVY179.".indexOf(s)>=0)
            sa[4]=sa[4]+"  #  ";
        else if ("4".indexOf(s)>=0)
            sa[4]=sa[4]+"   # ";

        else
            sa[4]=sa[4]+"     ";
    }

    public static boolean startsWithIgnoreCase(String str, String pref) {
        // Both sides are lowercased before comparing; a null argument throws NullPointerException.
        return str.toLowerCase().startsWith(pref.toLowerCase());
    }

    public static String replaceAll(String haystack, String needle, String replacer) {
        // The first search starts at -1, which indexOf treats as 0; after a replacement at i the
        // search resumes at i+replacer.length(), past the inserted text, so a replacer containing
        // needle isn't matched again: "a\b" with "\" to "\5c" becomes "a\5cb" and searching
        // resumes at 4.
        int i=-replacer.length()-1;
        while (0 <= (i=haystack.toLowerCase().indexOf(needle.toLowerCase(), i+replacer.length())))
            haystack=haystack.substring(0, i)+replacer+haystack.substring(i+needle.length(), haystack.length());
        return haystack;
    }

    private static void log(String s) {
        System.out.println("[StringTools] "+s);
    }

    /**
     * Escape jid related characters as backslash + hex code sequences.
     */
    public static String jidDecode(String s) {
        // Backslash has to go first; escaped later, it would hit the backslashes of codes already
        // inserted, turning "a b" into "a\5c20b" instead of "a\20b".
        s=replaceAll(s, "\\", "\\5c");
        s=replaceAll(s, " ", "\\20");
        s=replaceAll(s, "\"", "\\22");
        s=replaceAll(s, "&", "\\26");
        s=replaceAll(s, "'", "\\27");
        s=replaceAll(s, "/", "\\2f");
        s=replaceAll(s, ":", "\\3a");
        s=replaceAll(s, "<", "\\3c");
        s=replaceAll(s, ">", "\\3e");
        s=replaceAll(s, "@", "\\40");
        return s;
    }

    public static String pad(String s, int len) {
        if (s==null)
            return null;
        StringBuffer sb=new StringBuffer();
        // The result is exactly len characters, cut or space-padded: pad("abc", 5) is "abc  ",
        // pad("abcdef", 3) is "abc", and len of zero or less gives "".
        for (int i=0; i<len; i++) {
            if (i < s.length())
                sb.append(s.charAt(i));
            else
                sb.append(" ");
        }
        return sb.toString();
    }

    public static boolean isEmptyOrNull(String s) {
        // Whitespace-only strings count as empty.
        if (s!=null)
            return s.trim().length()==0;
        return true;
    }

    /**
    * Expects that command arguments are separated with 'ascii 32'
    * but escaped arguments can be marked with "..." and these arguments still 
    * match zero or one argument. Multi word args should be escaped with "" so
    * they are detected still as 1 item.
    * E.g. join "audio room" should be an array with 2 items:
    *  1. "join"
    *  2. "audio room"
    */
    public static Vector commandToVector(String command) {
        Vector ret=new Vector();
        commandToVector(command, ret);
        return ret;
    }

    public static void commandToVector(String command, Vector ret) {
        // Splitting on one space means two adjacent spaces produce an empty item, added as an
        // empty string outside quotes or kept as an extra space inside them.
        String[] splitted=command.trim().split(" ");
        String escaped=null;
        for (int i=0; i<splitted.length; i++) {
            splitted[i]=splitted[i].trim();
            // A token opens a quoted group when it starts with a quote but does not also end with
            // one, so a lone quote opens one too; the quotes stay in the stored item, so join
            // "audio room" stores the second item with its quotes.
            if (escaped==null && splitted[i].startsWith("\"") && !(splitted[i].length()>1 && splitted[i].endsWith("\"")))
                escaped=splitted[i];
            else if (escaped!=null) {
                escaped=escaped+" "+splitted[i];
                // The group closes at the first later token ending in a quote and is added as one
                // item, its pieces rejoined by single spaces.
                if (splitted[i].endsWith("\"")) {
                    ret.add(escaped);
                    escaped=null;
                }
            }
            else
                ret.add(splitted[i]);
        }
    }

    /**
    * Convert given object (scalar/hash/ordered) as a string.
    **/
    public static String toString(Object o) {
        return RavaRavaDataData.convert(o).toString();
    }

    /**
    * Case-insensitive match: true if s1 contains s2, or if s2 is a comma
    * (or else space) separated list of several items that s1 all contains.
    */
    public static boolean fuzzyMatch(String s1, String s2) {
        if (fuzzyContains(s1, s2))
            return true;
        // Commas are tried first, and only when they give at most one item is s2 split on spaces:
        // for s1 "Big red ball", "ball red" is no substring, but both space-separated items are,
        // so the result is true.
        String[] sa=StringList.stringToArray(s2, ',');
        if (sa.length<=1)
            sa=StringList.stringToArray(s2, ' ');
        // A single item has already failed the whole-string test, so it gives false.
        if (sa.length>1) {
            for (int i=0; i<sa.length; i++)
                if (!fuzzyContains(s1, sa[i]))
                    return false;
            return true;
        }
        return false;
    }

    public static boolean fuzzyContains(String s1, String s2) {
        if (s1==null && s2==null)
            return true;
        if (s1==null || s2==null)
            return false;
        // An empty s2 matches any non-null s1.
        return s1.toLowerCase().indexOf(s2.toLowerCase())>=0;
    }

    /**
    * Compare given 2 strings as fuzzyEquals but on top of this
    * compare s1 against all messages Messages.getAll returns for s2.
    */
    public static boolean fuzzyLangEquals(String s1, String s2) {
        if (fuzzyEquals(s1, s2))
            return true;
        try {
            // Each alternative from Messages.getAll for s2 is tried with fuzzyEquals and every
            // comparison is printed to standard output; a null array gives false.
            String[] sa=Messages.getAll(s2);
            for (int i=0; sa!=null && i<sa.length; i++) {
                System.out.println("fto compare '"+s1+"' and '"+sa[i]+"'");
                if (fuzzyEquals(s1, sa[i]))
                    return true;
            }
            return false;
        }
        catch (Exception e) {
            // Any exception from the lookup or comparison is reported on standard error and counts
            // as no match.
            System.err.println("fuzzyLangEquals fails to compare '"+s1+"' and '"+s2+"'");
            return false;
        }
    }

    /**
    * Return true if given strings are equals in case:
    * -both are lowercased, trimmed and prefixes "custom_" and "seacri_" removed if exist.
    * Or are null
    */
    public static boolean fuzzyEquals(String s1, String s2) {
        if (s1==null && s2==null)
            return true;
        if (s1==null || s2==null)
            return false;
        // Both sides go through fuzzyTrim, so "  Custom_Seacri_Name " equals "name".
        return fuzzyTrim(s1).equals(fuzzyTrim(s2));
    }

    public static String fuzzyTrim(String s) {
        if (s==null)
            return null;
        s=s.trim().toLowerCase();
        // Lowercasing first makes prefixes case-insensitive; they are stripped in the fixed order
        // custom_, seacri_, custom_, so "custom_custom_custom_x" leaves "custom_x".
        if (s.startsWith("custom_"))
            s=s.substring("custom_".length());
        if (s.startsWith("seacri_"))
            s=s.substring("seacri_".length());
        if (s.startsWith("custom_"))
            s=s.substring("custom_".length());
        return s;
    }

    /** 
    * Generate dummy text of digits with a line feed at every 81st position.
    **/
    public static String generate(int length) {
        StringBuffer sb=new StringBuffer();
        for (int i=0; i<length; i++) {
            // Positions 0, 81, 162 and so on are line feeds and the rest hold i%10, so the text
            // opens with a line feed and each line has 80 digits; line one starts "1234567890" and
            // line two, from position 82, starts with "2".
            if (i%81==0)
                sb.append("\n");
            else
                sb.append(""+(i%10));
        }
        return sb.toString();
    }

    /**
    * String to array, split based on line feeds.
    */
    public static String[] lines(String s) {
        // Accepts LF or CRLF endings; String.split drops trailing empty strings, so trailing blank
        // lines give no items.
        return s.split("\\r?\\n");
    }

    public static String[] chars(String s) {
        // Produces single-character strings for diffChars.
        return s.split("");
    }
    
    /**
    * Diff text lines against each others by index and report
    * the ones that do not match. Lengthy lines are compared
    * character by character.
    */
    public static String diff(String s1, String s2) {
        String[] sa1=lines(s1);
        String[] sa2=lines(s2);
        return diff(sa1, sa2);
    }
    
    public static String diffChars(String s1, String s2) {
        String[] sa1=chars(s1);
        String[] sa2=chars(s2);
        return diff(sa1, sa2);
    }
    
    public static String diff(String[] sa1, String[] sa2) {
        StringBuffer sb=new StringBuffer();
        // Items are paired by index and the loop stops at the shorter array, so extra trailing
        // items never appear in the result.
        for (int index1=0, index2=0; index1<sa1.length && index2<sa2.length; index1++, index2++) {
            if (!sa1[index1].equals(sa2[index2])) {
                // Mismatches whose sa1 item exceeds 10 characters go to Dump.unicodeDump and then
                // through diffChars; shorter ones append "a != b" with no separator between
                // entries, so diff("ab\ncd", "ab\nce") gives "cd != ce".
                if (sa1[index1].length()>10) {
                    Dump.unicodeDump(sa1[index1]);
                    Dump.unicodeDump(sa2[index2]);
                    sb.append(diffChars(sa1[index1], sa2[index2]));
                }
                else
                    sb.append(sa1[index1]+" != "+sa2[index2]);
            }
        }
        return sb.toString();
    }

    /**
    * toString for array of objects: items are joined with commas.
    */
    public static String toStringA(Object o) {
        if (o==null)
            return null;
        else if (o.getClass().isArray()) {
            String ret="";
            // Only reference arrays pass this cast; a primitive array such as int[] throws
            // ClassCastException. Items are joined with commas and no spaces.
            Object[] oa=(Object[])o;
            for (int i=0; i<oa.length; i++) {
                if (i>0)
                    ret=ret+",";
                ret=ret+oa[i].toString();
            }
            return ret;
        }
        return o.toString();
    }
    
    public static String prefixLines(String text, String prefix) {
        if (text==null)
            return null;
        // The prefix goes before the first line and after every line feed: "a\nb" with "> " gives
        // "> a\n> b", and a trailing line feed leaves a lone prefix at the end.
        return prefix+replaceAll(text, "\n", "\n"+prefix);
    }
}
