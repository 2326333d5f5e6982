package com.sytaza.app.dms.layers.layer5.control.documentaccess;

/**
 * Holds one status definition. Fields are set only in the constructor and have no setters.
 */
class StatusDefRecord 
{
	private int level;
	private String shortName;
	private String longName;
	private boolean loginOnly;
	private boolean newRev;
	private int revDropLevel;
	private boolean revRelStat;
	private boolean origStat;
	/**
	 * Arguments map to getters by position: revDropLevel is read by getDropLevel, revRelStat by
	 * isRevRelease, origStat by isOrigRelease.
	 */
	StatusDefRecord(int level, String shortName, String longName, boolean loginOnly, boolean newRev, int revDropLevel, boolean revRelStat, boolean origStat)
	{
		this.level = level;
		this.shortName = shortName;
		this.longName = longName;
		this.loginOnly = loginOnly;
		this.newRev = newRev;
		this.revDropLevel = revDropLevel;
		this.revRelStat = revRelStat;
		this.origStat = origStat;
	}
	/**
	 * Status level
	 */
	int getLevel() {return level;}
	/**
	 * Short (status) name
	 */
	String getShortName() {return shortName;}
	/**
	 *  Long (status) name
	 */
	String getLongName() {return longName;}
	/**
	 * If true, only user normally logged on to database can make this status.
	 * If false, user authentication is required.
	 */
	boolean isLoginOnly() {return loginOnly;}
	/**
	 * If true, new revision is started after this status
	 */
	boolean isNewRev() {return newRev;}
	/**
	 * Drop to this revisions status level when starting new revision following this status
	 */
	int getDropLevel() {return revDropLevel;}
	/**
	 * Primary set in search if search revision >= this status level.
	 */
	boolean isRevRelease() {return revRelStat;}
	/**
	 * Primary set in search if search version >= this status level.
	 */
	boolean isOrigRelease() {return origStat;}
}
