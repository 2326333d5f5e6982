package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Vector;

/**
 * Data about permission.
 * 
 */
public class PermissionData {

	/**
	 * Rights parameter index: Event
	 */
	public static final int RIGHTS_PARAMETER_EVENT = 0;
	/**
	 * Rights parameter index: Status name
	 */
	public static final int RIGHTS_PARAMETER_STATUS_NAME = 1;
	/**
	 * Rights parameter index: Group
	 */
	public static final int RIGHTS_PARAMETER_GROUP = 2;
	/**
	 * Rights parameter index: Type
	 */
	public static final int RIGHTS_PARAMETER_TYPE = 3;
	/**
	 * Rights parameter index: Format
	 */
	public static final int RIGHTS_PARAMETER_FORMAT = 4;
	/**
	 * Rights parameter index: custom
	 */
	public static final int RIGHTS_PARAMETER_CUSTOM = 5;
	/**
	 * Rights parameter index: Status level
	 */
	public static final int RIGHTS_PARAMETER_STATUS_LEVEL = 6;
	/**
	 * Rights parameter index: Latest released
	 */
	public static final int RIGHTS_PARAMETER_LATEST_RELEASED = 7;

	/**
	 * Rights parameter names
	 */
	public static final String[] RIGHTS_PARAMETER_NAMES = { "Event", "StatusName", "GroupKey", "TypeKey", "FormatKey",
			"custom", "StatusLevel", "LatestReleased" };

	/**
	 * Holds the Object[] permission lines; they are compared by checkFinalState and exported by
	 * getAsRavaRavaDataData.
	 */
	private Vector vecEvents;
	private int[] iaGroups;

	private boolean singleDocMode;
	private String singleDocModeStatusName;
	private int singleDocModeType, singleDocModeFormat, singleDocModeStatusLevel;

	private String[] oblicatory;

	private int[] oblicatoryType;
	private int state;
	private Object stateObjects[];
	private Vector permissions;

	/**
	 * Constructor for documents
	 */
	public PermissionData(String p_singleDocModeStatusName, int p_singleDocModeType, int p_singleDocModeFormat,
			int p_singleDocModeStatusLevel) {
		singleDocMode = true;
		this.singleDocModeStatusName = p_singleDocModeStatusName;
		this.singleDocModeType = p_singleDocModeType;
		this.singleDocModeFormat = p_singleDocModeFormat;
		this.singleDocModeStatusLevel = p_singleDocModeStatusLevel;
	}

	/**
	 * Constructor for folders, do not use with documents !
	 */
	public PermissionData() {
		singleDocMode = false;
	}

	/**
	 * Constructor for folders, do not use with documents !
	 */
	public PermissionData(int[] p_iaGroups) {
		singleDocMode = false;
		this.iaGroups = p_iaGroups;
	}

	/**
	 * Sets the names of the obligatory fields in their original order and
	 * clears the permission lines.
	 */
	public void setOblicatory(final String p_oblicatory[]) {
		// Call this before addPermission or nextState: it creates the arrays and the vector those
		// methods use.
		this.oblicatory = p_oblicatory;

		oblicatoryType = new int[p_oblicatory.length];
		stateObjects = new Object[p_oblicatory.length];

		// Names are matched case-insensitively against DMSConstants.SEARCH_DB_NAME. A name with no
		// match keeps type 0.
		for (int i = 0; i < p_oblicatory.length; i++) {
			for (int j = 0; j < DMSConstants.SEARCH_DB_NAME.length; j++) {
				if (p_oblicatory[i].equalsIgnoreCase(DMSConstants.SEARCH_DB_NAME[j])) {
					oblicatoryType[i] = DMSConstants.SEARCH_TYPE_OF_DATA[j];
					break;
				}
			}
		}

		// The old vector is emptied, not just replaced, so anyone holding it from
		// getPermissionLines sees it cleared.
		if (permissions != null)
			permissions.removeAllElements();
		permissions = new Vector();

	}

	/**
	 * @return obligatory field names in original order
	 */
	public String[] getOblicatory() {
		return oblicatory;
	}

	/**
	 * Adds a permission line as an array of objects (like from a search
	 * result).
	 */
	public void addPermission(Object[] p_permissionLine) {
		// Throws NullPointerException until setOblicatory has run.
		permissions.add(p_permissionLine);
	}

