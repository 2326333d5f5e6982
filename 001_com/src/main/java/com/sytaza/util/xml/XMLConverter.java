package com.sytaza.util.xml;

import com.sytaza.util.text.Dump;
import com.sytaza.util.text.RavaEncodedString;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * converter class translating between 2 xml formats
 */
public class XMLConverter {
	/**
	 * All conversion work is done by this generator; the public methods only delegate to it.
	 */
	private XMLConverterGenerator cg;

	/**
	 * main method (for test purposes)
	 *
	 * @param	args	args[0] is input file, args[1] is style sheet file, args[2] is output file
	 */
	public static void main( String[] args ) {
		// Missing arguments become null: no output file means the result is dumped to stdout.
		String inputXML = (args.length>0?args[0]:null);
		String xsl = (args.length>1?args[1]:null);
		String outputFile = (args.length>2?args[2]:null);

		try {
			XMLConverter xmlc = new XMLConverter( inputXML, new StyleSheet( xsl, null ) );

			RavaEncodedString res = xmlc.getEncodedXML();
			if ( outputFile != null ) res.write( new File( outputFile ) );
			else Dump.unicodeDump( res.toString(), System.out );

			// Exits explicitly with 0 on success and 1 on any exception.
			System.exit( 0 );
		} catch ( Exception e ) {
			e.printStackTrace();
			System.exit( 1 );
		}
	}

	/**
	 * constructor
	 */
	public XMLConverter( String inputXML, StyleSheet xslFile ) {
		this.cg = new XMLConverterGenerator( inputXML, xslFile );
	}

	/**
	 * returns encoded xml string
	 */
	public RavaEncodedString getEncodedXML()
	throws Exception {
		return this.cg.getEncodedXML();
	}

	/**
	 * converter generator class
	 */
	public class XMLConverterGenerator extends XMLGenerator {
		private String inputXML;
		private StyleSheet xslFile;

		/**
		 * constructor
		 */
		public XMLConverterGenerator( String inputXML, StyleSheet xslFile ) {
			super( xslFile, false );
			this.inputXML = inputXML;
			this.xslFile = xslFile;
		}

		/**
		 * returns encoded xml string
		 */
		public RavaEncodedString getEncodedXML()
		throws Exception {
			// inputXML is a file path; a missing file throws here before any parsing starts.
			FileInputStream fis = new FileInputStream( this.inputXML );
			return super.getXML( fis, this.xslFile );
		}

		/**
		 * parse input xml file and create xml file as required by output xsl
		 */
		public void parse( InputSource is ) {
			XMLConverterParser xmlcp = new XMLConverterParser( this, this.inputXML );

			// stop() must follow start() even when parsing fails, so it runs in a finally block and
			// parse errors are then passed on to the caller.
			this.start();
			try {
				// The parser is its own SAX handler.
				xmlcp.parse( is, xmlcp );	// go through all the elements, and use basic xmlgenerator open/close/put functions to create a new xml
			} catch ( Exception e ) {
				throw new RuntimeException( e );
			} finally {
				this.stop();
			}
		}
	}

	/**
	 * converter parser class
	 */
	public class XMLConverterParser extends XMLParser {
		private XMLConverterGenerator xmlcg;
		/**
		 * path and values are parallel stacks with one entry per open element. Entries are pushed
		 * in startElement and popped in endElement.
		 */
		private Vector path;
		private Vector values;
		private String inputXML;

		/**
		 * constructor
		 */
		public XMLConverterParser( XMLConverterGenerator xmlcg, String inputXML ) {
			this.path = new Vector();
			this.values = new Vector();
			this.xmlcg = xmlcg;
			this.inputXML = inputXML;
		}

		/**
		 * processes xml element begin
		 */
		public void startElement( String namespaceURI, String sName, String qName, Attributes attrs )
		throws SAXException {
			String eName = sName;
			try {
				// XMLParser.parse does not make the factory namespace-aware, so the local name
				// arrives empty and the qualified name is used.
				if ( "".equals(eName) ) eName = qName;

				this.path.addElement(eName);
				this.values.addElement(new StringBuffer());

				if ( ( attrs != null ) && ( attrs.getLength() != 0 ) ) {
					Map map = new HashMap();
					for ( int i = 0 ; i < attrs.getLength() ; i++ ) {
						// Qualified names keep any prefix. A repeated name keeps the last value.
						String name = attrs.getQName(i);
						String value = attrs.getValue(i);
						map.put( name, value );
					}
					this.xmlcg.open( eName, map );
				} else {
					this.xmlcg.open( eName );
				}
			} catch ( Exception e ) {
				// Errors are printed and parsing goes on with the next event.
				e.printStackTrace();
			}
		}

		/**
		 * processes xml element end
		 */
		public void endElement( String namespaceURI, String sName, String qName )	// Saxp callback
		throws SAXException {
			try {
				String eName = sName; // element name
				if ( "".equals(eName) ) eName = qName;

				// Popping both stacks keeps them in step with the element nesting.
				String lastName = (String)this.path.remove(this.path.size()-1);
				String lastValue = ""+this.values.remove(this.values.size()-1);

				// Closes with the end tag's own name, not the popped one.
				this.xmlcg.close( eName );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * processes xml text
		 */
		public void characters( char buf[], int offset, int len )
		throws SAXException {
			// SAX may split one text node into several calls. Each chunk is buffered and also
			// passed to the output at once.
			String s = new String( buf, offset, len );
			((StringBuffer)this.values.lastElement()).append(s);
			this.xmlcg.put( s );
		}
	}

	/**
	 * log message to stdout
	 */
	public static void log( String s ) {
		System.out.println( "[XMLConverter] "+s );
	}
}
