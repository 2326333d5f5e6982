package com.sytaza.app.auric.xml;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.text.RavaReader;
import com.sytaza.util.xml.RRDDXMLParser;
import com.sytaza.util.xml.StyleSheet;
import com.sytaza.util.xml.XMLGenerator;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Reads the typed data format (see RavaDataXMLGenerator) into a data tree. With a style sheet the
 * input is first transformed by it, so any XML the sheet turns into the typed format can be read.
 */
public class RavaDataXMLParser {

	public static RavaData getRavaData(String xml, StyleSheet styleSheet) throws Exception {
		return getRavaData(xml, styleSheet, null);
	}

	public static RavaData getRavaData(String xml, StyleSheet styleSheet, Hashtable xslVariables) throws Exception {
		if (styleSheet != null) {
			xml = transform(xml, styleSheet, xslVariables);
		}
		return RRDDXMLParser.parse(xml);
	}

	public static RavaRavaDataData getFromFile(String path, StyleSheet styleSheet) throws Exception {
		return (RavaRavaDataData) getRavaData(RavaReader.read(new File(path)), styleSheet);
	}

	/**
	 * Applies the style sheet to the text, with the variables as its parameters.
	 */
	static String transform(String xml, StyleSheet styleSheet, Hashtable xslVariables) throws Exception {
		StreamSource stylesource = styleSheet.getStreamSource();
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = stylesource != null ? tFactory.newTransformer(stylesource) : tFactory.newTransformer();
		XMLGenerator.setVariables(transformer, null, xslVariables, styleSheet.toString());
		StringWriter sw = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(sw));
		return sw.toString();
	}
}
