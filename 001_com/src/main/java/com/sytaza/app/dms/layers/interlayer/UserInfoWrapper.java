/*
 * Wraps a UserInfo so that hash-based collections compare users by the full text of their fields,
 * not by UserInfo's own equality.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

/**
 * User info
 */
public class UserInfoWrapper implements Serializable {

    public UserInfoWrapper(UserInfo ui) {
        this.ui = ui;
    }

    /**
     * Joins the key and all text fields with "|", writing nulls as "null"; a wrapper around no
     * user gives "", so two such wrappers are equal.
     */
    public String toEqual() {
        if (ui == null) return "";
        return "Key" + ui.userKey + "|" +
                ui.userInitials + "|" +
                ui.userFullname + "|" +
                ui.userDescription + "|" +
                ui.userLogin + "|" +
                ui.userEmail + "|" +
                ui.userCriteria;
    }

    @Override
    public int hashCode() {
        return toEqual().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserInfoWrapper)) {
            return false;
        }
        return toEqual().equals(((UserInfoWrapper) other).toEqual());
    }

    public UserInfo ui;
}
