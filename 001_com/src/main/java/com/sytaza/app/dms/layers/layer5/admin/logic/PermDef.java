/*
 * Holds the criteria of one permission rule: fixed keys, where -1 or null means unset, plus a list
 * of PermData key/value pairs. equals compares the criteria but not autoPermKey. getUniqueId turns
 * the values into an identifying string. getPermissionMask records which criteria are set, with
 * one extra slot for each key in PermissionAdmin.permDataKeys.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.util.algorithms.DotList;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class PermDef {
	public int autoPermKey			= -1;
	public int typeKey 					= -1;
	public String statusName 		= null;
	public Boolean latestReleased 	= null;
	public int eventKey				= -1;
	public int formatKey			= -1;
	public int groupKey				= -1;
	public int userKey				= -1;
	public Date expDate = null;
	
	public Vector permDatas = new Vector();

	public PermDef() {/* Nothing to do */}
	
	/**
	 * autoPermKey is not compared. A null or non-PermDef argument makes the cast or field access
	 * throw, which is caught, so the result is false. permDatas is compared entry by entry on
	 * dataKey and dataValue, which depends on order.
	 */
	public boolean equals(Object other) {
		try {
			PermDef pd = (PermDef)other;
			
			return (
				equals(typeKey,pd.typeKey) 
				&& equals(eventKey,pd.eventKey)
				&& equals(formatKey,pd.formatKey)
				&& equals(groupKey,pd.groupKey)
				&& equals(userKey,pd.userKey)
				&& equals(latestReleased,pd.latestReleased) 
				&& equals(expDate,pd.expDate)
				&& equals(statusName,pd.statusName)
				&& equalPermDatas(permDatas,pd.permDatas));
		} catch (Exception e) {
			return false;
		}			
	}
	
	private boolean equals(int first,int second) {
		return (first == second);
	}
	
	/**
	 * Compares the two lists position by position, so the same pairs in a different order count as
	 * different. getUniqueId sorts permDatas in place, which can change this result.
	 */
	private boolean equalPermDatas(Vector first,Vector second) {
		if (first == null || second == null) return equals(first,second);
		if (first.size() != second.size()) return false;
		for (int x=0;x<first.size();x++) {
			PermData a = (PermData)first.get(x);
			PermData b = (PermData)second.get(x);
			if (a == b) continue;
			if (a == null || b == null) return false;
			if (!equals(a.dataKey,b.dataKey) || !equals(a.dataValue,b.dataValue)) return false;
		}
		return true;
	}
	
	/**
	 * Null-safe equality: two nulls match, but a single null does not.
	 */
	private boolean equals(Object first,Object second) {
		if (first == null && second == null) return true;
		if (first == null || second == null) return false;
		
		return first.equals(second);
	}

	public void dump() {
	}
	
	public String toString() {
		return "AutoPermKey: "+autoPermKey+" TypeKey: "+typeKey+" StatusName: "+statusName+" LatestReleased: "+latestReleased+" Custom datas: "+permDatas.size();
	}
	
	/**
	 * Sorts permDatas in place by dataKey, fills eight fixed slots followed by one key=value slot
	 * per entry, and passes the array to DotList.arrayToList. Unset fields appear as -1 or as the
	 * text "null"; for example, a null statusName gives "null".
	 */
	public String getUniqueId() {
		Collections.sort(permDatas);
		String[] ret = new String[8+permDatas.size()];
		
		ret[0] = ""+typeKey;
		ret[1] = ""+statusName;
		ret[2] = ""+latestReleased;
		ret[3] = ""+eventKey;
		ret[4] = ""+formatKey;
		ret[5] = ""+groupKey;
		ret[6] = ""+userKey;
		ret[7] = ""+expDate;
		for (int x=0;x<permDatas.size();x++) {
			ret[x+8] = ""+((PermData)permDatas.get(x)).dataKey+"="+((PermData)permDatas.get(x)).dataValue;
		}
		
		return DotList.arrayToList(ret);
	}
	
	/**
	 * Marks each criterion 1 if it is set and 0 if it holds -1 or null. The extra slots follow the
	 * order of PermissionAdmin.permDataKeys: with keys 3 and 7 and a single PermData of key 7,
	 * they read 0 then 1. Keys are matched as strings.
	 */
	public String getPermissionMask() {
		String[] ret = new String[8+(PermissionAdmin.permDataKeys!=null?PermissionAdmin.permDataKeys.size():0)];
		
		ret[0] = (typeKey==-1?"0":"1");
		ret[1] = (statusName==null?"0":"1");
		ret[2] = (latestReleased==null?"0":"1");
		ret[3] = (eventKey==-1?"0":"1");
		ret[4] = (formatKey==-1?"0":"1");
		ret[5] = (groupKey==-1?"0":"1");
		ret[6] = (userKey==-1?"0":"1");
		ret[7] = (expDate==null?"0":"1");
		for (int x=0;PermissionAdmin.permDataKeys!=null && x<PermissionAdmin.permDataKeys.size();x++) {
			boolean match = false;
			String permKey = ""+PermissionAdmin.permDataKeys.get(x);
			for (int y=0;y<permDatas.size();y++) {
				PermData def = (PermData)permDatas.get(y);
				if ((""+def.dataKey).equals(permKey)) {
					match = true;
				}
			}
			ret[x+8] = (match?"1":"0");
		}

		return DotList.arrayToList(ret);
	}
}
