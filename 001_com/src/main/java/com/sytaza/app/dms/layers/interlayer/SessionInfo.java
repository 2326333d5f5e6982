/*
 * Holds the state of a logged-in session in public fields: the user, directories, database,
 * licence, client, role and group data, preferences and devices. The toString variants format
 * parts of it as prefixed lines, and getRRDD exports a fixed set of these fields as named entries
 * of a RavaRavaDataData. The methods that read user need it to be set.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.text.StringList;

import java.io.Serializable;
import java.util.Map;

/**
 * Contains all status information about a logged in session
 *
 */
public class SessionInfo implements Serializable {

    public UserInfo user;
    public String workDir;
    public String tmpDir;
    public String databaseID;
    public String databaseName;
    public String userType;
    public String[] licenceDescription;
    public String[] clientRoute;
    public String clientDescription;
    public String[] role;
    public String[] clientTypes;
    public String[] groups;
    public boolean isTmp;
    public String[] currentUsers;
    public Map preferences;
	public Map<Integer, String[]> devices;
    public int pairCount = 0;
    public String singleAccess;
    public boolean gdpr_required;
	public boolean gdpr_required_consent;

    public String toString() {
        return toString("");
    }

    /**
     * Each line begins with prefix; the last line has no trailing newline, so toFullString inserts
     * one between the two blocks.
     */
    public String toString(String prefix) {
        return prefix + "User: '" + user.userFullname + "'\n" +
                prefix + "Initials: '" + user.userInitials + "'\n" +
                prefix + "Email: '" + user.userEmail + "'\n" +
                prefix + "Info: '" + user.userDescription + "'\n" +
                prefix + "DB: '" + databaseID + "'";
    }

    public String toClientString(String prefix) {
        return prefix + "LicenceDescription: '" + StringList.arrayToString(licenceDescription) + "'\n" +
                prefix + "ClientRoute: '" + StringList.arrayToString(clientRoute) + "'\n" +
                prefix + "ClientDescription: '" + clientDescription + "'\n" +
                prefix + "Role: '" + StringList.arrayToString(role) + "'";
    }

    public String toFullString(String prefix) {
        return toString(prefix) + "\n" + toClientString(prefix);
    }

    /**
     * Note the mapping: user_description takes the user's full name, while user_info takes
     * userDescription. Arrays go in as list entries and isTmp as the boolean tmp_login;
     * directories, preferences, devices, current users and the gdpr flags are not exported.
     */
    public RavaRavaDataData getRRDD() {
        RavaRavaDataData ret = new RavaRavaDataData("session_info");
        ret.add(new RavaStringData("user_initials", user.userInitials));
        ret.add(new RavaStringData("user_description", user.userFullname));
        ret.add(new RavaStringData("user_login", user.userLogin));
        ret.add(new RavaStringData("user_email", user.userEmail));
        ret.add(new RavaStringData("user_info", user.userDescription));
        ret.add(new RavaIntegerData("user_key", user.userKey));
        ret.add(new RavaStringData("database_id", databaseID));
        ret.add(new RavaStringData("client_description", clientDescription));
        ret.add(new RavaBooleanData("tmp_login", isTmp));
        ret.add(new RavaListData("user_group", groups));
        ret.add(new RavaListData("licence_type", licenceDescription));
        ret.add(new RavaListData("client_type", clientTypes));
        ret.add(new RavaListData("role", role));
        return ret;
    }

}
