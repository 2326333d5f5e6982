package com.sytaza.util.text;

import com.sytaza.util.RFException;
import com.sytaza.util.RavaData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Class containing methods for reading text files from file system or internet.
 */
public class RavaReader {
	public static boolean debug = false;

	/**
	 * Read data from given URL using a default encoding. Encoding will default
	 * to base system encoding unless context server defines otherwise.
	 * 
	 * @param sUrl
	 *            String
	 * @return String
	 * @throws Exception
	 */
	public static String readURL(String sUrl) throws Exception {
		URL url = new URL(sUrl);
		return readURL(url, null);
	}

	/**
	 * Read data from given URL using the given encoding.
	 * 
	 * @param url
	 *            URL
	 * @param encoding
	 *            String
	 * @return String
	 * @throws Exception
	 */
	public static String readURL(URL url, String encoding) throws Exception {
		URLConnection urlc = url.openConnection();
		InputStream is = urlc.getInputStream();

		// A Content-Encoding header value names a compression, not a charset; the encoding
		// argument selects the charset.
		String enc = urlc.getContentEncoding();

		BufferedReader r = null;
		try {
			if ("gzip".equalsIgnoreCase(enc) || "x-gzip".equalsIgnoreCase(enc)) {
				is = new GZIPInputStream(is);
			} else if ("deflate".equalsIgnoreCase(enc)) {
				is = new InflaterInputStream(is);
			}
			if (encoding != null) {
				r = new BufferedReader(new InputStreamReader(is, encoding));
			} else {
				r = new BufferedReader(new InputStreamReader(is));
			}
		} catch (Exception e) {
			is.close();
			throw e;
		}

		return read(r);
	}

	/**
	 * Read the contents of the file denoted by a subfile of dir with name
	 * <code>file</code> from the file system into a String with a an encoding as
	 * defined for the file.
	 * <p>
	 * 
	 * If a byte order mark is found; it is automatically handled as well. The
	 * byte order mark allows specifying UTF-16, UTF-16LE, UTF-16BE encodings.
	 * 
	 * @param dir
	 *            String
	 * @param file
	 *            String
	 * @return String
	 * @throws Exception --
	 *             in case of read or encoding problems.
	 */
	public static String read(String dir, String file) throws Exception {
		RavaFileBase base = new RavaFileBase(RavaFileBase.fixSeparators(dir));
		RavaFile rf = base.getSubFile(file);
		return read(rf.getFile());
	}

	/**
	 * Read the contents of a RF file into a string.
	 * 
	 * @param f
	 *            RavaFile to read
	 * @return contents of file with valid xml/javascript encoding
	 * @throws Exception
	 */
	public static String read(RavaFile f) throws Exception {
		return read(f.getFile());
	}

	/**
	 * Read a stream into a String.
	 * 
	 * @param is
	 *            InputStream to read
	 * @return contents of stream with machine default encoding
	 * @throws Exception
	 */
	public static String read(InputStream is) throws Exception {
		BufferedReader r = null;

		// Decodes with the platform default charset, with no BOM or first-line detection.
		r = new BufferedReader(new InputStreamReader(is));
		return read(r);
	}

	/**
	 * Read the contents of a {@link File} from the file system into a String
	 * with an encoding as defined for the file.
	 * 
	 * @param f
	 *            File to read
	 * @return contents of file as String
	 * @throws Exception
	 */
	public static String read(File f) throws Exception {
		Reader r = RavaReader.getReader(f);
		return read(r);
	}

	/**
	 * Read the words of a file, splitting each line at characters that are
	 * not letters or marks, and join them with single spaces.
	 * 
	 * @param f
	 *            File
	 * @return String
	 * @throws Exception --
	 *             in case of read or encoding problems.
	 */
	public static String readStrings(File f) throws Exception {
		Reader r = RavaReader.getReader(f);
		return read(r, null, true);
	}

	/**
	 * Read the contents of a File from the file system into a String
	 * 
	 * @param f
	 *            File to read
	 * @param encoding
	 *            String; null will result in base system encoding
	 * @return contents of file
	 * @throws Exception
	 */
	public static String read(File f, String encoding) throws Exception {
		Reader r = getReader(f, encoding);
		return read(r);
	}

	/**
	 * Read from a Reader into a String.
	 * 
	 * @param r
	 *            Reader to read from
	 * @return read file contents
	 */
	public static String read(Reader r) throws Exception {
		return read(r, null);
	}

