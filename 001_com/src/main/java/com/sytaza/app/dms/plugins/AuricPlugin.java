/*
 * Base class for plugins run by a trigger. doOperation checks that the data is an AuricPluginData,
 * copies its trigger, modules and file server into fields, reads the run's "debug" parameter and
 * then calls doOp, which subclasses override. Parameters come from the trigger's parameter text,
 * or from an attached plugin document when file reading is preferred. They are parsed as
 * name=value lines into two parallel arrays and cached in parsedParams, which setVariables clears
 * at the start of each run. The typed getters and the JSON and Hashtable helpers all read that
 * cache. The dialog helpers only reach a MessagesController when the three-argument doOperation
 * supplied one.
 */
package com.sytaza.app.dms.plugins;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.plugins.Plugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.json.Json;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.OperationListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import solrivex.util.Log;

/**
 * A Plugin object to be run by Auric... this <code>Plugin</code>
 * also requires objects to be of class AuricPluginData (as <code>pd</code> argument).
 */
public abstract class AuricPlugin extends Plugin {

	protected SessionHandle sh;
	protected TriggerData td;
	protected PluginModule pm;
	protected StreamModule sm;
	protected AuricPluginData apd;
	protected int location;
	protected String fs;
	/**
	 * Parsed parameter cache: row 0 holds the names and row 1 the values at the same index. It is
	 * null until the first read and is reset by setVariables, so each run parses again.
	 */
	protected String[][] parsedParams;
	protected ActionTrigger at;
	protected String name;
	protected String args;
	
	/**
	 * Set only by the three-argument doOperation; while it is null, the dialog helpers below fall
	 * back to fixed answers.
	 */
	private MessagesController messages;
	
	/**
	 * Overwritten on each run from the "debug" parameter, so logi output can be switched per
	 * trigger.
	 */
	protected boolean debug = DMSConstants.debug;
	/**
	 * Chooses where getParam reads from: the plugin document when true, otherwise the trigger's
	 * parameter text.
	 */
	protected boolean preferFileParams = false;
	
	public static boolean isAuricPlugin(Plugin plugin) {
		if (AuricPlugin.class.isAssignableFrom(plugin.getClass())) return true;
		return false;
	}
	
	public abstract String getName();
	public abstract String getDescription();
	public String getAuthor() {
		return "Example Vendor";
	}
	
	/**
	 * Stores the controller before running, so subclasses can show progress and ask questions
	 * during doOp.
	 */
	public void doOperation(PluginData pd, OperationListener ol, MessagesController mc) throws PluginException {
		messages = mc;
		doOperation(pd, ol);
	}
	
	/**
	 * Run actions specified by <code>pd</code>.
	 * @param pd	Should be AuricPluginData object
	 * @param ol
	 * @throws PluginException
	 */
	public void doOperation(PluginData pd, OperationListener ol) throws PluginException {
		if (!AuricPluginData.class.isAssignableFrom(pd.getClass())) {
			throw new PluginException(2);
		}
		// Must run before getParam, because it clears the parameter cache and sets the apd that
		// readParamsPreferFile reads.
		setVariables((AuricPluginData) pd);
		try{
			debug = DMSConstants.getBoolean(getParam("debug"), DMSConstants.debug);
		}catch (Exception e){e.printStackTrace();}
		TriggerData triggerData = apd.getTriggerData();
	try {
		// A PluginException reaches the caller unchanged. Any other exception is reported to the
		// listener as "<trigger name> ERROR: <message>", and the success callback is then skipped.
		doOp(pd, ol);
	} catch (PluginException e) { throw e; } catch (Exception e) {
		ol.operationInterrupted(triggerData.at.name+" ERROR: "+e.getMessage(), e);
		return;
	}
		ol.operationSucceeded(td.at.name, null);
	}
	
	//========= Helper calls for subclasses ==========//
	
	/**
	 * Convert parameter names and values to JSON
	 */
	public static String getParamsJSON(String params[][]) throws AuricException {
		RavaRavaDataData rrdd = 
			new RavaRavaDataData("params", params[0], params[1], true);
		return Json.dumpCompact(rrdd);
	}
	
	public String getParamsJSON() throws AuricException {
		String params[][] = readParamsPreferFile(false);
		return getParamsJSON(params);
	}
	
