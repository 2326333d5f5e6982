/*
 * Zips a folder tree into a zip file and unpacks a zip stream into a folder, walking subfolders
 * recursively. zipFolderToFile first counts the files to set the maximum of the progress indicator
 * when one is set, then zipFolder writes entries depth-first and advances the indicator once per
 * regular file. The indicator is one static field shared by every caller. unzipFolder writes each
 * file entry in chunks and skips entries that would resolve outside the target folder.
 */
package com.sytaza.util.filesystem;

import com.sytaza.util.ProgressIndicator;
import com.sytaza.util.threads.Sleeper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipTools {

	/* fFolder is the folder that we want to zip to fZip file */
	public static void zipFolderToFile(File fFolder, File fZip, boolean onlyFiles, boolean ignoreHidden) throws Exception {
		if (hasProgressIndicator()) {
			int fileCount = countFiles(fFolder, onlyFiles, ignoreHidden);
			setMaxProgress(fileCount);
		}
		
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fZip)));
		try {
			zos.setComment("Auric zipped folder " + new Date() + " - " + fFolder);
			
			zipFolder(fFolder, "", zos, onlyFiles, ignoreHidden);
		} finally {
			zos.close();
		}
	}

	/* fFolder is the destination folder for the unzipped files */
	public static void unzipFileToFolder(File fZip, File fFolder) throws Exception {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(fZip)));
		try {
			unzipFolder(fFolder, zis);
		} finally {
			zis.close();
		}
	}

	public static void unzipFolder(File fFolder, ZipInputStream zis) throws Exception {
		ZipEntry ze = null;
		while ((ze = zis.getNextEntry()) != null) {
			String filename = ze.getName();
			File f = new File(fFolder, filename);
			// entries must not escape the destination folder
			if (!f.getCanonicalPath().startsWith(fFolder.getCanonicalPath() + File.separator)) {
				log("skip entry outside folder: " + filename);
				continue;
			}
			// A target path that already exists as a directory is treated as a folder entry even
			// if the entry is not marked as one.
			if (ze.isDirectory() || f.isDirectory()) {
				f.mkdirs();
				log("mkdir: " + f);
			} else {
				if (!f.exists()) {
					File parent = f.getParentFile();
					parent.mkdirs();
					log("mkdirs " + parent);
					f.createNewFile();
				}
				log("unzip file: " + f);
				FileOutputStream fos = new FileOutputStream(f);
				try {
					byte[] buffer = new byte[65535];
					int len;
					// Reads until end of entry (-1); a zero-length read waits 101 ms and retries,
					// and existing files are overwritten.
					while ((len = zis.read(buffer, 0, buffer.length)) >= 0) {
						if (len == 0) {
							try {
								Sleeper.sleep(101L);
							} catch (Exception e) {
							}
						} else {
							fos.write(buffer, 0, len);
						}
					}
					zis.closeEntry();
				} finally {
					fos.close();
				}
			}
		}
	}

	public static byte[] getCurrentZipEntryBytes(ZipInputStream zis, ZipEntry ze) throws Exception {
		long size = ze.getSize();
		// A known size reads exactly that many bytes or up to end of entry; an unknown size (-1)
		// reads to end of entry. For 100000 bytes the reads are 65536 and then 34464.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(size > 0 && size < 65536 ? (int) size : 65536);
		byte[] buffer = new byte[65536];
		long counter = 0;
		int len;
		while (size < 0 || counter < size) {
			int toRead = size < 0 ? buffer.length : (int) Math.min(buffer.length, size - counter);
			len = zis.read(buffer, 0, toRead);
			if (len < 0) {
				break;
			}
			if (len == 0) {
				try {
					Sleeper.sleep(101L);
				} catch (Exception e) {
				}
			}  else {
				bos.write(buffer, 0, len);
				counter = counter + len;
			}
		}
		return bos.toByteArray();
	}

	public static void zipFolder(File fFolder, String pathInZip, ZipOutputStream zos, boolean onlyFiles, boolean ignoreHidden) throws Exception {
		zipFolder(fFolder, pathInZip, zos, onlyFiles, ignoreHidden, 0);
	}

	/**
	 * Returns the updated counter because the int is passed by value; each recursive call hands
	 * back its count to its caller.
	 */
	private static int zipFolder(File fFolder, String pathInZip, ZipOutputStream zos, boolean onlyFiles, boolean ignoreHidden, int currentProgress) throws Exception {
		System.out.println("[ZipTools] Current progress " + currentProgress + " on folder " + fFolder); 
		File[] fa = fFolder.listFiles();
		for (int i = 0; fa != null && i < fa.length; i++) {
			File f = fa[i];
			if (!ignoreHidden || !f.isHidden()) {
				if (f.isDirectory()) {
					if (!onlyFiles) {
						log("folder: " + f);
						currentProgress = zipFolder(f, pathInZip + f.getName() + "/", zos, onlyFiles, ignoreHidden, currentProgress);
					}
				} else {
					log("unzip file: " + f);
					ZipEntry ze = new ZipEntry(pathInZip + f.getName());
					ze.setComment("Auric file: " + f.getName());
					zos.putNextEntry(ze);
					RavaFile.dumpToStream(f, zos);
					zos.closeEntry();
				}
				// Only regular files advance the progress counter, matching what countFiles
				// counts.
				if (f.isFile()) {
					currentProgress++;
					if (hasProgressIndicator()) {
						setProgress(currentProgress);
					}
				}
			}
		}
		return currentProgress;
	}

	/**
	 * Applies the same hidden and onlyFiles rules as zipFolder, so the maximum it returns equals
	 * the final progress value.
	 */
	private static int countFiles(File folder, boolean onlyFiles, boolean ignoreHidden) {
		int count = 0;
		File [] files = folder.listFiles();
		for (int x=0; files!=null && x<files.length; x++) {
			if (!(files[x].isHidden() && ignoreHidden)) {
				if (files[x].isDirectory() && !onlyFiles)
					count = count + countFiles(files[x], onlyFiles, ignoreHidden);
				if (files[x].isFile())
					count++;
			}
		}
		return count;
	}

	/**
	 * Static, so setting or removing it affects every zip operation in the process.
	 */
	private static ProgressIndicator progressIndicator;

	private static boolean hasProgressIndicator() {
		return (progressIndicator != null);
	}

	public static void setProgressIndicator(ProgressIndicator pri) {
		progressIndicator = pri;
	}

	public static void removeProgressIndicator() {
		progressIndicator = null;
	}

	private static void setProgress(int value) {
		progressIndicator.setValue(value);
	}

	private static void setMaxProgress(int maxValue) throws Exception {
		progressIndicator.setMaximum(maxValue);
	}

	private static void log(String s) {
		System.out.println("[ZipTools] " + s);
	}

	public static void main(String[] args){
		try{
			System.out.println("Count of files "+countFiles(new File("/home/example/Desktop/images/"), false, true));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
