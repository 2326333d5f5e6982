/*
 * Tests that DatalistFile.readFile turns a datalist text file into DocumentData records, and that
 * FileHandle.getFile loads a file's bytes. Each test writes its input into a fresh temporary
 * folder and then checks the fields the code under test fills.
 */
package com.sytaza.app.dms.layers.interlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/** The datalist file reader behind DatalistFile's main, and FileHandle's file read. */
public class DatalistFileTest
{
	@Test
	public void readsOneRecordWithItsFileAndCustomValue() throws Exception
	{
		File dir = Files.createTempDirectory("datalist").toFile();
		File f = new File(dir, "list.dat");
		FileWriter w = new FileWriter(f);
		// The asserts expect the revision and path from the KEY line (B, dir/pump.txt), not the
		// revision A from STARTDRW.
		w.write("STARTDRW 0,1,DOC-001,A,1,\nDESC Main pump\nAUTHOR alice\nKEY 0,1,DOC-001,B,1," + dir + "/pump.txt\nMATERIAL steel\nEND_DRW\n");
		w.close();

		DocumentData[] dd = new DatalistFile().readFile(f);

		// One STARTDRW to END_DRW block gives one record.
		assertEquals(1, dd.length);
		assertEquals("DOC-001", dd[0].docID);
		assertEquals("B", dd[0].docRev);
		assertEquals("Main pump", dd[0].description);
		// The AUTHOR line's text lands in author.userCriteria.
		assertEquals("alice", dd[0].author.userCriteria);
		assertEquals(dir + "/pump.txt", dd[0].files.getPrimaryFilename());
	}

	@Test
	public void readsLastRecordNotClosedByEndDrw() throws Exception
	{
		File dir = Files.createTempDirectory("datalist").toFile();
		File f = new File(dir, "list.dat");
		FileWriter w = new FileWriter(f);
		// The second record has no END_DRW line, so the file ends right after its DESC line.
		w.write("STARTDRW 0,1,DOC-001,A,1,\nDESC Main pump\nEND_DRW\nSTARTDRW 0,1,DOC-002,A,1,\nDESC Spare pump\n");
		w.close();

		DocumentData[] dd = new DatalistFile().readFile(f);

		// Two records are expected, so reaching the end of the file must close the open record,
		// just as END_DRW would.
		assertEquals(2, dd.length);
		assertEquals("DOC-002", dd[1].docID);
		assertEquals("Spare pump", dd[1].description);
	}

	/** FileHandle.getFile reads its file into filedata; a file that can't be read leaves none, not an empty one. */
	@Test
	public void fileHandleReadsItsFileOrHoldsNoData() throws Exception
	{
		File dir = Files.createTempDirectory("filehandle").toFile();
		File f = new File(dir, "pump.txt");
		Files.write(f.toPath(), "pump".getBytes());
		FileHandle fh = new FileHandle(f.getPath(), 0);
		fh.getFile();
		assertArrayEquals("pump".getBytes(), fh.filedata);

		// missing.txt is never written, so this read has to fail.
		fh = new FileHandle(new File(dir, "missing.txt").getPath(), 0);
		fh.getFile();
		assertNull(fh.filedata);
	}
}
