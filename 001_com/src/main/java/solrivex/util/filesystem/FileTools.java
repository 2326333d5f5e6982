package solrivex.util.filesystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileTools 
{
	/**
	 * Deletes direct children of folder whose names start with prefix and that were last modified
	 * more than time milliseconds ago. The returned list holds every match, whether or not its
	 * delete succeeded.
	 */
	public static List<File> deleteOld(long time, File folder, String prefix) throws Exception
	{
		List<File> files = getOldFiles(folder, time, prefix);
		for(File f : files)
			f.delete();
		return files;
	}
	public static List<File> getOldFiles(File folder, long time, String prefix) throws Exception
	{
		List<File> files = getFiles(folder);
		List<File> ret = new ArrayList();
		long now = System.currentTimeMillis();
		// A file is old when its modification time is before now minus time; with time =
		// 86,400,000 that means untouched for over a day. Subdirectories are tested too, and
		// File.lastModified gives 0 on error, so such entries count as old.
		for(File f : files)
			if(now - time > f.lastModified())
				if(f.getName().startsWith(prefix))
					ret.add(f);
		return ret;
	}
	private static List<File> getFiles(File folder) throws Exception
	{
		List<File> list = new ArrayList();
		// listFiles is not recursive and gives null when folder is not a listable directory, which
		// makes the loop throw.
		File[] fa = folder.listFiles();
		for(File f : fa)
			list.add(f);
		return list; 
	}
	public static void main(String args[]) 
	{
		try {
			// args[0] is the folder and args[1] the name prefix; 1000 * 60 * 60 * 24 = 86,400,000
			// ms, one day.
			List<File> files = deleteOld(1000L * 60 * 60 * 24, new File(args[0]), args[1]);
			System.out.println("Files: "+files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Change the file's last modified time
	 *
	 * @param file
	 * @param lastModifiedDate
	 * @throws IOException
	 */
	public static void setLastModifiedTime(File file, Date lastModifiedDate) throws IOException {
		// The Date-typed argument picks the Date overload; a call with only null times would be
		// ambiguous between the three.
		setTimes(file, lastModifiedDate, null, null);
	}

	/**
	 * Change the file's last modified time
	 *
	 * @param file
	 * @param lastModifiedTimeMillis
	 * @throws IOException
	 */
	public static void setLastModifiedTime(File file, Long lastModifiedTimeMillis) throws IOException {
		setTimes(file, lastModifiedTimeMillis, null, null);
	}

	/**
	 * Change the file's last access time
	 *
	 * @param file
	 * @param lastAccessDate
	 * @throws IOException
	 */
	public static void setLastAccessTime(File file, Date lastAccessDate) throws IOException {
		setTimes(file, null, lastAccessDate, null);
	}

	/**
	 * Change the file's last access time
	 *
	 * @param file
	 * @param lastAccessTimeMillis
	 * @throws IOException
	 */
	public static void setLastAccessTime(File file, Long lastAccessTimeMillis) throws IOException {
		setTimes(file, null, lastAccessTimeMillis, null);
	}

	/**
	 * Change the file's create time
	 *
	 * @param file
	 * @param creationDate
	 * @throws IOException
	 */
	public static void setCreationTime(File file, Date creationDate) throws IOException {
		setTimes(file, null, null, creationDate);
	}

	/**
	 * Change the file's create time
	 *
	 * @param file
	 * @param creationTimeMillis
	 * @throws IOException
	 */
	public static void setCreationTime(File file, Long creationTimeMillis) throws IOException {
		setTimes(file, null, null, creationTimeMillis);
	}

	/**
	 * Change the file's times
	 *
	 * @param file
	 * @param lastModifiedDate
	 * @throws IOException
	 */
	public static void setTimes(File file, Date lastModifiedDate, Date lastAccessDate, Date creationDate) throws IOException {
		FileTime lastModifiedFileTime = lastModifiedDate == null ? null : getFileTime(lastModifiedDate);
		FileTime lastAccessFileTime = lastAccessDate == null ? null : getFileTime(lastAccessDate);
		FileTime creationFielTime = creationDate == null ? null : getFileTime(creationDate);
		setTimes(file, lastModifiedFileTime, lastAccessFileTime, creationFielTime);
	}

	/**
	 * Change the file's times
	 *
	 * @param file
	 * @param lastModifiedTimeMillis
	 * @throws IOException
	 */
	public static void setTimes(File file, Long lastModifiedTimeMillis, Long lastAccessTimeMillis, Long creationTimeMillis) throws IOException {
		FileTime lastModifiedFileTime = lastModifiedTimeMillis == null ? null : getFileTime(lastModifiedTimeMillis);
		FileTime lastAccessFileTime = lastAccessTimeMillis == null ? null : getFileTime(lastAccessTimeMillis);
		FileTime creationFileTime = creationTimeMillis == null ? null : getFileTime(creationTimeMillis);
		setTimes(file, lastModifiedFileTime, lastAccessFileTime, creationFileTime);
	}

	/**
	 * Change the file's times
	 *
	 * @param file
	 * @param lastModifiedTime null - to NOT change this
	 * @param lastAccessTime null - to NOT change this
	 * @param creationTime null - to NOT change this
	 * @throws IOException
	 */
	public static void setTimes(File file, FileTime lastModifiedTime, FileTime lastAccessTime, FileTime creationTime) throws IOException {
		java.nio.file.Path p = file.toPath();
		BasicFileAttributeView attrView = Files.getFileAttributeView(p, BasicFileAttributeView.class);
		attrView.setTimes(lastModifiedTime, lastAccessTime, creationTime);
	}

	public static FileTime getFileTime(Date date) {
		return getFileTime(date.getTime());
	}

	public static FileTime getFileTime(long dateTimeMillis) {
		return FileTime.fromMillis(dateTimeMillis);
	}	

}
