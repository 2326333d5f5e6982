package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class UserAdminEvent
 */
public class UserAdminEvent extends EventObject {
    public static final int USER_ADDED = 1;
    public static final int USER_REMOVED = 2;
    public static final int USER_CHANGED = 3;
    public static final int USERS_CHANGED = 4;
    public static final int USER_KEY_CHANGED = 5;

    private int type;
    private int userKey;
    private int newUserKey;

    /**
     * Constructor for the UserAdminEvent
     *
     * @param source  source of event
     * @param type    type of event
     */
    public UserAdminEvent(Object source, int type) {
        // Type-only form: userKey and newUserKey both default to -1.
        this(source, type, -1);
    }

    /**
     * Constructor for the UserAdminEvent
     *
     * @param source  source of event
     * @param type    type of event
     * @param userKey key of user
     */
    public UserAdminEvent(Object source, int type, int userKey) {
        // newUserKey defaults to -1, so getNewUserKey is -1 unless a new key is given.
        this(source, type, userKey, -1);
    }

    /**
     * Constructor for the UserAdminEvent
     *
     * @param source     source of event
     * @param type       type of event
     * @param userKey    key of user
     * @param newUserKey new key of user
     */
    public UserAdminEvent(Object source, int type, int userKey, int newUserKey) {
        super(source);
        this.type = type;
        this.userKey = userKey;
        this.newUserKey = newUserKey;
    }

    /**
     * Returns the type of event
     *
     * @return type of event
     */
    public int getType() {
        return type;
    }

    /**
     * Returns -1 when the event was built without a user key.
     */
    public int getUserKey() {
        return userKey;
    }

    /**
     * Returns -1 unless the four-argument constructor supplied a new key.
     */
    public int getNewUserKey() {
        return newUserKey;
    }
}
