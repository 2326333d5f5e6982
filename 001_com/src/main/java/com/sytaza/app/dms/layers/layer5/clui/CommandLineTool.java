/*
 * Entry point of the command-line utility and also its "test" tool. The first argument selects a
 * tool, which then prints its info, checks the full argument array and runs; the outcome becomes
 * an exit code. main prints usage and exits the process, while tool() runs the same steps silently
 * and returns the code.
 */
package com.sytaza.app.dms.layers.layer5.clui;

public class CommandLineTool 
		implements Tool {

	String urlString;
	
	/**
	 * Chooses a tool by the first argument, runs it and ends the process with System.exit.
	 * Return code
	 *	0 All ok
	 *	1 Unknow error while processing some commands of the operation
	 *	2 Unknow tool. Print usage... 
	 *	3 Tool can't be used, check parameters in usageText 
	 */

	public static void main(String args[]) {
		System.out.println("Auric Commandline Utility - Copyright http://www.vendor.example");
		Tool tool = chooseTool(args);
		// quit ends the process, so a null tool never reaches printInfo; printUsage(null) prints
		// only the general part.
		if (tool == null) {
			printUsage(tool);
			quit(2);
		}
		tool.printInfo();
		String error = tool.checkArgs(args);
		int ret = 1; 
		if (error != null) {
			printUsage(tool);
			System.out.println(error);
			quit(3);
		} else {
			// execute returns the number of failed documents; any failure is code 1
			ret = tool.execute() == 0 ? 0 : 1;
		}
		quit(ret);
	}

	/**
	 * Same steps and codes as main (2 unknown tool, 3 bad arguments, otherwise 0 or 1), but
	 * without printing or exiting, so a caller in the same JVM can use the result.
	 */
	public static int tool(String args[]) {
		Tool tool = chooseTool(args);
		if (tool == null) {
			return 2;
		}
		String error = tool.checkArgs(args);
		int ret = 1;
		if (error != null) {
			return 3;
		} else {
			ret = tool.execute() == 0 ? 0 : 1;
		}
		return ret;
	}
	
	/**
	 * Every exit of main goes through here.
	 */
	protected static void quit(int exitValue) {
			System.exit(exitValue);
	}

	/**
	 * Case-insensitive match on the first argument; a null or empty array, or an unknown name,
	 * gives null.
	 */
	protected static Tool chooseTool(String args[]) {
		if (args == null || args.length < 1) {
			return null;
		}
		if (args[0].equalsIgnoreCase("test")) {
			return new CommandLineTool();
		} else if (args[0].equalsIgnoreCase("new")){
			return new NewDocTool();
		} else if (args[0].equalsIgnoreCase("import")){
			return new ImportTool();
		}else if (args[0].equalsIgnoreCase("webimport")){
			return new WebImportTool();
		} else if (args[0].equalsIgnoreCase("delete")) {
			return new DeleteTool();
		} else if (args[0].equalsIgnoreCase("checkout")){
			return new CheckOutTool();
		} else if (args[0].equalsIgnoreCase("release")){
			return new ReleaseTool();
		} else if (args[0].equalsIgnoreCase("structure")){
			return new StructureTool();
		}
		return null;
	}
	
	protected static void printUsage(Tool tool) {
		System.out.println("Usage:");
		System.out.println("  1st parameter: Tool type");
		System.out.println("   - Possible types are: test, new, import, webimport, delete, checkout, release, structure");
		System.out.println(" (following parameters are tool dependant)");
		if (tool != null) { tool.printUsage(); }
	}
	
	public void printInfo(){
		System.out.println("This is DMS login and license testing tool.");
	}
	
	public void printUsage(){
		System.out.println("  2nd parameter: equal to DMS Applet url tail");
		System.out.println("   - read DMS documentation for more information");
	}
	
	/**
	 * The test tool needs only the second argument.
	 */
	public String checkArgs(String args[]) {
		String ret = null;
		if (args.length < 2) {
			ret = "Error:\n  2nd parameter should be given.";
		}else{
			urlString = args[1];
		}
		return ret;
	}

	public int execute(){
		// The test tool does no work, so valid arguments give exit code 0.
		return 0;
	}
}
