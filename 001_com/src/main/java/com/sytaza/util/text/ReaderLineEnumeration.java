/*
 * Adapts a Reader, or a String wrapped in a StringReader, to an Enumeration of its lines, reading
 * them lazily through a LineNumberReader.
 */
package com.sytaza.util.text;

import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;

// used to read Reader content line by line
public class ReaderLineEnumeration implements Enumeration {
	private LineNumberReader lnr;

	private String line;

	public ReaderLineEnumeration(String s) {
		this(new StringReader(s));
	}

	public ReaderLineEnumeration(Reader r) {
		lnr = new LineNumberReader(r);
	}

	public boolean hasMoreElements() {
		try {
			// The line read here stays cached until nextElement takes it, so repeated
			// hasMoreElements calls never skip a line.
			if (line == null) {
				line = lnr.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return line != null;
	}

	public Object nextElement() {

		if (hasMoreElements()) {
			String line = this.line;
			this.line = null;
			return line;
		} else {
			return null;
		}
	}

}
