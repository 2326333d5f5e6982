/*
 * Builds a text report from a template by running each template line through VariableReplacer with
 * an inner BlockParser as the command engine. The constructors fetch the template lines either
 * from a given string or from the primary client file of the plugin's document. One pass over the
 * lines produces the report body and captures the raw text between STARTBLOCK and ENDBLOCK lines
 * into named blocks. FOREACHDOCUMENT and GETBLOCK can later expand those blocks, using
 * per-document variables built by updateProperties. The template enumeration, the block state and
 * the cached report are fields shared by the generator and every BlockParser it creates.
 */
package com.sytaza.util.algorithms;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.language.Messages;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Properties;
import java.util.Vector;

public class ReportGenerator { 

DocumentData[] docdata;
/**
 * One Properties per entry of docdata, at the same index, filled by updateProperties and used when
 * FOREACHDOCUMENT expands a block for each document.
 */
Properties[] docvariables;
SessionHandle sh;
PluginModule pm;
String pluginname, plugindata;

/**
 * Maps block names to the raw, unreplaced template text captured between STARTBLOCK and ENDBLOCK.
 */
Properties blocks = new Properties();
Properties basic_properties;

/**
 * Slots indexed by blocknumber; because a nested STARTBLOCK is rejected, only slot 0 is used in
 * practice.
 */
StringBuffer[] blockbuffers = new StringBuffer[3];
String[] buffernames = new String[3];
/**
 * Set and cleared inside BlockParser while a line is being replaced, then read by the report loops
 * after that replacement returns.
 */
boolean readingblock = false;
int blocknumber = -1;
/**
 * True once makeReport has run, so the getters reuse report instead of reading lines again.
 */
boolean read = false;

String report = "";

/**
 * Single-pass template lines; nothing here resets them, so only the first of makeReport,
 * makeReportToClipboard or getReportPreview to run sees any lines.
 */
java.util.Enumeration lines;

/**
 * 
 * @param docdata The document data of the document that is to be processed by the plugin.
 * @param sh The current session handle.
 * @param pm Reference to a PluginModule.
 * @param pluginname The name of the plugin that invoked this engine.
 * @param plugindata Additional data of the plugin.
 * @param sm Reference to the stream module.
 * @param props Properties containing the script variables to be replaced at compile time.
 */
public ReportGenerator(DocumentData[] docdata, SessionHandle sh, PluginModule pm, String pluginname, String plugindata, StreamModule sm, Properties props) throws java.text.ParseException {
	this(docdata, sh, pm, pluginname, plugindata, sm, props, null);
}

/**
 * 
 * @param docdata The document data of the document that is to be processed by the plugin.
 * @param sh The current session handle.
 * @param pm Reference to a PluginModule.
 * @param pluginname The name of the plugin that invoked this engine.
 * @param plugindata Additional data of the plugin.
 * @param sm Reference to the stream module.
 * @param props Properties containing the script variables to be replaced at compile time.
 * @param lines Custom template lines to be parsed. <b>NOTE!</b> If this parameter is not null, the engine assumes
 * 		the template doesn't exist on the server and pluginname, plugindata and sm fields will be ignored.
 */
public ReportGenerator(DocumentData[] docdata, SessionHandle sh, PluginModule pm, String pluginname, String plugindata, StreamModule sm, Properties props, String lines) throws java.text.ParseException {
	this.docdata = docdata;
	this.sh = sh;
	this.pm = pm;
	this.pluginname = pluginname;
	this.plugindata = plugindata;
	// docdata must be non-null here, because its length sizes docvariables even on the
	// string-template path.
	docvariables = new Properties[docdata.length];
	basic_properties = props;
	// A given template string bypasses the plugin lookup entirely.
	if (lines != null) {
		this.lines = VariableReplacer.getLineEnumFromString(lines, sh);
		return;
	}
	DocumentData plugdoc = null;
	try {
		int location = RavaFileGroup.FILE_LOCATION;
		// The plugin document is looked up at the first document's file location, and the code
		// falls back to FILE_LOCATION when nothing is found there.
		if (docdata != null && docdata.length > 0) {
			location = docdata[0].getFileLocation();
		}
		plugdoc = pm.getPluginDocument(sh, pluginname, plugindata, location);
		if (plugdoc == null)
			plugdoc = pm.getPluginDocument(sh, pluginname, plugindata, RavaFileGroup.FILE_LOCATION);
	} catch (DocumentDataException dde) {
		// Every lookup failure is rethrown as a ParseException at offset 0, so callers handle a
		// single exception type.
		throw new java.text.ParseException("Document data exception occured:\n" + dde.getMessage(), 0);
	} catch (TransactionException te) {
		throw new java.text.ParseException("TransactionException occured:\n" + (te.getMessage() == null ? "" : te.getMessage()), 0);
	} catch (java.rmi.RemoteException re) {
		throw new java.text.ParseException("RemoteException occured:\n" + re.getMessage(), 0);
	}
	if (plugdoc == null)
		throw new java.text.ParseException("Error: Server didn't give plugin document info", 0);
	if (plugdoc.files == null)
		throw new java.text.ParseException("Error: Server didn't give plugin document file", 0);
	// The stream module is attached before the primary client file is read as a stream.
	plugdoc.setStreamModule(sm);
	this.lines = VariableReplacer.getLineEnumFromStream(plugdoc.files.getPrimaryClientFile(), sh);
}

/**
 * A non-static inner class, so every instance reads and changes the generator's block fields; a
 * new instance per line still sees state left by earlier lines.
 */
class BlockParser implements ParseEngine {
	PluginModule plugmod;
	SessionHandle sh;
	
