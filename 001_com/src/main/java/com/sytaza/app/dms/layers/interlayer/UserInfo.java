/*
 * Carries one user's identity between layers. It holds a numeric key, optional descriptive texts
 * and a free criteria string, and offers the lookups other code uses to find a user. matches tests
 * a search string against every text field, ignoring case. matchesKeyOrInitials accepts either the
 * key written as digits or the initials. Equality rests on the key when both sides have one, and
 * otherwise falls back on the text fields.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

/**
 * User info
 */
public class UserInfo implements Serializable {

    public UserInfo() {
    }

    public UserInfo(int userKey) {
        this.userKey = userKey;
    }

    /**
     * A criteria-only instance has key -1 and no text fields, so equals compares it by criteria
     * alone.
     */
    public UserInfo(String userCriteria) {
        this.userCriteria = userCriteria;
    }

    /**
     * Copies every field except the creation time, so the copy starts fresh for isOlderThan.
     */
    public UserInfo(UserInfo userInfo) {
        userKey = userInfo.userKey;
        userInitials = userInfo.userInitials;
        userFullname = userInfo.userFullname;
        userDescription = userInfo.userDescription;
        userLogin = userInfo.userLogin;
        userEmail = userInfo.userEmail;
        userCriteria = userInfo.userCriteria;
        enabled = userInfo.enabled;
        bom = userInfo.bom;
    }

    /**
     * Checks initials, full name, description, login and email in turn, ignoring case; the first
     * hit returns true, and a null argument matches nothing.
     */
    public boolean matches(String equalsWhat) {
        if (equalsWhat == null) {
            return false;
        }
        if (userInitials != null && userInitials.equalsIgnoreCase(equalsWhat)) {
            return true;
        }
        if (userFullname != null && userFullname.equalsIgnoreCase(equalsWhat)) {
            return true;
        }
        if (userDescription != null && userDescription.equalsIgnoreCase(equalsWhat)) {
            return true;
        }
        if (userLogin != null && userLogin.equalsIgnoreCase(equalsWhat)) {
            return true;
        }
        if (userEmail != null && userEmail.equalsIgnoreCase(equalsWhat)) {
            return true;
        }
        return false;
    }

    public boolean matchesKeyOrInitials(String equalsWhat) {
        if (equalsWhat == null) {
            return false;
        }
        try {
            // The digits-only test keeps signs and letters off the key path: "0042" matches key
            // 42, while "-1" never matches the unset key.
            if (equalsWhat.matches("\\d+")
                    && userKey == Integer.valueOf(equalsWhat).intValue()) {
                return true;
            }
        } catch (NumberFormatException e) {
            // Too large for any key; only the initials can match.
        }
        if (userInitials != null && userInitials.equalsIgnoreCase(equalsWhat)) {
            return true;
        }
        return false;
    }

    /**
     * Only the key is printed, so an unset user shows as "-1".
     */
    public String toString() {
        return "" + userKey;
    }

    public String toDebugString() {
        return userInitials + " - " + userFullname;
    }

    public String toDebugStringFull() {
        return "user key: " + userKey
                + "\nuser login: " + userLogin
                + "\nuser initials: " + userInitials
                + "\nuser fullname: " + userFullname
                + "\nuser email: " + userEmail
                + "\nuser description: " + userDescription;
    }

    /**
     * created holds the construction time in milliseconds; an instance made 10000 ms ago gives
     * true for 5000 and false for 10000.
     */
    public boolean isOlderThan(long time) {
        return (System.currentTimeMillis() - created) > time;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserInfo)) {
            return false;
        }
        // When both keys are set, the key alone decides, so keys 5 and 5 are equal even if the
        // names differ.
        if (userKey >= 0 && ((UserInfo) other).userKey >= 0) {
            return userKey == ((UserInfo) other).userKey;
        } else if (userInitials == null && ((UserInfo) other).userInitials == null
                && userFullname == null && ((UserInfo) other).userFullname == null
                && userDescription == null && ((UserInfo) other).userDescription == null
                && userLogin == null && ((UserInfo) other).userLogin == null
                && userEmail == null && ((UserInfo) other).userEmail == null) {
            // With no key and no descriptive text on either side, only the criteria identify the
            // user; two such instances without criteria are not equal.
            if (userCriteria == null && ((UserInfo) other).userCriteria == null) {
                return false;
            }
            return compare(userCriteria, ((UserInfo) other).userCriteria);
        } else {
            // Here at least one side lacks a key but has some text, so criteria, full name,
            // description, login and email must all match, with null matching null.
            return compare(userCriteria, ((UserInfo) other).userCriteria)
                    && compare(userFullname, ((UserInfo) other).userFullname)
                    && compare(userDescription, ((UserInfo) other).userDescription)
                    && compare(userLogin, ((UserInfo) other).userLogin)
                    && compare(userEmail, ((UserInfo) other).userEmail);
        }
    }

    /**
     * Equality may rest on the key or on the text fields, so every instance shares one hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * String equality that allows nulls and respects case: two nulls are equal, while a null and a
     * non-null are not.
     */
    private boolean compare(String first, String second) {
        if (first == null && second == null) {
            return true;
        }
        if (first != null && second != null) {
            return first.equals(second);
        }
        return false;
    }

    /**
     * -1 means no key; equals treats only values of zero or more as real keys.
     */
    public int userKey = -1;

    public String userCriteria;

    public boolean enabled;

    public String userInitials;
    public String userFullname;
    public String userDescription;
    public String userLogin;
    public String userEmail;
    private long created = System.currentTimeMillis();
    public boolean bom;
}
