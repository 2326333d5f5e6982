package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

/**
 * Class storing Record Status Definitions data.
 * 
 */
public class RecordStatDef implements Serializable {
	/**
	 * Record Type, if -1 not valid
	 */
	public int
					typeKey				=-1;
	/**
	 * Record Status Level
	 */
	public int		statLevel			=-1;
	/**
	 * Record Status Name
	 */
	public String	statName			=null;
	/**
	 * Record Status Long Description
	 */
	public String	statDescr			=null;
	/**
	 * True if this record status implies new revision
	 */
	public boolean	isNewRev			=false;
	/**
	 * Original release status flag
	 */
	public boolean	isOrigRelStat		=false;
	/**
	 * Revision release status flag
	 */
	public boolean	isRevRelStat		=false;
	/**
	 * Login only flag
	 */
	public boolean	isLoginOnly			=false;
	/**
	 * Drop level to use if this status is used, -1 by default.
	 */
	public int		dropLevel			=-1;

	/**
	 * Test if the given object equals this status name or description. If the
	 * parameter is null returns false
	 * 
	 * @param name
	 *            the object to be compared with this status name or descr.
	 * @return true if and only if name equals either status name or status
	 *         descr.
	 */
	@Override
	public boolean equals(Object name) {
		// This calls the argument's own equals. A String equal to statName or statDescr
		// (case-sensitive) gives true. Null name or description fields never match a non-null
		// argument.
		if (name == null) return false;
		return (name.equals(statName) || name.equals(statDescr));// null safe
	}

}