	public BlockParser(PluginModule plugmod, SessionHandle sh) {
		this.plugmod = plugmod;
		this.sh = sh;
	}
	
	/**
	 * Each command must contain a bracket pair, because parseBracket runs first and throws
	 * otherwise; even DATE needs "DATE()". An unknown command, or FOREACHDOCUMENT or GETBLOCK
	 * without exactly one parameter, returns the text "null".
	 */
	public String parseString(String command) throws java.text.ParseException {
		String inside_of_brackets = parseBracket(command);
		String[] parameters = getParameters(inside_of_brackets);
		String order = getCommand(command);
		if (order.equalsIgnoreCase("STARTBLOCK")) {
			if (readingblock) throw new java.text.ParseException("Inner blocks are not supported.", 0);
			if (parameters != null && parameters.length == 1) {
				blocknumber++;
				buffernames[blocknumber] = parameters[0];
				blockbuffers[blocknumber] = new StringBuffer();
				readingblock = true;
			}
			// The marker is returned as text so the report loops can spot it in the replaced line.
			return "STARTBLOCK";
		}
		if (order.equalsIgnoreCase("ENDBLOCK")) {
			if (!readingblock) throw new java.text.ParseException("Trying to end a block although a block isn't started.", 0);
			if (parameters != null && parameters.length == 1) {
				// After the decrement blocknumber is normally -1, which is why the report loops
				// read the closed slot as blocknumber+1.
				blocknumber--;
				if (blocknumber == -1) readingblock = false;
				else readingblock = true;
			}
			return "ENDBLOCK";
		}
		if (order.equalsIgnoreCase("FOREACHDOCUMENT")) {
			if (parameters != null && parameters.length == 1) {
				String bl = blocks.getProperty(parameters[0]);
				if (bl == null) return "Block " + parameters[0] + " not defined.";
				StringBuffer re = new StringBuffer();
				// The stored block is replaced once per document with that document's variables,
				// and the results are concatenated with no separator.
				for (int i = 0; i < docdata.length; i++) {
					re.append(VariableReplacer.replaceVariablesWithEngine(bl, docvariables[i], new BlockParser(pm, sh)));
				}
				return re.toString();
			}
		} else if (order.equalsIgnoreCase("GETBLOCK")) {
			if (parameters != null && parameters.length == 1) {
				String bl = blocks.getProperty(parameters[0]);
				if (bl == null) return "Block " + parameters[0] + " not defined.";
				// The block is replaced with empty Properties, so only engine commands inside it
				// are resolved.
				return VariableReplacer.replaceVariablesWithEngine(bl, new Properties(), new BlockParser(pm, sh));
			}
		} else if (order.equalsIgnoreCase("EMAIL_FROM_CURRENTUSER")) {
			if (parameters != null && parameters.length >= 1) {
				try {
					UserInfo ui = plugmod.getCurrentUserInfo(sh);
					return ui.userEmail;
				} catch (TransactionException tae) {
					throw new java.text.ParseException(tae.getMessage(), 0);
				} catch (RemoteException re) {
					throw new java.text.ParseException(re.getMessage(), 0);
				}				
			} else throw new java.text.ParseException("Illegal parameters for command: " + command, 0);
		} else if (order.equalsIgnoreCase("EMAIL_FROM_AUTHOR")) {
			if (parameters != null && parameters.length >= 1) {
				try {
					// Authors are joined with commas in document order; a repeated author appears
					// once per document, and authors with null or empty emails are skipped.
					if (docdata == null) return "";
					StringBuffer emails = new StringBuffer();
					for (int i = 0; i < docdata.length; i++) {
						UserInfo ui = docdata[i].author;
						if (ui != null && ui.userEmail != null && ui.userEmail.length() != 0) {
							if (emails.length() != 0) emails.append(",");
							emails.append(ui.userEmail);
						}
					}
					return emails.toString();
				} catch (Exception e) {
					throw new java.text.ParseException(e.getMessage(), 0);
				}				
			} else throw new java.text.ParseException("Illegal parameters for command: " + command, 0);
		} else if (order.equalsIgnoreCase("DATE")) {
			// Formats today's date in the long style of the Messages locale.
			DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Messages.getLocale());
			return df.format(new java.util.Date());
		} else if (order.equalsIgnoreCase("PARSECSV")) {
			if (parameters != null && parameters.length >= 1) {
				// The whole bracket text is used, commas included, so PARSECSV(a,b) yields "a,b";.
				StringBuffer ret = new StringBuffer(inside_of_brackets);
				for (int i = 0; i < ret.length(); i++) {
					char ch = ret.charAt(i);
					// Each quote is doubled, and i is moved past the inserted quote so the
					// original is not doubled again: a"b becomes a""b, and the final result is
					// "a""b";.
					if (ch == '"') {
						ret.insert(i, '"');
						i++;
					}
				}
				ret.insert(0, '"');
				ret.append("\";");
				return ret.toString();
			} else throw new java.text.ParseException("Illegal parameters for command: " + command, 0);
		} else if (order.equalsIgnoreCase("FITTOCHAR") || order.equalsIgnoreCase("FITTOLENGTH")) {
			if (parameters != null && parameters.length == 2) {
				try {
					StringBuffer ret = new StringBuffer(parameters[0]);
					int length = Integer.parseInt(parameters[1]);
					// Lengths below 3 are raised to 3 to leave room for "...". ("abcdefgh", 5)
					// gives "ab..."; ("ab", 4) pads to "ab" plus two spaces; text of exactly the
					// length is returned unchanged.
					if (length < 3) length = 3;
					if (ret.length() > length) {
						String temp = ret.substring(0, length-3) + "...";
						ret = new StringBuffer(temp);
					} else if (ret.length() >= length) return ret.toString();
					else {
						for (int gap = length - ret.length(); gap != 0; gap--) ret.append(" ");
					}
					return ret.toString();
				} catch (NumberFormatException nfe) {
					throw new java.text.ParseException("Illegal parameters for command: " + command + "\n" + nfe.getMessage(), 0);
				}
			} else throw new java.text.ParseException("Illegal parameters for command: " + command, 0);
		} else if (order.equalsIgnoreCase("SUBSTRING")) {
			// Exactly three parameters are required, so text containing a comma cannot be passed
			// here.
			if (parameters != null && parameters.length == 3) {
				try {
					int from = Integer.parseInt(parameters[1]);
					int offset = Integer.parseInt(parameters[2]);
					// The third parameter is a count, not an end index. The end is clamped to the
					// text length and the start is clamped to 0 and to the text length. ("abcdef", 2, 10)
					// gives "cdef".
					int to = from + offset;
					if (to > parameters[0].length()) to = parameters[0].length();
					if (from < 0) from = 0;
					if (from > parameters[0].length()) from = parameters[0].length();
					return parameters[0].substring(from, to);
				} catch (NumberFormatException nfe) {
					throw new java.text.ParseException("Illegal parameters for command: " + command + "\n" + nfe.getMessage(), 0);
				}
			} else throw new java.text.ParseException("Illegal parameters for command: " + command, 0);
		} else if (order.equalsIgnoreCase("INDEX_OF")) {
			if (parameters != null && parameters.length == 2) {
				// Returns the position as decimal text, or "-1" when the second text is absent.
				return "" + parameters[0].indexOf(parameters[1]);
			} else throw new java.text.ParseException("Illegal parameters for command: " + command, 0);
		} else if (order.equalsIgnoreCase("TO_LOWER_CASE")) {
			if (parameters != null && parameters.length >= 1) {
				// Uses the untrimmed bracket text, commas included.
				return inside_of_brackets.toLowerCase();
			} else throw new java.text.ParseException("Illegal parameters for command: " + command, 0);
		} else if (order.equalsIgnoreCase("TO_UPPER_CASE")) {
			if (parameters != null && parameters.length >= 1) {
				return inside_of_brackets.toUpperCase();
			} else throw new java.text.ParseException("Illegal parameters for command: " + command, 0);
		}
		return "null";
	}
	