	/**
	 * Appends the map entries after the parsed parameters. For example, two parsed parameters plus
	 * one map entry give 3-column rows, with the entry's key at index 2 of row 0 and its value at
	 * index 2 of row 1. The map is iterated once per row, so keys and values line up only because
	 * both passes see the same entry order.
	 */
	public String getParamsJSON(Map<String, String> operationParameters) throws AuricException {
		// Returns the cached parameters if any are already held, whatever the flag says.
		String[][] params = readParamsPreferFile(false);
		String[][] addedParams = null;
		if (operationParameters != null) {
			addedParams = new String[2][params[0].length+operationParameters.size()];
			for (int i = 0; i < params.length; i++) {
				for (int j = 0; j < params[i].length; j++) {
					addedParams[i][j] = params[i][j];
				}
				int j = params[i].length;
				for (Map.Entry<String, String> opParam : operationParameters.entrySet()) {
					if (i == 0) {
						addedParams[i][j] = opParam.getKey();
					}
					else {
						addedParams[i][j] = opParam.getValue();						
					}
					j++;
				}
			}
		}
		return getParamsJSON(addedParams!=null?addedParams:params);
	}
	
	public void doOp(PluginData pd, OperationListener ol) throws Exception {
		throw new PluginException(2);
	}
	
	/**
	 * Pulls everything a run needs out of the plugin data. name and args come from the trigger
	 * inside the trigger data, while location comes from the plugin data's own action trigger.
	 */
	protected void setVariables(PluginData pd) {
		parsedParams = null;
		apd = (AuricPluginData) pd;
		td = apd.getTriggerData();
		sh = td.sh;
		pm = apd.getPluginModule();
		location = apd.getActionTrigger().runAtLocation;
		sm = apd.streamModule;
		fs = apd.fileserver;
		at = td.at;
		name = at.name;
		args = at.trigArgs;
	}
	
	/**
	 * Fetches the plugin document twice: first by trigger name and parameters, then for its file
	 * location. It downloads the primary client file into memory and decodes it with the platform
	 * default charset. A missing document yields null, so callers fall back to the trigger text.
	 * Any failure becomes AuricException 53019, marked for the user.
	 */
	protected String readPluginFileAsString() throws AuricException {
		try{
			int location = 0;
			DocumentData plugdoc = pm.getPluginDocument(sh, td.at.name, td.at.trigParams, location );
			if (plugdoc == null) return null;
			plugdoc = pm.getPluginDocument(sh, plugdoc, RavaFileGroup.FILE_LOCATION);
			plugdoc.setStreamModule(sm);
			FileManager fm = new FileManager(fs);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			RavaFileGroup.SingleFile f = plugdoc.files.getPrimaryClientFile();
			fm.download((StreamHandle) f.getIS(), baos);
			return baos.toString();
		}catch (Exception e) {
			e.printStackTrace();
			AuricException auricException = new AuricException(53019, e);
			auricException.setForUser(true);
			throw auricException;
		}
	}
	
	/**
	 * An AuricException while reading propagates; any other failure yields an empty table. Besides
	 * the parameters, it adds three xsl_var_trigger_* entries, with "" when the description or
	 * arguments are missing.
	 */
	public Hashtable readParamsAsHashtable(boolean preferFile) throws AuricException{
		Hashtable ret = new Hashtable();
		try{
			readParamsPreferFile(preferFile);
		}catch (AuricException e){throw e;}catch (Exception e){return ret;}
		for (int i = 0; i<parsedParams[0].length; i++) {
			ret.put(parsedParams[0][i], parsedParams[1][i]);
		}
		// Keeps a name set through setParams, and otherwise takes the trigger's name.
		if (name==null && td.at.name!=null) name = td.at.name;
		ret.put("xsl_var_trigger_name", name);
		ret.put(
				"xsl_var_trigger_descr", 
				td!=null&&td.at!=null&&td.at.descr!=null?td.at.descr:"");
		ret.put(
				"xsl_var_trigger_args", 
				td!=null&&td.at!=null&&td.at.trigArgs!=null?td.at.trigArgs:
				args!=null?args:"");
		return ret;
	}
	
	protected String[][] readParamsPreferFile(boolean preferFile) throws AuricException {
		if (parsedParams!=null){ return parsedParams; }
		String params = null;
		// The file is tried first only when preferred. A null result, meaning no plugin document,
		// falls back to the trigger's parameter text.
		if (preferFile) params = readPluginFileAsString();
		if (params == null) params = apd.getActionTrigger().trigParams;
		parsedParams = readParams(params);
		return parsedParams;
	}

