/*
 * Checks the trigger's document IDs against allow and deny ranges read from the plugin params, and
 * reports success only if every document passes. Each param is named allow or deny and has a value
 * of the form "database:ranges". Entries whose database is "*" or equals the session's database
 * ID, ignoring case, add one Range per comma-separated range. checkID lets the first matching
 * Range decide, so param order sets priority.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.text.NumberRange;
import com.sytaza.util.threads.OperationListener;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/* Document ID check
 *
 * params
 * [allow|deny]:DBN:<range>
 * allow|deny command corresponding to range
 */
public class IDCheck extends AuricPlugin
{
    static
    {
        try
        {
            System.out.println("Registering IDCheck plugin");
            PluginManager.register(new IDCheck());
        }
        catch(PluginException pe)
        {
            System.out.println("IDCheck plugin registration failed");
            pe.printStackTrace();
        }
    }

    public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
        AuricPluginData apd = (AuricPluginData)pd;
        Vector ranges = new Vector();
        try {
            setVariables(apd);
            // Read errors are only printed; the check then runs with the ranges gathered so far,
            // and with none, any document present fails.
            String[][] prm = readParamsPreferFile(false);
            for(int i=0; i<prm[0].length; i++) {
                int idx = prm[1][i].indexOf(':');
                // idx > 0 skips values without a colon or with nothing before it. Example: "deny"
                // with "DB1:100-199,500" on database db1 adds two deny ranges, "100-199" and
                // "500".
                if(idx > 0) {
                    String dbn = prm[1][i].substring(0,idx).trim();
                    if(dbn.equals("*") || dbn.equalsIgnoreCase(apd.sessionInfo.databaseID)) {
                        String cmd = prm[0][i].toLowerCase();
                        if(cmd.equals("allow") || cmd.equals("deny")) {
                            String rng = prm[1][i].substring(idx+1).trim();
                            StringTokenizer tok = new StringTokenizer(rng, ",");
                            while(tok.hasMoreTokens()) {
                                ranges.add(new Range(tok.nextToken().trim(), cmd.equals("allow")));
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        boolean ok = true;
        DocumentData dd[] = apd.getDocumentDatas();
        // Stops at the first failing document; a null or empty document array counts as a pass.
        for(int i=0; ok && dd != null && i<dd.length; i++)
            if(!checkID(dd[i], ranges)) ok=false;
        if(ok)
            ol.operationSucceeded("TriDia_IDCheckSucceeded", null);
        else {
            logi("TriDia_IDCheckFailed");
            ol.operationInterrupted("TriDia_IDCheckFailed", new Exception("TriDia_IDCheckFailed"));
        }
    }

    /**
     * Returns the verdict of the first Range in list order that matches; an ID that matches none
     * is refused.
     */
    private boolean checkID(DocumentData dd, Vector ranges){
        Iterator i = ranges.iterator();
        while(i.hasNext()) {
            Range range = (Range)i.next();
            if(range.matches(dd.docID)) {
                if(!range.isAllowed()) {
                    System.out.println("[IDCheck] Invalid document ID " + dd.docID);
                    return false;
                }
                else
                    return true;
            }
        }
        System.out.println("[IDCheck] No match for document ID " + dd.docID);
        return false;
    }

    /**
     * Splits a range token into a non-digit prefix, the numeric part passed to NumberRange, and a
     * non-digit suffix; the token "*" alone matches any ID.
     */
    private class Range {
        String range;
        String prefix = null;
        String postfix = null;
        boolean allowed;

        public Range(String orange, boolean allowed) {
            range = orange;
            this.allowed = allowed;
            if(!range.equals("*")) {
                // Example: "AB100-200X" gives prefix "AB", range "100-200" and postfix "X", since
                // only leading and trailing non-digits are cut.
                int i=0;
                while(i<range.length() && !Character.isDigit(range.charAt(i))) i++;
                if(i>0) {
                    prefix = range.substring(0,i);
                    range = range.substring(i);
                }
                int j=range.length()-1;
                while(j>=0 && !Character.isDigit(range.charAt(j))) j--;
                if(j<range.length()-1) {
                    postfix = range.substring(j+1);
                    range = range.substring(0,j+1);
                }
            }
        }

        public boolean matches(String id) {
            if(range.equals("*"))
                return true;
            if(prefix != null && !id.startsWith(prefix)) return false;
            if(postfix != null && !id.endsWith(postfix)) return false;
            // A null ID, or an ID that leaves no parsable number between prefix and suffix, makes
            // the match fail. Example: "AB150X" leaves 150, which is checked against "100-200".
            try {
                String number = prefix != null ? id.substring(prefix.length()) : id;
                number = postfix != null ? number.substring(0, number.length() - postfix.length()) : number;
                return NumberRange.isIncluded(Long.parseLong(number), range);
            } catch(Exception e) {
                return false;
            }
        }

        public boolean isAllowed() {
            return allowed;
        }
    }

    public String getName() {
        return "Auric ID Check Plugin";
    }
    public String getDescription() {
        return "Check that document IDs fall in valid ranges";
    }
    public String getAuthor() {
        return "Example Oy";
    }


    public static void main(String[] args) {
        IDCheck idc = new IDCheck();
        // test reports through logi, which prints only in debug mode.
        idc.debug = true;
        idc.test(args);
    }

    /**
     * An instance method because Range is an inner class and needs an enclosing IDCheck; args[0]
     * is a range token and args[1] an ID.
     */
    public void test(String[] args) {
        Range r = new Range(args[0], true);
        logi("is '" + args[1] + "' in '" + args[0] + "'? " + r.matches(args[1]));
    }

}
