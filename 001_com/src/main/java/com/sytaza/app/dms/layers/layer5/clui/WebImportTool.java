/*
 * Runs a web import from the command line. checkArgs takes seven positional arguments, among them
 * the plugin, the search servlet URL and the browser command, plus options. execute logs in,
 * appends a URL obtained from the document module to the search URL, installs a message controller
 * that uses that URL and browser, and runs a WebImportFileReader. A failure is only reported on
 * the console, not written to the error file, and gives a result of 1.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.dms.layers.layer5.legacy.WebImportFileReader;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;

public class WebImportTool implements Tool {
	
	private String serverString;
	private String filename;
	private String errorFile;
	private String successFile;
	private boolean debug = true;
	private boolean useFiles = true;
	private boolean useTriggers = true;
	private String format = null;
	private String outformat = null;
	private String plugin;
	private String searchUrl;
	private String browser;
	private OperationArguments opArgs;
	private boolean bomlicense = false;

	
	public WebImportTool() {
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
		System.out.println("  6th parameter: Plugin to run");
		System.out.println("  7th parameter: search servlet url");
		System.out.println("  8th parameter: browser start command (url is added)");
		System.out.println("  optional parameter: nofiles (use files is default)");
		System.out.println("  optional parameter: notriggers (use triggers is default)");
		System.out.println("  optional parameter: xml[file] (string list is default)");
		System.out.println("  optional parameter: outxml[file] (string list is default)");
		System.out.println("  optional parameter: fileserver[address] (use fileserver)");
		System.out.println("  optional parameter: bomlicense (require bom license)");
	}

	public void printInfo() {
		System.out.println("This is DMS command line 'Web import' tool.");
	}

	/**
	 * Returns null when usable, otherwise the error text. Eight entries are required because index
	 * 0 is not read and indexes 1 to 7 are positional, so options start at index 8.
	 */
	public String checkArgs(String[] args) {
		String ret = null;
		if (args.length < 8) {
			ret =  "Error:\n  8 parameters should be given.";
		} else {
			serverString = args[1];
			filename = args[2];
			errorFile = args[3];
			successFile = args[4];
			plugin = args[5];
			searchUrl = args[6];
			browser = args[7];
			for (int i=8;i<args.length;i++) {
				if (args[i].equalsIgnoreCase("nofiles")) {
					opArgs.ignoreFileTriggers = true;
				} else if (args[i].equalsIgnoreCase("notriggers")) {
					opArgs.ignoreNonFileTriggers = true;
				} else if (args[i].startsWith("xml")) {
					format = args[i];
				} else if (args[i].startsWith("outxml")) {
					outformat = args[i];
				} else if (args[i].startsWith("fileserver")) {
					// Static, so it affects every ClientTrigger use in the process; the text after
					// the fileserver prefix is kept, even if empty.
					ClientTrigger.staticFileServer = args[i].substring("fileserver".length());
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
			CommandLineLogin cll = new CommandLineLogin(serverString,bomlicense);
			DefaultCommandLine dcl = new DefaultCommandLine(cll);
			LocalLayer5 layer = dcl.layer;
			try {
				// Runs inside the block that ends the session, so a failure here still ends it.
				// searchUrl is overwritten with the appended value, so a second execute on the
				// same object appends again.
				String lic = LocalLayer5.layer4.getDocumentModule().getURL(dcl.session,-1);
				searchUrl = searchUrl+lic;
				// The controller is set on dcl before the reader is created and given that dcl.
				dcl.messages=new MessagesController(dcl,new CommandLineMessagesFactory(searchUrl,browser));
				WebImportFileReader ifr = new WebImportFileReader(filename,errorFile,successFile,dcl,opArgs,-1,plugin,format,outformat);
				ret = ifr.importAll();
			} finally {
				// The session is ended whether or not the import threw.
				LocalLayer5.layer4.endSession(dcl.session,null,false);
			}
		} catch (Exception e) {
			System.out.println("Error: "+e);
			if (debug) e.printStackTrace();
			ret=1;
		}
		return ret;
	}
	
}
