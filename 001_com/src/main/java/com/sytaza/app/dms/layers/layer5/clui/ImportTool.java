/*
 * Reads a legacy import job (a string list, xml or csv-to-xml) and runs it against the DMS server
 * through ImportFileReader. checkArgs must run before execute. It takes the server and the three
 * file names from positions 1 to 4, then readArg turns each option either into flags on one shared
 * OperationArguments or into tool-level fields such as the forced event, the formats and the login
 * mode. Options prefixed EVENT_CHECK_IN_, EVENT_REPLACE_ or EVENT_NEW_ go into per-event copies of
 * the shared arguments. execute sets up messages, logs in, imports and ends the session unless
 * autologin was used.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;
import com.sytaza.app.dms.layers.layer5.legacy.ImportFileReader;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;
import com.sytaza.app.sessions.SessionVessel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.Sleeper;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;

import solrivex.util.Kuitti;
import solrivex.util.Log;
import solrivex.util.Timer;

public class ImportTool implements Tool {
    
    protected String serverString;
    protected String filename;
    protected String errorFile;
    protected String successFile;
    protected String lang_url;

    protected boolean debug = true;
    
    protected String format = null;
    protected String outformat = null;
    
    // operation objects
    protected OperationArguments opArgs;
    /**
     * Indexed by event number and left null for every event that has no EVENT_ option. The whole
     * array goes to ImportFileReader together with the shared opArgs.
     */
    protected OperationArguments[] opArgsA = new OperationArguments[DMSConstants.EVENT_LABELS.length];
    /**
     * -1 until an event option or udf_key_ sets it; the last such option on the command line wins,
     * and the value is passed to the reader unchanged.
     */
    protected int event = -1;
    protected boolean deleteInput = false;

    protected boolean autoLogin = false;
    private   boolean quitAutologin = false;
    protected boolean sleepBeforeClose = false;
    /**
     * Static, so a receiptlevel option seen by one instance stays set for every later instance in
     * the same JVM.
     */
    static boolean kuitti = false;

    private boolean bomlicense = false;

    /** Creates a new instance of ImportTool */
    public ImportTool() {
        // Receipts are initialised but off by default; only a receiptlevel option switches them
        // back on.
        Kuitti.init("Receipt_Import");
        Kuitti.enabled = false;
        opArgs = new OperationArguments();
        opArgs.ignoreLockRequirements = true;
        opArgs.ignoreOriginCheck = true;
        opArgs.useDefaultValues = true;
        opArgs.ignoreLockOldRevsError = true;
        opArgs.copyOldRevLinks = true;
    }
    
    public void printUsage() {
        System.out.println("  2nd parameter: server address or inifile");
        
        System.out.println("  3rd parameter: Legacy import file or url");
        System.out.println("  4th parameter: Legacy error file");
        System.out.println("  5th parameter: Legacy success file");
        System.out.println("  optional parameter: nofiles (use files is default)");
        System.out.println("  optional parameter: nodelaytriggers (delay triggers are on by default)");
        System.out.println("  optional parameter: notriggers (use triggers is default)");
        System.out.println("  optional parameter: noclienttriggers (use triggers is default)");
        System.out.println("  optional parameter: noservertriggers (use servertriggers is default)");
        System.out.println("  optional parameter: update (replace only given values)");
        System.out.println("  optional parameter: leavelock (don't remove lock)");
        System.out.println("  optional parameter: xml[file] (string list is default)");
        System.out.println("  optional parameter: csv2xml[file] (csv to xml with xsl)");
        System.out.println("  optional parameter: outxml[file] (string list is default)");
        System.out.println("  optional parameter: fileserver[address] (use fileserver)");
        System.out.println("  optional parameter: folders (no folders is default)");
        System.out.println("  optional parameter: updatelock (allow set lock)");
        System.out.println("  optional parameter: nolocalorigin (no import from local origin)");
        System.out.println("  optional parameter: nodelete (do not delete job file)");
        System.out.println("  optional parameter: ignorecustomreq (ignore custom requirements)");
        System.out.println("  optional parameter: metareplace (force event metareplace)");
        System.out.println("  optional parameter: replace (force event replace)");
        System.out.println("  optional parameter: checkin (force event checkin)");
        System.out.println("  optional parameter: link (force event link)");
        System.out.println("  optional parameter: approve (force event approve)");
        System.out.println("  optional parameter: noprimary (ignore primary file)");
        System.out.println("  optional parameter: nochange (do not update changed by and date)");
        System.out.println("  optional parameter: ignorelinkdeleteerror (ignore link delete error)");
        System.out.println("  optional parameter: longtransaction (rollback lock if error)");
        System.out.println("  optional parameter: verylongtransaction (rollback all if error)");
        System.out.println("  optional parameter: dontcopyoldrevlinks (do not copy old rev links)");
        System.out.println("  optional parameter: deleteinput (delete input file after operation)");
        System.out.println("  optional parameter: donotchangelinks (keep links in replace, ignore in other events)");
        System.out.println("  optional parameter: autologin (Attempts to login automatically using locally saved session information)");
        System.out.println("  optional parameter: quitifautologinfails (Quits if autologin fails)");
        System.out.println("  optional parameter: triggerfilter (Comma separated list of triggers that should be run i.e. triggerfilter=aaa,bbb,ccc)");
        System.out.println("  optional parameter: linkFallback (fallback broken links linkFallback:Rel1=ITEM1000123)");
        System.out.println("  optional parameter: new (force event new)");
        System.out.println("  optional parameter: call_debug (debug call times)");
        System.out.println("  optional parameter: allowEmptyRevisionDescription (no more ERROR#43067)");
        System.out.println("  optional parameter: ignoreMostChecks (warning: ignores some checks)");
        System.out.println("  optional parameter: onlyNewLinks (warning: may keep old links)");
        System.out.println("  optional parameter: overwriteExistingFiles (Deletes possibly existing files from previous operations. 'nodelete' flag overrides this)");
        System.out.println("  optional parameter: externalOrigin (uses origin data from xml)");
        System.out.println("  optional parameter: delete (force event delete)");
        System.out.println("  optional parameter: unlock (force event unlock/release)");
        System.out.println("  optional parameter: lock (force event lock/checkout)");
        System.out.println("  optional parameter: tmpdocument (force event tmpdocument)");
        System.out.println("  optional parameter: receiptlevel (receiptlevel0 --debug--> receiptlevel10)");
        System.out.println("  optional parameter: forgetsecondary (allow deletions of secondary file)");
        System.out.println("  optional parameter: keepsecondary (reuse old secondary file)");
        System.out.println("  optional parameter: sleepBeforeClose (sleep 2 seconds before close to let trash files be deleted )");
        System.out.println("  optional parameter: bomlicense (require bom license)");
        System.out.println("  optional parameter: udf_key_#### (can be used to run UDFs)");
    }
    
    public void printInfo() {
        System.out.println("This is DMS command line 'import document' tool.");
    }

    /**
     * Returns null on success or an error text when fewer than five entries are given. Options are
     * then read from index 5.
     */
    public String checkArgs(String[] args) {
        String ret = null;
        if (args.length < 5) {
            ret = "Error:\n  5 parameters should be given.";
        } else {
            serverString = args[1];
            
            filename = args[2];
            errorFile = args[3];
            successFile = args[4];
            
            ret = checkArgs(args, 5);
        }
        return ret;
    }
    
    /**
     * Takes an offset so a caller whose option list starts elsewhere can reuse the same parsing.
     * The first loop applies every plain option to opArgs before any per-event copy is made, so
     * the copies inherit all common options no matter where they appear on the line. EVENT_ words
     * match no plain option, so the first pass skips them.
     */
    public String checkArgs(String[] args, int offset) {
        String ret = null;
        for (int i=offset;i<args.length;i++) {
            readArg(args[i], opArgs);
        }
        // Event specific arguments, based on a copy of the common ones
        for (int i=offset;i<args.length;i++) {
            if (args[i].startsWith("EVENT_CHECK_IN_")) {
                // Example: "nofiles EVENT_REPLACE_leavelock" gives opArgsA[5] a copy with
                // ignoreFileTriggers and leaveLock set, while opArgs keeps leaveLock false. Slots
                // 4, 5 and 2 are the numbers the checkin, replace and new options use for event.
                if (opArgsA[4] == null)
                    opArgsA[4] = new OperationArguments(opArgs);
                // 15, 14 and 10 are the lengths of the three prefixes, so the rest of the word is
                // parsed like a plain option. Options that set tool fields (formats, event,
                // deleteInput) still change those fields for every event.
                readArg(args[i].substring(15), opArgsA[4]);
            } else
            if (args[i].startsWith("EVENT_REPLACE_")) {
                if (opArgsA[5] == null)
                    opArgsA[5] = new OperationArguments(opArgs);
                readArg(args[i].substring(14), opArgsA[5]);
            } else
            if (args[i].startsWith("EVENT_NEW_")) {
                if (opArgsA[2] == null)
                    opArgsA[2] = new OperationArguments(opArgs);
                readArg(args[i].substring(10), opArgsA[2]);
            }
        }
        
        return ret;
        
    }
    
    /**
     * The branches are tried in order and the first match wins; words that match nothing are
     * ignored. Parse errors in linkFallback, udf_key_ or receiptlevel throw out of checkArgs.
     */
    private void readArg(String arg, OperationArguments opArgs) {
        if (arg.equalsIgnoreCase("nofiles")) {
            opArgs.ignoreFileTriggers = true;
        } else
        if (arg.equalsIgnoreCase("nodelaytriggers")) {
            opArgs.ignoreDelayTriggers = true;
        } else
        if (arg.equalsIgnoreCase("noclienttriggers")) {
            opArgs.ignoreNonFileTriggers = true;
        } else
        if (arg.equalsIgnoreCase("notriggers")) {
            // Turns off both client-side non-file triggers and delay triggers, but not server
            // triggers; those need noservertriggers.
            opArgs.ignoreNonFileTriggers = true;
            opArgs.ignoreDelayTriggers = true;
        } else
        if (arg.equalsIgnoreCase("folders")) {
            opArgs.updateFolders = true;
        } else
        if (arg.equalsIgnoreCase("noservertriggers")) {
            opArgs.ignoreNonFileServerTriggers = true;
        } else
        if (arg.startsWith("update") && !arg.equalsIgnoreCase("updatelock")) {
            opArgs.useOldValues = true;
            if (arg.length() > 6)
                opArgs.useOldValuesStyle = arg.substring(6);
        } else
        if (arg.equalsIgnoreCase("leavelock")) {
            opArgs.leaveLock = true;
        } else
        if (arg.startsWith("xml")) {
            format = arg;
        } else
        if (arg.startsWith("csv2xml")) {
            format = arg;
        } else
        if (arg.startsWith("outxml")) {
            outformat = arg;
        } else
        if (arg.startsWith("fileserver")) {
            // The 10-character keyword is cut off and the rest goes into a static field shared by
            // all ClientTrigger users.
            ClientTrigger.staticFileServer = arg.substring(10);
        } else
        if (arg.startsWith("triggerfilter")) {
            // Everything after the 13-character keyword is stored as is.
            opArgs.triggerFilter = arg.substring(13);
        } else
        if (arg.startsWith("linkFallback")) {
            if (opArgs.linkFallback == null)
                opArgs.linkFallback = new HashMap<String, String>();
            // 13 skips the 12-letter keyword plus one separator. "linkFallback:Rel1=ITEM1000123"
            // maps Rel1 to ITEM1000123. A text without "=" makes sa[1] throw, and a repeated key
            // replaces the earlier value.
            String tail = arg.substring(13);
            String[] sa = tail.split("=");
            opArgs.linkFallback.put(sa[0], sa[1]);
        } else
        if (arg.equalsIgnoreCase("updatelock")) {
            opArgs.updateLock = true;
        } else
        if (arg.equalsIgnoreCase("nolocalorigin")) {
            opArgs.allowImportFromLocalOrigin = false;
        } else
        if (arg.equalsIgnoreCase("nodelete")) {
            // Sets the preset dialog answer to false; without this option it keeps whatever
            // OperationArguments starts with.
            opArgs.defaultDialogAnswer = new Boolean(false);
        } else
        if (arg.equalsIgnoreCase("ignorecustomreq")) {
            opArgs.ignoreCustomRequirements = true;
        } else
        if (arg.equalsIgnoreCase("metareplace")) {
            event = DMSConstants.EVENT_META_REPLACE;
        } else
        if (arg.equalsIgnoreCase("replace")) {
            // The forced events are plain numbers: replace 5, checkin 4, approve 6, new 2, lock 3,
            // unlock 13, delete 15. The rest come from DMSConstants.
            event = 5;
        } else
        if (arg.equalsIgnoreCase("checkin")) {
            event = 4;
        } else
        if (arg.equalsIgnoreCase("link")) {
            event = DMSConstants.EVENT_LINK;
        } else
        if (arg.equalsIgnoreCase("approve")) {
            event = 6;
        } else
        if (arg.equalsIgnoreCase("noprimary")) {
            opArgs.updatePrimaryFormat = false;
        } else
        if (arg.equalsIgnoreCase("nochange")) {
            opArgs.updateChange = false;
        } else
        if (arg.equalsIgnoreCase("ignorelinkdeleteerror")) {
            // Also allows link deletes, so ignoring delete errors never comes without permission
            // to delete.
            opArgs.ignoreLinkDeleteError = true;
            opArgs.allowLinkDelete = true;
        } else
        if (arg.equalsIgnoreCase("longtransaction")) {
            opArgs.longTransaction = true;
        } else
        if (arg.equalsIgnoreCase("verylongtransaction")) {
            opArgs.veryLongTransaction = true;
        } else
        if (arg.equalsIgnoreCase("dontcopyoldrevlinks")) {
            opArgs.copyOldRevLinks = false;
        } else
        if (arg.equalsIgnoreCase("deleteinput")) {
            deleteInput = true;
        } else
        if (arg.equalsIgnoreCase("donotchangelinks")) {
            opArgs.doNotChangeLinks = true;
        } else
        if (arg.equalsIgnoreCase("autologin")) {
            // Switches execute to LoginDialog2 and stops it from ending the session afterwards.
            autoLogin = true;
        } else
        if (arg.equalsIgnoreCase("quitifautologinfails")) {
            quitAutologin = true;
        } else
        if (arg.equalsIgnoreCase("new")) {
            event = 2;
        } else
        if (arg.equalsIgnoreCase("delete")) {
            event = 15;
        } else
        if (arg.equalsIgnoreCase("lock")) {
            event = 3;
        } else
        if (arg.equalsIgnoreCase("tmpdocument")) {
            event = DMSConstants.EVENT_TMP_DOCUMENT;
        } else
        if (arg.equalsIgnoreCase("unlock")) {
            event = 13; // Identified in DMS as "Release"
        } else
        if (arg.equalsIgnoreCase("call_debug")) {
            SessionVessel.debug = true;
        } else
        if (arg.equalsIgnoreCase("allowEmptyRevisionDescription")) {
            opArgs.allowEmptyRevisionDescription = true;
        } else
        if (arg.equalsIgnoreCase("ignoreMostChecks")) {
            opArgs.ignoreMostChecks = true;
        } else
        if (arg.equalsIgnoreCase("onlyNewLinks")) {
            opArgs.onlyNewLinks = true;
        } else
        if (arg.equalsIgnoreCase("overwriteExistingFiles")) {
            opArgs.overwriteExistingFiles = true;
        } else
        if (arg.equalsIgnoreCase("externalOrigin")) {
            opArgs.externalOrigin = true;
        } else
        if (arg.equalsIgnoreCase("filldefaults")) {
            opArgs.fillWithDefaults = true;
        } else
        if (arg.equalsIgnoreCase("forgetsecondary")) {
            opArgs.forgetSecondary = true;
        } else
        if (arg.equalsIgnoreCase("keepsecondary")) {
            opArgs.keepSecondary = true;
        } else
        if (arg.equalsIgnoreCase("sleepBeforeClose")) {
            sleepBeforeClose = true;
        } else
        if (arg.equalsIgnoreCase("bomlicense")) {
            bomlicense = true;
        } else
        if (arg.trim().toLowerCase().startsWith("debug_")) {
            Log.setDebugMode(arg.trim().substring(6), true);
        } else
        if (arg.trim().toLowerCase().startsWith("debug_")) {
            Log.setDebugMode(arg.trim().substring(6), true);
        } else
        if (arg.trim().toLowerCase().startsWith("udf_key_")) {
            // Parses the digits after the 8-character prefix as the event number, so
            // "udf_key_1234" forces event 1234. Non-digits throw NumberFormatException.
            event = Integer.parseInt(arg.trim().substring(8));
        } else
        if (arg.trim().toLowerCase().startsWith("receiptlevel")) {
            // "receiptlevel3" sets level 3; the level is parsed after the 12-character prefix, and
            // receipts are enabled both on the tool and globally.
            Kuitti.setDebugLevel( Integer.parseInt(arg.trim().substring(12)) );
            kuitti = true;
            Kuitti.enabled = true;
        } else
        if (arg.trim().toLowerCase().startsWith("lang_url_")) {
            // Overrides the language base otherwise derived from the server string in execute.
            lang_url = arg.trim().substring(9);
        }
        
    }

    public int execute() {
        
        Timer timer = new Timer("import tool");
        int ret = 0;
                
        DefaultCommandLine dcl = null;
        
        try {
            
            // A server string ending in "/dms/servlet/Main" gives the part before "/servlet" plus
            // "/lang/". Without "/servlet" and without lang_url_, lang_url stays null and the URL
            // below fails.
            int servletIndex = serverString.lastIndexOf("/servlet");
            if (lang_url == null && servletIndex >= 0) {
                // If not explicitly set, use default dms address. Truncate the "/servlet" part of the serverString.
                lang_url = serverString.substring(0, servletIndex) + "/lang/";
            }

            try {
                // A language failure is only printed; the import goes on either way.
                Messages.initMessages( new URL(lang_url) );
            } catch (Throwable lange) {
                System.out.println("Failed to set language: "+lange.getMessage());
            }

            // The quit flag is static on LoginDialog2, so it is set before any login takes place.
            if (autoLogin) {
                LoginDialog2 ld = new LoginDialog2(serverString);
                LoginDialog2.QUIT_IF_AUTOLOGIN_FAILS = quitAutologin;
                dcl = new DefaultCommandLine(ld);
                dcl.timer = timer;
            } else {
                CommandLineLogin cll = new CommandLineLogin(serverString, bomlicense);
                dcl = new DefaultCommandLine(cll);
                dcl.timer = timer;
            }

            // Messages go through the command-line factory, so no dialogs are needed during the
            // import.
            dcl.messages = new MessagesController( dcl, new CommandLineMessagesFactory(null,null) );
            
            // opArgsA may hold null slots, and event may be -1 when no event was forced.
            ImportFileReader ifr = new ImportFileReader(filename, errorFile, successFile, dcl, opArgs, opArgsA, event, format, outformat);
            ifr.kuitti = true;
            ifr.deleteInput = deleteInput;
            ret = ifr.importAll();
            
            // Autologin sessions are left open; only sessions from an explicit login are ended.
            if (!autoLogin) {
                LocalLayer5 layer = dcl.layer;
                LocalLayer5.layer4.endSession(dcl.session, null, false);
            }
            
            // Waits 1000 ms before returning.
            if (sleepBeforeClose) {
                Sleeper.sleep(1000L);
            }

        } catch (Exception e) {
            // Overwrites the error file with one line; if that write fails the console line is the
            // only report.
            try {
                PrintWriter pw = new PrintWriter(new FileWriter(errorFile));
                pw.println("ERROR: " + e);
                pw.close();
            } catch (Exception ee) { }
            
            System.out.println("Error: " + e);
            if (debug) 
                e.printStackTrace();
            ret = 1;
            // dcl is null when the failure came before it was built; the NullPointerException that
            // follows is swallowed here.
            if (!autoLogin) {
                try {
                    LocalLayer5 layer = dcl.layer;
                    LocalLayer5.layer4.endSession(dcl.session, null, false);
                } catch (Exception ee) { }
            }
        }
        
        // Runs on both the success path and the error path, because the catch block does not
        // return.
        timer.dump();
        return ret;
    }
    
}
