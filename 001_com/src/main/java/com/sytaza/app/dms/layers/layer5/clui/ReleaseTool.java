/*
 * Runs the command-line release import with the same flow as the new document tool. checkArgs
 * reads four positional arguments and turns options into OperationArguments and fields; execute
 * logs in, runs an ImportFileReader over the import file and ends the session. Its option set
 * differs: it can turn off import from local origin and can require locks. Exceptions are written
 * to the error file and the console and give a result of 1.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.legacy.ImportFileReader;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;

import java.io.FileWriter;
import java.io.PrintWriter;

public class ReleaseTool implements Tool {
	
	private String serverString;
	private String filename;
	private String errorFile;
	private String successFile;
	private boolean debug = true;
	private boolean useFiles = true;
	private boolean useTriggers = true;
	private String format = null;
	private String outformat = null;
	private OperationArguments opArgs;
	private boolean bomlicense = false;

	
	/**
	 * The requirelock option clears ignoreLockRequirements again, so these defaults must be in
	 * place before checkArgs runs.
	 */
	public ReleaseTool() {
		opArgs = new OperationArguments();
		opArgs.ignoreLockRequirements = true;
		opArgs.ignoreOriginCheck = true;
		opArgs.useDefaultValues = true;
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
		System.out.println("  optional parameter: requirelock (fail if not locked)");
		System.out.println("  optional parameter: bomlicense (require bom license)");
	}

	public void printInfo() {
		System.out.println("This is DMS command line 'release document' tool.");
	}

	/**
	 * Returns null when the arguments are usable, otherwise the error text. Indexes 1 to 4 are
	 * positional, and every token from index 5 on is matched against the options.
	 */
	public String checkArgs(String[] args) {
		String ret = null;
		if (args.length < 5) {
			ret =  "Error:\n  5 parameters should be given.";
		} else {
			serverString = args[1];
			filename = args[2];
			errorFile = args[3];
			successFile = args[4];
			for (int i=5;i<args.length;i++) {
				// Keywords match regardless of case. xml and outxml are case-sensitive prefixes,
				// and the whole token is kept, so xmlout.xml is stored as it is.
				if (args[i].equalsIgnoreCase("notriggers")) {
					opArgs.ignoreNonFileTriggers = true;
				} else if (args[i].equalsIgnoreCase("nofiles")) {
					opArgs.ignoreFileTriggers = true;
				} else if (args[i].startsWith("xml")) {
					format = args[i];
				} else if (args[i].startsWith("outxml")) {
					outformat = args[i];
				} else if (args[i].equalsIgnoreCase("nolocalorigin")) {
					// Only this option changes allowImportFromLocalOrigin here; otherwise it keeps
					// the value OperationArguments starts with.
					opArgs.allowImportFromLocalOrigin = false;
				} else if (args[i].equalsIgnoreCase("requirelock")) {
					opArgs.ignoreLockRequirements = false;
				} else if (args[i].equalsIgnoreCase("bomlicense")) {
					bomlicense = true;
				}
				
			}
		}
		return ret;
	}

	public int execute() {
		int ret = 0;
		try {
			// A failure in the login or in DefaultCommandLine skips the inner block, so no session
			// is ended for it.
			CommandLineLogin cll = new CommandLineLogin(serverString,bomlicense);
			DefaultCommandLine dcl = new DefaultCommandLine(cll);
			try {
				ImportFileReader ifr = new ImportFileReader(filename,errorFile,successFile,dcl,opArgs, null, 13,format,outformat);
				ret = ifr.importAll();
			} finally {
				// The session is ended whether or not the import threw.
				LocalLayer5.layer4.endSession(dcl.session,null,false);
			}
		} catch (Exception e) {
			try {
				// Replaces the error file's content, and failures while writing it are ignored.
				PrintWriter pw = new PrintWriter(new FileWriter(errorFile));
				pw.println("ERROR: "+e);
				pw.close();
			} catch (Exception e1) {}
			System.out.println("Error: "+e);
			if (debug) e.printStackTrace();
			ret=1;
		}
		return ret;
	}
	
}
