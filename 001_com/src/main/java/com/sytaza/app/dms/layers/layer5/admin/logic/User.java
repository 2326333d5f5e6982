/*
 * Holds one user's key, login name and enabled flag, read from an AdminController when constructed
 * and changed only locally afterwards. Equality and hash code use only the key, so a renamed user
 * still equals its earlier copy.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

public class User {
	
	private int userKey;
	private String loginName;
	private boolean enabled;

	public User(AdminController ac, int key)
	{
		userKey = key;
		loginName = ac.getUserLoginName(key);
		enabled = ac.isUserEnabled(key);
	}
	
	public int getKey()
	{
		return userKey;
	}
	
	public String getLoginName()
	{
		return loginName;
	}
	
	public boolean isUserEnabled()
	{
		return enabled;
	}
		
	public void setLoginName(String name)
	{
		loginName = name;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public String toString()
	{
		return getLoginName();
	}
	
	public boolean equals(Object o)
	{
		return ((o instanceof User) && ((User)o).userKey == userKey);
	}
	
	public int hashCode()
	{
		return userKey;
	}
		
	public void setKey(int key)
	{
		this.userKey = key;
	}
	}
