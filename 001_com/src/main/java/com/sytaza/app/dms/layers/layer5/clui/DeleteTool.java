/*
 * Runs a command-line delete through the same legacy import path as the import tool, with the
 * forced event number 15. checkArgs must run before execute: it fills the server string, the three
 * file names and the shared OperationArguments from the argument array. execute then logs in,
 * wraps the login in a DefaultCommandLine and hands everything to ImportFileReader. The session is
 * ended afterwards, and any failure becomes exit code 1 plus a one-line message in the error file.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.layers.layer5.legacy.ImportFileReader;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;

import java.io.FileWriter;
import java.io.PrintWriter;

public class DeleteTool implements Tool {
    
    private String serverString;
    private String filename;
    private String errorFile;
    private String successFile;
    
    private boolean debug = true;
    
    private boolean useFiles = true;
    
    
    private boolean useTriggers = true;
    
    private String format = null;
    private String outformat = null;
    
    // operation objects
    private OperationArguments opArgs;

    private boolean bomlicense = false;

    /**
     * Presets that hold for every run: lock requirements and origin checks are skipped, default
     * values are used, and dialogs get the preset answer TRUE. Options in checkArgs can only add
     * to these.
     */
    public DeleteTool() {
        opArgs = new OperationArguments();
        opArgs.ignoreLockRequirements = true;
        opArgs.ignoreOriginCheck = true;
        opArgs.useDefaultValues = true;
        opArgs.defaultDialogAnswer = Boolean.TRUE;
    }
    
    public void printUsage() {
        System.out.println("  2nd parameter: server address or inifile");
        
        System.out.println("  3rd parameter: Legacy import file or url");
        System.out.println("  4th parameter: Legacy error file");
        System.out.println("  5th parameter: Legacy success file");
        System.out.println("  optional parameter: notriggers (use triggers is default)");
        System.out.println("  optional parameter: nofiles (delete files is default)");
        System.out.println("  optional parameter: xml[file] (string list is default)");
        System.out.println("  optional parameter: outxml[file] (string list is default)");
        System.out.println("  optional parameter: nolocalorigin (no import from local origin)");
        System.out.println("  optional parameter: fileserver[address] (use fileserver)");
        System.out.println("  optional parameter: allowlinkdelete (delete child links)");
        System.out.println("  optional parameter: allowparentdelete (delete parent links)");
        System.out.println("  optional parameter: verylongtransaction (rollback all if error)");
        System.out.println("  optional parameter: bomlicense (require bom license)");
    }
    
    public void printInfo() {
        System.out.println("This is DMS command line 'delete document' tool.");
    }

    /**
     * args[0] is not read here; positions 1 to 4 are required. On success it returns null, and
     * otherwise the message that the caller shows. With fewer than five entries no field is set,
     * so execute must not run.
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
            
            // Options are optional and may come in any order. Unknown words are ignored without
            // notice. The "xml", "outxml" and "fileserver" prefixes are matched case-sensitively,
            // while the other words ignore case.
            for (int i=5;i<args.length;i++) {
                
                if (args[i].equalsIgnoreCase("notriggers")) {
                    opArgs.ignoreNonFileTriggers = true;
                } else
                if (args[i].equalsIgnoreCase("nofiles")) {
                    opArgs.ignoreFileTriggers = true;
                } else
                if (args[i].startsWith("xml")) {
                    format = args[i];
                } else
                if (args[i].startsWith("outxml")) {
                    outformat = args[i];
                } else
                if (args[i].equalsIgnoreCase("nolocalorigin")) {
                    opArgs.allowImportFromLocalOrigin = false;
                } else
                if (args[i].startsWith("fileserver")) {
                    // Cuts off the 10-character keyword, so "fileserverX" stores "X" in a static
                    // field that every ClientTrigger user sees.
                    ClientTrigger.staticFileServer = args[i].substring(10);
                } else
                if (args[i].equalsIgnoreCase("allowlinkdelete")) {
                    opArgs.allowLinkDelete = true;
                } else
                if (args[i].equalsIgnoreCase("allowparentdelete")) {
                    opArgs.allowParentDelete = true;
                } else
                if (args[i].equalsIgnoreCase("verylongtransaction")) {
                    opArgs.veryLongTransaction = true;
                } else
                if (args[i].equalsIgnoreCase("bomlicense")) {
                    bomlicense = true;
                }

            }
        }
        return ret;
    }

    public int execute() {
        
        int ret = 0;
                
        try {

            // The login comes first; if it throws, no session exists and the finally block below
            // is never reached.
            CommandLineLogin cll = new CommandLineLogin(serverString, bomlicense);

            DefaultCommandLine dcl = new DefaultCommandLine(cll);
            
            try {
                // No per-event argument array is given. 15 is the same event number that
                // ImportTool's "delete" option forces, and format and outformat stay null unless
                // an xml option was given.
                ImportFileReader ifr = new ImportFileReader(filename, errorFile, successFile, dcl, opArgs, null, 15, format, outformat);
                ret = ifr.importAll();
            } finally {
                // The session is ended after the import, also when the import throws.
                LocalLayer5.layer4.endSession(dcl.session, null, false);
            }

        } catch (Exception e) {
            // Overwrites the error file with a single line. A failure to write it is swallowed, so
            // the console line below is then the only report. An exception thrown by endSession
            // also ends up here, turning an otherwise successful import into exit code 1.
            try {
                PrintWriter pw = new PrintWriter(new FileWriter(errorFile));
                pw.println("ERROR: " + e);
                pw.close();
            } catch (Exception ee) { }

            System.out.println("Error: " + e);
            if (debug) 
                e.printStackTrace();
            ret = 1;
        }
        
        return ret;
    }
    
}