	/**
	 * Returns the trimmed text before the first "(", or the whole string when there is none.
	 */
	private String getCommand(String source) {
		for (int i = 0; i < source.length(); i++)
		if (source.charAt(i) == '(') return source.substring(0, i).trim();
		return source;
	}
	
	/**
	 * first follows the latest "(" opened at depth 0 and last the ")" that closed it, so "A(x)(y)"
	 * yields "y" and "F(a(b))" yields "a(b)". A closing bracket found only at index 0 also counts
	 * as none.
	 */
	private String parseBracket(String source) throws java.text.ParseException {
		int brnumber = 0, first = 0, last = 0;
		for (int i = 0; i < source.length(); i++) {
			if (source.charAt(i) == '(') {
				if (brnumber == 0) first = i+1;
				brnumber++;
			} else if (source.charAt(i) == ')') {
				brnumber--;
				if (brnumber == 0) last = i;
			}
		}
		if (last == 0) throw new java.text.ParseException("Function " + source + " has no outer bracket.", 0);
		return source.substring(first, last);
	} 
	
	/**
	 * The text is split on every comma, ignoring quotes and brackets, and each part is trimmed.
	 * "a,,b" gives ["a", "", "b"]. Empty input gives one empty parameter, so the result is never
	 * null. temp has room for every part, one more than the text length.
	 */
	private String[] getParameters(String paramlist) {
		int from = 0, to = 0, parameter_index = 0;
		String[] temp = new String[paramlist.length() + 1];
		for (int i = 0; i < paramlist.length(); i++) {
			if (paramlist.charAt(i) == ',') {
				if (from == i) {
					temp[parameter_index] = "";
					from++;
					parameter_index++;
					continue;
				}
				to = i;
				temp[parameter_index] = paramlist.substring(from, to).trim();
				parameter_index++;
				from = i + 1;
			}
		}
		temp[parameter_index] = paramlist.substring(from).trim();
		String[] parameters = new String[parameter_index+1];
		System.arraycopy(temp, 0, parameters, 0, parameter_index+1);
		for (int i = 0; i < parameters.length; i++) {
		}
		return parameters;
	}
	
}

