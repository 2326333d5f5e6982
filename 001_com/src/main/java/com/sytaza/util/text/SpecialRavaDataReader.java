package com.sytaza.util.text;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

/**
 * Class for reading a column formatted text report into RavaLiB hierarchical
 * data.
 */

public class SpecialRavaDataReader implements RavaDataReader {
	public static void main(String[] argv) {
		try {
			SpecialRavaDataReader r = new SpecialRavaDataReader();

			RavaRavaDataData rrdd = r.read(new BufferedReader(new FileReader(
					new File(argv[0]))));

			System.out.println("[SpecialRavaDataReader] rrdd:\n"
					+ rrdd.dump());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public RavaRavaDataData read(BufferedReader r) throws IOException {
		RavaRavaDataData rrdd = new RavaRavaDataData("SpecialRavaDataReader");
		BufferedReader br = new BufferedReader(r);

		// descriptions of header; set as attributes
		// e.g. { "foo", "bar", "blah" }
		String[] headerArray = null;

		// widths of headers for parsing data
		// e.g. { 54, 13, 3 }
		int[] headerWidths = null;

		String line = null;
		int mode = 0;
		String oldLine = null;
		String headers = null;
		try {
		while (null != (line = br.readLine())) {
			// checkMode returns -1 for "no change". A non-negative value marks a separator line,
			// which sets the mode and is not parsed as content.
			int newMode = checkMode(mode, line);
			if (newMode >= 0) {
				mode = newMode;
			}
			log("new mode:" + mode + " line:" + line);

			if (mode == 0) {
				// roam outside headers
			} else if (mode == 1) {
				// read meta information from line; set them as attributes
				// of root RavaData object
				if (newMode >= 0) {
					// prepare for reading header descriptions
					headers = "";
				} else {
					// Meta lines are "key, one-character separator, value": the key ends at a gap
					// of two or more spaces, and the value is stored under the trimmed key.
					String[] sa = readCols(line, new int[] { -2, 1, -1 }, false);
					if (sa != null) {
						rrdd.setAttribute(sa[0].trim(), sa[2].trim());
					}
					// Header lines are concatenated with no separator, so a header title split
					// across lines joins back into one string.
					headers = headers + line;
				}
			} else {
				// read data from line; set it as "rows" values in rrdd
				if (newMode >= 0) {
					// content of headers made, finally, can be parsed.
					// parse headers variable; create array headerArray and
					String[] sa = readCols(headers, new int[] { -1, -1, -1, -1,
							-1, -1, -1 }, false);
					if (sa != null) {
						log("header   : " + StringList.arrayToString(sa));
						headerArray = sa;

						// initilize header widths for automatic reading
						// of data
						headerWidths = new int[headerArray.length];
						for (int i = 0; i < headerArray.length; i++) {
							// Each header column keeps its trailing whitespace, so its length is
							// the column's width in the data rows.
							headerWidths[i] = headerArray[i].length();
						}
					}
				} else {
					// A line starting with "[" after trimming begins a new record. Other lines
					// continue the previous one and are appended directly.
					if (line.trim().startsWith("[")) {
						if (oldLine != null) {
							parseData(rrdd, oldLine, headerWidths, headerArray);
						}
						oldLine = line;
					} else if (oldLine != null) {
						oldLine = oldLine + line;
					}

				}
			}

			if (line.startsWith("#")) {
			}
		}
		} finally {
			br.close();
		}

		// The last record has no following "[" line to trigger its parsing, so it is parsed here.
		if (oldLine != null) {
			parseData(rrdd, oldLine, headerWidths, headerArray);
		}

		return rrdd;
	}

	private static void log(String s) {
		System.out.println("[SpecialRavaDataReader] " + s);
	}

	// parse an RF stream data line; set it as "rows" values in RRDD
	private static void parseData(RavaRavaDataData rrdd, String line,
			int[] headerWidths, String[] headerArray) {

		String[] sa = readCols(line, headerWidths, true);

		RavaRavaDataData row = new RavaRavaDataData(null);

		// check row level
		int level = 0;
		// Each leading two-space indent adds one level, for example "    [ ] x" is level 2.
		while (sa[0].startsWith("  ")) {
			level++;
			sa[0] = sa[0].substring(2);
		}
		row.add(new RavaIntegerData("level", level));

		// "[-] " marks a row with children and "[ ] " a leaf. The marker is removed before the
		// first column is split.
		if (sa[0].startsWith("[-] ")) {
			row.add(new RavaBooleanData("leaf", Boolean.FALSE));
			sa[0] = sa[0].substring(4);
		} else if (sa[0].startsWith("[ ] ")) {
			row.add(new RavaBooleanData("leaf", Boolean.TRUE));
			sa[0] = sa[0].substring(4);
		}

		// select correct node parent for selected cursor value
		while (level > 1) {
			// For each level above 1, this descends into the last nested data value met by the key
			// iterator, so parent choice depends on key order.
			RavaRavaDataData rrddOld = rrdd;
			Iterator names = rrddOld.keys();
			while (names.hasNext()) {
				Object o = names.next();
				Object rd = rrddOld.get((String) o);
				if (rd != null
						&& RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
					rrdd = (RavaRavaDataData) rd;
				}
			}
			level--;
		}

		// The first column splits into a 5-character project, an ID ending at whitespace, and the
		// remaining description.
		String[] info = readCols(sa[0], new int[] { 5, -1, 1000 }, true);

		StringTools.trimArray(info);

		row.add(new RavaStringData("Project", info[0]));

		// row key
		row.add(new RavaStringData("ID", info[1]));

		row.add(new RavaStringData("Descr", info[2]));

		// the remaining columns, named by the headers
		for (int i = 1; i < headerArray.length; i++) {
			// Columns missing from a short line become empty strings.
			if (sa[i] == null) {
				sa[i] = "";
			}
			row.add(new RavaStringData(headerArray[i].trim(), sa[i].trim()));
		}

		// set row in file into rrdd
		rrdd.add(row);
	}

	private int checkMode(int mode, String line) {
		if (line.startsWith("---------------------------")) {
			return mode + 1;
		} else if (line.indexOf("O S A L U E T T E L O") >= 0) {
			return 0;
		}
		return -1;
	}

	/*
	 * Splits a line into columns. A positive width is a fixed column width; a
	 * negative width means the column ends at a whitespace gap at least that
	 * wide.
	 */
	private static String[] readCols(String line, int[] ia, boolean allowShort) {

		// Callers treat null as "line does not fit the layout".
		if (line.length() == 0) {
			log("line length is 0");
			return null;
		}

		String[] ret = new String[ia.length];

		int index = 0;

		for (int i = 0; i < ia.length; i++) {
			int width = ia[i];

			int startIndex = index;

			int endChar = -1;
			if (width < 0) {
				// variate width
				int startChar = getStart(line, index);
				endChar = getSpace(line, startChar, -width);
				endChar = getStart(line, endChar);
			} else {
				// A fixed width counts from the current position, including any leading
				// whitespace.
				endChar = index + width;
			}

			if (startIndex < 0 || endChar - startIndex < 0) {
			} else if (endChar >= line.length()) {
				ret[i] = line.substring(startIndex);
				// A column that reaches the end of the line is accepted only when short lines are
				// allowed or it is the last column.
				if (allowShort || i >= ia.length - 1) {
					index = endChar;
					break;
				} else {
					log("bad element '" + ret[i] + "'");
					return null;
				}
			} else {
				ret[i] = line.substring(startIndex, endChar);
				index = endChar;
			}
		}

		int startChar = getStart(line, index);
		// Without allowShort, non-whitespace text left after the last column rejects the line. For
		// example, "Name   Value" with {-2, -1} gives "Name   " and "Value".
		if (allowShort || startChar >= line.length()) {
			return ret;
		}
		return null;
	}

	private static int getStart(String line, int index) {
		while (index >= 0 && index < line.length()
				&& (Character.isWhitespace(line.charAt(index)))) {
			index++;
		}
		return index;
	}

	private static int getSpace(String line, int index, int spaceWidth) {
		while ((index < line.length())
				&& (!Character.isWhitespace(line.charAt(index)))) {
			index++;
		}
		if (index >= line.length()) {
			return line.length();
		}
		int next = getStart(line, index);

		// Gaps narrower than spaceWidth belong to the column, so with -2 a single space inside a
		// title does not end it.
		if ((next - index < spaceWidth)) {
			return getSpace(line, next, spaceWidth);
		} else {
			return next;
		}
	}
}
