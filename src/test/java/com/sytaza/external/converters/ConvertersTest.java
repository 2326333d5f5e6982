/*
 * Runs the FOP PDF converter and the XLS and XLSX template converters on data parsed from XML
 * resources. Output goes into a temporary folder per test and is read back. The PDF is checked by
 * its size and header, and the workbooks by opening them with POI and comparing cells. Some tests
 * build their template on the fly, with placeholders such as ${data.DocID} in the first row.
 * Around each test the StyleSheet's static file cache is cleared and then restored.
 */
package com.sytaza.external.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.auric.xml.RavaDataXMLParser;
import com.sytaza.app.converters.ExternalConverter;
import com.sytaza.external.converters.fop2pdf.FopDriver;
import com.sytaza.external.converters.xml2xls.Xml2xls;
import com.sytaza.external.converters.xml2xls.Xml2xlsx;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.FileCache;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.xml.StyleSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The converters turn data into a PDF and into XLS/XLSX workbooks from a template. */
public class ConvertersTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The cache found before the test, kept so that restoreStylePath can put it back.
	 */
	private FileCache serverStyles;

	/** Run as the converters' mains do: a server started earlier in this JVM leaves its XSL path behind. */
	@Before
	public void noServerStylePath()
	{
		serverStyles = StyleSheet.getStaticFileCache();
		StyleSheet.setStaticFileCache(null);
	}

	@After
	public void restoreStylePath()
	{
		StyleSheet.setStaticFileCache(serverStyles);
	}

	private static String res(String name)
	{
		// Resolved against the working directory, so these tests expect to run from the project
		// root.
		return new File("src/test/resources/converters", name).getAbsolutePath();
	}

	private static RavaRavaDataData data() throws Exception
	{
		// Reads data.xml whole into a string and parses it into nested data, which each test may
		// change before converting.
		return (RavaRavaDataData)RavaDataXMLParser.getRavaData(RavaFile.dumpToString(new File(res("data.xml"))), null);
	}

	@Test
	public void fopDriverWritesPdfToNewFile() throws Exception
	{
		File out = new File(tmp.getRoot(), "out.pdf");
		ExternalConverter c = new FopDriver();
		c.setDebug(false);
		c.setOutputFilePath(out.getPath());
		c.setStylesheet("", res("fo.xsl"));
		c.setTempDir(tmp.getRoot().getPath());
		c.convert(data());
		byte[] b = Files.readAllBytes(out.toPath());
		// A real PDF is larger than 500 bytes and starts with "%PDF"; ISO-8859-1 maps each byte to
		// exactly one character.
		assertTrue(b.length > 500);
		assertEquals("%PDF", new String(b, 0, 4, "ISO-8859-1"));
	}

	@Test
	public void xml2xlsAndXlsxFillTemplate() throws Exception
	{
		// Each pair gives the output extension and the template resource to fill.
		String[][] kinds = {{"xls", "template.xls"}, {"xlsx", "template.xlsx"}};
		for (String[] k : kinds)
		{
			File out = new File(tmp.getRoot(), "out." + k[0]);
			ExternalConverter c = k[0].equals("xls") ? new Xml2xls() : new Xml2xlsx();
			c.setOutputFilePath(out.getPath());
			c.setStylesheet("", res(k[1]));
			c.convert(data());
			try (Workbook wb = WorkbookFactory.create(new FileInputStream(out)))
			{
				Sheet s = wb.getSheetAt(0);
				// POI indexes are zero-based: this checks B1 for the title, A3 for DOC-100 and B4
				// for "Nut M8".
				assertEquals("Parts list", s.getRow(0).getCell(1).getStringCellValue());
				assertEquals("DOC-100", s.getRow(2).getCell(0).getStringCellValue());
				assertEquals("Nut M8", s.getRow(3).getCell(1).getStringCellValue());
			}
		}
	}

	/** a template workbook of the file's name (.xls or .xlsx) whose first row holds the cells' texts */
	private File template(String name, String... cells) throws Exception
	{
		File tpl = new File(tmp.getRoot(), name);
		// HSSF writes .xls and XSSF writes any other name; both the workbook and the stream are
		// closed once it is written.
		try (Workbook wb = name.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook(); FileOutputStream o = new FileOutputStream(tpl))
		{
			Row r = wb.createSheet("Sheet1").createRow(0);
			for (int i = 0; i < cells.length; i++)
				r.createCell(i).setCellValue(cells[i]);
			wb.write(o);
		}
		return tpl;
	}

	/** The mains write text, number, date and formula values; the formula cell keeps its formula. */
	@Test
	public void xml2xlsAndXlsxMainsWriteFormulaCell() throws Exception
	{
		for (String ext : new String[] {"xls", "xlsx"})
		{
			// Placeholders in A1 to E1, filled from types.xml.
			File tpl = template("tpl." + ext, "${data.DocID}", "${data.Qty}", "${data.Price}", "${data.Due}", "${data.Total}");
			File out = new File(tmp.getRoot(), "out." + ext);
			// The mains take the data XML, the output path and the template, in that order.
			String[] args = {res("types.xml"), out.getPath(), tpl.getPath()};
			if (ext.equals("xls"))
				Xml2xls.main(args);
			else
				Xml2xlsx.main(args);
			try (Workbook wb = WorkbookFactory.create(new FileInputStream(out)))
			{
				Row r = wb.getSheetAt(0).getRow(0);
				assertEquals("DOC-200", r.getCell(0).getStringCellValue());
				// A delta of 0 demands the exact values, here 3 and 2.5.
				assertEquals(3.0, r.getCell(1).getNumericCellValue(), 0);
				assertEquals(2.5, r.getCell(2).getNumericCellValue(), 0);
				// The expected date is midnight of that day in the JVM's default time zone.
				assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01"), r.getCell(3).getDateCellValue());
				assertEquals(CellType.FORMULA, r.getCell(4).getCellTypeEnum());
				// POI returns the formula without "=": B1*C1 is Qty × Price, here 3 × 2.5.
				assertEquals("B1*C1", r.getCell(4).getCellFormula());
			}
		}
	}

	/** A template column before the data columns keeps its place; a font_size that is no number keeps the template's font size. */
	@Test
	public void xml2xlsAndXlsxWriteEachValueUnderItsTemplateColumn() throws Exception
	{
		for (String ext : new String[] {"xls", "xlsx"})
		{
			// The literal "#" in A1 is a template column, so DocID must land in B1 and Title in
			// C1.
			File tpl = template("cols." + ext, "#", "${data.DocID}", "${data.Title}");
			RavaRavaDataData d = data();
			// A font_size that is not a number, set on row1's Title.
			d.getRRDD("row1").get("Title").setAttribute("font_size", "large");
			File out = new File(tmp.getRoot(), "cols-out." + ext);
			ExternalConverter c = ext.equals("xls") ? new Xml2xls() : new Xml2xlsx();
			c.setOutputFilePath(out.getPath());
			c.setStylesheet("", tpl.getPath());
			c.convert(d);
			try (Workbook wb = WorkbookFactory.create(new FileInputStream(out)))
			{
				Row r = wb.getSheetAt(0).getRow(0);
				assertEquals("DOC-100", r.getCell(1).getStringCellValue());
				assertEquals("Bolt M8", r.getCell(2).getStringCellValue());
				// The font still has a positive height, so the value "large" did not zero the
				// template's size.
				assertTrue(wb.getFontAt(r.getCell(2).getCellStyle().getFontIndex()).getFontHeightInPoints() > 0);
			}
		}
	}
}
