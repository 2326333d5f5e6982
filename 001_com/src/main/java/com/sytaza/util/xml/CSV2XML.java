/*
 * Converts delimited text into XML. The first line gives the column names, and every later line
 * not starting with # becomes a row element whose children are named after those columns. The
 * inner CSVXMLGenerator does the work through the XMLGenerator output methods. It records any
 * failure in its public field e instead of throwing, so getXML checks that field afterwards. The
 * input is either a File, opened at parse time, or a Reader supplied up front.
 */
package com.sytaza.util.xml;

import com.sytaza.util.text.RavaEncodedString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Vector;

import org.xml.sax.InputSource;

public class CSV2XML {
	private CSVXMLGenerator xmlg;
	public static void main(String[] args) {
		try {
			// args[0] is the CSV file and args[1] an optional stylesheet name resolved without a
			// file cache; the exit code is 0 on success and 1 on any exception.
			CSV2XML cvs2xml=new CSV2XML(args.length>0?new File(args[0]):null,args.length>1?new StyleSheet(args[1],null):null);
			System.out.println(cvs2xml.getXML().toString());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public CSV2XML(File f) throws Exception {
		this(f,null);
	}
	
	public CSV2XML(File f, StyleSheet styleFile) throws Exception {
		xmlg = new CSVXMLGenerator(f,styleFile);
	}
	
	public CSV2XML(Reader r, StyleSheet styleFile) throws Exception {
		System.out.println("[CSV2XML] reader: "+r.getClass());
		xmlg = new CSVXMLGenerator(r,styleFile);
	}
	
	public RavaEncodedString getXML() throws Exception {
		RavaEncodedString xml=xmlg.getXML(); 
		// Failures inside parse are only stored in e, so they are rethrown here after the
		// generator has returned.
		if( xmlg.e!=null ) throw xmlg.e;
		return xml;
	}
	
	
	public class CSVXMLGenerator extends XMLGenerator {
		private BufferedReader br;
		private File f;
		private StyleSheet styleFile;
		public Exception e;
	
		public CSVXMLGenerator(File f, StyleSheet styleFile) {
			super(styleFile,false);
			this.styleFile=styleFile;
			this.f=f;
		}
		
		public CSVXMLGenerator(Reader r, StyleSheet styleFile) {
			super(styleFile,false);
			this.styleFile=styleFile;
			br=new BufferedReader(r);
		}

		public RavaEncodedString getXML() throws Exception {
		    return super.getXML(styleFile);
	    }

		/**
		 * Picks the first of ',', '|', ':' and ';' that occurs in the header, in that order, and
		 * falls back to ','. For example, the header "a;b|c" yields '|'. The same separator is
		 * then used for every line.
		 */
		private char getSeparator(String header) {
			char separator=',';
			if( header.indexOf(separator)>=0 ) return separator;
			separator='|';
			if( header.indexOf(separator)>=0 ) return separator;
			separator=':';
			if( header.indexOf(separator)>=0 ) return separator;
			separator=';';
			if( header.indexOf(separator)>=0 ) return separator;
			return ',';
		}
		
		/**
		 * Example with separator ',': the line a,"b""c",d gives a, b"c and d, because a doubled
		 * quote inside quotes stands for one quote. A trailing separator adds no empty last field,
		 * while a,,b keeps the empty middle one.
		 */
		private Vector getColumns(Vector v, String line, char separator) {
			for(int i=0;i<line.length();i++) {
				if( line.charAt(i)=='"' ) {
					i++;
					StringBuffer sb=new StringBuffer();
					int start=i;
					i=line.length(); // without a closing quote the field runs to the end of the line
					for(int j=start;j<line.length();j++) {
						if( line.charAt(j)=='"' ) {
							if( (j+1)<line.length() && line.charAt(j+1)=='"') j++;
							else {
								// Points just past the closing quote, normally at the separator,
								// which the outer loop's i++ then steps over.
								i=j+1;
								break;
							}
						}
						sb.append(line.charAt(j));
					}
					v.add(sb.toString());
				}	
				else {
					int index=line.indexOf(separator,i);
					if( index<0 ) {
						v.add(line.substring(i));
						return v;
					}
					v.add(line.substring(i,index));
					// Leaves i on the separator so that the loop's i++ moves past it.
					i=index;
				}
			}				
			return v;
		}
		
		private void outputCols(Vector header,Vector cols) {
			open("row");
			// Stops at the shorter list: values beyond the header are dropped, and missing
			// trailing columns produce no element.
			for(int i=0;i<cols.size() && i<header.size();i++) {
				output(header.elementAt(i).toString(),cols.elementAt(i).toString());
			}	
			close("row");
			ln();
		}
		
		public void parse(InputSource is) {
			try {
				// A File source is opened anew on each parse; a Reader source is taken as given.
				if( f!=null ) br=new BufferedReader(new FileReader(f));
				String line=br.readLine();
				// An empty input gives a null first line, which fails here, and the failure ends
				// up in e.
				char separator=getSeparator(line);
				Vector cols=new Vector();
				Vector header=getColumns(new Vector(),line,separator);
				
				start();
				open("csv");
				ln();

				int lineNumber=0;

				for (;;) {
					line=br.readLine();
					lineNumber++;
					if( line==null ) break;
					// Comment lines are skipped only after the header; a first line starting with
					// # is still taken as the header.
					if( line.startsWith("#") ) continue; 
						
					cols.clear();
					cols=getColumns(cols,line,separator);
					outputCols(header,cols);	
				}
	
				close("csv");
				ln();

				stop();
				// Clears any error left by an earlier parse on this generator.
				e=null;
			}
			catch(Exception e) {
				e.printStackTrace();
				this.e=e;
			}
			finally {
				// Runs on success and on failure, closing the opened file or the caller's Reader.
				try{br.close();}catch(Exception e){e.printStackTrace();}
			}
		}
	}

	public void log(String s) {
		System.out.println("[CSV2XML] "+s);
	}

}
