package com.sytaza.util.filesystem;

import com.sytaza.util.RFException;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.simple.RavaDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import solrivex.util.Log;

public class FileTools {
	private static String separator=System.getProperties().getProperty("file.separator");
	
	/**
	 * Deletes the files in a folder, optionally recursing into subfolders,
	 * and then the folder itself
	 * @param f
	 * @return TRUE if everything was deleted
	 */
	public static boolean rmdir(File f,boolean recurse) {
		File[] files=f.listFiles();
		boolean ret=true;
		// f must be a readable directory, because listFiles returns null otherwise.
		for (int i=0;i<files.length;i++) {
			if (files[i].isDirectory()) { 
				if (recurse) {
					// The && short-circuits, so after the first failure no further entries or the
					// folder itself are deleted. Without recurse, any subfolder remains, the final
					// delete fails, and false is returned.
					ret=ret && FileTools.rmdir(files[i],recurse);
				}
			}
			else {
				ret=ret && files[i].delete();
			}
		}
		return ret && f.delete();
	}


	/**
	 * This function tests if a file is directly underneath a give path. 
	 * It also returns true if the file is in a subdirectory. This does not
	 * make any assumptions about all files being files. It can be links,
	 * relative path etc.
	 * 
	 * @param file A String with the filename
	 * @param folder A String with the name of the folder where we are looking 
	 * for the file
	 * @return TRUE if it is a subfile/folder of this folder.
	 */
	public static boolean isInFolderOrSubfolder(String file, String folder) throws Exception {
		return getPossibleSubPath(file,folder)!=null;
	}


	/**
	 * Returns the part of the file's canonical path below the folder, or null
	 * if the file is not in the folder or one of its subfolders. It can be links,
	 * relative path etc.
	 * @param file A String with the filename
	 * @param folder A String with the name of the folder where we are looking
	 * for the file
	 */
	public static String getPossibleSubPath(String file,String folder) throws Exception {
		return getPossibleSubPath(new File(file),new File(folder));
	}


	/**
	 * Returns the part of the file's canonical path below the folder, or null
	 * if the file is not in the folder or one of its subfolders. It can be links,
	 * relative path etc.
	 * @param file A File with the filename
	 * @param folder a File with the name of the folder where we are looking
	 * for the file
	 */
	public static String getPossibleSubPath(File file,File folder) throws Exception {
		// Canonical paths resolve "..", relative parts and symlinks before comparing. A link
		// pointing outside the folder therefore counts as outside.
		String cFile=file.getCanonicalPath();
		String cFolder=folder.getCanonicalPath();

		// The folder itself gives "" rather than null, so isInFolderOrSubfolder is true for it.
		if (cFile.equals(cFolder)) {
			return "";
		}
		// Match whole path components only
		String folderPrefix=cFolder.endsWith(File.separator) ? cFolder : cFolder+File.separator;
		if (cFile.startsWith(folderPrefix)) {
			// The result keeps the leading separator: folder /a/b and file /a/b/c/d.txt give
			// "/c/d.txt", while /a/bc/d.txt gives null. For the root folder "/", the file /x gives
			// "x".
			return cFile.substring(cFolder.length());
		}
		return null;
	}


	/**
	 * Tests whether the folder or file exists.
	 * 
	 * @param filename The name of the file
	 * @return TRUE if it exists
	 */
	public static boolean exists(String filename) throws Exception {
		File f=new File(filename);
		return f.exists();
	}


	/**
	 * Returns a list of all files in a specified folder
	 * @param folder The name of the folder
	 * @return An array of files
	 */
	public static File[] readFilesInFolder(String folder) throws RFException {
		File f=new File(folder);
		// A missing, non-directory or unreadable folder raises RFException 9016 with the folder
		// name, rather than returning null.
		if (f.exists() && f.isDirectory() && f.canRead()) {
			return f.listFiles();
		}
		throw new RFException(9016,new String[]{folder});
	}


	public static void main(String[] args) {
		try {
			System.out.println("subfolder part of file '"+args[0]+"' in folder '"+args[1]+"' is '"+getPossibleSubPath(args[0],args[1])+"'");
		}
		catch(Exception e) {
			System.out.println("Usage: arg0=file args1=folder");
			e.printStackTrace();
		}
	}


	private static boolean move(File src,File dst)
	throws Exception
	{
		try {
			// mkdirs creates dst itself as an empty directory, and the next step deletes that leaf
			// again. This leaves only the parent folders as a target for renameTo.
			dst.mkdirs();
			if (dst.exists()) {
				dst.delete();
			}
			return src.renameTo(dst);
		}
		catch(Exception e) {
			throw new Exception("Can't move file '"+src+"' to '"+dst+"'");
		}
	}


