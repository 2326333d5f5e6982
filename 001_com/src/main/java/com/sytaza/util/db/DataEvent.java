/*
 * Holds a result table column by column: each column has a name, a size and a Vector of values,
 * and the row count is read from the first column. Rows are built by calling setItem once per
 * column, and lineCompleted and allCompleted pass progress on to the DataListener when one is set.
 * Readers look up columns by index or by name, ignoring case, and several getters return a default
 * instead of failing on a wrong or missing entry.
 */
package com.sytaza.util.db;

import java.sql.Date;
import java.util.Vector;

public class DataEvent
{
	private String[]			colNames	= null;
	private int[]				colSizes	= null;
	private Vector[]			data		= null;
	private int					x			= 0;
	private DataListener		listener	= null;
	public DataEvent()
	{
		this(0);
	}
	public DataEvent(int x)
	{
		colNames = new String[x];
		colSizes = new int[x];
		data = new Vector[x];
		this.x = x;
	}
	/**
	 * Replaces all three arrays, dropping any names, sizes and data stored before.
	 */
	public void setCols(int x)
	{
		colNames = new String[x];
		colSizes = new int[x];
		data = new Vector[x];
		this.x = x;
	}
	public String toString()
	{
		return "Columns:" + x + " Rows:" + size();
	}
	public String toString(int line)
	{
		String ret = "";
		for(int i = 0; i<x; i++)
		{
			if(i!=0)
				ret += ";";
			ret += colNames[i] + "=" + data[i].elementAt(line);
		}
		return ret;
	}
	/**
	 * Counts only column 0, so the columns are expected to be filled to equal lengths.
	 */
	public int size()
	{
		if(data==null)
			return 0;
		if(data.length==0)
			return 0;
		if(data[0]==null)
			return 0;
		return data[0].size();    // Autosense rows
	}
	public void setListener(final DataListener listener)
	{
		this.listener = listener;
	}
	public void lineCompleted()
	{
		if(listener!=null)
			listener.lineCompleted();
	}
	public void allCompleted()
	{
		if(listener!=null)
			listener.allCompleted();
	}
	public void setColumnName(int x, String s)
	{
		colNames[x] = s;
	}
	public void setColumnSize(int x, int i)
	{
		colSizes[x] = i;
	}
	/**
	 * Appends rather than sets: a value's row index is how many values that column already held.
	 */
	public void setItem(int x, Object o)
	{
		if(data[x]==null)
		{
			data[x] = new Vector();
		}
		data[x].addElement(o);
	}
	private String getColumnName(int x)
	{
		return colNames[x];
	}
	public int getColumnSize(int x)
	{
		if(x<0)
			return 0;
		if(x>=colNames.length)
			return 0;
		return colSizes[x];
	}
	public int getColumnSize(String s)
	{
		for(int i = 0; i<colNames.length; i++)
			if(colNames[i].equalsIgnoreCase(s))
				return getColumnSize(i);
		return 0;
	}
	public int getNumberOfColumns()
	{
		return colNames.length;
	}
	private int getColumn(String s)
	{
		for(int i = 0; i<x; i++)
			if(colNames[i].equalsIgnoreCase(s))
				return i;
		return -1;
	}
	public String[] getColumnNames()
	{
		return colNames;
	}
	private int[] getColumnSizes()
	{
		return colSizes;
	}
	/**
	 * Each column's width is the longest string among its values and its name, e.g. the name id
	 * with values 7 and 123 gives 3.
	 */
	public int[] getColumnPrefSizes()
	{
		int[] ip = new int[x];
		for(int i = 0; i<x; i++)
		{
			for(int j = 0; j<size(); j++)
			{
				ip[i] = Math.max(ip[i], getItem(i, j).toString().length());
			}
			ip[i] = Math.max(ip[i], getColumnName(i).length());
		}
		return ip;
	}
	public Object getObject(String s, int y)
	{
		int x = getColumn(s);
		if(x<0)
			return null;
		if(y>=size())
			return null;
		if(data[x]==null)
			return null;
		try
		{
			return data[x].elementAt(y);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}
	/**
	 * A negative index, which getColumn returns for an unknown name, yields the text (null); a row
	 * past the end falls back to the column's last value, or to (NULL) when the column is empty.
	 */
	public Object getItem(int x, int y)
	{
		if(x<0)
			return "(null)";
		if(y>=size())
		{
			System.out.println("y=" + y + " when size=" + size());
		}
		if(data[x]==null)
		{
			System.out.println("x=" + x + " and data[" + x + "] is null");
		}
		try
		{
			return data[x].elementAt(y);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			if(data[x].size()>0)
				return data[x].elementAt(data[x].size()-1);
			else
				return "(NULL)";
		}
	}
	public Object getItem(String s, int y)
	{
		return getItem(getColumn(s), y);
	}
	public String getString(String s, int y)
	{
		return getItem(s, y).toString();
	}
	public boolean getBoolean(String s, int y)
	{
		try
		{
			return ((Boolean) getItem(s, y)).booleanValue();
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * A value that is not an Integer gives -1, just as getBoolean gives false and getDate gives
	 * null.
	 */
	public int getInt(String s, int y)
	{
		try
		{
			return ((Integer) getItem(s, y)).intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	public Date getDate(String s, int y)
	{
		try
		{
			return (Date) getItem(s, y);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	/**
	 * Copies the data into [row][column] order, the transpose of the internal storage.
	 */
	public Object[][] getItems()
	{
		Object[][] ret = new Object[size()][x];
		for(int i = 0; i<x; i++)
			for(int j = 0; j<size(); j++)
			{
				ret[j][i] = data[i].elementAt(j);
			}
		return ret;
	}
}
