package com.sytaza.util.net;

import com.sytaza.util.text.NumberRange;
import com.sytaza.util.text.StringList;

/**
 * Holds one or more addresses separated by ';', each split into four parts at '.'.
 */
public class IPNumber
{

	// Attributes:
	private String ipStr;
	// first index is the list entry, then the 4 parts of the address from first to last
	private String[][] ipArray; 

	// CONSTRUCTORS:
	public IPNumber(String ipStr)
	{
		this.ipStr = ipStr;
		// list divided by ;
		int size = StringList.getSize(ipStr, ';');
		// Every entry gets exactly four parts, whatever the entry itself contains.
		this.ipArray = new String[size][4]; 
		for (int i = 0; i < size; i ++)
			for (int j = 0; j < 4; j ++)
			{
				this.ipArray[i][j] = StringList.getEntry
					(j + 1, StringList.getEntry(i + 1, ipStr, ';'), '.');
			}
	}
	
	public String toString()
	{
		return ipStr;
	}
	
	// TRUE ONLY IF THIS = ipNum
	public boolean equals(IPNumber ipNum)
	{
		
		// Lists with a different number of entries are never equal.
		if (ipNum.ipArray.length != ipArray.length)
			return false;
		for (int i = 0; i < ipArray.length; i ++)
		{
			boolean ret = true;
			for (int j = 0; j < 4; j ++)
				if (!NumberRange.equals(ipArray[i][j], ipNum.ipArray[i][j]))
					ret = false;
			if (!ret)
				return false;
		}
		return true;
	}
	
	// TRUE ONLY IF THIS BELONGS TO ipRANGE
	public boolean belongsTo(IPNumber ipRange)
	{
		// Each entry here must match some entry of ipRange in all four parts; an empty list here
		// gives true.
		for (int i = 0; i < ipArray.length; i ++)
		{
			boolean ret = false;
			for (int k = 0; k < ipRange.ipArray.length; k ++)
			{
				boolean bk = true;
				for (int j = 0; j < 4; j ++)
				{
					if(!NumberRange.isIncluded(ipArray[i][j], ipRange.ipArray[k][j]))
						bk = false;
				}
				if (bk)
					ret = true;
			}
			if (!ret)
				return false;
		}
		return true;
	}
}