/**
 * Every line is replaced with basic_properties before the block checks, so STARTBLOCK and ENDBLOCK
 * have already changed the block state when those checks run.
 */
private String makeReport() {
	StringBuffer ret = new StringBuffer();
	updateProperties();
	while (lines.hasMoreElements()) {
		// Concatenating with "" turns each element into a String, and a null element into "null".
		String line = lines.nextElement() + "";
		String temp = null;
		try {
			temp = VariableReplacer.replaceVariablesWithEngine(line, basic_properties, new BlockParser(pm, sh));
		} catch (java.text.ParseException pe) {
			// A line whose replacement fails is kept as written, including a rejected nested
			// STARTBLOCK line, which then still contains the marker and is skipped.
			temp = line;
		}
		// Inside a block, the STARTBLOCK line itself is dropped and the raw line, not temp, is
		// stored; a blank line stores only "\n".
		if (readingblock) {
			int start = temp.indexOf("STARTBLOCK");
			if (start == -1) {
				if (line.trim().length() == 0) {
					blockbuffers[blocknumber].append("\n");
					continue;
				}
				blockbuffers[blocknumber].append(line);
			}
			continue;
		}
		// A line containing ENDBLOCK is not output; instead the closed slot's text is saved in
		// blocks under its name.
		int k = temp.indexOf("ENDBLOCK");
		if (k == -1)
			ret.append(temp + "\n");
		else {
			blocks.put(buffernames[blocknumber+1], blockbuffers[blocknumber+1].toString());
			blockbuffers[blocknumber+1].delete(0,1000);
		}
	}
	// read is set only here, so the getters that check it run this pass at most once.
	read = true;
	System.out.println("***Make report metodi on ajettu!***");
	return ret.toString();
}

