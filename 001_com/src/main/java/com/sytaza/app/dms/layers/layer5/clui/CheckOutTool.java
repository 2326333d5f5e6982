/*
 * Command-line tool that checks out documents, or only copies them, as listed in a legacy import
 * file. checkArgs must run first: it reads the four positional arguments and the optional flags
 * into fields, OperationArguments and two static settings of other classes. execute then logs in
 * on the console, hands everything with the event code to ImportFileReader, and ends the session
 * afterwards.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.layers.layer5.legacy.ImportFileReader;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;
import com.sytaza.app.fileserver.client.FileManager;

public class CheckOutTool implements Tool {

	private String serverString;
	private String filename, errorFile, successFile;

	private boolean debug = true;
	private boolean useFiles = true;
	private boolean useTriggers = true;
	private String format = null, outformat = null;
	/**
	 * The constructor already relaxes lock and origin checks and enables default values; the
	 * optional flags only add to these settings.
	 */
	private OperationArguments opArgs;
	/**
	 * Passed to ImportFileReader as the operation; the "copy" flag replaces it with 9.
	 */
	private int event = 3; // check out
	private boolean bomlicense;

	public CheckOutTool() {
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
		System.out.println("  optional parameter: nofiles (use files is default)");
		System.out.println("  optional parameter: notriggers (use triggers is default)");
		System.out.println("  optional parameter: xml[file] (string list is default)");
		System.out.println("  optional parameter: outxml[file] (string list is default)");
		System.out.println("  optional parameter: fileserver[address] (use fileserver)");
		System.out.println("  optional parameter: destination_[file] (destination filename or folder)");
		System.out.println("  optional parameter: copy (only copy, no checkout)");
		System.out.println("  optional parameter: requirerevision (fail if not exists)");
		System.out.println("  optional parameter: overwriteexistingfiles (Overwrites possibly existing files from previous operations)");
		System.out.println("  optional parameter: bomlicense (require bom license)");
	}

	public void printInfo() {
		System.out.println("This is DMS command line 'check out document' tool.");
	}

	/**
	 * Returns null when the arguments are usable, or the error text; args[0] is the tool name, so
	 * positions start at 1. Unknown optional arguments are ignored; "nofiles", "notriggers" and
	 * "bomlicense" match in any case, the others only exactly.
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
			for (int i = 5; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("nofiles")) {
					opArgs.ignoreFileTriggers = true;
				} else if (args[i].equalsIgnoreCase("notriggers")) {
					opArgs.ignoreNonFileTriggers = true;
				} else if (args[i].startsWith("xml")) {
					// The whole argument is kept, prefix included; "outxml..." never starts with
					// "xml", so the next branch still gets it.
					format = args[i];
				} else if (args[i].startsWith("outxml")) {
					outformat = args[i];
				} else if (args[i].startsWith("fileserver")) {
					// substring(10) drops the 10-letter prefix "fileserver", so
					// "fileserverhost:7000" stores "host:7000" in a static field shared by all
					// ClientTrigger users.
					ClientTrigger.staticFileServer = args[i].substring(10); // received
													// fileserver
				} else if (args[i].startsWith("destination_")) {
					// substring(12) drops "destination_"; the same value becomes both the
					// operation name and FileManager's static base.
					opArgs.name = args[i].substring(12);
					FileManager.forcebase = args[i].substring(12);
				} else if (args[i].equals("copy")) {
					event = 9; // copy only
				} else if (args[i].equals("requirerevision")) {
					opArgs.requireRevision = true;
				} else if (args[i].equals("overwriteexistingfiles")) {
					System.out.println("[CheckOutTool] Overwrite existing files set to 'true'");
					opArgs.overwriteExistingFiles = true;
				} else if (args[i].equalsIgnoreCase("bomlicense")){
					bomlicense = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the result of importAll, or 1 on any exception. The login constructor prompts on
	 * stdin. The session is ended also when importAll throws.
	 */
	public int execute() {
		int ret = 0;
		try {
			// On a connection or input failure this constructor exits the process with code 1
			// rather than throwing.
			CommandLineLogin cll = new CommandLineLogin(serverString, bomlicense);

			DefaultCommandLine dcl = new DefaultCommandLine(cll);
			try {
				ImportFileReader ifr = new ImportFileReader(filename, errorFile, successFile, dcl, opArgs, null,
						event, format, outformat);
				ret = ifr.importAll();
			} finally {
				// Runs whether or not importAll throws, but only once dcl was built.
				LocalLayer5 layer = dcl.layer;
				layer.layer4.endSession(dcl.session, null, false);
			}
		} catch (Exception e) {
			System.out.println("Error: " + e);
			if (debug) {
				e.printStackTrace();
			}
			// Also reached when endSession in the finally block throws, which then replaces the
			// import result with 1.
			ret = 1;
		}
		return ret;
	}

}
