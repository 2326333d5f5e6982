/* Stand-in: the maker's outside package com.solrivex.api.rest.dto is not available; this plain data class holds what FileTools and FileVolume put into it. */
package com.solrivex.api.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class FileTreeDTO
{
	private Folder root;

	public FileTreeDTO()
	{
	}

	public Folder getRoot()
	{
		return root;
	}

	public void setRoot(Folder root)
	{
		this.root = root;
	}

	public String toString()
	{
		return "FileTreeDTO[" + root + "]";
	}

	public static class Folder
	{
		private String name;
		private String path;
		private List<Folder> dirs = new ArrayList<Folder>();
		private List<FileDataDTO> files = new ArrayList<FileDataDTO>();

		public Folder(String name, String path)
		{
			this.name = name;
			this.path = path;
		}

		public String getName()
		{
			return name;
		}

		public String getPath()
		{
			return path;
		}

		public List<FileDataDTO> getFiles()
		{
			return files;
		}

		public void addDir(Folder f)
		{
			dirs.add(f);
		}

		public void addFile(FileDataDTO f)
		{
			files.add(f);
		}

		public String toString()
		{
			return "Folder[" + name + " " + path + " dirs=" + dirs + " files=" + files + "]";
		}
	}
}
