package com.sytaza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.util.algorithms.RavaDataExecutor;
import com.sytaza.util.json.ParseJson;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.text.RavaReader;
import com.sytaza.util.text.StringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import solrivex.CompileConstants;
import solrivex.logic.revision.VersionManager;
import solrivex.util.Timeout;

/**
 * Text and logic tools.
 */
public class TextAndLogicTest
{
	/** what the program's main prints */
	private static String printed(Runnable main)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true));
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(out);
		}
		return bo.toString();
	}

	@Test
	public void formulaWithANumberInSum()
	{
		String s = printed(() -> RavaDataExecutor.main(new String[] {"=SUM(100;MUL(2;4))"}));
		assertTrue(s, s.contains("result: SUM result: 108.0"));
	}

	/** `CompileConstants` prints the client's release constants (SOLRIVEX_Client's main prints the same through the same DMSConstants.CC) */
	@Test
	public void compileConstantsPrintsTheClientRelease()
	{
		String s = printed(() -> CompileConstants.main(new String[0]));
		assertTrue(s, s.contains("Version: 19_2"));
		assertTrue(s, s.contains("State: Release"));
		assertTrue(s, s.contains("Changeset: a63754349cd5"));
	}

	@Test
	public void escapedCharacterIsKeptInAJsonArray()
	{
		assertArrayEquals(new String[] {"a\"b", "c"}, ParseJson.parseArray("[\"a\\\"b\",\"c\"]"));
	}

	/** `echo A | VersionManager` prints nothing (its log is below the shown level); it must end when its input ends, else the timeout fails it */
	@Test(timeout = 10000)
	public void versionManagerEndsAtEndOfInput()
	{
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("A\n".getBytes()));
		try
		{
			VersionManager.main(new String[0]);
		}
		finally
		{
			System.setIn(in);
		}
	}

	/** the client's criteria panels read every listed language's text (getAll); the active language, which the Options menus mark, stays, and a listed language without its file gives no text */
	@Test
	public void readingAllLanguagesKeepsTheActiveOne() throws Exception
	{
		File dir = Files.createTempDirectory("lang").toFile();
		Files.write(new File(dir, "languages.properties").toPath(), "list=en,fi,sv\ndefault=en\n".getBytes());
		Files.write(new File(dir, "language_en.properties").toPath(), "Yes=Yes\n".getBytes());
		Files.write(new File(dir, "language_fi.properties").toPath(), "Yes=Kylla\n".getBytes());
		Messages.initMessages(dir.toURI().toURL());
		assertArrayEquals(new String[] {"Yes", "Kylla", null}, Messages.getAll("Yes"));
		assertEquals("en", Messages.getLanguage());
	}

	/** `StringTools 78` must not print the word of `StringTools 0` */
	@Test
	public void stringToolsGivesTwoNumbersTwoWords()
	{
		String zero = printed(() -> StringTools.main(new String[] {"0"}));
		assertNotEquals(zero, printed(() -> StringTools.main(new String[] {"78"})));
	}

	/** a UTF-8 file holding a symbol such as the trademark sign is read as UTF-8 */
	@Test
	public void utf8FileWithASymbolIsReadAsUtf8() throws Exception
	{
		File f = File.createTempFile("symbol", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "K\u00e4si \u2122\n".getBytes("UTF-8"));
		assertEquals("K\u00e4si \u2122\n", RavaReader.read(f));
	}

	/** `RavaEncodedString ISO-8859-1 files...`: a UTF-8 file read as Latin-1 is fixed, a Latin-1 file is left as it is */
	@Test
	public void encodedStringFixesOnlyMisreadText() throws Exception
	{
		File utf8 = File.createTempFile("utf8", ".txt");
		File latin1 = File.createTempFile("latin1", ".txt");
		utf8.deleteOnExit();
		latin1.deleteOnExit();
		Files.write(utf8.toPath(), "K\u00e4si".getBytes("UTF-8"));
		Files.write(latin1.toPath(), "K\u00e4si".getBytes("ISO-8859-1"));
		String s = printed(() -> RavaEncodedString.main(new String[] {"ISO-8859-1", utf8.getPath(), latin1.getPath()}));
		// the fixed first file and the second file before and after its fix dump as the same UTF-8 hex
		assertEquals(s, 4, s.split("4b c3a4 73 69").length);
	}

	/** a watched object is told once its milliseconds are over (the map's timer looks every 10 s) */
	@Test
	public void timeoutTellsTheWatchedObject() throws Exception
	{
		CountDownLatch told = new CountDownLatch(1);
		new Timeout().add(told::countDown, 100);
		assertTrue(told.await(25, TimeUnit.SECONDS));
	}
}
