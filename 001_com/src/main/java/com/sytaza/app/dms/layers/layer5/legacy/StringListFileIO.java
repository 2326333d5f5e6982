/*
 * Reads a delimited text file, from a local path or an http/https URL, whose first line names the
 * columns, and turns each later non-comment line into a DocumentData. The constructor opens the
 * reader and the optional success and error writers, then calls readHeaders, which fixes the
 * separator and the column-to-field mapping that parseDocument relies on. Each read call parses
 * the next data line and records its ID, text and line number, so log reports on the line most
 * recently returned by read. close releases the writers and the reader.
 */
package com.sytaza.app.dms.layers.layer5.legacy;

import com.sytaza.app.auric.xml.ObjectConverter;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringListFileIO implements DocumentDataIO {

	/**
	 * Lines starting with this prefix are skipped by read; the header line is read before this
	 * check applies.
	 */
	protected final static String comment = "#";
	
	protected LineNumberReader lnr = null;

	protected Writer fwE = null,
					 fwS = null;
	
	private String separator = null;
	private String[] customTBNames = null,
					 customValues = null;
	/**
	 * One entry per header column: a non-negative field index from DMSConstants.getField, or -k
	 * for the k-th custom column (1-based).
	 */
	private int[] colOrder = null;
	protected String currentID = null;
	private String currentLine = null;
	private int currentLineNumber = 0;
	protected Layer4 layer4 = null;
	protected SessionHandle sh = null;
	protected OutputStream os = null;
	protected boolean preferRRDDOut = false;
	
	/**
	 * readHeaders runs last and consumes the first line, so subclasses that override it are called
	 * here before their own constructor body has run.
	 */
	public StringListFileIO(String filename,
							String errorFile,
							String successFile,
							Layer4 layer4,
							SessionHandle sh) throws Exception {
		super();

		Reader reader = null;
		if(filename.startsWith("http://") || filename.startsWith("https://")) reader = new InputStreamReader(new URL(filename).openStream());
		else {
			RavaFile f = RavaFileBase.getDirectFile(filename);
			reader = f.getReader();
		}
		this.lnr = new LineNumberReader(reader);
		
		if (errorFile != null) {
			RavaFile f = RavaFileBase.getDirectFile(errorFile);
			this.fwE = f.getWriter();
		}
		
		if (successFile != null) {
			RavaFile f = RavaFileBase.getDirectFile(successFile);
			this.fwS = f.getWriter();
		}

		this.layer4 = layer4;
		this.sh = sh;
		readHeaders();
	}
	
	public DocumentData read() throws Exception {
		
		DocumentData ret = null;
		
		// Returns null once the input is exhausted; the line number is taken after readLine, so it
		// is the 1-based number of the line just read.
		while ((this.currentLine = this.lnr.readLine()) != null) {
			if (!this.currentLine.startsWith(comment)) {
                this.currentLineNumber = this.lnr.getLineNumber();
                ret = parseDocument();
                this.currentID = ret.docID;
                
                // When only one of customLabels and customTBNames is set, it fills the other; when
                // both are null they stay null.
                if (ret.customLabels == null) ret.customLabels = ret.customTBNames;
                else if (ret.customTBNames == null) ret.customTBNames = ret.customLabels;
                
                return ret;
			}
		}
		return null;
	}

	public void log(String message, boolean ok, String styleOut) {
		
		String text = null;
		try {
			// Successes go only to the success writer and are dropped if there is none; failures
			// go to the error writer, or to stdout when none was given.
			text = "# Doc '" + this.currentID + "' (line " + this.currentLineNumber + "):\n";
			text += "#    " + message + "\n";			
			text += this.currentLine + "\n";

			if (ok) {
				if (this.fwS != null) {
					this.fwS.write(text);
					this.fwS.flush();
				}
			} else {
				if (this.fwE != null) {
					this.fwE.write(text);
					this.fwE.flush();
				} else System.out.println(text);
			}
		} catch (Exception e) {
			System.out.print(text);
			e.printStackTrace();
		}
	}

	public void close() throws Exception {
		if (this.fwS != null) this.fwS.close();
		if (this.fwE != null) this.fwE.close();
		this.lnr.close(); 
	}
	
	/**
	 * The separator is the first of "|", ";", ":" found in the header line, falling back to ",";
	 * for example "docid;title" yields ";". An empty input gives a null line here and fails.
	 */
	public void readHeaders() throws Exception {
		String line = this.lnr.readLine();
		
		this.separator = "|";
		if (line.indexOf(this.separator) < 0) this.separator = ";";
		if (line.indexOf(this.separator) < 0) this.separator = ":";
		if (line.indexOf(this.separator) < 0) this.separator = ",";
		
		// StringTokenizer yields no token for an empty field, so a value is matched to a column by
		// its position among the non-empty tokens of its line.
		StringTokenizer st = new StringTokenizer(line, this.separator);
		int count = st.countTokens();
		this.colOrder = new int[count];
		Vector vCustom = new Vector();
		
		int i = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int index = DMSConstants.getField(token);
			
			if (index < 0) {
				if (token.toLowerCase().startsWith("custom_") 
						|| token.toLowerCase().startsWith("seacri_custom_")) {
					vCustom.add(token.trim());
					// Custom columns get negative indexes in order of appearance, so the third
					// custom column is stored as -3.
					index = -1 * vCustom.size();
					
				} else throw new Exception("Unknown column " + token);
			}
			this.colOrder[i++] = index;
		}
		
		this.customTBNames = new String[vCustom.size()];
		this.customValues = new String[vCustom.size()];
		for (int j  = 0; j < this.customTBNames.length; j++)
			this.customTBNames[j] = vCustom.elementAt(j) + "";
	}

	/**
	 * Builds a two-row array whose row 0 holds field names and row 1 the values, one column per
	 * header column; columns missing at the end of a line stay null in both rows.
	 */
	private DocumentData parseDocument() throws Exception {
		StringTokenizer st = new StringTokenizer(this.currentLine, this.separator);

		int counter = 0;
		String[][] criteria = new String[2][this.colOrder.length];
		while (st.hasMoreTokens()) {

			if (counter >= this.colOrder.length)
				throw new Exception("Too many columns (" + (counter + 1) + ">" + this.colOrder.length + ")");

			String value = st.nextToken().trim();
			int field = this.colOrder[counter];

			if (field < 0) {
				// Reverses the negative encoding: -2 maps to customTBNames[1].
				criteria[0][counter] = this.customTBNames[field*-1-1];
				criteria[1][counter] = value;
			} else {
				// field 11 is stored under the name of field 39
				if (field == 11) field = 39;
				criteria[0][counter] = DMSConstants.SEARCH_GUI_NAME[field];
				criteria[1][counter] = value;
			}
			
			counter++;
		}

		// A local conversion is tried first; on any Throwable the criteria are sent through
		// layer4's document module with empty values kept, and the first resulting document is
		// returned.
		try {
			return ObjectConverter.getDocumentData(criteria, false);
		} catch (Throwable e) {
			
			ConversionSource cs = ConversionSource.getSearchCriteriaInstance(criteria);
			ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
			cp.removeEmptyValues = false;

			ConversionDestination cd = this.layer4.getDocumentModule().convert(this.sh, cs, cp);
			return ((DocumentData[])cd.getData())[0];
		}
	}

	public void update(DocumentData ddOld, DocumentData ddNew) {
	}

	public void log(String s) {
		System.out.println("[StringListFileIO] " + s);
	}

	public void setOS(OutputStream os) {
		log("Setting OS: " + os);
		this.os = os;
	}

	public void setPreferRRDDOut(boolean b) {
		this.preferRRDDOut = b;
	}
}
