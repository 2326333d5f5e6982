/*
 * Holds one ODMA message and converts it to and from a text frame. write joins nine fields into a
 * DotList and puts the list's character count and a comma in front. read decodes the digits up to
 * the comma, reads that many characters, and fills the fields from a list of 9 or 10 entries. Both
 * directions use the platform default charset, and readChars feeds bytes one at a time so that no
 * byte beyond the frame is taken from the stream.
 */
package com.sytaza.app.dms.odmaserver;

import com.sytaza.util.algorithms.DotList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

class AuricODMACommunicationData implements Serializable {
	public int action = 0;
	public boolean silent = false;
	public String docID = null;
	public String revision = null;
	public int status = 0;
	public boolean modifymode = true;
	public String filepath = null;
	public boolean callback = false;
	public String data = null;
	/**
	 * Only read sets this, and only when a tenth field arrives; write never sends it.
	 */
	public boolean usetmpfile = true;

	public void write(OutputStream output) throws IOException, NumberFormatException{
		String[] array = new String[9];
		array[0] = Integer.toString(action);
		// Booleans are sent as "true" or "false", and null strings are sent as empty strings.
		array[1] = (new Boolean(silent)).toString();
		array[2] = (docID==null) ? "" : docID;
		array[3] = (revision==null) ? "" : revision;
		array[4] = Integer.toString(status);
		array[5] = (new Boolean(modifymode)).toString();
		array[6] = (filepath==null) ? "" : filepath;
		array[7] = (new Boolean(callback)).toString();
		array[8] = (data==null) ? "" : data;

		String list = DotList.arrayToList(array);
		// The prefix counts characters, not bytes, e.g. a 30-character list is sent as "30,"
		// followed by the list; read counts decoded characters, so both sides agree.
		list = Integer.toString(list.length()) + "," + list;

		// The writer is flushed but not closed, so the caller's stream stays open for later
		// frames.
		OutputStreamWriter osw = new OutputStreamWriter(output);
		osw.write(list);
		osw.flush();
	}

	public void read(InputStream input) throws EndOfStreamException, Exception {
		CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		char[] ch = new char[1];
		try {
			String dataLen = "";
			int numRead;
			int totalReadBytes = 0;
			while (true) {
				numRead = readChars(input, decoder, ch, 0, 1);
				// Header characters accumulate until the comma; an end of stream before the comma
				// raises EndOfStreamException with the number of characters decoded so far.
				if (ch[0] == ',') break;
				if (numRead == -1) throw new EndOfStreamException("Nothing to read",totalReadBytes);
				dataLen += new String(ch);
				totalReadBytes += numRead;
			}

			int dataLength = Integer.parseInt(dataLen);
			if (dataLength < 0) {
				throw new Exception("incorrect data from ODMA");
			}

			// the buffer grows with the data actually received
			StringBuilder received = new StringBuilder();
			// The chunk is capped at 4096 characters, so a large declared length is not allocated
			// up front; a zero length gives an empty chunk and the loop does not run.
			char[] chunk = new char[Math.min(dataLength, 4096)];
			// a single read may return only part of the data
			int offset = 0;
			while (offset < dataLength) {
				numRead = readChars(input, decoder, chunk, 0, Math.min(chunk.length, dataLength - offset));
				// If the stream ends early, reading stops and the partial text goes on to the
				// field-count check.
				if (numRead == -1) break;
				received.append(chunk, 0, numRead);
				offset += numRead;
			}
			String list = received.toString();

			String[] array = DotList.listToArray(list);
			if (array.length==9 || array.length==10) {
				action = (new Integer(array[0])).intValue();
				silent = (new Boolean(array[1])).booleanValue();
				docID = array[2];
				revision = array[3];
				status = (new Integer(array[4])).intValue();
				modifymode = (new Boolean(array[5])).booleanValue();
				// Only filepath and data are trimmed; docID and revision are kept exactly as
				// received.
				filepath = (array[6]!=null) ? array[6].trim() : array[6];
				callback = (new Boolean(array[7])).booleanValue();
				data = (array[8]!=null) ? array[8].trim() : array[8];

				if (array.length >= 10) {
					usetmpfile = (new Boolean(array[9])).booleanValue();
				}
			}
			else {
				throw new Exception("incorrect data from ODMA");
			}
		}
		catch (NumberFormatException exp) {
			// Number parse failures in the header or the fields are rethrown as a plain Exception.
			exp.printStackTrace();
			throw new Exception("incorrect data from ODMA - numberFormat");
		}
	}

	/**
	 * Decodes the next character or characters of the stream. It reads single bytes into a small
	 * buffer, keeps an incomplete multibyte sequence there through compact, and returns as soon as
	 * at least one character has been written at off. It returns -1 at end of stream even when
	 * partial bytes are still pending.
	 */
	private static int readChars(InputStream input, CharsetDecoder decoder, char[] buf, int off, int len) throws IOException {
		// Bytes are taken one at a time so that nothing past the decoded characters is consumed.
		ByteBuffer bytes = ByteBuffer.allocate(8);
		CharBuffer chars = CharBuffer.wrap(buf, off, len);
		while (true) {
			int b = input.read();
			if (b == -1) return -1;
			bytes.put((byte) b);
			bytes.flip();
			decoder.decode(bytes, chars, false);
			bytes.compact();
			// It usually returns one character whatever len is, which is why read loops until it
			// has dataLength characters.
			if (chars.position() > off) return chars.position() - off;
		}
	}

	@Override
	public String toString() {
		String text = "";
		text += Integer.toString(action) + "\n";
		text += (new Boolean(silent)).toString() + "\n";
		text += ((docID==null) ? "null" : docID) + "\n";
		text += ((revision==null) ? "null" : revision) + "\n";
		text += Integer.toString(status) + "\n";
		text += (new Boolean(modifymode)).toString() + "\n";
		text += ((filepath==null) ? "null" : filepath) + "\n";
		text += (new Boolean(callback)).toString() + "\n";
		text += (data==null) ? "null" : data;
		return text;
	}
}
