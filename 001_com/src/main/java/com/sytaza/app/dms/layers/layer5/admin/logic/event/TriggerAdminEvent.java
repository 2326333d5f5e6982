package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class TriggerAdminEvent
 */
public class TriggerAdminEvent extends EventObject {
    public static final int TRIGGER_ADDED = 1;
    public static final int TRIGGER_REMOVED = 2;
    public static final int TRIGGER_CHANGED = 3;
    public static final int TRIGGER_SELECTED = 4;

    private int type;
    private String trigName;
    private String newName;

    /**
     * Constructor for the TriggerAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param trigName name of trigger
     */
    public TriggerAdminEvent(Object source, int type, String trigName) {
        // Short form leaves newName null, so getNewName is null unless the four-argument
        // constructor was used.
        this(source, type, trigName, null);
    }

    /**
     * Constructor for the TriggerAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param trigName name of trigger
     * @param newName  new name of trigger
     */
    public TriggerAdminEvent(Object source, int type, String trigName, String newName) {
        // Fields are stored as given for every type. The type value is not checked against the
        // trigger constants.
        super(source);
        this.type = type;
        this.trigName = trigName;
        this.newName = newName;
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
     * Returns the name of trigger
     *
     * @return name of trigger
     */
    public String getTrigName() {
        return trigName;
    }

    /**
     * Returns the new name of trigger
     *
     * @return new name of trigger
     */
    public String getNewName() {
        return newName;
    }
}
