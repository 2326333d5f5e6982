package com.sytaza.util.algorithms;

import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.text.ReaderLineEnumeration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Replace variables in a text. User given keys (first column in
 * property file) will be replaces with the values (second column,
 * right part of '=' in a line) of each row. In source string the
 * key to be replaced has to be surrounded with
 * $-signs or by user selected parser like "#key#",
 * or some other sign as parser(like '+': "+key+"). 
 * A doubled parser sign is written out as a single sign.
 * If the key starts with ':' it is handed to the parse engine.
 * If there is key without $-signs, that isn't handled as a key. 
 *  
 */
public class VariableReplacer {
	/**
	 * Replaces variables surrounded with the given parser character.
	 * @throws ParseException if a variable is missing or the parser signs are not in pairs
	 */
	public static String replaceVariablesWithProperties(String source_string, Properties variable_list, char parser) throws ParseException {
		return(replaceVariables(source_string, variable_list, ""+parser, null));
	}
	/**
	 * Replaces variables surrounded with $-signs.
	 * @throws ParseException if a variable is missing or the $-signs are not in pairs
	 */
	public static String replaceVariablesWithProperties(String source_string, Properties variable_list) throws ParseException {
		return(replaceVariables(source_string, variable_list, "$", null));
	}	
	
	public static String replaceVariablesWithEngine(String source_string, Properties variable_list, ParseEngine parserengine) throws ParseException {
		return(replaceVariables(source_string, variable_list, "$", parserengine));
	}
	
	
	private static boolean hasToReplace(String s, String letter) {
		for (int i=0;i<s.length();i++) {
			if ((s.charAt(i)+"").equals(letter))
				return(true);
		}
		return(false);
	}
	
	/**
	 * Parenthesized parts containing the parser are replaced first, recursively.
	 * @return source-string with substituted keyvalues
	 * @throws ParseException
	 */
	private static String replaceVariables(String source_string, Properties variable_list, String parser, ParseEngine pengine) throws ParseException {		
		String original = source_string;
		
		if ((source_string==null) || (variable_list==null))
			throw new ParseException("Source string or variable list null.", 0);
		
		
		// First pass: for each outermost bracket pair whose content holds the parser char, the
		// content is replaced recursively and spliced back. The brackets themselves are kept.
		int bracketnumber=0;
		int from = 0;
		int to = 0;
		
		for (int i=0;i<source_string.length();i++) {
			String letter=source_string.charAt(i)+"";
			
			if (letter.equals("(")) {
				bracketnumber++;
				if (bracketnumber==1)
					from = i+1;
			}
			else if (letter.equals(")")) {
				// A ')' with no open '(' is ignored.
				if (bracketnumber!=0) {
					bracketnumber--;
					to=i;
				}
			}
			
			if (bracketnumber==0) {
				// from is i+1 whenever it is set, so 0 means no bracket has opened yet.
				if ((from!=0) && (from<to)) {
					if (hasToReplace(source_string.substring(from, to), parser)) {
						String temp = replaceVariables(source_string.substring(from, to), variable_list, parser, pengine).replace(parser, parser+parser);
						
						source_string=source_string.substring(0,from)+temp+source_string.substring(to);
						i = from + temp.length();
						from = 0;
						to = 0;
						bracketnumber = 0;
					}
				}
			}
		}
		
		// Second pass: text outside keys is copied. A parser char opens a key and the next one
		// closes it.
		boolean readingkeyvalue=false;
		StringBuffer buffer = new StringBuffer();
		StringBuffer keyvalue = new StringBuffer();
		
		
		for (int i=0;i<source_string.length();i++) {
			String letter=source_string.charAt(i)+"";
			
			if (!letter.equals(parser)) {
				if (readingkeyvalue)	
					keyvalue.append(letter);
				else
					buffer.append(letter);
			}
			else if (letter.equals(parser)) {
				if (readingkeyvalue) {
					// The key is never empty here, because a parser char directly after another is
					// an escape, so charAt(0) is valid. For ':' keys, the rest first has its own
					// variables replaced and then goes to the engine. If the engine throws, the
					// error is printed and the unparsed text is kept.
					if (keyvalue.charAt(0)==':') {
						if (pengine==null) {
							throw new ParseException(
									"Given parse engine was null. Variable is given to parse engine if it's started with ':'", 0);
						}
						
						String replaced = replaceVariables(keyvalue.substring(1), variable_list, parser, pengine);
						
						String huuhaa = replaced;
						
						try {
							huuhaa = pengine.parseString(replaced);
						}
						catch (ParseException pe) {
							pe.printStackTrace();
						}
						
						buffer.append(huuhaa);
						readingkeyvalue=false;
						keyvalue.delete(0,1000);
					}
					// Read keyvalue and substitute.
					else {
						// A leading backslash is stripped for the lookup. A leading '_' is not, so
						// the property name includes it.
						String newParameter = variable_list
							.getProperty(keyvalue.toString().substring(
								(keyvalue.charAt(0)=='\\' ? 1 : 0)
							)
						);
					
						
						// A missing property aborts the whole call.
						if (newParameter == null) {
							throw new ParseException(
								"Keyvalue '" + keyvalue.toString().substring(
									(keyvalue.charAt(0)=='\\' ? 1 : 0)
								) + "' wasn't set in property list.", 0
							);
						}
						
						// write the value as lines if keyvalue starts with '_'
						if (keyvalue.charAt(0)=='_') {
							new DotList();
							// Every line, including the last, is followed by '\n'.
							String[] lines = DotList.listToArray(newParameter);
							
							if (lines!=null) {
								for (int k=0;k<lines.length;k++) {
									buffer.append(lines[k]+'\n');
								}
							}
						}
						
						// escape backslashes and double quotes if keyvalue starts with '\'
						else if (keyvalue.charAt(0)=='\\') {
							buffer.append(parseDouble(newParameter));
						}
						
						else {
							buffer.append(newParameter);
						}
						
						readingkeyvalue=false;
						keyvalue.delete(0,1000);
					}
				}
				else {
					// A doubled parser outside a key gives one parser char. Example: with x=1, "a
					// $x$ $$ b" becomes "a 1 $ b".
					if ((i+1)!=source_string.length()) {
						String sndletter=source_string.charAt(i+1)+"";
						if (sndletter.equals(parser)) {
							buffer.append(parser.toString());
							i++;
						}
						else {
							readingkeyvalue=true;
						}
					} else {
						// A parser char at the very end leaves a key open, which leads to the
						// exception below.
						readingkeyvalue=true;
						break;
					}
				}
				
			}
		}	

		if (readingkeyvalue) {
			throw new ParseException("Error in reading keyvalue. '"+parser+"' in wrong place or not in pairs.", 0);
		}
		
		return(buffer.toString());
	}

	
	
