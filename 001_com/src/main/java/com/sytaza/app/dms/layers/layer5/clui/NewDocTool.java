/*
 * Runs the command-line new document import. checkArgs copies four positional arguments and turns
 * option keywords into an OperationArguments object and a few fields; execute then logs in, hands
 * everything to an ImportFileReader and returns the value of importAll. The constructor sets the
 * OperationArguments defaults before checkArgs runs, and each option switches only one flag on top
 * of them. Any exception in execute is reported to the error file and the console and gives a
 * result of 1.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.layers.layer5.legacy.ImportFileReader;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;

import java.io.FileWriter;
import java.io.PrintWriter;

public class NewDocTool implements Tool {
	
	private String serverString;
	private String filename;
	private String errorFile;
	private String successFile;
	/**
	 * Never changed in this class, so execute always prints the stack trace of a failure.
	 */
	private boolean debug = true;
	private String format = null;
	private String outformat = null;
	/**
	 * Created in the constructor and filled by checkArgs; execute passes this same object to the
	 * reader.
	 */
	private OperationArguments opArgs;
	private boolean bomlicense = false;

	
	public NewDocTool() {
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
		System.out.println("  optional parameter: noservertriggers (use servertriggers is default)");
		System.out.println("  optional parameter: xml[file] (string list is default)");
		System.out.println("  optional parameter: outxml[file] (string list is default)");
		System.out.println("  optional parameter: fileserver[address] (use fileserver)");
		System.out.println("  optional parameter: folders (no folders is default)");
		System.out.println("  optional parameter: updatelock (allow set lock)");
		System.out.println("  optional parameter: nodelete (do not delete job file)");
		System.out.println("  optional parameter: ignorecustomreq (ignore custom requirements)");
		System.out.println("  optional parameter: filldefaults (Fill missing custom datas with configured default values)");
		System.out.println("  optional parameter: bomlicense (require bom license)");
	}

	public void printInfo() {
		System.out.println("This is DMS command line 'New document' tool.");
	}

	/**
	 * Returns null when the arguments are usable, otherwise the error text; with fewer than five
	 * entries no field is set. Index 0 is not read. Later tokens are matched one by one: keywords
	 * without regard to case, but the xml, outxml and fileserver prefixes case-sensitively.
	 * Unknown tokens are ignored, and a repeated xml or outxml token replaces the earlier one.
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
				if (args[i].equalsIgnoreCase("nofiles")) {
					opArgs.ignoreFileTriggers = true;
				} else if (args[i].equalsIgnoreCase("notriggers")) {
					opArgs.ignoreNonFileTriggers = true;
				} else if (args[i].equalsIgnoreCase("folders")) {
					opArgs.updateFolders = true;
				} else if (args[i].equalsIgnoreCase("noservertriggers")) {
					opArgs.ignoreNonFileServerTriggers = true;
				} else if (args[i].startsWith("xml")) {
					format = args[i];
				} else if (args[i].startsWith("outxml")) {
					outformat = args[i];
				} else if (args[i].startsWith("fileserver")) {
					// Sets a static field, so the choice holds for every ClientTrigger user in the
					// process. For example, fileserverhost:99 leaves host:99, and a bare
					// fileserver leaves an empty string.
					ClientTrigger.staticFileServer = args[i].substring("fileserver".length());
				} else if (args[i].equalsIgnoreCase("updatelock")) {
					opArgs.updateLock = true;
				} else if (args[i].equalsIgnoreCase("nodelete")) {
					opArgs.defaultDialogAnswer = new Boolean(false);
				} else if (args[i].equalsIgnoreCase("ignorecustomreq")) {
					opArgs.ignoreCustomRequirements = true;
				} else if (args[i].equalsIgnoreCase("filldefaults")) {
					opArgs.fillWithDefaults = true;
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
			// A failure in the login or in DefaultCommandLine comes before the inner try, so there
			// is no session to end and control goes straight to the catch below.
			CommandLineLogin cll = new CommandLineLogin(serverString,bomlicense);
			DefaultCommandLine dcl = new DefaultCommandLine(cll);
			try {
				ImportFileReader ifr = new ImportFileReader(filename,errorFile,successFile,dcl,opArgs, null, 2,format,outformat);
				ret = ifr.importAll();
			} finally {
				// The session is ended whether or not the import threw.
				LocalLayer5.layer4.endSession(dcl.session,null,false);
			}
		} catch (Exception e) {
			try {
				// FileWriter without append mode replaces any earlier content of the error file. A
				// failure while writing it is ignored so that the console report below still
				// happens.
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
