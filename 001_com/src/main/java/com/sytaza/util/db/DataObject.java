package com.sytaza.util.db;

/**
 * A row of column values. The header row holds the column names in cols and is its own header. key
 * mirrors the value in keyCol.
 */
public class DataObject
{
	protected DataObject	header		= null;
	protected Object[]		cols		= null;
	protected int			keyCol		= -1;
	protected Object		key			= null;
	// constructor
	public DataObject(final int numberOfCols, final int keyCol)
	{
		this.header = this;
		this.cols = new Object[numberOfCols];
		this.keyCol = keyCol;
	}
	// constructor
	public DataObject(final DataObject header)
	{
		this.header = header;
		// With a null header, cols stays null, size() returns -1 and every column access returns
		// null.
		if(header!=null)
		{
			this.cols = new Object[header.cols.length];
			this.keyCol = header.keyCol;
		}
	}
	// get the index value for a column name
	public int indexOfColumn(final String name)
	{
		if(name==null)
			return -1;
		if(header==null)
			return -1;
		if(header.cols==null)
			return -1;
		// Matched without regard to case against the header's values turned to text, so a null
		// name matches "null".
		for(int i = 0; i<header.cols.length; i++)
			if(name.equalsIgnoreCase("" + header.cols[i]))
				return i;
		return -1;
	}
	// get the value of a column
	public Object getCol(final String name)
	{
		return getCol(indexOfColumn(name));
	}
	// get the value of a column
	public Object getCol(final int col)
	{
		if(col<0)
			return null;
		if(cols==null)
			return null;
		if(col>=cols.length)
			return null;
		return cols[col];
	}
	// set the value of a column
	public void setCol(final int col, final Object obj)
	{
		if(col<0)
			return;
		if(cols==null)
			return;
		if(col>=cols.length)
			return;
		cols[col] = obj;
		// Keeps key in step with the key column.
		if(col==keyCol)
			key = obj;
	}
	// get the number of columns
	public int size()
	{
		if(cols!=null)
			return cols.length;
		return -1;
	}
	// get a string description of the object
	public String toString()
	{
		String ret = "";
		if(cols==null)
			return ret;
		if(header==this)
		{
			for(int i = 0; i<cols.length; i++)
				ret += "[" + cols[i] + "]";
		}
		else
		{
			for(int i = 0; i<cols.length; i++)
				ret += "(" + cols[i] + ")";
		}
		return ret;
	}
}
