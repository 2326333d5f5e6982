package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.simple.RavaDate;

import java.io.Serializable;

/**
 * This interlayer class represents the status/edit status of the document.
 */
public class DocumentStatus implements Serializable
{
    /** The status level */
    private int statusLevel;

    /** The status short name. */
    private String shortName;

    /** The status long name */
    private String longName;

    /** the user information. */
    private UserInfo user;

    /** the date information */
    private RavaDate date;

    /**
     * Sets the status level.
     * @param level the level
     */
    public boolean setStatusLevel(int level)
    {
		// Every setter in this class stores its value unchecked and always returns true, so
		// callers cannot use the result to detect a rejected value.
		statusLevel = level;
		return true;
    }

    /**
     * Gets the status level.
     * @return the status level
     */
    public int getStatusLevel()
    {
		return statusLevel;
    }

    /**
     * Sets the status short name.
     * @param name status short name
     */
    public boolean setShortName(String name)
    {
    	shortName = name;
		return true;
    }

    /**
     * Gets the status short name.
     * @return the document short name
     */
    public String getShortName()
    {
 		return shortName;
    }

    /**
     * Sets the status long name.
     * @param name status long name
     */
    public boolean setLongName(String name)
    {
		longName = name;
		return true;
    }

    /**
     * Gets the status long name.
     * @return the document long name
     */
    public String getLongName()
    {
		return longName;
    }

    /**
     * Sets the document user.
     * @param userinfo user information (null, if not used)
     */
    public boolean setUser(UserInfo userinfo)
    {
		// Null is accepted and stored as is. getUser then returns null.
		user = userinfo;
		return true;
    }

    /**
     * Gets the user.
     * @return user information (null, if not used)
     */
    public UserInfo getUser()
    {
		return user;
    }

    /**
     * Sets the date information, (null, if not used)
     * @param d is the date information in question
     * @return true
     */
    public boolean setDate(RavaDate d)
    {
		// Null is accepted, meaning no date information.
		date = d;
		return true;
    }

    /**
     * Gets the date information.
     * @return the date.
     */
    public RavaDate getDate()
    {
		return date;
    }
}