	/**
	 * Lets a caller feed parameter text directly. It replaces the cache, so later getParam calls
	 * read this text rather than the trigger's.
	 */
	public void setParams(String name, String params) {
		this.name = name;
		readParamsNoCache(params);
	}
	
	public static Hashtable readParamsAsHashtable(String params, TriggerData td) {
		return readParamsAsHashtable(params, td, false);
	}
	public static Hashtable readParamsAsHashtable(String params, TriggerData td, boolean addNulls) {
		String[][] parsedParams = readParams(params, addNulls);
		Hashtable ret = new Hashtable();
		for (int i = 0; i<parsedParams[0].length; i++) {
			// With addNulls, a null value is stored as "". Otherwise the parsed value is stored as
			// is.
			ret.put(parsedParams[0][i], parsedParams[1][i]!=null?parsedParams[1][i]:addNulls?"":parsedParams[1][i]);
		}
		ret.put(
				"xsl_var_trigger_name", 
				td!=null&&td.at!=null&&td.at.name!=null?td.at.name:"");
		ret.put(
				"xsl_var_trigger_descr", 
				td!=null&&td.at!=null&&td.at.descr!=null?td.at.descr:"");
		ret.put(
				"xsl_var_trigger_args", 
				td!=null&&td.at!=null&&td.at.trigArgs!=null?td.at.trigArgs:"");
		return ret;
	}
	
	protected static String[][] readParams(String params) {
		return readParamsNoCacheS(params, false);
	}

	protected static String[][] readParams(String params, boolean addNulls) {
		return readParamsNoCacheS(params, addNulls);
	}
	