	@Override
	public String toString() {
		return "[PermissionData] " + permissions;
	}

	/**
	 * Resets the state counter.
	 */
	public void resetState() {
		state = 0;
	}

	/**
	 * Returns true if a permission line matches the state objects for all
	 * obligatory fields (starting from the second).
	 */
	private boolean checkFinalState() {
		// Column j-1 of a permission line is checked against stateObjects[j], so the first state
		// object is never compared. Example: obligatory {A,B,C} and line {b,c} give B against b
		// and C against c. With one obligatory field the loop never runs and the result is false.
		// With no lines the result is also false.
		if (permissions == null) {
			System.out.println("[PermissionData] permissions==null");
			return false;
		}

		// each permission line
		for (int i = 0; i < permissions.size(); i++) {
			// each field
			for (int j = 1; j < oblicatory.length; j++) {
				// A null line stops checking that line and goes on to the next one.
				if (permissions.elementAt(i) == null) {
					System.out.println("[PermissionData] permissions["+i+"]==null");
					break;
				}
				// an empty permission value matches anything
				if (((Object[]) permissions.elementAt(i))[j - 1] != null) {
					// A null state object for a non-empty column rejects this line.
					if (stateObjects[j] == null) {
						System.out.println("[PermissionData] stateobject["+oblicatory[j]+"]==null");
						break;
					}
					{
						Object tmpOa[] = (Object[]) permissions.elementAt(i);
						{
							Object so = stateObjects[j];
							// treat a single state object as an array
							Object soa[] = null;
							// An array state object means any one of its values is enough to
							// match.
							if (so.getClass().isArray())
								soa = (Object[]) so;
							else
								soa = new Object[] { so };
							boolean found = false;
							for (int k = 0; k < soa.length; k++) {
								String ar=null;
								// Values are compared by their string form, ignoring case, so
								// Integer 5 matches "5".
								if (String.class.isAssignableFrom(soa[k].getClass())) {
									ar = (String) soa[k];
								} else
									ar = soa[k].toString();
								String br=null;
								if (String.class.isAssignableFrom(tmpOa[j - 1].getClass())) {
									br = (String)(tmpOa[j-1]); 
								} else
									br = tmpOa[j-1].toString();
								if (ar.equalsIgnoreCase(br)) {
									found = true;
									break;
								}
							}
							// the first non-matching field rejects this line
							if (!found)
								break;
						}
					}
				}
				// all fields matched - this is a matching permission
				if (j == (oblicatory.length - 1)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the next state object; when the last obligatory field is reached the
	 * permissions are checked.
	 * 
	 * @return true to continue, or the result of the final check
	 */
	public boolean nextState(Object p_o) {
		// Throws once state reaches the field count; call resetState before starting the next
		// sequence.
		stateObjects[state] = p_o;
		state++;
		if (state == oblicatory.length) {
			// Any exception in the check, for example from a line shorter than the obligatory
			// list, gives false.
			try {
				return checkFinalState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else
			return true;
	}

	public Vector getPermissionLines() {
		return this.permissions;
	}

	/**
	 * Column j is labelled oblicatory[j + 1], as in checkFinalState. A line as long as the
	 * obligatory list or longer throws ArrayIndexOutOfBoundsException.
	 */
	public RavaRavaDataData getAsRavaRavaDataData() {
		RavaRavaDataData rrdd = new RavaRavaDataData("Permissions");
		for (int i = 0; i < permissions.size(); i++) {
			// line#
			final RavaRavaDataData rrddLine = new RavaRavaDataData("Line#" + i);
			final Object tmpOa[] = (Object[]) permissions.elementAt(i);
			for (int j = 0; j < tmpOa.length; j++) {
				String s = null;
				// Null values stay null in the exported string data.
				if (tmpOa[j] == null)
					s = null;
				else if (!String.class.isAssignableFrom(tmpOa[j].getClass()))
					s = tmpOa[j].toString();
				else
					s = (String) tmpOa[j];
				final RavaStringData rsd = new RavaStringData("" + this.oblicatory[j + 1], s);
				rrddLine.add(rsd);
			}
			rrdd.add(rrddLine);
		}

		return rrdd;
	}

	/**
	 * @return number of permission lines in the data
	 */
	public int size() {
		return this.permissions.size();
	}
}
