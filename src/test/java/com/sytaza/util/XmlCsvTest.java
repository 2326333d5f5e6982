/*
 * A data tree goes through RavaDataXMLGenerator to a UTF-8 file, is read back by RRDDXMLParser,
 * and its names, values and types are checked. RavaDataXMLParser must produce the same dump from
 * that file. CSVRavaDataReader's quoting and line parsing are checked on single lines.
 * XMLConverter must throw RFException on truncated input, and RRDDXMLParser also reads an XML
 * string whose root element is object.
 */
package com.sytaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytaza.app.auric.xml.RavaDataXMLGenerator;
import com.sytaza.app.auric.xml.RavaDataXMLParser;
import com.sytaza.util.text.CSVRavaDataReader;
import com.sytaza.util.xml.RRDDXMLParser;
import com.sytaza.util.xml.StyleSheet;
import com.sytaza.util.xml.XMLConverter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The typed data format written by RavaDataXMLGenerator and read back by RRDDXMLParser, and the
 * CSV cell quoting.
 */
public class XmlCsvTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dataTreeRoundTripsThroughXml() throws Exception
	{
		RavaRavaDataData rrdd = new RavaRavaDataData("root");
		// The "<" and "&" must be escaped on write and restored on read.
		rrdd.add(new RavaStringData("title", "a < b & c"));
		rrdd.add(new RavaIntegerData("count", 3));
		RavaRavaDataData child = new RavaRavaDataData("child");
		child.add(new RavaBooleanData("ok", true));
		rrdd.add(child);
		// The cast picks the constructor overload that takes a StyleSheet.
		String xml = new RavaDataXMLGenerator((StyleSheet) null, false, rrdd).getXML().toString();
		File f = tmp.newFile("data.xml");
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		RavaRavaDataData back = RRDDXMLParser.parse(f);
		assertEquals("root", back.getName());
		assertEquals("a < b & c", back.getSearchValue("title"));
		// The integer type must survive the round trip, not only its text.
		assertTrue(back.get("count") instanceof RavaIntegerData);
		assertEquals("3", back.getSearchValue("count"));
		assertEquals("true", back.getRRDD("child").getSearchValue("ok"));
		// Both parsers must build the same tree from one file.
		assertEquals(back.dump(), RavaDataXMLParser.getFromFile(f.getPath(), null).dump());
	}

	@Test
	public void cellStartingWithAQuoteReadsBackAsWritten()
	{
		String cell = "\"quoted\" text";
		// The quoted cell is followed by a second column, so the reader must end the first cell at
		// its closing quote and not at the comma inside.
		Vector<String> cols = CSVRavaDataReader.parseLine(CSVRavaDataReader.filterCell(cell, ',') + ",x", ',');
		assertEquals(cell, cols.get(0));
		assertEquals("x", cols.get(1));
	}

	@Test
	public void cellWithoutClosingQuoteRunsToTheEndOfTheLine()
	{
		// With no closing quote, the rest of the line, commas included, becomes one cell without
		// the opening quote.
		assertEquals(Arrays.asList("Anna", "Helsinki, south,x"), CSVRavaDataReader.parseLine("Anna,\"Helsinki, south,x", ','));
	}

	@Test
	public void truncatedInputFailsTheXmlConversion() throws Exception
	{
		File f = tmp.newFile("in.xml");
		Files.write(f.toPath(), "<root><a>one</a><b>tw".getBytes("UTF-8"));
		try
		{
			new XMLConverter(f.getPath(), new StyleSheet(null, null)).getEncodedXML();
			// This is reached only if the conversion returned without an exception.
			fail("a truncated input converted as if whole");
		}
		catch (RFException e)
		{
			assertTrue(e.hasCode(115000));
		}
	}

	@Test
	public void documentWhoseRootIsAnObjectIsRead() throws Exception
	{
		// The root's name comes from its name child, and the nested integer is found by its own
		// name.
		RavaRavaDataData back = RRDDXMLParser.parse("<object><name>root</name><integer><name>n</name><value>5</value></integer></object>");
		assertEquals("root", back.getName());
		assertEquals("5", back.getSearchValue("n"));
	}
}