/**
 * Runs the same pass as makeReport but also puts every successfully replaced line, trimmed and
 * followed by "\n", on the system clipboard, block lines included. AWT's getSystemClipboard throws
 * HeadlessException when there is no display.
 */
public String makeReportToClipboard() {
	Clipboard clipboard = null;
	clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	StringBuffer ret = new StringBuffer();
	StringBuffer ret2 = new StringBuffer();
	updateProperties();
	while (lines.hasMoreElements()) {
		String line = lines.nextElement() + "";
		String temp = null;
		try {
			temp = VariableReplacer.replaceVariablesWithEngine(line, basic_properties, new BlockParser(pm, sh));
			// An empty replaced line still adds a line break, so the clipboard text keeps the
			// template's line count.
			if (temp.length() > 0) {
				ret2.append(temp.toString().trim());
				ret2.append("\n");
			} else {
				ret2.append("\n");
			}	
		} catch (java.text.ParseException pe) {
			temp = line;
		}
		if (readingblock) {
			int start = temp.indexOf("STARTBLOCK");
			if (start == -1) {
				if (line.trim().length() == 0) {
					blockbuffers[blocknumber].append("\n");
					continue;
				}
				blockbuffers[blocknumber].append(line);
			}
			continue;
		}
		int k = temp.indexOf("ENDBLOCK");
		if (k == -1)
			ret.append(temp + "\n");
		else {
			blocks.put(buffernames[blocknumber+1], blockbuffers[blocknumber+1].toString());
			blockbuffers[blocknumber+1].delete(0,1000);
		}
	}
	ret2.append("\n");
	StringSelection data = new StringSelection(ret2.toString());
	clipboard.setContents(data, data);
	// read is not set, so a later getStringReport runs makeReport on an already drained
	// enumeration.
	return ret.toString();
}

/**
 * Gets a representation of the generated report.
 * @return A String containing a line-separated report.
 */
public String getReportPreview() {
	StringBuffer ret = new StringBuffer();
	updateProperties();
	// Same pass as makeReport without setting read or report, so the result is not cached.
	while (lines.hasMoreElements()) {
		String line = lines.nextElement() + "";
		String temp = null;
		try {
			temp = VariableReplacer.replaceVariablesWithEngine(line, basic_properties, new BlockParser(pm, sh));
		} catch (java.text.ParseException pe) {
			temp = line;
		}
		if (readingblock) {
			int start = temp.indexOf("STARTBLOCK");
			if (start == -1) {
				if (line.trim().length() == 0) {
					blockbuffers[blocknumber].append("\n");
					continue;
				}
				blockbuffers[blocknumber].append(line);
			}
			continue;
		}
		int k = temp.indexOf("ENDBLOCK");
		if (k == -1)
			ret.append(temp + "\n");
		else {
			blocks.put(buffernames[blocknumber+1], blockbuffers[blocknumber+1].toString());
			blockbuffers[blocknumber+1].delete(0,1000);
		}
	}
	return ret.toString();
}

