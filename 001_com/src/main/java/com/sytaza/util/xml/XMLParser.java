package com.sytaza.util.xml;

import com.sytaza.util.RFException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import solrivex.util.Global;

/**
 * abstract parent class for xml streams parsing
 */
public abstract class XMLParser extends DefaultHandler {
	/**
	 * transforms String to string according to given style sheet
	 *
	 * @param	xml				String with XML
	 * @param	styleSheet		style sheet to use for transformation
	 * @param	localVariables	local variables to be used in the style sheet
	 * @returns	transformed String
	 */
	public static String getString( String xml, StyleSheet styleSheet, Hashtable localVariables )
	throws Exception {
		// With no stylesheet, or one whose toString() is null, the XML is returned untouched and
		// is not parsed.
		return ( ( styleSheet == null ) || ( styleSheet.toString() == null ) )
				? xml : transformToString( getInputSource( xml ), styleSheet, localVariables );
	}

	/**
	 * converts string to input source
	 *
	 * @param	s		string with XML
	 * @returns	input source
	 */
	protected static InputSource getInputSource( String s ) {
		// A character stream means the XML declaration's encoding is not used for decoding.
		return new InputSource( new StringReader( s ) );
	}

	/**
	 * error listener class for xslt processor
	 */
	protected static class MyErrorListener implements ErrorListener {
		/**
		 * Holds the last recoverable error reported. Fatal errors and warnings are only printed.
		 */
		public Exception e;

		public void error(TransformerException e) {
    		System.out.println("XSLT:error "+e.getMessage());
			this.e = e;
		}

		public void fatalError(TransformerException e)
			throws TransformerException
		{
    		System.out.println("XSLT:fatal error "+e.getMessage());
		}

		public void warning(TransformerException e)
		{
    		System.out.println("XSLT:warning "+e.getMessage());
		}
	}

	/**
	 * transforms input source according to given style sheet
	 *
	 * @param	is			input source
	 * @param	styleSheet	style sheet to use for transformation
	 * @returns	transformed string
	 */
	private static synchronized String transformToString( InputSource is, StyleSheet styleSheet, Hashtable localVariables )
	throws Exception {
		// Declared outside the try so that finally can close it. If getStreamSource fails, the
		// null is caught by the empty catch.
		StreamSource ss = null;
		MyErrorListener myErr = new MyErrorListener();
		try {
    		TransformerFactory tFactory = TransformerFactory.newInstance();
			// Set on the factory for stylesheet compile errors and on the transformer for run-time
			// errors.
			tFactory.setErrorListener(myErr);
			// get style sheet
			ss = styleSheet.getStreamSource();
			//Create Transformer
			Transformer transformer = tFactory.newTransformer(ss);
			transformer.setErrorListener(myErr);
			// create result stream
			StringWriter writer = new StringWriter();

			// set rava params
			XMLGenerator.setVariables( transformer, Global.globalVariables, localVariables, styleSheet.toString() );

			// read the source without resolving external entities
			SAXParserFactory spf = newSaxParserFactory();
			// XSLT matches on namespace URIs, so the reader must report them.
			spf.setNamespaceAware( true );

			//Transform the Source
			transformer.transform( new SAXSource( spf.newSAXParser().getXMLReader(), is ), new StreamResult( writer ) );
			return writer.toString();
		}
		catch( Exception e ) {
			Exception e1 = e;
			// A recorded listener error takes precedence over the thrown exception as both message
			// and cause.
			if (myErr.e != null) e1 = myErr.e;
			RFException t = new RFException( 115000, new String[] { ""+styleSheet, e1.getMessage() }, ((myErr.e != null) ? myErr.e : e1 ) );
			throw t;
		}
		finally {
			try {
				// Close failures are ignored so they cannot hide the result or the original
				// exception.
				ss.getInputStream().close();
			} catch ( Exception e ) {}
		}
	}

	/**
	 * creates SAX parser factory that does not resolve external entities
	 */
	private static SAXParserFactory newSaxParserFactory() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// If the parser does not support these features, setFeature throws and no parser is
		// created.
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		return factory;
	}

	/**
	 * parses input source
	 *
	 * @param	is		input source
	 * @param	dh		content handler
	 */
	protected static void parse( InputSource is, DefaultHandler dh ) throws Exception {
		// Not namespace-aware, unlike the reader used for transformations.
		SAXParserFactory factory = newSaxParserFactory();
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse( is, dh );
	}
}