	/**
	 * Unlike the parsers, this keeps every line that is not a comment, blank lines included,
	 * without splitting at '='.
	 */
	protected String[] readParamLines() {
		String params = apd.getActionTrigger().trigParams;
		BufferedReader br = new BufferedReader(
				new StringReader(params));
		Vector vec = new Vector();
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if(line != null && !line.trim().startsWith("#")) {
					vec.add(line);
				}
			}
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}
		String[] ret = new String[vec.size()];

		for(int i = 0; i<ret.length; i++) {
			try {
				String line = (String) vec.elementAt(i);
				ret[i] = line;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	protected String[][] readParamsNoCache(String params) {
		parsedParams = readParamsNoCacheS(params);
		return parsedParams;
	}
	
	public static String[][] readParamsNoCacheS(String params) {
		return readParamsNoCacheS(params, false);
	}
	
	/**
	 * Skips lines whose trimmed text starts with '#'. Without addNulls, only lines with '=' after
	 * the first character are kept, so "a=b" stays while "=b" and "flag" are dropped. With
	 * addNulls, every remaining line is kept, and a line without '=' becomes a key with value "".
	 * The key is the text before the first '=', the value is the rest, and both are trimmed: "
	 * Mode = fast = x " gives "Mode" and "fast = x". Duplicate names keep their order.
	 */
	protected static String[][] readParamsNoCacheS(String params, boolean addNulls){
		// A null text parses as empty, giving two zero-length rows instead of failing.
		if (params == null) params = "";
		BufferedReader br = new BufferedReader(
				new StringReader(params));
		Vector vec = new Vector();
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if(line != null && !line.trim().startsWith("#")) {
					int index = line.indexOf("=");
					if (index > 0 || (addNulls && line != null)) vec.add(line);
				}
			}
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}
		String[][] ret = new String[2][];
		ret[0] = new String[vec.size()];
		ret[1] = new String[vec.size()];

		for(int i = 0; i<ret[0].length; i++) {
			try {
				String line = (String) vec.elementAt(i);
				int index = line.indexOf("=");
				if (index > 0 || (addNulls && line != null)) {
					ret[0][i] = line != null ? line.substring(0, index >= 0 ? index : line.length()).trim() : "";
					if (index >= 0)
						ret[1][i] = line.substring(index+1).trim();
					else
						ret[1][i] = "";
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Check if a named boolean parameter is set to true in this Plugin's params
	 * @param s
	 * @return
	 * @throws AuricException
	 */
	protected boolean isParam(String s) throws AuricException {
		// Passes false as the default to DMSConstants.getBoolean along with the parameter's value.
		return DMSConstants.getBoolean(getParam(s), false);
	}
	
	/**
	 * Get a boolean parameter if found from this Plugin's params,
	 * otherwise return <code>def</code>.
	 * @param s
	 * @return
	 * @throws AuricException
	 */
	protected boolean getBooleanParam(String s, boolean def) throws AuricException {
		return DMSConstants.getBoolean(getParam(s), def);
	}
	
	/**
	 * Get an int parameter if found from this Plugin's params,
	 * otherwise return <code>def</code>.
	 * @param s
	 * @return
	 * @throws AuricException
	 */
	protected int getIntParam(String s, int def) throws AuricException {
		// Values are already trimmed by the parser. A missing parameter gives def, "12" gives 12,
		// and "12.5" or "abc" throws AuricException 113001 naming the plugin and the parameter.
		String ret = getParam(s);
		if (ret == null) return def;
		try{
			return Integer.parseInt(ret);
		}catch (Exception e){}
		throw new AuricException(
				113001, 
				new String[]{getName()+" plugin failed",
						"parameter '"+s+"' must be integer"});
	}
	
	/**
	 * Get a named parameter if found from this Plugin's params,
	 * otherwise return <code>def</code>.
	 * @param s	The named parameter
	 * @param def	The default
	 * @return
	 * @throws AuricException
	 */
	protected String getParam(String s, String def) throws AuricException {
		String ret = getParam(s);
		if (ret == null) ret = def;
		return ret;
	}
	/**
	 * Get a named parameter if found from this Plugin's params.
	 * Comparison is not case sensitive.
	 * @param s
	 * @return
	 */
	protected String getParam(String s) throws AuricException {
		// Fills the cache on first use from the source chosen by preferFileParams.
		readParamsPreferFile(preferFileParams);
		// A linear scan that returns the first match, so with duplicate names the earliest line
		// wins. The Hashtable helpers keep the last one instead.
		for (int i = 0; i<parsedParams[0].length; i++) {
			if (parsedParams[0][i].equalsIgnoreCase(s)) {
				return parsedParams[1][i];
			}
		}
		return null;
	}

	/**
	 * Get a named parameter from this Plugin's params;
	 * throws an AuricException if its value is missing or empty.
	 * Comparison is not case sensitive.
	 * @param s
	 * @return
	 */
	protected String requireParam(String s) throws AuricException {
		String ret = getParam(s);
		// A value of only whitespace counts as missing here, while getParam would return it.
		if (ret == null || ret.trim().length() == 0) {
			throw new AuricException(
					113001, 
					new String[]{getName()+" plugin failed",
							"requires '"+s+"' parameter"});
		}
		return ret;
	}
	
	/**
	 * Conditionally print a string containing the name
	 * of the associated <code>Plugin</code> to standard out.
	 * @param s	The message string to print.
	 */
	protected void logi(String s) {
		if (debug) {
			System.out.println("{"+getName()+"} "+s);
		}
	}
	/**
	 * Log a string containing the name
	 * of the associated <code>Plugin</code> to the "Triggers" log at level 10.
	 * @param s	The message string to log.
	 */
	protected void log10(String s) {
		Log.log("Triggers", 10, "{"+getName()+"} "+s);
	}	
	protected void showSubProcess(String message, int index, int max, int key) {
		if (messages!=null) {
			messages.showSubProcess(message, index, max, key);
		}
	}
	/**
	 * Formats the message key with the size as its argument. Without a controller it returns true,
	 * not the defSel default.
	 */
	protected boolean continueOverLimit(String message, int size) {
		return continueOverLimit(message, size, true);
	}
	protected boolean continueOverLimit(String message, int size, boolean defSel) {
		if (messages!=null) {
			return messages.askQuestion(Messages.get(message, new Object[]{new Integer(size)}), defSel);
		}
		return true;
	}
	/**
	 * Without a controller, the caller's default answer is returned as if chosen.
	 */
	protected boolean askQuestion(String message, Object[] args, boolean defSel) {
		if (messages!=null) {
			return messages.askQuestion(Messages.get(message, args), defSel);
		}
		return defSel;
	}
	protected boolean isCanceled() {
		if (messages!=null) {
			return messages.isCanceled();
		}
		return false;
	}
	
	public static void main (String[] args) {
		// With addNulls, the first sample line has no '=', so it becomes a key with an empty
		// value, and the second line splits at its '='.
		AuricPlugin.readParamsAsHashtable("xsl_mail_dir\\with_object_info\nXSLVAR_PASKAAKO=Kukkanen ja paskaa.", null, true);
	}
}
