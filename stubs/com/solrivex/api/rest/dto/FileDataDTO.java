/* Stand-in: the maker's outside package com.solrivex.api.rest.dto is not available; this plain data class holds one file entry of a FileTreeDTO. */
package com.solrivex.api.rest.dto;

public class FileDataDTO
{
	private String name;
	private String id;
	private String type;
	private int version;
	private String path;
	private long size;
	private String date;
	private String md5;

	public FileDataDTO(String name, String id, String type, int version, String path, long size, String date, String md5)
	{
		this.name = name;
		this.id = id;
		this.type = type;
		this.version = version;
		this.path = path;
		this.size = size;
		this.date = date;
		this.md5 = md5;
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	public int getVersion()
	{
		return version;
	}

	public String getPath()
	{
		return path;
	}

	public long getSize()
	{
		return size;
	}

	public String getDate()
	{
		return date;
	}

	public String toString()
	{
		return name + " (" + path + ", " + size + " bytes, " + date + ", md5 " + md5 + ")";
	}
}