	/**
	 * Returns the text with '"' and '\' chars being "\"-prefixed.
	 * @param value text to be escaped
	 * @return escaped text, or empty string if value is null
	 */
	public static String parseDouble(String value) {
		if (value==null)
			return("");
		
		StringBuffer ret = new StringBuffer(value);
		
		// Example: a"b\ becomes a\"b\\. After an insert, i++ steps over the original char, so it
		// is not escaped twice.
		for (int i=0;i<ret.length();i++) {
			char ch = ret.charAt(i);
			
			if (ch=='\\')
				ret.insert(i, '\\');
			else if (ch=='"')
				ret.insert(i, '\\');
				
			if ((ch=='\\') || (ch=='"'))
				i++;
		}		
		
		return(ret.toString());
	}

	
	/**
	 * Give enumeration of lines of a file
	 */
	public static Enumeration getLineEnumFromStream(RavaFileGroup.SingleFile sf, SessionHandle sh)
			throws ParseException
	{
		try {
			return new StringLineEnum(sf, sh);
		}
		catch (IOException e) {
			e.printStackTrace();
			// The IOException is rethrown as a ParseException with offset 0.
			throw(new ParseException(e.getMessage(), 0));
		}
	}
	
	
	/**
	 * Give enumeration of lines of a string
	 */
	public static Enumeration getLineEnumFromString(String s, SessionHandle sh) {
		return(new ReaderLineEnumeration(s));
	}
	
	
	/**
	 * Downloads the file into the given pipe in its own thread
	 */
	static class MyThread extends Thread {
		PipedOutputStream pos;
		RavaFileGroup.SingleFile sf;
		SessionHandle sh;
		
		public MyThread(RavaFileGroup.SingleFile sf, SessionHandle sh, PipedOutputStream pipeOut) {
			this.sf = sf;
			this.sh = sh;
			this.pos = pipeOut;
		}
		
		
		@Override
		public void run() {
			// The download runs only when the static file server is set.
			if (ClientTrigger.staticFileServer!=null) {
				try {
					FileManager fm = new FileManager(ClientTrigger.staticFileServer);
					fm.download((StreamHandle)sf.getIS(), pos);
				}
				catch (Exception re) {
					re.printStackTrace();
					
					if (sf==null)
						System.out.println("[VariableReplacer] sf=null");
					// Closing on failure lets the reading side see end of stream instead of
					// waiting.
					try {pos.close();}catch (Exception e){e.printStackTrace();}
				}
			}
			else {
				try {pos.close();}catch (Exception e){e.printStackTrace();}
			}
		}
	}
	
	
	/**
	 * @purpose takes InputStream and makes Enumeration with line-oriented
	 *          output out of it.
	 */
	public static class StringLineEnum implements Enumeration {
		byte[] stream;
		String line=null;
		BufferedReader linereader;
		 
		PipedOutputStream pos = new PipedOutputStream(); 
			
		/**
		 * starts downloading the file into a pipe which is read line by line
		 */
		public StringLineEnum (RavaFileGroup.SingleFile sf, SessionHandle sh)
				throws IOException, RemoteException
		{
			// The pipe is connected here, before the thread starts, so the download's writes have
			// a reader. Bytes are decoded with the platform default charset.
			linereader = new BufferedReader( 
					new InputStreamReader(new PipedInputStream(pos)));
		 	
			MyThread mt = new MyThread(sf, sh, pos);
		 	mt.start();
		}
		
		
		@java.lang.Override
		public boolean hasMoreElements() {
			// A line is read only when none is waiting, so repeated calls keep it until nextElement
			// takes it. An IOException is treated as the end.
			try {
				if (line == null) {
					line = linereader.readLine();
				}
				return line!=null;
			}
			catch (IOException e) {
				return false;
			}
		}
		
		@java.lang.Override
		public Object nextElement() {
			hasMoreElements();
			String result = line;
			line = null;
			return(result);
		}
		
	}
}