/**
 * Gets the final report as a buffered reader.
 * @return The report as a buffered reader.
 */
public BufferedReader makeReportToBufferedReader() {
	// The report is built on first use and then served from the cached string.
	if (!read) report = makeReport();
	return new BufferedReader(new StringReader(report));
}

public String getStringReport() {
	if (!read) report = makeReport();
	return report;
}

/**
 * Builds the report first, so blocks holds every block defined in the template.
 */
public String[] getBlock(String block_name) {
	if (!read) report = makeReport();
	String block = blocks.getProperty(block_name);
	// Missing or blank blocks give an empty array rather than null.
	if (block == null || block.trim().length() == 0) return new String[0];
	BufferedReader br = new BufferedReader(new StringReader(block));
	Vector temp = new Vector();
	String line = "";
	while (true) {
		line = "";
		try {
			line = br.readLine();
			if (line == null) {
				br.close();
				break;
			}
			// Each stored line is replaced with empty Properties; a line that fails to parse is
			// kept raw.
			line = VariableReplacer.replaceVariablesWithEngine(line, new Properties(), new BlockParser(pm, sh));
		} catch (IOException e) {try {br.close();} catch (java.io.IOException ioe) {}}
		catch (java.text.ParseException pe) {}
		temp.add(line);
	}
	String[] ret = new String[temp.size()];
	for (int i = 0; i < temp.size(); i++) ret[i] = (String) temp.elementAt(i);
	return ret;
}

/**
 * Splits the cached report into lines; the trailing "\n" after the last line adds no empty entry.
 */
public String[] getBody() {
	if (!read) report = makeReport();
	BufferedReader br = new BufferedReader(new StringReader(report));
	Vector temp = new Vector();
	String line = "";
	while (true) {
		line = "";
		try {
			line = br.readLine();
			if (line == null) {
				br.close();
				break;
			}
		} catch (IOException e) {try {br.close();} catch (java.io.IOException ioe) {}}
		temp.add(line);
	}
	String[] ret = new String[temp.size()];
	for (int i = 0; i < temp.size(); i++) {
		ret[i] = (String) temp.elementAt(i);
	}
	return ret;
}

/**
 * 
 * @param prereport A previously generated report.
 * @param filename Full filename path of the destination file.
 */
public void makeReportToFile(String prereport, String filename) throws java.text.ParseException {
	// prereport is used only when no report has been generated; otherwise the cached report is
	// written and prereport is ignored.
	if (!read) report = prereport;
	FileWriter writer = null;
	File output = new File(filename);
	String parent = output.getParent();
	// The destination must include an existing parent directory; a bare file name has no parent
	// and is rejected.
	if (parent == null || (new File(parent).exists() == false))
		throw new java.text.ParseException("Destination directory '" + output.getParent() + "'\ndoesn't exist.", 0);
	if (!output.exists()) {
		try {output.createNewFile();}
		catch (java.io.IOException ioe) {
			throw new java.text.ParseException("Destination file couldn't be made", 0);
		}
	}
	try {
		// FileWriter replaces any existing content and encodes with the platform default charset.
		writer = new FileWriter(output);
		writer.write(report, 0, report.length());
		writer.close();
	} catch (java.io.IOException ioe) {
		ioe.printStackTrace();
		if (writer != null) try {writer.close();} catch (java.io.IOException e) {}
		throw new java.text.ParseException("IOException occured while writing file: " + ioe.getMessage(), 0);
	}
	return;
}

/**
 * Rebuilds each document's variables from its current DocumentData; a null document keeps an empty
 * Properties. Values built with + "" become "null" for null fields, while null lockDate and
 * revDate become "".
 */
