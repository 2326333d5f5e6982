package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class StatusAdminEvent
 */
public class StatusAdminEvent extends EventObject {

    public static final int STATUS_ADDED = 1;
    public static final int STATUS_REMOVED = 2;
    public static final int STATUS_CHANGED = 3;
    public static final int TYPE_CHANGED = 4;

    private int type;
    private String typeName;
    private String statName;
    private String newName;

    /**
     * Constructor for the StatusAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param typeName name of type
     * @param statName name of status
     */
    public StatusAdminEvent(Object source, int type, String typeName, String statName) {
        // Without an explicit new name, newName equals statName, so getNewName is non-null
        // whenever the status name is non-null.
        this(source, type, typeName, statName, statName);
    }

    /**
     * Constructor for the StatusAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param typeName name of type
     * @param statName name of status
     * @param newName  new name
     */
    public StatusAdminEvent(Object source, int type, String typeName, String statName, String newName) {
        // All fields are stored as given for every type, and no switch reshapes them. A caller
        // using this form decides newName even for added or removed events.
        super(source);
        this.type = type;
        this.typeName = typeName;
        this.statName = statName;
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
     * Returns the name of type
     *
     * @return name of type
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the name of status
     *
     * @return name of status
     */
    public String getStatusName() {
        return statName;
    }

    /**
     * Returns the new name
     *
     * @return new name
     */
    public String getNewName() {
        return newName;
    }
}
