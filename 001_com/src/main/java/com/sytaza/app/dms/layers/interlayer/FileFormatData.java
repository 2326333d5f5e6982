package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

/**
 * A file format: its key, description and the file name filter it matches.
 */
public class FileFormatData implements Serializable
{
	private int key;
	private String description;
	private String filter;

	public FileFormatData(int key)
	{
		this.key = key;
	}

	public int getKey()
	{
		return key;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getFilter()
	{
		return filter;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}
}