private void updateProperties() {
	for (int i = 0; i < docvariables.length; i++) {
		if (docvariables[i] == null) docvariables[i] = new Properties();
		DocumentData document = docdata[i];
		if (document == null) continue;
		{
			docvariables[i].put("docID", document.docID + "");
			// The one-argument URLEncoder.encode uses the platform default encoding.
			docvariables[i].put("URLdocID", URLEncoder.encode(document.docID));
			docvariables[i].put("description", document.description + "");
			docvariables[i].put("canDoList", document.canDoList + "");
			docvariables[i].put("author", document.author + "");
			// Uses the author's full name, or "null" when there is no author.
			docvariables[i].put("authorLong", (document.author != null ? document.author.userFullname+"" : document.author+"") );
			docvariables[i].put("docKey", document.docKey + "");
			docvariables[i].put("sheets", document.sheetNumber + "");
			docvariables[i].put("docRev", document.docRev + "");
			docvariables[i].put("fmtDescr", document.fmtDescr + "");
			docvariables[i].put("fmtKey", document.fmtKey + "");
			docvariables[i].put("fs", DocumentData.fs + "");
			docvariables[i].put("lockDate", document.lockDate == null ? "" : document.lockDate.toString());
			docvariables[i].put("origID", document.origID + "");
			docvariables[i].put("origRev", document.origRev + "");
			docvariables[i].put("origin", document.origin + "");
			docvariables[i].put("origStatusLevel", document.origStatusLevel + "");
			docvariables[i].put("plotHeight", document.plotHeight + "");
			docvariables[i].put("plotWidth", document.plotWidth + "");
			docvariables[i].put("prevRev", document.prevRev + "");
			docvariables[i].put("privGroupList", document.privGroupList + "");
			docvariables[i].put("reference", document.reference + "");
			docvariables[i].put("revBy", document.revBy + "");
			docvariables[i].put("revDate", document.revDate == null ? "" : document.revDate.toString());
			docvariables[i].put("revDesc", document.revDesc + "");
			docvariables[i].put("statusBy", document.statusBy + "");
			docvariables[i].put("statusDescr", document.statusDescr + "");
			docvariables[i].put("statusName", document.statusName + "");
			docvariables[i].put("userGroupList", document.userGroupList + "");
			docvariables[i].put("workFile", document.workFile + "");
			docvariables[i].put("typeName", toLines(document.typeName));
			docvariables[i].put("statusNames", toLines(document.statusNames));
			docvariables[i].put("statusLongs", toLines(document.statusLongs));
			docvariables[i].put("statusDates", toLines(document.statusDates));
			docvariables[i].put("statusBys", toLines(document.statusBys));
			docvariables[i].put("privGroupIn", toLines(document.privGroupIn));
			docvariables[i].put("privGroupAdd", toLines(document.privGroupAdd));
			docvariables[i].put("origStatusNames", toLines(document.origStatusNames));
			docvariables[i].put("origStatusDates", toLines(document.origStatusDates));
			docvariables[i].put("origStatusBys", toLines(document.origStatusBys));
			docvariables[i].put("feedbackUsers", toLines(document.feedbackUsers));
			docvariables[i].put("feedbackTexts", toLines(document.feedbackTexts));
			docvariables[i].put("feedbackDates", toLines(document.feedbackDates));
			docvariables[i].put("customNames", toLines(document.customLabels));
			docvariables[i].put("customTBNames", toLines(document.customTBNames));
			docvariables[i].put("additionalDataNames", toLines(document.additionalDataNames));
			docvariables[i].put("additionalDataValues", toLines(document.additionalDataValues));
		}
	}
}

/**
 * Each element is followed by "\r\n", so {"A","B"} gives "A\r\nB\r\n"; a null or empty array gives
 * "null".
 */
private String toLines(Object[] lines) {
	if (lines == null || lines.length == 0) return "null";
	StringBuffer ret = new StringBuffer();
	if (lines instanceof String[]) {
		for (int i = 0; i < lines.length; i++) ret.append(lines[i] + "\r\n");
		return ret.toString();
	} else if (lines instanceof java.util.Date[]) {
		// Null dates are written as "no date", while null elements of other arrays become "null".
		for (int i = 0; i < lines.length; i++) ret.append((lines[i] == null ? "no date" : lines[i].toString()) + "\r\n");
		return ret.toString();
	} else {
		for (int i = 0; i < lines.length; i++) ret.append(lines[i] + "\r\n");
		return ret.toString();
	}
}

}