	/**
	 * Moves a file, copying it if renaming fails
	 * @param src
	 * @param dst
	 * @throws Exception
	 */
	public static void moveFile(File src,File dst)
	throws Exception
	{
		boolean isExist = dst.exists();
		// An existing dst is deleted first. If that fails, a user-facing RFException 23021 is
		// thrown and src is left untouched.
		boolean isDeletable = (isExist) ? dst.delete() : false;
		if (isExist && !isDeletable) {
			RFException rfException = new RFException(23021, new String[] {dst.toString()});
			rfException.setForUser();
			throw rfException;
		}
		try {
			if (move(src,dst)) {
				return;
			}
		} catch(Exception e) {}

		// The copy path is reached when renaming returns false or throws.
		dst.mkdirs();
		if (dst.exists()) { dst.delete(); }
		// Used to copy any file
		if (src.isFile() && src.canRead()==true) {
			FileInputStream fis=null;
			FileOutputStream fos=null;
			if (dst.createNewFile() && dst.canWrite()==true) {
				try {
					fis=new FileInputStream(src);
					fos=new FileOutputStream(dst);
					int bytes;
					byte[] buffer=new byte[4096];
					while((bytes=fis.read(buffer))!=-1) {
						fos.write(buffer,0,bytes);
					}
				}
				catch(Exception ex) {
					System.out.println("Unable to create/write to file "+dst);
					System.err.println("Unable to create/write to file "+dst);
					ex.printStackTrace();
					throw ex;
				}
				finally {
					try {
						if (fis!=null) fis.close();
					}
					finally {
						if (fos!=null) fos.close();
					}
				}
				src.delete();
			}
			else {
				throw new Exception("Unable to create/write to file "+dst);
			}
		}
		else {
			throw new Exception("Unable to read source file "+src);
		}
	}

	public static String toStringTree(File f) {
		StringBuilder sb=new StringBuilder();
		buildStringTree(f,"",sb);
		return sb.toString();
	}


	private static void buildStringTree(File f,String prefix,StringBuilder sb) {
		sb.append(prefix);
		if (!f.canRead()) {
			sb.append("Unreadable");
			sb.append("\n");
		}
		else if (f.isDirectory() && f.canRead()) {
			sb.append("- ");
			sb.append(f);
			sb.append("\n");
			File[] fa=f.listFiles();
			// Each level indents its children by four more spaces. Directories show the full path
			// after "- ", and files show only their name.
			String subPrefix=prefix+"    ";
			for (int i=0;i<fa.length;i++) {
				buildStringTree(fa[i],subPrefix,sb);
			}
		}
		else {
			sb.append("  ");
			sb.append(f.getName());
			sb.append("\n");
		}
	}

	public static com.solrivex.api.rest.dto.FileTreeDTO getFileTree(RavaFile file) throws RFException {
		com.solrivex.api.rest.dto.FileTreeDTO container = new com.solrivex.api.rest.dto.FileTreeDTO();
		buildFileTree(file, container, null, true, separator);
		return container;
	}

	private static void buildFileTree(RavaFile file, com.solrivex.api.rest.dto.FileTreeDTO container, com.solrivex.api.rest.dto.FileTreeDTO.Folder folder, boolean root, String currentPath) throws RFException {
		// A missing root still yields a root folder with the separator as its path and no
		// children.
		if (!file.exists() && root) {
			com.solrivex.api.rest.dto.FileTreeDTO.Folder subfolder =
				new com.solrivex.api.rest.dto.FileTreeDTO.Folder(file.getName(), currentPath);
			container.setRoot(subfolder);
		} else if (file.canRead()) {
			if (file.isDirectory() && file.canRead()) {
				// If the root FileTree Folder is being built any appended path should be removed
				com.solrivex.api.rest.dto.FileTreeDTO.Folder subfolder =
					new com.solrivex.api.rest.dto.FileTreeDTO.Folder(file.getName(), 
							(root ? currentPath : currentPath + separator + file.getName()));
				if (root) {
					container.setRoot(subfolder);
				} else {
					folder.addDir(subfolder);
				}
				RavaFile[] fa = file.listFiles();
				for (int i = 0; i < fa.length; i++) {
					buildFileTree(fa[i], null, subfolder, false, (root ? "" : subfolder.getPath()));
				}
			} else {
				Log.log("FileTools", 10, "last Modified date: " + new Date(file.lastModified()).toString());
				try {
					folder.addFile(new com.solrivex.api.rest.dto.FileDataDTO(file.getName(),
							null, null, -1, folder.getPath(), file.size(), 
							(new RavaDate(file.lastModified(),true)).toString(),
							file.getMD5()));
				} catch (Exception e) {
					// Any exception while building the file entry becomes RFException 123000.
					throw new RFException(123000);
				}
			}
		}
	}

	public static RavaRavaDataData toRRDDTree(File f) {
		RavaRavaDataData ret=new RavaRavaDataData(""+f.getPath());
		buildRRDDTree(f,"",ret);
		return ret;
	}


	private static void buildRRDDTree(File f,String prefix,RavaRavaDataData rrdd) {
		if (!f.canRead()) {
			rrdd.add(new RavaStringData("Unreadable"));
		}
		else if (f.isDirectory() && f.canRead()) {
			RavaRavaDataData subrrdd=new RavaRavaDataData("DIR: "+f);
			subrrdd.setAttribute("path", prefix);
			rrdd.add(subrrdd);

			File[] fa=f.listFiles();
			// The path attribute always uses "/". The root gets "", and its children get
			// "/rootname".
			String subPrefix=prefix+"/"+f.getName();
			for (int i=0;i<fa.length;i++) {
				buildRRDDTree(fa[i],subPrefix,subrrdd);
			}
		}
		else {
			rrdd.add(new RavaStringData(""+f.getName()));
		}
	}


}
