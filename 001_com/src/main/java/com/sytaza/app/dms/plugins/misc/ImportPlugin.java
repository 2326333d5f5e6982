/*
 * Runs an import from inside the plugin framework by reusing ImportTool. doOperation reads the
 * param lines as tool arguments, lets the tool check them and then runs the overridden execute,
 * which asks the user for the input file and hands it to ImportFileReader. The outcome goes to the
 * OperationListener.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.auric.triggers.TriggerControl;
import com.sytaza.app.dms.layers.layer5.clui.ImportTool;
import com.sytaza.app.dms.layers.layer5.legacy.ImportFileReader;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.threads.OperationListener;

public class ImportPlugin extends AuricPlugin
{
	/**
	 * Set in doOperation before execute, which reads entries 2 and 3 for their file extensions.
	 */
	private String[] cluiArgs;

    static
    {
        try {
            PluginManager.register(new ImportPlugin());
		}
		catch (PluginException e) {
			e.printStackTrace();
		}
    }

    public void doOperation(PluginData pluginData, OperationListener ol) throws PluginException {
        if(debug) System.out.println("[ImportPlugin] Starting...");

        setVariables(pluginData);
		ImportTool tool = new MyImportTool(ol);
		if(debug) System.out.println("[ImportPlugin] next: read params");
		cluiArgs = readParamLines();
		String error = tool.checkArgs(cluiArgs);
		int ret = 1;
		// On bad arguments the tool's usage is printed and the run is interrupted without calling
		// execute.
		if(error != null) {
			tool.printUsage();
			System.out.println(error);
			ol.operationInterrupted(at.name + " ERROR: " + error, new Exception(error));
		}
		else
			ret = tool.execute();
	}

	private class MyImportTool extends ImportTool {
		OperationListener ol;
		Application app;

		public MyImportTool(OperationListener ol) {
			this.ol = ol;
			app = TriggerControl.getApplication(ol);
		}

	    public int execute()
	    {
			int ret = 0;
			try {
				if(debug) System.out.println("[ImportPlugin] next: ask file");
				String filename = app.messages.askFile("ImportPlugin", false, ImportPlugin.this.args);
				if(debug) System.out.println("[ImportPlugin] next: fix filenames");
				// Output names are the chosen file plus the extension of cluiArgs[2] or [3]: with
				// "data.csv" and "err.log", the error file is "data.csv.log". An argument with no
				// '.' makes substring throw, which is reported as an interruption.
				String errorFile = filename + ImportPlugin.this.cluiArgs[2].substring(ImportPlugin.this.cluiArgs[2].lastIndexOf("."));
				String successFile = filename + ImportPlugin.this.cluiArgs[3].substring(ImportPlugin.this.cluiArgs[3].lastIndexOf("."));
				if(debug) System.out.println("[ImportPlugin] format: " + format);
				ImportFileReader ifr = new ImportFileReader(filename, errorFile, successFile, app, opArgs, opArgsA, event, format, outformat);
				ret = ifr.importAll();
				ol.operationSucceeded(ImportPlugin.this.at.name, null);
				app.uif.openUrl("file://" + successFile);
			} catch (Exception e) {
				e.printStackTrace();
				ol.operationInterrupted(ImportPlugin.this.at.name + " ERROR: " + e.getMessage(), e);
			}
			return ret;
		}
	}


    public String getName()
    {
        return "Auric Import Plugin";
    }

    public String getDescription()
    {
        return "very similair to command line import";
    }

    public String getAuthor()
    {
        return "Example Oy, info@mail.example";
    }
}