	/**
	 * Read from a Reader into a String.
	 * 
	 * @param r
	 *            Reader to read from
	 * @param rd
	 *            a RavaData to update with the number of characters read so far
	 * @return read file contents
	 */
	public static String read(Reader r, RavaData rd) throws Exception {
		return read(r, rd, false);
	}

	private static String read(Reader r, RavaData rd, boolean strings)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		if (strings) {
			LineNumberReader lnr = new LineNumberReader(r);
			try {
				String line = null;
				while (null != (line = lnr.readLine())) {
					// Empty tokens from adjacent separators are still appended, so words can be
					// separated by more than one space; split drops trailing empty tokens.
					String[] sa = line.split("[^\\p{L}&&[^\\p{M}]]");
					for (String s : sa) {
						// Lines are joined by a single space, and there is no space before the
						// first token.
						if (sb.length() > 0) {
							sb.append(' ');
						}
						sb.append(s);
					}
				}
			} finally {
				lnr.close();
			}
			return sb.toString();
		} else {
			char[] ca = new char[1024];
			int len;
			int i = 0;
			while ((len = r.read(ca)) >= 0) {
				sb.append(ca, 0, len);
				if (rd != null) {
					// Holds the running character count as a string and is updated after every
					// chunk.
					rd.setAttribute("read", sb.length() + "");
				}
				i += len;
			}
			// This method closes the reader it was given, on both paths.
			r.close();
			return sb.toString();
		}
	}

	/**
	 * Get an InputStream for a file (with String reading of contents and re-
	 * encoding)
	 * 
	 * @param f
	 *            RavaFile
	 * @return InputStream
	 * @throws Exception
	 */
	public static InputStream getInputStream(RavaFile f) throws Exception {
		return getInputStream(f.getFile());
	}

	/**
	 * Get an InputStream for a File (with String reading of contents and re-
	 * encoding)
	 * 
	 * @param f
	 *            File
	 * @return InputStream
	 * @throws Exception
	 */
	public static InputStream getInputStream(File f) throws Exception {
		// The text is re-encoded with the platform default charset, so the stream's bytes can
		// differ from the file's. A leading BOM is already skipped by read(File).
		return new ByteArrayInputStream(RavaReader.read(f).getBytes());
	}

	/**
	 * Obtain a Reader for a File. This reader checks the given file whether it
	 * contains any clues about tha encoding used in the file.
	 * 
	 * @param f
	 *            File for which a reader will be got
	 * @return Reader for reading the file
	 * @throws Exception
	 */
	public static Reader getReader(File f) throws Exception {
		return getReader(f, true);
	}

	public static Reader getReader(File f, boolean close) throws Exception {
		String encoding = null;

		encoding = RavaReader.getEncoding(f);
		int bomLength = 0;
		// The encoding string has the form "BOM<n><name>": the digit at index 3 is the number of
		// characters to skip. For example, "BOM1utf-8" skips one character and reads as utf-8.
		// Only one digit is read, so n is 0 to 9.
		if (encoding != null && encoding.startsWith("BOM")) {
			bomLength = Integer.parseInt(encoding.substring(3, 4));
			encoding = encoding.substring(4);
		}
		Reader r = getReader(f, encoding);

		if (bomLength > 0) {
			// Java's UTF-8 decoder passes the BOM through as U+FEFF, so it is skipped here. The
			// UTF-16 decoder consumes its own BOM, which is why those marks carry a count of 0.
			while (bomLength > 0) {
				r.read();
				bomLength--;
			}
		}

		return r;
	}

	/**
	 * Obtain a Reader for reading from a File using a given encoding.
	 * 
	 * @param f
	 *            File for which a reader will be got
	 * @param encoding
	 *            encoding for reading the data
	 * @return Reader for reading the file
	 * @throws Exception
	 *             (RFException if the file does not exist)
	 */
	protected static Reader getReader(File f, String encoding) throws Exception {
		if (!f.exists()) {
			// Error 53032 takes the file path as its only argument.
			throw new RFException(53032, new String[] { f + "" });
		} else if (encoding != null) {
			FileInputStream fis = new FileInputStream(f);
			try {
				return new InputStreamReader(fis, encoding);
			} catch (Exception e) {
				fis.close();
				throw e;
			}
		} else {
			// A null encoding falls back to the platform default charset.
			return new FileReader(f);
		}
	}

	/**
	 * Obtain encoding name for File. Checks for BOM, then the first line for
	 * an encoding name, and finally tries reading the text as UTF-8,
	 * ISO-8859-15 and US-ASCII.
	 * 
	 * @param f
	 *            File for which encoding is checked
	 * @return encoding; prefixed with "BOM" and the number of characters to
	 *         skip when found from a byte order mark
	 */
	public static String getEncoding(File f) throws Exception {
		// The checks run in order of reliability: byte order mark, a name on the first line, then
		// trial decodes. The result is null if every trial fails.
		String encoding = getEncodingFromBOM(f);

		if (encoding == null) {
			encoding = getEncodingFromFirstLine(f);
		}

		if (encoding == null) {
			if (tryEncoding(f, "utf-8")) {
				encoding = "utf-8";
			} else if (tryEncoding(f, "iso-8859-15")) {
				encoding = "iso-8859-15";
			} else if (tryEncoding(f, "us-ascii")) {
				encoding = "us-ascii";
			}
		}

		log("file " + f + " encoding: " + encoding);

		return encoding;
	}

	private static boolean tryEncoding(File f, String encoding) throws Exception {
		Reader r = null;
		boolean ret = false;
		try {
			r = getReader(f, encoding);
			ret = true;
			char[] ca = new char[1024];
			int len;
			int i = 0;
			while ((len = r.read(ca)) >= 0) {
				for (int j = 0; j < len; j++) {
					// Malformed bytes decode to U+FFFD, so a wrong guess is caught here.
					if (!Character.isDefined(ca[j])) {
						ret = false;
					}
					if (ca[j] == (char) 0xFFFD) {
						ret = false;
					}
				}
				i += len;
			}
			r.close();
		} catch (Exception e) {
			if (r != null) {
				try {
					r.close();
				} catch (Exception e1) {
				}
			}
			ret = false;
		}
		return ret;
	}

	/**
	 * Obtain encoding name for a file from its first line.
	 * 
	 * @param f
	 *            File from which encoding is retrieved.
	 * @return encoding name; null if no encoding evident
	 */
	public static String getEncodingFromFirstLine(File f) {
		String encoding = null;

		FileReader fr = null;
		LineNumberReader lnr = null;
		try {
			fr = new FileReader(f);
			lnr = new LineNumberReader(fr);

			// An empty file makes readLine return null; the resulting exception is swallowed, and
			// the method returns null.
			String line = lnr.readLine().toLowerCase();

			// With "> 0", a name at the very start of the line is not matched. It must follow
			// other text, as in an XML declaration.
			if (line.indexOf("utf-8") > 0) {
				encoding = "UTF-8";
			} else if (line.indexOf("iso-8859-15") > 0) {
				encoding = "ISO-8859-15";
			} else if (line.indexOf("iso-8859-1") > 0) {
				encoding = "ISO-8859-1";
			} else if (line.indexOf("iso-8859-5") > 0) {
				encoding = "ISO-8859-5";
			} else if (line.indexOf("us-ascii") > 0) {
				encoding = "US-ASCII";
			}
		} catch (Exception e) {
		}
		try {
			if (lnr != null) {
				lnr.close();
			} else if (fr != null) {
				fr.close();
			}
		} catch (Exception e) {
		}
		return encoding;
	}

	/**
	 * Obtain encoding name for a file from its Byte Order of Mark.
	 * 
	 * @param f
	 *            File from which encoding is retrieved.
	 * @return encoding name; null if no encoding evident
	 */
	public static String getEncodingFromBOM(File f) {
		String encoding = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			byte[] ba = new byte[4];
			// Bytes not filled by a short file stay 0 and match no mark.
			fis.read(ba);

			if ((ba[0] == (byte) 0xef) && (ba[1] == (byte) 0xbb) && (ba[2] == (byte) 0xbf)) {
				encoding = "BOM1" + "utf-8";
			} else if ((ba[0] == (byte) 0xff) && (ba[1] == (byte) 0xfe)) {
				encoding = "BOM0" + "utf-16";
			} else if ((ba[0] == (byte) 0xfe) && (ba[1] == (byte) 0xff)) {
				encoding = "BOM0" + "utf-16";
			}
		} catch (Exception e) {
		}
		try {
			if (fis != null) {
				fis.close();
			}
		} catch (Exception e) {
		}
		return encoding;
	}

	/**
	 * Entry point.
	 */
	public static void main(String argv[]) {
		for (int i = 0; argv != null && i < argv.length; i++) {
			try {
				String s = RavaReader.readStrings(new File(argv[i]));

				log("dump:");
				System.out.println("[RavaReader] " + s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void log(String s) {
		if (RavaReader.debug) {
			System.out.println("[RavaReader] " + s);
		}
	}
}
