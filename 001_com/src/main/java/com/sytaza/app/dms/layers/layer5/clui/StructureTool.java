/*
 * Runs a structure import using the fields of ImportTool, and reuses its checkArgs and printUsage
 * unchanged. execute always logs in with the bom license flag set. It routes messages through a
 * CommandLineMessagesFactory that has no search URL and no browser.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.legacy.ImportFileReader;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;

import java.io.FileWriter;
import java.io.PrintWriter;

public class StructureTool extends ImportTool  {

	
	
	public void printUsage() {
		super.printUsage();
	}

	public void printInfo() {
		System.out.println("This is Auric EVO command line 'structure import' tool.");
	}

	public String checkArgs(String[] args) {
		return super.checkArgs(args);
	}

	public int execute() {
		int ret = 0;
		try {
			CommandLineLogin cll = new CommandLineLogin(serverString,true);
			DefaultCommandLine dcl = new DefaultCommandLine(cll);
			dcl.messages=new MessagesController(dcl,new CommandLineMessagesFactory(null,null));
			// The reader is built before the try, so if its constructor throws, the finally does
			// not end the session. The format passed is the stored format with a fixed prefix in
			// front.
			ImportFileReader ifr = new ImportFileReader(filename,errorFile,successFile,dcl,opArgs,
					null, event,"rrdd"+format,outformat);
			try {
				ret = ifr.importAll();
			} finally {
				LocalLayer5.layer4.endSession(dcl.session,null,false);
			}
		} catch (Exception e) {
			try {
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
	
	public void log(String s) {
		System.out.println("[StructureTool] "+s);
	}
	
	
}
