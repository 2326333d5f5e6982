/*
 * These tests build inputs in a temporary folder and check filesystem, checksum and image tools
 * against them. RRDDFolder reads a folder into a data tree and writes it elsewhere, and RavaMD5 is
 * checked against the JDK's MessageDigest. FileCache looks up a file by name in a given folder,
 * and BuffImage reads and saves images through its rasters. ZipTools zips a folder while a wrapped
 * System.out deletes a subfolder partway through, and System.out is restored in finally.
 */
package com.sytaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.sytaza.util.filesystem.FileCache;
import com.sytaza.util.filesystem.RRDDFolder;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.ZipTools;
import com.sytaza.util.text.RavaMD5;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipFile;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solrivex.util.BuffImage;

/**
 * File tools.
 */
public class FileToolsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rrddFolderCopyKeepsTheFolderLevels() throws Exception
	{
		File docs = tmp.newFolder("docs");
		new File(docs, "a").mkdirs();
		Files.write(new File(docs, "a/x.txt").toPath(), "hello".getBytes());
		// The base is the temporary root and the folder is named relative to it, so the tree
		// should carry the level "docs".
		RavaRavaDataData rrdd = RRDDFolder.read(new RavaFileBase(tmp.getRoot()), "docs");
		File out = tmp.newFolder("out");
		RRDDFolder.write(new RavaFileBase(out), rrdd);
		assertEquals("hello", new String(Files.readAllBytes(new File(out, "docs/a/x.txt").toPath())));
		// The folder name must appear once in the written path, not twice.
		assertFalse(new File(out, "docs/docs").exists());
	}

	@Test
	public void md5OfAFileLongerThanOneBuffer() throws Exception
	{
		byte[] data = new byte[5000];
		// The cast wraps, so the bytes run 0 to 255 and then repeat.
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		File f = tmp.newFile("data.bin");
		Files.write(f.toPath(), data);
		// BigInteger(1, digest) reads the digest as positive, and %032x pads to 32 digits, so a
		// digest starting with byte 0x0f keeps its leading zero.
		String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		assertEquals(expected, RavaMD5.getMD5File(f).toLowerCase());
	}

	@Test
	public void fileCacheFindsAFileInAFolderGivenByName() throws Exception
	{
		File styles = tmp.newFolder("styles");
		Files.write(new File(styles, "a.xsl").toPath(), "x".getBytes());
		FileCache cache = new FileCache("names", null, Arrays.asList(styles.getPath()));
		// Canonical paths let a relative or symlinked temporary path match the absolute one.
		assertEquals(new File(styles, "a.xsl").getCanonicalPath(), cache.getFile("a.xsl").getCanonicalPath());
	}

	/** A four-channel JPEG (a custom image type) and a BMP with a palette of its own convert through their rasters. */
	@Test
	public void buffImageConvertsRasters() throws Exception
	{
		File jpg = tmp.newFile("cmyk.jpg");
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpg").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(jpg))
		{
			w.setOutput(out);
			// The raster is 8 wide, 4 high with 4 bands and has no colour model, so the writer
			// gets a four-channel image.
			w.write(new IIOImage(Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 8, 4, 4, null), null, null));
		}
		BuffImage image = new BuffImage(1, 1);
		image.convertRaster(jpg);
		// The size 8x4 comes from the JPEG and replaces the 1x1 the image was made with.
		assertEquals("BuffImage x:8y:4", image.toString());

		File bmp = tmp.newFile("red.bmp");
		byte[] red = { (byte) 255, 0 }, none = { 0, 0 };
		// The 1-bit palette maps index 0 to red and index 1 to black. The new image is all zeros,
		// so every pixel is red.
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, red, none, none)), "bmp", bmp);
		image.convertRaster(bmp);
		File png = new File(tmp.getRoot(), "red.png");
		image.save(png);
		// The mask drops alpha, leaving the RGB of the top-left pixel.
		assertEquals(0xff0000, ImageIO.read(png).getRGB(0, 0) & 0xffffff);
	}

	/** a subfolder removed while its folder is zipped adds no files, as the file count has it, and the zip ends */
	@Test
	public void zipGoesOnWhenASubfolderIsRemoved() throws Exception
	{
		File docs = tmp.newFolder("docs");
		File sub = new File(docs, "sub");
		sub.mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "hello".getBytes());
		File zip = new File(tmp.getRoot(), "docs.azip");
		PrintStream out = System.out;
		// the subfolder goes once the zip has found it, before it is listed
		System.setOut(new PrintStream(out)
		{
			@Override
			public void println(String s)
			{
				// The subfolder is deleted only when the tool prints its "folder:" line for it, so
				// this depends on that exact output.
				if (s.endsWith("folder: " + sub)) sub.delete();
				super.println(s);
			}
		});
		try
		{
			ZipTools.zipFolderToFile(docs, zip, false, true);
		}
		finally
		{
			System.setOut(out);
		}
		try (ZipFile z = new ZipFile(zip))
		{
			// The file beside the deleted subfolder must still be in the zip.
			assertNotNull(z.getEntry("a.txt"));
		}
	}
}
