/*
 * Reads the server ini file named by DMSConstants.DMS_SRV_INIFILE into a line buffer when the
 * class initializes and again on each update call. It then parses every line starting with
 * "CONVERTER = ", in any case, into the CONVERTER table of comma-split values. If the file cannot
 * be opened, the buffer and table from the previous load remain.
 */
package com.sytaza.app.dms;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class DMSVariables {

	public static String[][] CONVERTER=null;

	public static final boolean debug=false;

	private static Vector lineBuffer;

	static {
		updateLineBuffer();
	}

	public static void update() {
		updateLineBuffer();
	}

	// Collects the comma separated values of every "CONVERTER = " line in the buffered ini file
	private static String[][] fileGet(String property) {

		if (property==null) return null;
		Vector output = new Vector();
		Enumeration enume=lineBuffer.elements();
		try {
			while (enume.hasMoreElements()) {
				String line=""+enume.nextElement();
				if (line.toUpperCase().startsWith("CONVERTER = ")) {
					// Drops the 12-character prefix; StringTokenizer merges adjacent commas, so
					// a,,b gives {a, b}, and spaces stay inside the values.
					line=line.substring(12);
					StringTokenizer st=new StringTokenizer(line,",");
					String[] sa=new String[st.countTokens()];
					for (int i=0; i<sa.length;i++) sa[i]=st.nextToken();
					output.addElement(sa);
				}
			}
			String[][] saa=new String[output.size()][];
			for (int i=0;i<saa.length;i++) {
				saa[i]=(String[])output.elementAt(i);
			}
			return saa;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns false on any exception; the buffer is cleared only after the file has opened, and
	 * CONVERTER is rebuilt only after every line has been read.
	 */
	private static boolean updateLineBuffer() {
		try {
			File f = new File(DMSConstants.DMS_SRV_INIFILE);
			FileReader fr = new FileReader(f);
			LineNumberReader lnr = new LineNumberReader(fr);
			if (lineBuffer==null) lineBuffer = new Vector();
			else lineBuffer.removeAllElements();
			String line = null;
			while ((line = lnr.readLine()) != null) {
				lineBuffer.addElement(line);
			}
			fr.close();
			CONVERTER=fileGet("CONVERTER");
			return true;
		} catch (SecurityException sex) {
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

}
