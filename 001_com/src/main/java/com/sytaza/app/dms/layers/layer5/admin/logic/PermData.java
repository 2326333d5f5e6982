/*
 * Holds one key/value pair of a permission rule; instances sort by ascending dataKey, and any
 * instance compares greater than null.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

public class PermData implements Comparable {
	public int dataKey = -1;
	public String dataValue = null;
	
	public PermData(int forDataKey,String forDataValue) {
		dataKey = forDataKey;
		dataValue = forDataValue;
	}
	
	public int compareTo(Object other) {
		if (other == null) return 1;
		PermData pd = (PermData)other;
		
		return dataKey-pd.dataKey;
	}

}
